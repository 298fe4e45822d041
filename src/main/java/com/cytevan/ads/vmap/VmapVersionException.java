package com.cytevan.ads.vmap;

/**
 * A VmapException subtype built empty or with a message; it has no constructor that takes a cause.
 */
public class VmapVersionException extends VmapException {

	public VmapVersionException() {
		super();
	}

	public VmapVersionException(String detailMessage) {
		super(detailMessage);
	}
}
