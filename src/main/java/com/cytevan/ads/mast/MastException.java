/*
 * Common checked base for the MAST schema, version and XML exceptions, so callers can catch them
 * together.
 */
package com.cytevan.ads.mast;

/**
 * Parent class for MAST exception classes.
 */
public class MastException extends Exception {


    public MastException() {
        super();
    }


    public MastException(String message) {
        super(message);
    }

    public MastException(Throwable cause) {
        super(cause);
    }

}
