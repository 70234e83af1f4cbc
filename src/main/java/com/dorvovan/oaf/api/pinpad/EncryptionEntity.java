package com.dorvovan.oaf.api.pinpad;

/**
 * Data for the reader to encrypt or decrypt with the key at keyIndex.
 */
public class EncryptionEntity {
    private final int keyIndex;
    private final boolean encrypt;
    private final byte[] data;

    public EncryptionEntity(int keyIndex, boolean encrypt, byte[] data) {
        this.keyIndex = keyIndex;
        this.encrypt = encrypt;
        this.data = data;
    }

    public int getKeyIndex() { return keyIndex; }

    public boolean isEncrypt() { return encrypt; }

    public byte[] getData() { return data; }
}
