/*
 * Options for a card read: which of magnetic, IC and RF are allowed, whether a PIN is wanted,
 * display texts, and a flag byte. All fields are public and also have setters. The booleans
 * default to false, and the boxed Byte flag stays null until setFlag is called.
 */
package com.mf.mpos.callback;

public class ReadOptions {
    public boolean supportMagnetic;
    public boolean supportIc;
    public boolean supportRf;
    public boolean supportPin;
    public String title;
    public String content;
    public String hint;
    public String prompt;
    public Byte flag;

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setSupportMagnetic(boolean supportMagnetic) {
        this.supportMagnetic = supportMagnetic;
    }

    public void setSupportIc(boolean supportIc) {
        this.supportIc = supportIc;
    }

    public void setSupportRf(boolean supportRf) {
        this.supportRf = supportRf;
    }

    public void setSupportPin(boolean supportPin) {
        this.supportPin = supportPin;
    }
    public void setContent(String content) {
        this.content = content;
    }
}
