/*
 * Stand-in for the integration platform (outside code): the error raised when a platform setting
 * or credential cannot be read.
 */
package com.oracle.ics.abstraction.api.common;

public class ICSAbstractionException extends Exception {

    public ICSAbstractionException(String message) {
        super(message);
    }

    public ICSAbstractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
