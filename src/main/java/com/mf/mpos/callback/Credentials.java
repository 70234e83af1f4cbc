/*
 * Username and password pair, held in public fields and also settable through setters.
 */
package com.mf.mpos.callback;

public class Credentials {
    public String username;

    public String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
