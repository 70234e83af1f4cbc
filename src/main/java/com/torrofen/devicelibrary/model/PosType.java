package com.torrofen.devicelibrary.model;

public enum PosType {
    /**
     * ordinal() follows declaration order; append new types at the end.
     */
    MPOS, HandSwiper;
}
