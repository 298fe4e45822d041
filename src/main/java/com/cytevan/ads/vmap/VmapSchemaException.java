package com.cytevan.ads.vmap;

/**
 * A VmapException subtype with the same three constructors: no argument, a message, or a wrapped
 * cause.
 */
public class VmapSchemaException extends VmapException {

	public VmapSchemaException() {
		super();
	}

	public VmapSchemaException(String detailMessage) {
		super(detailMessage);
	}

	public VmapSchemaException(Throwable throwable) {
		super(throwable);
	}

}
