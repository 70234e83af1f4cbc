/*
 * Holds the public key, which a native call fetches once when the class first loads.
 */
package com.quanoto.sdk.util;

import koalacredit.com.creditjni.CreditNative;

public class CreditKeys {
    public static final String publicKey = CreditNative.getPublicKey();
}
