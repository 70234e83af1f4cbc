package oaf.datahub.pipeline;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

/**
 * Records each command and answer exchanged with the reader (instruction and body) in the log.
 */
public class FrameRecorder {
    private static final FrameRecorder instance = new FrameRecorder();

    public static FrameRecorder getInstance() {
        return instance;
    }

    public void record(byte[] frame) {
        LogUtils.trace("frame {}", ByteUtils.byteArray2HexString(frame));
    }
}
