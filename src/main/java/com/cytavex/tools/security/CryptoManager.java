package com.cytavex.tools.security;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Named blobs stored encrypted (AES/CBC, random IV ahead of the data) in the app's private
 * folder, under a key made on first use. init(Context) names the folder.
 */
public class CryptoManager {

	private static CryptoManager instance;

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new CryptoManager(new File(context.getFilesDir(), "hss"));
		}
	}

	public static CryptoManager j() {
		return instance;
	}

	private final File dir;

	private CryptoManager(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	/** Whether a blob of that name is stored. */
	public boolean k(String name) {
		return new File(dir, name).exists();
	}

	/** Reads a blob: decrypted, or as stored when raw is true. */
	public byte[] m(String name, boolean raw) throws Exception {
		byte[] data = read(new File(dir, name));
		if (raw) {
			return data;
		}
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOf(data, 16)));
		return c.doFinal(data, 16, data.length - 16);
	}

	/** Encrypts and stores a blob. */
	public synchronized void n(byte[] data, String name) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] enc = c.doFinal(data);
		byte[] out = Arrays.copyOf(iv, 16 + enc.length);
		System.arraycopy(enc, 0, out, 16, enc.length);
		write(new File(dir, name), out);
	}

	private synchronized SecretKeySpec key() throws Exception {
		File f = new File(dir, ".key");
		if (!f.exists()) {
			KeyGenerator g = KeyGenerator.getInstance("AES");
			g.init(128);
			write(f, g.generateKey().getEncoded());
		}
		return new SecretKeySpec(read(f), "AES");
	}

	private static byte[] read(File f) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			byte[] b = new byte[(int) f.length()];
			in.readFully(b);
			return b;
		} finally {
			in.close();
		}
	}

	private static void write(File f, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
