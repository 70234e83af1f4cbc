package com.cylalix.bluetooth.manage.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {
    /**
     * Returns null instead of throwing when the asset cannot be opened.
     */
    public static InputStream openAsset(AssetManager am, String path) {
        try {
            return am.open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Decodes each chunk of up to 1024 bytes on its own, so a multibyte character split between
     * chunks is decoded wrongly; on error, returns what was read so far.
     */
    public static StringBuffer readAsset(AssetManager am, String path, String charsetName) {

        InputStream is = null;
        StringBuffer buffer = new StringBuffer();
        try {
            is = am.open(path);
            byte[] buf = new byte[1024];
            String tmp;
            int read;
            while ((read = is.read(buf)) != -1) {
                // A short read is copied so bytes left over from the previous chunk are not
                // decoded.
                if (read < 1024) {
                    byte[] newBuf = new byte[read];
                    System.arraycopy(buf, 0, newBuf, 0, read);
                    tmp = new String(newBuf, charsetName);
                } else {
                    tmp = new String(buf, charsetName);
                }
                buffer.append(tmp);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return buffer;
    }
}
