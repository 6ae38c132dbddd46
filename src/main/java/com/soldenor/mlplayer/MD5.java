/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and writes each digest byte as two
 * upper-case hex digits.
 */
package com.soldenor.mlplayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string, as 32 upper-case hex digits.
 */
public class MD5 {
	public String getMD5ofStr(String inbuf) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xFF stops negative bytes from printing sign-extended, so the byte 0x9A
			// gives 9A.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
