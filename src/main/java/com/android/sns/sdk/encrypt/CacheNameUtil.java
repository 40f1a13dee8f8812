package com.android.sns.sdk.encrypt;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheNameUtil {
	/** The hex MD5 of the URL, so the same URL always gives the same name. */
	public static String toCacheName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the digest positive, and %032x keeps its leading zeros, so every name
			// is 32 hex characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
