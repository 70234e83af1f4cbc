package com.dorvovan.common;

import java.io.File;

/**
 * Stand-in for the XGD SDK's file helpers (com.dorvovan.common, not in the tree).
 */
public class FileUtils {
    public static void deleteDir(String path) {
        deleteDir(new File(path));
    }

    /** Deletes dir and everything in it. */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
