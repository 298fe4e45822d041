package com.cytavex.hss.data;

import java.io.Serializable;

/**
 * A download's error: its type, an extra code and a message (may be null).
 */
public class HSSError implements Serializable {

	public final int type;
	public final int extra;
	public final String message;

	public HSSError(int type, int extra, String message) {
		this.type = type;
		this.extra = extra;
		this.message = message;
	}
}
