/*
 * Contract for a recording source: prepareRecord sets up capture, read fills a short buffer,
 * stopRecord releases it.
 */
package com.cylalix.audio.driver.core.dovila.audio;

/**
 * @Description: 音频输入，录音
 */
public interface AudioInput {

    /**
     * @Description: 读取音频数据
     */
    int read(short[] buff, int bufferOffset, int len);

    void startRecording() throws Exception;

    boolean prepareRecord();

    boolean stopRecord();

    int getRecordingState();
}
