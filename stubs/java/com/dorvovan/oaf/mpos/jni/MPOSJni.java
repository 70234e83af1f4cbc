package com.dorvovan.oaf.mpos.jni;

/**
 * Stand-in for the XGD SDK's native helper of K100 readers (a JNI library, not in the tree). The
 * SDK only creates it when a K100 answers; nothing of it is called.
 */
public class MPOSJni {
    private static final MPOSJni instance = new MPOSJni();

    public static MPOSJni getInstance() {
        return instance;
    }
}
