package com.cytevan.ads.mast;

/**
 * Class representing a MAST specific exception related to a bad MAST version.
 */
public class MastVersionException extends MastException {

    public MastVersionException() {
        super();
    }


    /**
     * Carries a message only; no cause is attached.
     */
    public MastVersionException(String message) {
        super(message);
    }

}
