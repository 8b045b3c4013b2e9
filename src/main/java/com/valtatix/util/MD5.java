/*
 * Hashes the text's UTF-8 bytes and prints each byte as two hex digits; a null text hashes as the
 * word "null", and a failure returns whatever digits were built before it.
 */
package com.valtatix.util;

import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lower-case hex digits; it names the cached picture files.
 */
public class MD5 {
	public static String toMD5(String s) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(("" + s).getBytes("UTF-8"));
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
