/*
 * Holds string key/value pairs in a Properties table. The typed getters parse the stored strings
 * and fall back to the given default. a() writes the table in Properties text form, which the
 * byte[] constructor loads back.
 */
package com.cytavex.tools.data.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Key/value preferences that serialize to one blob (a() and the byte[] constructor).
 */
public class PrefFile {

	private final Properties values = new Properties();

	public PrefFile() {
	}

	public PrefFile(byte[] data) throws IOException {
		values.load(new ByteArrayInputStream(data));
	}

	public String getValueString(String key) {
		return values.getProperty(key);
	}

	public int c(String key, int def) {
		try {
			// A missing key (null) and a non-numeric value both return def; for example "12x"
			// gives def.
			return Integer.parseInt(values.getProperty(key));
		} catch (Exception e) {
			return def;
		}
	}

	public long d(String key, long def) {
		try {
			return Long.parseLong(values.getProperty(key));
		} catch (Exception e) {
			return def;
		}
	}

	/** A null value removes the key. */
	public void i(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.setProperty(key, value);
		}
	}

	public void g(String key, int value) {
		values.setProperty(key, String.valueOf(value));
	}

	public void h(String key, long value) {
		values.setProperty(key, String.valueOf(value));
	}

	public void j(String key) {
		values.remove(key);
	}

	public byte[] a() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// store also writes a date comment line, which load skips when reading the blob back.
		values.store(out, null);
		return out.toByteArray();
	}
}
