/*
 * Static helpers for Android file storage. They check whether external storage is mounted and how
 * much space it has, read and write the app's private files through a Context, write raw bytes to
 * paths or external storage, measure and format sizes, split paths into name and extension, and
 * delete files or directories. The methods share no state. writeFile relies on deleteFile to clear
 * an old file before writing, and readInternalFile hands its stream to readStreamToString. Many
 * methods catch failures and report them through return values such as 0, -1, "", null or false,
 * while readInputStream throws IOException to its caller.
 */
package com.b.a.a.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 获取SDCard的存储容量
     *
     * @return -1，未插入SDCard；0，表示SDCard异常；其它值表示SDCard可用空间大小，单位是KB
     */
    public static long getSdCardAvailableSize() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // SD卡是否成功挂载
            File path = Environment.getExternalStorageDirectory(); // 获取SD卡根目录
            try {
                // 然后通过一个StatFs来获取SD卡的相关信息。
                StatFs statFs = new StatFs(path.getPath());
                long blockSize = statFs.getBlockSize();
                long blockCount = statFs.getAvailableBlocks();
                // Multiplies before dividing, so the result is in KB. For example, a block size of
                // 4096 with 1000 available blocks gives 4096000 / 1024 = 4000.
                return blockSize * blockCount / 1024; // 单位是KB
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return -1;
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists())
            return 0;
        else
            return file.length();
    }

    public static File getOrCreateFile(String path, String fileName) {
        File dirs = new File(path);
        if (!dirs.exists()) {
            // Creates every missing parent directory but not the file itself. The returned File
            // may not exist yet.
            dirs.mkdirs();
        }
        return new File(path, fileName);
    }

    // long类型转换数据大小
    public static String formatFileSize(long byteCount) {
        // Zero and negative counts both give "0" with no unit.
        if (byteCount <= 0) {
            return "0";
        } else {
            int unit = 1024;
            DecimalFormat df = new DecimalFormat("##.##");
            // Values below 1024 KB get a "K" suffix, and anything larger is shown in "M" with no
            // higher unit. The "##.##" pattern drops trailing zeros, so 1536 bytes gives "1.5K"
            // and 2097152 bytes gives 1024 KB, then "2M".
            float f = (float) byteCount / 1024;
            if (f >= unit) {
                f = f / 1024;
                return df.format(f) + "M";
            }
            return df.format(f) + "K";
        }
    }

    // 读内部数据
    public static String readInternalFile(Context ctx, String filename) {
        try {
            FileInputStream in = ctx.openFileInput(filename);
            // Any failure to open or read ends up as "", but an IOException while reading inside
            // readStreamToString returns null instead. Callers may get either value.
            return readStreamToString(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String readStreamToString(FileInputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[512];

            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            // Closes both the buffer and the caller's stream. toString decodes the bytes with the
            // platform default charset.
            out.close();
            in.close();
            return out.toString();
        } catch (IOException e) {
            Log.i("FileTest", e.getMessage());
            return null;
        }
    }

    // 根据文件绝对路径获取文件名
    public static String getFileName(String filePath) {
        // When there is no separator, lastIndexOf returns -1, so the substring starts at 0 and the
        // whole string is returned.
        return (filePath == null || filePath.length() == 0) ? "" : filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    // 存储到内部存储
    public static void writeInternalFile(Context ctx, String filename, String dataString) {
        try {
            // A null string is written as an empty file, so the name still exists afterwards.
            if(dataString==null) {
                dataString = "";
            }
            // Mode 0 is Context.MODE_PRIVATE, so each call replaces the file's previous contents.
            FileOutputStream outputstream = ctx.openFileOutput(filename, 0);
            outputstream.write(dataString.getBytes());
            outputstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither flushes nor closes the stream, which stays owned by the caller. Write errors are
     * silently ignored.
     */
    public static void writeStream(FileOutputStream outputstream, byte[] bufferBytes) {
        try{
            outputstream.write(bufferBytes);
        }catch(Exception e){

        }
    }

    // 存储到文件
    public static void writeFile(String filename, byte[] bytes, boolean isAppend) {
        FileOutputStream stream = null;

        File f = new File(filename);

        // When not appending, the old file or directory is removed first, so the new bytes replace
        // it entirely.
        if (f.exists() && !isAppend) {
            FileUtils.deleteFile(f);
        }
        try {
            f.createNewFile();
        } catch (IOException e1) {
        } // 确保文件存在

        try {
            // Every exception is swallowed, so the caller gets no sign that the write failed.
            stream = new FileOutputStream(filename, isAppend);
            stream.write(bytes);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 将数据data存到SD卡指定目录和文件中，存入成功则返回true，否则返回false；
     *
     * @param bytes    存储的数据
     * @param path     存储在SD卡的路径
     * @param filename 存储在SD卡的文件名
     * @return true 保存成功；false 保存失败
     */
    public static boolean saveToSdCard(byte[] bytes, String path, String filename) {
        boolean flag = false;
        String dir = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // When storage is not mounted, dir stays "", so the file is resolved from filename
            // alone.
            dir = Environment.getExternalStorageDirectory() + File.separator
                    + path + File.separator;
        }

        File dirs = new File(dir);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        File file = new File(dir + filename);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            // The flag is set only after the write returns. A failure to close afterwards is
            // logged but still leaves true.
            flag = true;
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return flag;
    }

    public static byte[] readInputStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int data = -1;
        // Reads one byte per call until end of stream. The input stream is left open for its owner
        // to close.
        while ((data = inStream.read()) != -1) {
            outStream.write(data);
        }
        byte[] bytes = outStream.toByteArray();
        outStream.close();
        return bytes;
    }

    /**
     * 取得文件夹大小
     */
    public static long getDirSize(File dir) {
        if (dir == null) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 0;
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                dirSize += file.length();
            } else if (file.isDirectory()) {
                // A subdirectory adds its own File.length() as well as the recursive total of its
                // contents.
                dirSize += file.length();
                dirSize += getDirSize(file); // 递归调用继续统计
            }
        }
        return dirSize;
    }

    /**
     * 格式化文件大小
     */
    public static String formatBytes(long fileSize) {
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);
        DecimalFormat formatter = new DecimalFormat("#.00");
        // Picks the largest unit that keeps the value at or above 1. The "#.00" pattern always
        // shows two decimals, so 1536 gives "1.50KB" and 500 gives "500.00B".
        if (fileSize < kb) {
            return formatter.format((double) fileSize) + "B";
        } else if (fileSize < mb) {
            return formatter.format(fileSize / (double) kb) + "KB";
        } else if (fileSize < gb) {
            return formatter.format(fileSize / (double) mb) + "MB";
        } else {
            return formatter.format(fileSize / (double) gb) + "G";
        }
    }

    /**
     * 根据文件绝对路径获取文件名但不包含扩展名
     */
    public static String getFileNameNoExtension(String filePath) {
        if ((filePath == null) || (filePath.length() == 0)) {
            return "";
        }
        int extenPosi = filePath.lastIndexOf('.');
        int filePosi = filePath.lastIndexOf(File.separator);
        // A dot at or before the last separator belongs to a directory name. In "/a/b.c/file" the
        // dot at 4 precedes the separator at 6, so the result is "file". "/a/photo.jpg" gives
        // "photo".
        if (extenPosi <= filePosi) {
            extenPosi = filePath.length(); // 没有扩展名
        }
        return filePath.substring(filePosi + 1, extenPosi);
    }

    /**
     * SDCARD是否存
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 根据文件路径获取扩展名
     */
    public static String getFileExtension(String filePath) {
        if ((filePath == null) || (filePath.length() == 0)) {
            return "";
        }
        int extenPosi = filePath.lastIndexOf('.');
        int filePosi = filePath.lastIndexOf(File.separator);
        // Only the text after the last dot counts, so "archive.tar.gz" gives "gz" and
        // "/dir.v2/readme" gives "".
        return (extenPosi <= filePosi) ? "" : filePath.substring(extenPosi + 1);
    }

    /**
     * 删除文件或目录（递归删除目录内容）
     */
    public static void deleteFile(File f) {
        if (f == null) {
            return;
        }
        if (f.exists() == false) {
            return;
        }
        if (f.isFile()) {
            try {
                f.delete();
            } catch (Exception e) {
            }
            return;
        }
        if (f.isDirectory() == false) {
            return;
        }
        // Children are deleted depth-first before the directory itself, because File.delete
        // removes only empty directories.
        File[] subFiles = f.listFiles();
        for (int i = 0; i < subFiles.length; i++) {
            deleteFile(subFiles[i]);
        }
        try {
            f.delete();
        } catch (Exception e) {
        }
    }

    public static long getFileSizeByPath(String filePath) {
        File f = new File(filePath);
        // new File never returns null, so this check comes down to the existence test. Missing
        // files count as size 0.
        if (f == null || f.exists() == false) {
            return 0;
        }
        return f.length();
    }

    /**
     * Counts files only: every entry is counted, and then each subdirectory's own entry is taken
     * back after its contents are added. For example, 2 files plus one subdirectory holding 3
     * files gives 3 + 3 - 1 = 5. Unlike the other helpers, this is an instance method.
     */
    public long countFilesRecursive(File dir) {
        long count = 0;
        File[] files = dir.listFiles();
        count = files.length;
        for (File file : files) {
            if (file.isDirectory()) {
                count += countFilesRecursive(file);
                count--;
            }
        }

        return count;
    }

    /**
     * 判读SD卡上文件夹是否存
     *
     * @param fileName
     * @return
     */
    public static boolean sdCardFileExists(String fileName) {
        boolean status;

        if (!fileName.equals("")) {
            File path = Environment.getExternalStorageDirectory();
            // The name is appended to the root with no separator added, so it must start with one,
            // as in "/Download".
            File f = new File(path.toString() + fileName);
            if (f.exists()) {
                status = true;
            } else {
                status = false;
            }
        } else
            status = false;

        return status;
    }


    /**
     * 在SD卡上创建文件夹目
     *
     * @param dirName
     */
    public static boolean createSdCardDir(String dirName) {
        boolean status;

        if (!dirName.equals("")) {

            File path = Environment.getExternalStorageDirectory();
            File dir = new File(path.toString() + dirName);

            // mkdir creates only the last path level. The result is true whenever dirName is
            // non-empty, whatever mkdir returns.
            dir.mkdir();
            status = true;
        } else
            status = false;
        return status;
    }

    /**
     * 删除SD卡上制定目录
     *
     * @param dirName
     * @return
     */
    public static boolean deleteSdCardDir(String dirName) {
        boolean status;

        SecurityManager checker = new SecurityManager();

        if (!dirName.equals("")) {

            File path = Environment.getExternalStorageDirectory();
            File dir = new File(path.toString() + dirName);

            checker.checkDelete(dir.toString());
            if (dir.isDirectory()) {
                // Only direct children are deleted, one level deep, unlike deleteFile, which
                // recurses. A child directory that still has contents is not removed by
                // File.delete, and neither is dir after it.
                String[] listfile = dir.list();

                try {
                    for (int i = 0; i < listfile.length; i++) {
                        File deletedFile = new File(dir.toString() + "/"
                                + listfile[i].toString());
                        deletedFile.delete();

                    }
                    dir.delete();

                    // Reports true once the loop and dir.delete run without an exception, whether
                    // or not each delete returned true.
                    status = true;

                } catch (Exception e) {
                    e.printStackTrace();

                    status = false;
                }
            } else
                status = false;

        } else
            status = false;
        return status;
    }

    /**
     * 删除SD卡上指定文件
     *
     * @param filePath
     * @return
     */
    public static boolean deleteSdCardFile(String filePath) {

        boolean status;
        SecurityManager checker = new SecurityManager();

        if (!filePath.equals("")) {

            File path = Environment.getExternalStorageDirectory();
            File newPath = new File(path.toString() + filePath);
            checker.checkDelete(newPath.toString());
            // Only regular files are deleted; directories and missing paths return false. A true
            // result means delete was called without a SecurityException, not that it returned
            // true.
            if (newPath.isFile()) {
                try {
                    newPath.delete();
                    status = true;
                } catch (SecurityException se) {
                    se.printStackTrace();
                    status = false;
                }
            } else
                status = false;
        } else
            status = false;
        return status;
    }
}
