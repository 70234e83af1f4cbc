package com.dorvovan.oaf.api.pinpad;

/**
 * A master key as PinPadImpl sends it: in clear (or under the SDK's transport key), or encrypted
 * under the key at mKeyIndex.
 */
public class MasterKeyInner {
    private final int mKeyIndex;
    private final int keyIndex;
    private final int algorithmFlag;
    private final int mode;
    private final byte[] key;

    public MasterKeyInner(int keyIndex, int algorithmFlag, byte[] key) {
        this(0, key, keyIndex, algorithmFlag, 0);
    }

    public MasterKeyInner(int mKeyIndex, byte[] key, int keyIndex, int algorithmFlag, int mode) {
        this.mKeyIndex = mKeyIndex;
        this.keyIndex = keyIndex;
        this.algorithmFlag = algorithmFlag;
        this.mode = mode;
        this.key = key;
    }

    public int getmKeyIndex() { return mKeyIndex; }

    public int getKeyIndex() { return keyIndex; }

    public int getAlgorithmFlag() { return algorithmFlag; }

    public int getMode() { return mode; }

    public byte[] getKey() { return key; }
}
