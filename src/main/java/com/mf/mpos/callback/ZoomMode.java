/*
 * Zoom levels NORMAL, ZOME2X2 and ZOME3X3, used by PrintRequest's zoom field.
 */
package com.mf.mpos.callback;

public enum  ZoomMode {
    NORMAL,
    ZOME2X2,
    ZOME3X3
}
