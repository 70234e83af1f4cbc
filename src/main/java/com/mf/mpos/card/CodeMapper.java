package com.mf.mpos.card;

import com.mf.mpos.card.ProtocolConstants.TransFunc;

/**
 * Wire codes of the transaction functions: a function goes out as its index in TransFunc.
 */
public class CodeMapper {

    public static byte toCode(TransFunc func) {
        return (byte) func.ordinal();
    }
}
