package com.cytevan.ads.vmap;

/**
 * A VmapException subtype built empty or by wrapping a cause; it has no constructor that takes
 * only a message.
 */
public class VmapXmlException extends VmapException {

	public VmapXmlException() {
		super();
	}

	public VmapXmlException(Throwable throwable) {
		super(throwable);
	}
}
