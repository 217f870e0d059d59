package com.telritec.ott.data.provider.exception;

/** A failed load; it carries the portal's reply, or null when the portal did not answer. */
public class ProviderException extends Exception {

    private final Object exceptionObject;

    public ProviderException(Object exceptionObject) {
        this.exceptionObject = exceptionObject;
    }

    public Object getExceptionObject() {
        return exceptionObject;
    }
}
