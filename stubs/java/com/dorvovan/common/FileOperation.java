package com.dorvovan.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the XGD SDK's file reads (com.dorvovan.common, not in the tree): a file whole, or
 * the packets it is sent in.
 */
public class FileOperation {
    public static int getFileSizes(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("no file " + file);
        }
        return (int) file.length();
    }

    public static byte[] readFileByByte(FileBean fileBean) {
        byte[] data = new byte[fileBean.getFileLength()];
        try (FileInputStream in = new FileInputStream(fileBean.getFilePath())) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            LogUtils.error("read {} failed: {}", fileBean.getFilePath(), e);
        }
        return data;
    }

    /** length bytes of packet number packetIndex (from 1) of 1024-byte packets. */
    public static byte[] readFileByRandomAccess(FileBean fileBean, int packetIndex, int length) {
        return readFileByRandomAccess(fileBean, packetIndex, length, 1024);
    }

    /** length bytes of packet number packetIndex (from 1) of packetSize-byte packets. */
    public static byte[] readFileByRandomAccess(FileBean fileBean, int packetIndex, int length, int packetSize) {
        byte[] data = new byte[length];
        try (RandomAccessFile file = new RandomAccessFile(fileBean.getFilePath(), "r")) {
            file.seek((long) (packetIndex - 1) * packetSize);
            file.read(data);
        } catch (IOException e) {
            LogUtils.error("read {} failed: {}", fileBean.getFilePath(), e);
        }
        return data;
    }
}
