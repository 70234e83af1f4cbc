/*
 * Wraps one AudioRecord built by AudioUtils.createRecord from shared AudioParams, and the
 * constructor prepares and starts it at once. read, stopRecord, startRecording and the block
 * inside prepareRecord all lock this instance, so a read never runs while the recorder is being
 * replaced or released. After stopRecord the field is null, so read returns -2 and
 * getRecordingState returns -3 until prepareRecord builds a new recorder.
 */
package com.cylalix.audio.driver.core.dovila.audio;

import android.media.AudioRecord;
import android.os.SystemClock;

/**
 * @Description: 使用系统录音
 */
class AudioRecordInput implements AudioInput {

    private AudioRecord recorder = null;

    private AudioParams params;

    public AudioRecordInput(AudioParams params) {
        this.params = params;
        prepareRecord();
    }

    @Override
    public synchronized int read(short[] buff, int bufferOffset, int len) {
        if (recorder != null) {
            // Returns AudioRecord.read's count or its negative error code unchanged.
            return recorder.read(buff, bufferOffset, len);
        }
        return -2;
    }

    @Override
    public boolean prepareRecord() {
        synchronized (AudioRecordInput.this) {
            if (recorder == null) {
                // If createRecord returns null, startRecording throws and the catch only prints
                // it, leaving recorder null.
                recorder = AudioUtils.createRecord(params);
                try {
                    startRecording();
                    long s = SystemClock.elapsedRealtime();
                    // Spins for up to 2000 ms while holding the lock. On timeout the recorder is
                    // kept, so a later prepareRecord sees it non-null and does not create a new
                    // one.
                    while (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        if (SystemClock.elapsedRealtime() - s > 2000) {
                            System.out.println("recording resource is occupied.");
                            return false;
                        }
                    }
                    System.out.println("录音资源准备完成");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public synchronized boolean stopRecord() {
        if (recorder != null) {
            recorder.stop();
            // Release is followed by nulling the field, which is what lets prepareRecord build a
            // fresh recorder later.
            recorder.release();
            recorder = null;
        }
        return true;
    }

    @Override
    public int getRecordingState() {
        if (recorder != null) {
            return recorder.getRecordingState();
        }
        return -3;
    }

    @Override
    public synchronized void startRecording() throws Exception {
        // A recorder that failed to initialize is refused with an exception rather than started.
        if (recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
            recorder.startRecording();
        } else {
            throw new Exception("startRecording failed!");
        }
    }

}
