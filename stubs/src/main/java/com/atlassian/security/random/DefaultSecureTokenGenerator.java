// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.security.random;

import java.security.SecureRandom;

/** Hands out random tokens: 20 random bytes written as hex. */
public class DefaultSecureTokenGenerator {
	private static final DefaultSecureTokenGenerator INSTANCE = new DefaultSecureTokenGenerator();

	private final SecureRandom random = new SecureRandom();

	private DefaultSecureTokenGenerator() {
	}

	public static DefaultSecureTokenGenerator getInstance() {
		return INSTANCE;
	}

	public String generateToken() {
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		return token.toString();
	}
}
