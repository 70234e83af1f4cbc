package com.dravelin.matching;

/**
 * Stand-in for the native UVC camera input library (a device, not served by any registry). No UVC
 * camera is attached, so input stays disabled and no frame is converted.
 */
public class UvcInputAPI {

    public static boolean enabled = false;

    public static void UVCYuvtoRgb(int height, int width, byte[] yuv, byte[] rgb) {
    }
}
