/*
 * Supplies 16-bit audio samples from either a live recorder or a file of raw bytes. A static mode,
 * shared by every instance, chooses between the two. The mode and the open file stream are static
 * and process-wide, while each instance holds its own recorder and 4096-byte read buffer. In
 * record mode readSamples fetches the recorder from AudioTrackController when needed, starts it if
 * it is stopped, and reads straight into the caller's array. In file mode it reads bytes and pairs
 * them into shorts. setFilePath must succeed before file-mode reads, or those reads return 0.
 */
package com.cylalix.audio.driver.core.III.input;

import android.media.AudioRecord;

import com.cylalix.audio.driver.core.III.audio.AudioRecorder;
import com.cylalix.audio.driver.core.III.audio.AudioTrackController;
import com.cylalix.audio.driver.core.III.util.ByteUtils2;
import com.cylalix.audio.driver.core.III.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioSource {
    private static String TAG = "DataInput";
    private AudioRecorder recorder = null;
    /**
     * Staging buffer for file mode; it caps one file read at 4096 bytes, which is 2048 samples.
     */
    private byte[] buffer = new byte[4096];
    public static final int MODE_RECORD = 0;
    public static final int MODE_FILE = 1;
    /**
     * Defaults to 0, which is MODE_RECORD, until setMode is called.
     */
    private static int mode;
    private static FileInputStream fileStream;
    private static String filePath;

    public static void setMode(int mod){
        mode = mod;
    }

    public static void setFilePath(String path){
        filePath = path;

        try {
            // Closes any previously opened stream before opening the new path, so only one stream
            // is held at a time.
            if(fileStream != null){
                fileStream.close();
            }
            fileStream = new FileInputStream(filePath);
        } catch (Exception e) {
            Logger.debug(TAG, "创建fileinput失败");
            e.printStackTrace();
            // A null stream makes later file-mode reads return 0 instead of throwing.
            fileStream=null;
        }
    }

    public static int getMode(){
        return mode;
    }

    /**
     * Returns true once a recorder exists and is recording. It starts recording only from the
     * STOPPED state, so a recorder that is already recording is left as it is.
     */
    private boolean prepareRecorder() {
        if(recorder == null)
            if(!ensureRecorder()){
                Logger.error(TAG, "audioRecord is null!");
                return false;
            }

        int state = recorder.getRecordingState();

        if (state == AudioRecord.RECORDSTATE_STOPPED) {
            try {
                recorder.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed start counts as not ready, so readSamples returns 0.
                return false;
            }

        }

        return true;
    }

    /**
     * Returns the number of samples written from iAudioData[startRead] on. A result of 0 covers
     * end of file, no stream, an IOException, a recorder that is not ready, or a mode other than 0
     * or 1. In record mode the count is whatever recorder.read returns.
     */
    public int readSamples(short[] iAudioData, int startRead, int sampleCount) {
        if (mode == MODE_RECORD){
            if(prepareRecorder())
                return recorder.read(iAudioData, startRead,
                        sampleCount);
        }

        else if (mode == MODE_FILE){
            int size = 0;

            try {
                if (fileStream == null) {
                    Logger.debug(TAG, "fis is null!");
                    return 0;
                }
                else {
                    // Two bytes per sample; the byte count is then clamped to the array length and
                    // to the staging buffer. Example: sampleCount 3000 with an 8000-element array
                    // gives 6000 bytes, clamped to 4096, so at most 2048 samples come back.
                    int bufferSize = sampleCount * 2;

                    bufferSize = bufferSize > iAudioData.length ? iAudioData.length : bufferSize;
                    bufferSize = bufferSize > buffer.length ? buffer.length : bufferSize;

                    size = fileStream.read(buffer,0, bufferSize);

                    int i = 0;
                    // A size of -1 is end of file and falls through to return 0. An odd byte count
                    // drops its last byte, since size / 2 truncates.
                    if (size != -1) {
                        // 每两个字节组成一个采样
                        for (int j = 0; j < size / 2; j++, i++) {
                            iAudioData[startRead+i] = ByteUtils2.bytesToShort(buffer[j * 2],
                                    buffer[(j * 2) + 1]);
                        }
                        return i;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public AudioRecorder getRecorder() {
        return recorder;
    }

    public void initRecorder() {
        recorder = AudioTrackController.getRecorder();
    }

    /**
     * Fetches a recorder only when none is held yet, whereas initRecorder always replaces it.
     */
    public boolean ensureRecorder(){
        if ( this.recorder == null )
            recorder = AudioTrackController.getRecorder();

        return ( recorder != null );
    }
}
