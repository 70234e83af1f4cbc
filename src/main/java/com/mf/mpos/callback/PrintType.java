/*
 * Kinds of print item: text, QR code, or cached electronic signature.
 */
package com.mf.mpos.callback;

public enum PrintType {


    TEXT,
    QRCODE,
    ELEC_SIGN_CACHE
}
