package com.dorvovan.oaf.api.pinpad;

/**
 * A master key to load encrypted under another key (the transport key at mKeyIndex), with its
 * check value.
 */
public class MasterKeyEntity {
    private final int mKeyIndex;
    private final int keyIndex;
    private final DesAlgorithmModeEnum encAlgorithmModeEnum;
    private final DesAlgorithmModeEnum desAlgorithmModeEnum;
    private final byte[] data;
    private final byte[] checkValue;

    public MasterKeyEntity(int mKeyIndex, int keyIndex, DesAlgorithmModeEnum encAlgorithmModeEnum,
                           DesAlgorithmModeEnum desAlgorithmModeEnum, byte[] data, byte[] checkValue) {
        this.mKeyIndex = mKeyIndex;
        this.keyIndex = keyIndex;
        this.encAlgorithmModeEnum = encAlgorithmModeEnum;
        this.desAlgorithmModeEnum = desAlgorithmModeEnum;
        this.data = data;
        this.checkValue = checkValue;
    }

    public int getmKeyIndex() { return mKeyIndex; }

    public int getKeyIndex() { return keyIndex; }

    public DesAlgorithmModeEnum getEncAlgorithmModeEnum() { return encAlgorithmModeEnum; }

    public DesAlgorithmModeEnum getDesAlgorithmModeEnum() { return desAlgorithmModeEnum; }

    public byte[] getData() { return data; }

    public byte[] getCheckValue() { return checkValue; }
}
