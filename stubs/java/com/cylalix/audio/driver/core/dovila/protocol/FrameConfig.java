package com.cylalix.audio.driver.core.dovila.protocol;

/**
 * Stand-in for the framing settings of the audio-jack modem (see DeviceConnection): sample counts
 * of the short and long bit frames, of the leading and trailing silence, and the amplitude limits.
 */
public class FrameConfig {
    public static int shortFrame = 184;
    public static int longFrame = 735;
    public static int preLength = 100;
    public static int endLength = 100;
    public static int preLimit = 184;
    public static int endLimit = 184;
    private static short maxPositive = Short.MAX_VALUE;
    private static short maxNegative = Short.MIN_VALUE;

    public static void setMaxPositive(short value) {
        maxPositive = value;
    }

    public static void setMaxNegative(short value) {
        maxNegative = value;
    }
}
