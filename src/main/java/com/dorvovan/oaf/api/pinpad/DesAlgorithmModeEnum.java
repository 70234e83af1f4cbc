package com.dorvovan.oaf.api.pinpad;

/**
 * A key's algorithm, with the reader's code for it (0 triple DES, 1 DES; none is taken as triple
 * DES).
 */
public enum DesAlgorithmModeEnum {
    NONE(0), TDES(0), DES(1);

    private final int code;

    DesAlgorithmModeEnum(int code) { this.code = code; }

    public int getCode() { return code; }
}
