/*
 * Holds the process-wide audio objects. prepare(sampleRate) stops any earlier access, builds
 * AudioParams, an AudioTrackWrapper and an AudioRecordInput, then waits up to 2 s for recording;
 * it returns 1 on success, -5 on timeout and -6 on an exception. createTrack and createRecord are
 * factories for those wrappers and also keep the last objects they built in static fields.
 * startAccess and stopAccess, called from DovilaApi.initAudio and uninitAudio, start and stop both
 * sides while keeping the wrappers. timestamp is public; recordTimestamp sets it to now and
 * uninitAudio moves it back.
 */
package com.cylalix.audio.driver.core.dovila.audio;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.util.DriverConfig;
import com.cylalix.audio.driver.core.dovila.util.DriverLog;

public class AudioUtils {

    private static String TAG = "AudioUtils";

    private static AudioTrack track;//播放
    private static AudioRecord record;//录音
    private static int recordBufferSize;//录音缓存下限(initBufferArgs以1k为单位)

    private static int minBufferSize; //getMinBufferSize,最小缓冲区大小

    private static TrackAccess trackAccess;
    private static AudioInput recordAccess;//录音Access

    private static AudioParams params;

    private static boolean enabled = false;

    public static long timestamp = 0;

    public static Object trackLock = new Object();
    public static Object recordLock = new Object();

    static {
        // Computed once at class load; createRecord recomputes it on every call, so later changes
        // to initBufferArgs are picked up.
        recordBufferSize = DriverConfig.initBufferArgs << 10;
    }


    /**
     * @Description: 创建AudioTrack和AudioRecord,一个用于读取设备返回数据，一个用于发送数据
     */
    public static synchronized int prepare(int sampleRate) {

        DriverLog.logDebug(TAG, "AudioUtils prepare " + sampleRate);
        // Stops and releases the previous track and recorder before new objects replace them.
        stopAccess();
        params = new AudioParams(sampleRate);

        try {
            trackAccess = new AudioTrackWrapper(params);
            recordAccess = new AudioRecordInput(params);
            // The AudioRecordInput constructor has already started recording; this call throws if
            // no recorder was created, which makes prepare return -6.
            recordAccess.startRecording();

            long s = SystemClock.elapsedRealtime();
            while (recordAccess.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                if (SystemClock.elapsedRealtime() - s > 2000) {
                    DriverLog.logDebug(TAG, "wait for startRecordState too long!");
                    // The new wrappers stay assigned even when this timeout is returned.
                    return -5;
                }
            }
            DriverLog.logDebug(TAG, "AudioUtils create Track AND Record Objects!");
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            DriverLog.logError(TAG, "create AudioTrack or AudioRecord err! samplerates:" + sampleRate);
            return -6;
        }

    }

    /**
     * 创建AudioTrack
     */
    static AudioTrack createTrack(AudioParams params) {

        //调用getMinBufferSize查询确定最小的缓冲区大小
        minBufferSize = params.minBufferSize = AudioTrack.getMinBufferSize(params.sampleRate, params.channelConfig, params.audioFormat);

        if (params.minBufferSize != AudioTrack.ERROR && params.minBufferSize != AudioTrack.ERROR_BAD_VALUE) {

            try {
                // Example: a system minimum of 3528 bytes with initTrackBufferArgs 2 gives a
                // 7056-byte buffer.
                track = new AudioTrack(params.streamType, params.sampleRate, params.channelConfig, params.audioFormat, minBufferSize * DriverConfig.initTrackBufferArgs,//创建一个track对象
                        params.mode);
            } catch (IllegalArgumentException e) {
                track = null;
            }

            // A track that was constructed but is not initialized is released, and null is
            // returned.
            if ((track == null) || (track.getState() != AudioTrack.STATE_INITIALIZED)) {//初始化错误
                if (track != null) {
                    track.release();
                    track = null;
                }
            }
        } else {
            params.minBufferSize = 0;
            return null;
        }

        return track;
    }

    /**
     * @Description: 设置开关
     */
    public static void setEnabled(boolean enabled) {
        AudioUtils.enabled = enabled;
    }

    /**
     * @Description: 返回开关状态
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * @Description: 得到最小播放缓冲区
     */
    public static int getMinBufferSize() {
        return minBufferSize;
    }

    /**
     * @Description: 创建AudioRecord
     */
    static AudioRecord createRecord(AudioParams params) {

        recordBufferSize = DriverConfig.initBufferArgs << 10;

        params.recordBufferSize = AudioRecord.getMinBufferSize(params.recordSampleRate, params.recordChannelConfig, params.recordAudioFormat);//获取当前参数下的最小缓存
        // Raises the size to the configured minimum: a system minimum of 1792 with initBufferArgs
        // 4 becomes 4096.
        if (params.recordBufferSize < recordBufferSize) {
            params.recordBufferSize = recordBufferSize;
        }
        if (params.recordBufferSize != AudioRecord.ERROR && params.recordBufferSize != AudioRecord.ERROR_BAD_VALUE) {

            try {
                record = new AudioRecord(params.audioSource, params.recordSampleRate, params.recordChannelConfig, params.recordAudioFormat, params.recordBufferSize);//AudioRecord声音采集
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    // A recorder that is not initialized gives null back to AudioRecordInput.
                    return null;
                }

            } catch (IllegalArgumentException e) {
                record = null;
            }
        } else {
            return null;
        }
        return record;
    }

    public static synchronized TrackAccess getTrackAccess() {
        return trackAccess;
    }

    public static AudioInput getRecordAccess() {
        return recordAccess;
    }

    public static void recordTimestamp() {
        timestamp = SystemClock.elapsedRealtime();
    }

    public static synchronized boolean startAccess() {
        boolean res = false;
        try {
            if (trackAccess != null) {
                // The track is started first, then prepareRecord rebuilds the AudioRecord that
                // stopAccess released. The result is true unless an exception is thrown, whatever
                // prepareRecord returns.
                trackAccess.start();
            }

            if (recordAccess != null) {
                recordAccess.prepareRecord();
            }

            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static synchronized boolean stopAccess() {
        boolean res = false;
        try {
            if (trackAccess != null) {
                // The wrappers stay in place; only the track is stopped and the recorder released,
                // so startAccess can reuse both.
                trackAccess.stop();
            }

            if (recordAccess != null) {
                recordAccess.stopRecord();
            }
            DriverLog.logDebug(TAG, "mAudioTrackAccess:" + trackAccess);
            DriverLog.logDebug(TAG, "mAudioRecordAccess:" + recordAccess);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private static AudioInput resetRecord() {
        if (recordAccess != null) {
            recordAccess.stopRecord();
        }

        // Returns a new recorder built from the last prepared params, or null before any prepare;
        // the result is not stored in recordAccess.
        return params != null ? new AudioRecordInput(params) : null;
    }

}
