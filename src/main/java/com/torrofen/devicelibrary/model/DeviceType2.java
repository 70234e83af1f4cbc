package com.torrofen.devicelibrary.model;

/**
 * 设备厂商类型
 */
public enum DeviceType2 {
    /**
     * Serialized by name inside CardInfo2; keep existing constant names.
     */
    LANDIPOS, TYPOS, NewLandPos, HZRPOS, XGDPOS, MFPOS, UNKNOWN;
}
