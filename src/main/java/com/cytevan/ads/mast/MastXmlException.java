package com.cytevan.ads.mast;

/**
 * Class representing a MAST specific exception related to a bad XML document.
 */
public class MastXmlException extends MastException {

    public MastXmlException() {
        super();
    }


    /**
     * The message becomes the cause's toString(), as with Exception(Throwable).
     */
    public MastXmlException(Throwable cause) {
        super(cause);
    }
    
}
