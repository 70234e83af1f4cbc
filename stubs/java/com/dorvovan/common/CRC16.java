package com.dorvovan.common;

/**
 * Stand-in for the XGD SDK's frame checksum (com.dorvovan.common, not in the tree): CRC-16/CCITT
 * (polynomial 0x1021, start 0xFFFF), high byte first.
 */
public class CRC16 {
    /** The CRC of data[start..end), end not included. */
    public static byte[] Crc16CCITT(byte[] data, int start, int end) {
        int crc = 0xFFFF;
        for (int i = start; i < end; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
