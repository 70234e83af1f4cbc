package com.zfzf.depend.entity;

/**
 * Stand-in for the zfzf SDK's PIN entry request (com.zfzf.depend, not in the tree).
 */
public class InputInfoEntity {
    private int inputType, timeout;
    private String pan;

    public void setInputType(int inputType) { this.inputType = inputType; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setPan(String pan) { this.pan = pan; }
}
