/*
 * Supplies 16-bit samples to callers of read from one of two sources, chosen by a static mode that
 * all instances share: a recorder fetched from NativeEngine in MODE_RECORD, or a file stream
 * opened by openFile in MODE_FILE. The mode and the file stream are class-wide, while each
 * instance keeps its own recorder and byte buffer. In file mode openFile must run before read, or
 * read returns 0. In record mode read fetches and starts the recorder itself on first use.
 */
package com.cylalix.audio.driver.core.II.input;

import android.media.AudioRecord;

import com.cylalix.audio.driver.core.II.audio.AudioRecorder;
import com.cylalix.audio.driver.core.II.audio.NativeEngine;
import com.cylalix.audio.driver.core.II.util.ByteUtils2;
import com.cylalix.audio.driver.core.II.util.DriverLogger;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioSource {
    private static String TAG = "DataInput";
    public static final int MODE_RECORD = 0;
    public static final int MODE_FILE = 1;
    /**
     * Defaults to 0, so MODE_RECORD is in effect until setMode is called.
     */
    private static int mode;
    private static String filePath;
    private static FileInputStream fileStream;
    private AudioRecorder recorder = null;
    /**
     * Caps one file read at 4096 bytes, which is at most 2048 samples per call.
     */
    private byte[] buffer = new byte[4096];

    public static void setMode(int mode) {
        AudioSource.mode = mode;
    }

    public static void openFile(String path)
    {
        filePath = path;
        try
        {
            // Closes the stream from a previous openFile before replacing it; if closing or
            // opening throws, fileStream ends up null.
            if(fileStream != null) {
                fileStream.close();
            }
            fileStream = new FileInputStream(filePath);
        } catch (Exception e)
        {
            DriverLogger.logDebug(TAG, "创建fileinput失败");
            e.printStackTrace();
            fileStream = null;
        }
    }

    public static int getMode() {
        return mode;
    }

    private boolean prepareRecorder() {
        if (recorder == null) {
            if (!acquireRecorder()) {
                DriverLogger.logError(TAG, "audioRecord is null!");
                return false;
            }
        }

        // Only a stopped recorder is started; an exception from startRecording makes read return
        // 0.
        if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            try {
                recorder.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    public int read(short[] intData, int start, int count) {
        int readNum = 0;
        if (mode == MODE_RECORD) {
            if(prepareRecorder()) {
                readNum = recorder.read(intData, start, count);
            }
        } else if (mode == MODE_FILE) {
            try {
                if (fileStream == null) {
                    DriverLogger.logDebug(TAG, "fis is null!");
                    return 0;
                }
                // The byte count is count*2, capped by intData.length and then by the buffer size:
                // count 1000 with a 4096-slot array reads up to 2000 bytes, and count 3000 reads
                // up to 4096.
                int num = count * 2 > intData.length ? intData.length : count * 2;
                num = Math.min(num, buffer.length);

                int i = fileStream.read(buffer, 0, num);
                if (i != -1) {
                    int len = 0;
                    // Each pair of bytes becomes one short, so an odd trailing byte is dropped;
                    // end of stream (-1) leaves readNum at 0.
                    for (int j = 0; j < i / 2; j++) {
                        intData[start + len] = ByteUtils2.toShort(buffer[j * 2], buffer[j * 2 + 1]);
                        len++;
                    }
                    readNum = len;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return readNum;
    }

    public AudioRecorder getRecorder() {
        return recorder;
    }

    public void initRecorder() {
        recorder = NativeEngine.getAudioRecorder();
    }

    public boolean acquireRecorder() {
        if(recorder == null) {
            recorder = NativeEngine.getAudioRecorder();
        }
        return recorder == null ? false : true;
    }

}
