package com.cylalix.bluetooth.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the Bluetooth link settings as serialized objects, one file per key in the app's files
 * folder.
 */
public class BtConfigCache {

    public static boolean canCache(Context context) {
        File dir = context.getFilesDir();
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean isAvailable(Context context) {
        return canCache(context);
    }

    public static void saveObject(Context context, Object value, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(Context context, Object value, String key) {
        saveObject(context, value, key);
    }

    /** The object saved under key, or null when there is none. */
    public static Object readObject(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
