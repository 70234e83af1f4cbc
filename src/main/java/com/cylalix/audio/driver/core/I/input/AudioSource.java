/*
 * Supplies 16-bit audio samples to callers from either a microphone recorder or a file, chosen by
 * the static mode. The mode and the open file stream are static, so every instance shares them,
 * while each instance keeps its own recorder and read buffer. In file mode, setFilePath must be
 * called before readSamples, which then reads the stream onward from wherever the last call
 * stopped; without an open stream it returns 0. In microphone mode, readSamples gets a recorder
 * from AudioEngine on first use and starts recording when the recorder's state calls for it.
 */
package com.cylalix.audio.driver.core.I.input;

import com.cylalix.audio.driver.core.I.audio.AudioEngine;
import com.cylalix.audio.driver.core.I.audio.AudioRecorder;
import com.cylalix.audio.driver.core.I.util.ByteUtils;
import com.cylalix.audio.driver.core.I.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioSource {
    public static final int MODE_FILE = 1;
    public static final int MODE_MIC = 0;
    /**
     * Static and opened by setFilePath, so a path set through any instance changes what every
     * instance reads in file mode.
     */
    private static FileInputStream fileStream;
    private static int mode = MODE_MIC;
    private static String TAG = "DataInput";
    private static String filePath;
    private AudioRecorder recorder = null;

    private byte[] buffer = new byte[4096];

    public static void setMode(int mode) {
        AudioSource.mode = mode;
    }

    /**
     * Any previously open stream is closed before the new one is opened. If opening fails, the
     * stream becomes null, so file-mode reads return 0 until a later path opens.
     */
    public static void setFilePath(String filePath) {
        AudioSource.filePath = filePath;
        try {
            if (fileStream != null) {
                fileStream.close();
            }
            fileStream = new FileInputStream(AudioSource.filePath);
        } catch (Exception e) {
            Logger.logDebug(TAG, "创建fileinput失败");
            e.printStackTrace();
            fileStream = null;
        }
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Returns false when AudioEngine yields no recorder or startRecording throws. Recording is
     * started only when getState() returns 1.
     */
    private boolean prepareRecorder() {
        if (recorder == null) {
            if (!ensureRecorder()) {
                Logger.logError(TAG, "audioRecord is null!");
                return false;
            }

        }

        if (recorder.getState() == 1) {
            try {
                recorder.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the number of samples written into samples from index start on. Microphone mode
     * returns whatever recorder.read returns; file mode, end of file, an IOException or any other
     * mode value give 0.
     */
    public int readSamples(short[] samples, int start, int len) {
        if (mode == MODE_MIC) {
            if (prepareRecorder()) {

                return recorder.read(samples, start, len);
            }
        } else if (mode == MODE_FILE) {
            try {
                if (fileStream == null) {
                    Logger.logDebug(TAG, "fis is null!");
                    return 0;
                }
                // Two bytes per sample, capped by samples.length and by the 4096-byte buffer,
                // so one call reads at most 2048 samples. Example: len 1000 asks for 2000 bytes.
                int needLength = len * 2;
                if (needLength > samples.length) {
                    needLength = samples.length;
                }
                if (needLength > buffer.length) {
                    needLength = buffer.length;
                }
                int totalRead = 0;
                int read = fileStream.read(buffer, 0, needLength);
                if (read != -1) {
                    int idx = start;
                    // Each sample is built from two consecutive bytes, and an odd trailing byte is
                    // dropped: 5 bytes read give 2 samples.
                    for (int i = 0; i < read / 2; i++) {
                        samples[idx++] = ByteUtils.toShort(buffer[i * 2], buffer[i * 2 + 1]);
                    }
                    totalRead = idx - start;
                }
                return totalRead;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public AudioRecorder getRecorder() {
        return recorder;
    }

    /**
     * Replaces the recorder unconditionally, unlike ensureRecorder, which fetches one only while
     * the field is null.
     */
    public void initRecorder() {

        recorder = AudioEngine.getAudioRecorder();


    }

    public boolean ensureRecorder() {
        if (recorder == null) {
            recorder = AudioEngine.getAudioRecorder();
        }


        return recorder != null;
    }
}
