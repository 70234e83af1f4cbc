package com.torrofen.devicelibrary.model;

public enum OperationType {
    /**
     * Passed to onTimeout to say which operation timed out.
     */
    SwipeCard, Unknow
}
