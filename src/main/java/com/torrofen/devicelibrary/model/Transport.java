package com.torrofen.devicelibrary.model;

public enum  Transport {
    /**
     * ordinal() follows declaration order; append new constants at the end.
     */
    Bluetooth, Audio;
}
