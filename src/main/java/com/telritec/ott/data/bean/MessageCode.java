package com.telritec.ott.data.bean;

/** The answer code and message that every portal reply carries; 200 means success. */
public class MessageCode {

    private Integer responseCode = -1;
    private String message;

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getExceptionCode() {
        return responseCode;
    }

    /** The text shown to the user; empty when the portal gave none. */
    @Override
    public String toString() {
        return message == null ? "" : message;
    }
}
