/*
 * Checked exception that carries only a detail message, with no cause.
 */
package com.lorritor.config;

public class AuthException extends Exception {

    public AuthException(String detailMessage) {
        super(detailMessage);
    }

}
