/*
 * Status callback extended to deliver an input string.
 */
package com.mf.mpos.callback;

public interface TextInputListener extends StatusListener {


    void onTextInput(String input);
}
