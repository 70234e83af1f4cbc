/*
 * Supplies 16-bit samples either from an AudioInput recorder obtained on demand or from a byte
 * file opened by setFilePath. The static sourceType picks the source. The file stream and
 * sourceType are static and shared by all instances, while each instance has its own recorder and
 * a 4096-byte scratch buffer, which caps one file read at 2048 samples.
 */
package com.cylalix.audio.driver.core.dovila.input;

import com.cylalix.audio.driver.core.dovila.audio.AudioInput;
import com.cylalix.audio.driver.core.dovila.audio.AudioUtils;
import com.cylalix.audio.driver.core.dovila.util.DriverLog;
import com.cylalix.audio.driver.core.dovila.util.HexUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioSource {
    public static final int RECORD_SOURCE = 0;
    public static final int FILE_SOURCE = 1;
    private static String TAG = "DataInput";
    private static String filePath = null;
    private static FileInputStream fis = null;
    private AudioInput recorder = null;
    private byte[] temp;
    private static int sourceType = 0; // 0 reads from the recorder, 1 from the file set by setFilePath; other values read nothing

    public AudioSource() { this.temp = new byte[4096]; }

    /**
     * Closes any stream from an earlier path before opening the new one; on failure fis becomes
     * null, so file reads return 0 until a path opens.
     */
    public static void setFilePath(String path)
    {
        filePath = path;
        try {
            if (fis != null)
            {
                fis.close();
            }
            fis = new FileInputStream(filePath);
        }
        catch (Exception e)
        {
            DriverLog.logDebug(TAG, "创建fileinput失败");
            e.printStackTrace();
            fis = null;
        }
    }

    public static void setSourceType(int type)
    { sourceType = type; }

    public static int getSourceType()
    { return sourceType; }

    /**
     * Obtains a recorder if none is held and starts it when its state reads 1; returns false if
     * none can be obtained or starting throws.
     */
    private boolean prepareRecorder()
    {
        if ((recorder == null) && (!isRecorderReady()))
        {
            DriverLog.logError(TAG, "audioRecord is null!");
            return false;
        }
        if (recorder.getRecordingState() == 1)
        {
            try
            {
                recorder.startRecording();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    public int readSamples(short[] buffer, int offset, int size)
    {
        if (sourceType == RECORD_SOURCE)
        {
            if (prepareRecorder())
                return recorder.read(buffer, offset, size);
        }
        else if (sourceType == FILE_SOURCE)
            try
            {
                if (fis == null)
                {
                    DriverLog.logDebug(TAG, "fis is null!");
                    return 0;
                }
                // The byte count is clamped three times. For example, size 3000 with a 4000-short
                // buffer at offset 0 asks for 6000, is cut to 4000 by buffer.length, passes the
                // 8000 and 4096 limits, and reads up to 2000 samples.
                int readByteLen = size <<1;
                if (readByteLen > buffer.length)
                    readByteLen = buffer.length;
                if (readByteLen > (buffer.length - offset) << 1)
                    readByteLen = (buffer.length - offset) << 1;
                if (readByteLen > temp.length)
                    readByteLen = temp.length;
                int len = fis.read(temp, 0, readByteLen);
                // End of stream (-1) and IOException both end in return 0.
                if (len != -1)
                {
                    int j = offset;
                    // Each byte pair temp[2i], temp[2i+1] becomes one short, an odd trailing byte
                    // is dropped, and j - offset is the sample count.
                    for (int i = 0; i < len / 2; j++) {
                        buffer[j] = HexUtils.combineBytes(temp[(i << 1)], temp[(i << 1) + 1]);
                        i++;
                    }
                    return j - offset;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        return 0;
    }

    public AudioInput getRecorder() {
        return recorder;
    }

    /**
     * Replaces any held recorder unconditionally, unlike isRecorderReady, which fetches one only
     * when none is held.
     */
    public void initRecorder()
    { this.recorder = AudioUtils.getRecordAccess(); }

    public boolean isRecorderReady()
    {
        if (this.recorder == null) {
            this.recorder = AudioUtils.getRecordAccess();
        }
        return this.recorder != null;
    }
}
