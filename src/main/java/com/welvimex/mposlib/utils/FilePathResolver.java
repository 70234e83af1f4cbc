package com.welvimex.mposlib.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 路径解析
 */
public class FilePathResolver {
    /**
     * 根据Uri获取文件绝对路径，解决Android4.4以上版本Uri转换
     *
     * @param context
     * @param uri
     */
    public static String getPath(final Context context, final Uri uri) {
        // Returns an empty string for null input, while provider lookups may return null, so
        // callers must handle both.
        if (context == null || uri == null)
            return "";
        String filePath = "";

        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);

            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                // External storage document ids have the form "volume:relative/path"; only the
                // primary volume is mapped to a path, other volumes yield "".
                String[] split = docId.split(":");
                if (split.length >= 2 && "primary".equalsIgnoreCase(split[0])) {
                    filePath = Environment.getExternalStorageDirectory()
                            + "/" + split[1];
                }
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                // The download document id is parsed as a number; a non-numeric id yields "".
                try {
                    final Uri contentUri = ContentUris.withAppendedId(Uri
                                    .parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    filePath = "";
                }
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                // Media document ids have the form "type:id", e.g. "image:42" queries the images
                // table for row 42.
                String[] split = docId.split(":");
                if (split.length >= 2) {
                    String type = split[0];

                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    // The _ID column name is the same across media tables, so the audio constant
                    // serves for images and video too.
                    String selection = MediaStore.Audio.Media._ID + "=?";
                    String[] selectionArgs = new String[]{split[1]};

                    // For a type other than image, video or audio, contentUri stays null and no
                    // query is made.
                    if (contentUri != null) {
                        filePath = getDataColumn(context, contentUri, selection,
                                selectionArgs);
                    }
                }
            }
        }
        // MediaStore (and general)
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        } else {
            filePath = getDataColumn(context, uri, null, null);
        }
        return filePath;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri
                .getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri
                .getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri
                .getAuthority());
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context              The context.
     * @param uri                  The Uri to query.
     * @param selection            (Optional) Filter used in the query.
     * @param selectionArgs        (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumn(Context context, Uri uri,
                                        String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};

        try {
            String path;
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            // Only the first row is read; an empty result or a null cursor yields null.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                path = cursor.getString(column_index);
            } else {
                path = null;
            }
            return path;
        } finally {
            // The cursor is closed in finally so it is released even when the column lookup
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
