/*
 * Title, message and timeout held in public fields with setters; the timeout starts at zero until
 * set.
 */
package com.mf.mpos.callback;

public class ResultInfo {

    public String title;

    public long timeout;

    public String message;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
