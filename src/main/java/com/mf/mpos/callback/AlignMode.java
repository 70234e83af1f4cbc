/*
 * Horizontal alignment choices for printed content: middle, left or right.
 */
package com.mf.mpos.callback;

public enum AlignMode {


    MID,
    LEFT,
    RIGHT

}
