/*
 * Builds each string by drawing characters uniformly from a fixed alphabet, using one SecureRandom
 * per instance.
 */
package org.renvivel.ohs.core.utilities;

import java.security.SecureRandom;

/**
 * Makes random strings of letters and digits, used as passwords and verification keys.
 */
public class RandomStringGenerator {

    /**
     * The 57 characters omit I, O, l, 0 and 1.
     */
    private static final String CHARS =
        "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final int DEFAULT_LENGTH = 8;

    private final SecureRandom random_ = new SecureRandom();

    /**
     * Returns a random string of the default length (8).
     */
    public String getPass() {
        return getPass(DEFAULT_LENGTH);
    }

    /**
     * Returns a random string of the given length.
     */
    public String getPass(int length) {
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            // Every index below 57 is equally likely. A length of 0 gives an empty string, and a
            // negative length makes the StringBuffer constructor throw.
            sb.append(CHARS.charAt(random_.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
