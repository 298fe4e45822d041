package com.cytevan.ads.mast;

/**
 * Class representing a MAST specific exception related to a bad XML schema.
 */
public class MastSchemaException extends MastException {

    public MastSchemaException() {
        super();
    }


    public MastSchemaException(String message) {
        super(message);
    }

    /**
     * Wraps the underlying cause so that its stack trace is kept.
     */
    public MastSchemaException(Throwable cause) {
        super(cause);
    }

}
