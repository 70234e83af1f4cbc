package com.dorvovan.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the XGD SDK's upgrade-package helpers (com.dorvovan.common, not in the tree).
 */
public class ZipUtils {
    /** Unpacks the zip file into dir; false when it is no zip file. */
    public static boolean unzipFile(String zipPath, String dir) throws IOException {
        File target = new File(dir);
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (java.util.zip.ZipException e) {
            return false;
        }
    }

    /** The file under dir whose name holds the reader's machine code; "" when there is none. */
    public static String getDownLoadFilePath(String dir, String machineCode) {
        File[] files = new File(dir).listFiles();
        if (files != null && machineCode != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    String inner = getDownLoadFilePath(file.getPath(), machineCode);
                    if (!inner.isEmpty()) {
                        return inner;
                    }
                } else if (file.getName().toLowerCase().contains(machineCode.toLowerCase())) {
                    return file.getPath();
                }
            }
        }
        return "";
    }
}
