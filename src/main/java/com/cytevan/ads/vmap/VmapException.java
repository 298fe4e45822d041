/*
 * A checked base exception extended by the schema, version and XML exceptions, so a single catch
 * handles all three.
 */
package com.cytevan.ads.vmap;

public class VmapException extends Exception {

	public VmapException() {
		super();
	}

	public VmapException(String detailMessage) {
		super(detailMessage);
	}

	public VmapException(Throwable throwable) {
		super(throwable);
	}

}
