/*
 * Writes byte arrays to files and reads framed records from a line-oriented text stream.
 * readTlvPayload works line by line. A line whose hex form starts with 0609 opens a record and
 * stores a two-byte length. Later lines starting with 0414 add more Base64 text to that record
 * until the decoded length matches. The gathered text and the length are locals that carry across
 * loop iterations, so a record's header line must come before its continuation lines. closeQuietly
 * is the shared cleanup used by writeBytesToFile.
 */
package com.b.a.a.util;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTlvUtil {
	private static final String TAG = "ReadUtil";
    /**
     * Closes the given resource, accepts null, and discards any IOException, so a failed cleanup
     * never replaces the caller's result or exception.
     */
    public static void closeQuietly(Closeable closeable) {

        try {

            if (closeable != null) {

                closeable.close();

            }

        }

        catch (IOException ioe) {

        }

    }

    /**
     * Replaces the file's content with bytes, because FileOutputStream truncates an existing file.
     * Null arguments throw NullPointerException before any file is opened. Open or write failures
     * are only logged and printed, so callers get no signal that the write failed.
     */
    public static void writeBytesToFile(byte[] bytes, File file) {

        Logger.debug(TAG, "1233 **** ");

        if (bytes == null) {

            throw new NullPointerException("bytes is null");

        }

        if (file == null) {

            throw new NullPointerException("file is null");

        }

        Logger.debug(TAG, "1234 &&&&&");
        BufferedOutputStream bufferedOutputStream = null;

        try {

            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));

            bufferedOutputStream.write(bytes);
            Logger.debug(TAG, "1212 &&&& ");

        } catch (FileNotFoundException f) {
            Logger.debug(TAG, "1214 &&&& ");
            f.printStackTrace();

        } catch (IOException ioe) {
            Logger.debug(TAG, "1215 &&&& ");
            ioe.printStackTrace();

        } finally {

            // Closing the BufferedOutputStream flushes its buffer, so this close is what writes
            // the last buffered bytes; closeQuietly swallows an IOException raised during that
            // flush.
            closeQuietly(bufferedOutputStream);

        }

    }

    /**
     * Returns the payload of the first record whose declared length matches, or null if a Base64
     * decode fails or the stream ends first. The reader is never closed here.
     */
    public static  byte[] readTlvPayload(BufferedReader in) throws IOException {
        // 逐行读取，按行首标记解析长度前缀与Base64编码的内容
        String readLine = null;
        // Holds the hex of the record's Base64 text gathered so far; a header line sets it and
        // continuation lines extend it.
        String totalPayload = "";
        // Length prefix of the latest length-checked header; continuation lines compare against
        // it.
        byte[] lenBytes = new byte[0];


        while ((readLine = in.readLine()) != null) {

            Logger.debug(TAG, "1288 *** " + readLine);
            Logger.debug(TAG, " 1289 *** " + HexUtil.bytesToHex(readLine.getBytes()));
            byte[] readLine1 = readLine.getBytes();
            String hexstring = HexUtil.bytesToHex(readLine1);


            // A null hex form drops any partly gathered record.
            if (hexstring == null) {
                totalPayload = "";
                Logger.debug(TAG, "1300 (((");
                continue;
            }

            // 0609开头：长度前缀与类型字节，类型为1、3、4时校验长度
            if (hexstring.startsWith("0609")) {
                // Drops the line's first byte (two hex chars) and keeps the rest as the start of
                // the record's Base64 text.
                totalPayload = hexstring.substring(2, hexstring.length());
                byte[] newPayBytes = HexUtil.hexToBytes(totalPayload);
                byte[] newEncryptPayload = null;
                try {
                    newEncryptPayload = Base64.decode(newPayBytes, Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                byte[] appType = ByteUtil.subBytes(newEncryptPayload, 2, 1);
                Logger.debug(TAG, "1222 %%%% :" + appType[0]);

                // Only type values 1, 3 and 4 record a length and can complete the record on this
                // line.
                if (appType[0] == 1 || appType[0] == 3 || appType[0] == 4) {
                    lenBytes = ByteUtil.subBytes(newEncryptPayload, 0, 2);
                    int len1 = ByteUtil.bytesToShort(lenBytes);
                    Logger.debug(TAG, "包长度：" + HexUtil.bytesToHex(lenBytes, lenBytes.length));
                    byte[] payloadBytes = ByteUtil.subBytes(newEncryptPayload, 2, newEncryptPayload.length - 2);
                    String dcPayload = HexUtil.bytesToHex(payloadBytes, payloadBytes.length);

                    Logger.debug(TAG, "i : " + len1 + "Base64 decoded : " + newEncryptPayload.length + "!!!!!!!" + dcPayload);
                    // Example: ten decoded bytes leave an eight-byte payload, which is returned
                    // only if the first two bytes read as 8; otherwise the loop waits for
                    // continuation lines.
                    if (len1 == payloadBytes.length) {
                        return HexUtil.hexToBytes(dcPayload);
                    }
                } else {
                    Logger.debug(TAG, "1301 )))");
                }
                continue;
            }

            // 0414开头：累加内容，并与已读取的长度比较
            if (hexstring.startsWith("0414")) {
                int constantLen = ByteUtil.bytesToShort(lenBytes);
                // Skips the first two bytes (four hex chars) of the line before appending.
                String localFile = hexstring.substring(4, hexstring.length());
                totalPayload += localFile;
                if (totalPayload.trim().equals("")) {
                    continue;
                }
                // Each continuation line decodes the whole gathered text again, not just its own
                // part.
                byte[] contentBytes = HexUtil.hexToBytes(totalPayload);

                byte[] decryptBytes = null;
                try {
                    decryptBytes = Base64.decode(contentBytes, Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                byte[] payloadBytes = ByteUtil.subBytes(decryptBytes, 2, decryptBytes.length - 2);

                String dcPayload = HexUtil.bytesToHex(payloadBytes, payloadBytes.length);

                Logger.debug(TAG, "i : " + constantLen + "Base64 decoded : " + decryptBytes.length + "!!!!!!!" + dcPayload);

                // Same test as for the header: the record ends once the bytes after the two-byte
                // prefix match the stored length.
                if (constantLen == payloadBytes.length) {

                    return HexUtil.hexToBytes(dcPayload);
                }
                continue;
            }

            // Lines with any other prefix are logged and leave the gathered record untouched.
            Logger.debug(TAG, "这里是skip" + hexstring);
        }
        return null;
    }
}
