/*
 * Status callback extended to deliver a text notice string.
 */
package com.mf.mpos.callback;

public interface NoticeListener extends StatusListener {


    void onNotice(String notice);
}
