package com.dorvovan.oaf.api.pinpad;

/**
 * A working key to load, encrypted under the master key, with its check value.
 */
public class WorkingKeyEntity {
    private final WorkKeyTypeEnum type;
    private final DesAlgorithmModeEnum algorithm;
    private final byte[] key;
    private final byte[] checkValue;

    public WorkingKeyEntity(WorkKeyTypeEnum type, DesAlgorithmModeEnum algorithm, byte[] key, byte[] checkValue) {
        this.type = type;
        this.algorithm = algorithm;
        this.key = key;
        this.checkValue = checkValue;
    }

    public WorkKeyTypeEnum getType() { return type; }

    public DesAlgorithmModeEnum getAlgorithm() { return algorithm; }

    public byte[] getKey() { return key; }

    public byte[] getCheckValue() { return checkValue; }
}
