/*
 * Two work modes: duplex, or master-slave.
 */
package com.mf.mpos.callback;

public enum WorkMode {

    MODE_DUPLEX,
    MODE_MASTERSLAVE
}
