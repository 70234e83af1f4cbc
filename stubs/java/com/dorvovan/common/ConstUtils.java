package com.dorvovan.common;

import android.os.Environment;

/**
 * Stand-in for the XGD SDK's constants (com.dorvovan.common, not in the tree).
 */
public class ConstUtils {
    /** Where an upgrade package is unpacked. */
    public static final String UNZIPPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mpos/unzip/";
}
