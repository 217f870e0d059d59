/*
 * Checked exception for portal failures that carries only a message.
 */
package com.telritec.ott.data.portal.exception;

public class PortalException extends Exception {

    public PortalException(String message) {
        super(message);
    }
}
