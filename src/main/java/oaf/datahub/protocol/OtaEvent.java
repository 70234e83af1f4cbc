package oaf.datahub.protocol;

/**
 * The events of a firmware update over BLE (OtaUpdater): a request to update from a file, and its
 * progress and result.
 */
public class OtaEvent {
    public enum ResultCode {RESULT_SUCCESS, RESULT_UPDATING, ERR_FILE_NOT_EXIST, ERR_NOT_CONNECT, ERR_NOT_SUPPORT_OTA, ERR_OTHER}

    public static class OtaUpdateEvent {
        private final String filePath;

        public OtaUpdateEvent(String filePath) { this.filePath = filePath; }

        public String getFilePath() { return filePath; }
    }

    /** Progress as the OTA library reports it: percent, stage and error; it gives no speed or time. */
    public static class ProgressInfo {
        private final int percent;
        private final int stage;
        private final int error;

        public ProgressInfo(int percent, int stage, int error) {
            this.percent = percent;
            this.stage = stage;
            this.error = error;
        }

        public int getPersent() { return percent; }

        public int getSpeed() { return 0; }

        public int getTime() { return 0; }
    }

    public static class OtaResult {
        private final ResultCode resultcode;
        private final ProgressInfo info;

        public OtaResult(ResultCode resultcode, ProgressInfo info) {
            this.resultcode = resultcode;
            this.info = info;
        }

        public ResultCode getResultcode() { return resultcode; }

        public ProgressInfo getInfo() { return info; }
    }
}
