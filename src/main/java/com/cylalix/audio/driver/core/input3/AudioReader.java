/*
 * Supplies 16-bit audio samples either from a shared recorder or from a local file, chosen by a
 * static mode that applies to every instance. setMode and setFilePath configure the source for all
 * readers, while each instance holds its own recorder and a 4096-byte staging buffer. In record
 * mode, read fetches a recorder from AudioStream when none is held and starts it when needed. In
 * file mode, read pulls bytes into the buffer and pairs them into shorts through
 * ByteUtils.toShort. Failures are logged or printed, and read then returns 0 instead of throwing.
 */
package com.cylalix.audio.driver.core.input3;

import com.cylalix.audio.driver.core.V.audio.AudioRecorder;
import com.cylalix.audio.driver.core.V.audio.AudioStream;
import com.cylalix.audio.driver.core.V.util.ByteUtils;
import com.cylalix.audio.driver.core.V.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 用于处理和获取数据
 * 根据模式处理来自文件或者录音器的数据
 */
public class AudioReader {

    private static String TAG = "DataInput";

    public static final int MODE_RECORD = 0; //录音模式
    public static final int MODE_FILE = 1; //文件模式

    /**
     * Shared by all instances and replaced on each setFilePath call; a null stream makes every
     * file-mode read return 0.
     */
    private static FileInputStream fileStream; //文件数据流
    private static String filePath; //文件路径
    /**
     * Static, so a value given to setMode affects every AudioReader; it starts at 0, which is
     * MODE_RECORD.
     */
    private static int mode; //标志位
    private AudioRecorder recorder = null; //录音器
    /**
     * One file read fills at most these 4096 bytes, which is 2048 samples.
     */
    private byte[] buffer = new byte[4096];


    /**
     * 设置模式
     */
    public static void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * 设置播放数据本地文件的地址
     */
    public static void setFilePath(String path) {
        filePath = path;
        // Any earlier stream is closed before the new path is opened, so only one file handle is
        // held. Any failure while closing or opening leaves the stream null.
        try {
            if (fileStream != null) {
                fileStream.close();
            }
            fileStream = new FileInputStream(filePath); //文件数据流
        } catch (Exception e) {
            Logger.debug(TAG, "创建fileinput失败");
            e.printStackTrace();
            fileStream = null;
        }
    }

    /**
     * 获取模式
     */
    public static int getMode() {
        return mode;
    }

    /**
     * Returns false only when no recorder can be obtained or startRecording throws. Any recording
     * state other than 1 is taken as already running and returns true without a call.
     */
    private boolean prepareRecorder() {
        if (recorder == null) {
            if (!ensureRecorder()) {
                Logger.error(TAG, "audioRecord is null!");
                return false;
            }
        }
        // 状态为1时先启动录音
        if (recorder.getRecordingState() == 1) {
            try {
                recorder.startRecording();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 读取数据, 根据模式分流,从录音机或文件读数据
     */
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        // Stays 0 when mode matches neither constant.
        int ret = 0;
        if (mode == MODE_RECORD) {
            if (prepareRecorder()) {
                ret = recorder.read(audioData, offsetInShorts, sizeInShorts);
            } else {
                ret = 0;
            }
        } else if (mode == MODE_FILE) {
            try {
                if (fileStream != null) {
                    // Each sample takes two bytes, so 512 shorts ask for 1024 bytes; the request
                    // is capped at audioData.length and at the 4096-byte buffer.
                    int targetSize = sizeInShorts * 2;

                    if (targetSize > audioData.length) {
                        targetSize = audioData.length;
                    }
                    if (targetSize > buffer.length) {
                        targetSize = buffer.length;
                    }
                    // The stream may return fewer bytes than asked. For example, 1023 bytes give
                    // 511 samples, and the odd trailing byte is dropped.
                    int filesize = fileStream.read(buffer, 0, targetSize);
                    if (filesize != -1) {
                        int index = offsetInShorts;
                        for (int i = 0; i < filesize / 2; i++) {
                            audioData[index] = ByteUtils.toShort(buffer[2 * i], buffer[2 * i + 1]);
                            index++;
                        }
                        // Equals filesize / 2, the number of samples written starting at
                        // offsetInShorts.
                        ret = index - offsetInShorts;
                    } else {
                        // End of file (-1) is reported as 0 samples, the same as a failed read.
                        ret = 0;
                    }
                } else {
                    Logger.debug(TAG, "fis is null!");
                    ret = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
                ret = 0;
            }
        }

        return ret;
    }


    public AudioRecorder getRecorder() {
        return recorder;
    }


    /**
     * Always replaces the recorder, even one already held; ensureRecorder below fetches only when
     * none is held and reports whether one now exists.
     */
    public void initRecorder() {
        recorder = AudioStream.getRecorder();
    }

    public boolean ensureRecorder() {
        if (recorder == null) {
            recorder = AudioStream.getRecorder();
        }
        return recorder != null;
    }


}
