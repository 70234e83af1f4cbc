/*
 * Status callback extended with a no-argument resume notification.
 */
package com.mf.mpos.callback;

public interface ResumeListener extends StatusListener {


    void onResume();
}
