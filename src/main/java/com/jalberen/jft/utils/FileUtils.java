package com.jalberen.jft.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照与识别用的图片文件
 */
public class FileUtils {

    /**
     * Where the camera writes an ID card photo.
     */
    public static File getOutputFile(Context context) {
        return new File(context.getFilesDir(), "output.jpg");
    }

    /**
     * Where the camera writes a bank card photo.
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "save.jpg");
    }

    /**
     * A missing or unreadable file gives null.
     */
    public static byte[] readFileBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
