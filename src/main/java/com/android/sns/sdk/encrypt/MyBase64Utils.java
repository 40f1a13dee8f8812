/*
 * Decodes standard Base64 text into a UTF-8 string with a hand-written loop over the 64-character
 * alphabet.
 */
package com.android.sns.sdk.encrypt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class MyBase64Utils {
	private final static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Decodes standard Base64 to a UTF-8 string, four characters at a time. A truncated text throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i += 4) {
			int bits = 0;
			int padding = 0;
			for (int j = 0; j < 4; j++) {
				char c = text.charAt(i + j);
				if (c == '=') {
					padding++;
				}
				// Each character adds six bits, so four characters fill 24 bits; '=' adds zeros
				// and is counted so the writes below drop padded bytes.
				bits = (bits << 6) | (c == '=' ? 0 : ALPHABET.indexOf(c));
			}
			// write keeps only the low eight bits, so shifts of 16, 8 and 0 emit three bytes; two
			// '=' leave one byte.
			out.write(bits >> 16);
			if (padding < 2) {
				out.write(bits >> 8);
			}
			if (padding < 1) {
				out.write(bits);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
