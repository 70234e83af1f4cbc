package com.cylalix.bluetooth.manage.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
     * Decodes the asset through a reader in chunks of up to 1024 chars, so multibyte characters
     * stay whole; on error, returns what was read so far.
     */
    public static StringBuffer readAsset(AssetManager am, String path, String charsetName) {

        InputStream is = null;
        StringBuffer buffer = new StringBuffer();
        try {
            is = am.open(path);
            InputStreamReader reader = new InputStreamReader(is, charsetName);
            char[] buf = new char[1024];
            int read;
            while ((read = reader.read(buf)) != -1) {
                // Only the chars read in this pass are appended, so chars left over from the
                // previous chunk are not added.
                buffer.append(buf, 0, read);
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
