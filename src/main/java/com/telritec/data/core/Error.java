package com.telritec.data.core;

/** A server's answer code, 0 meaning success, and its text. */
public class Error {

    private final int code;
    private final String info;

    public Error(int code, String info) {
        this.code = code;
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
