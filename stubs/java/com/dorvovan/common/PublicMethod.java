package com.dorvovan.common;

import java.security.SecureRandom;

/**
 * Stand-in for the XGD SDK's shared helpers (com.dorvovan.common, not in the tree).
 */
public class PublicMethod {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** length random hex digits. */
    public static String generateString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }
}
