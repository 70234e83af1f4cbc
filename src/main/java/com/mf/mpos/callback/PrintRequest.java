/*
 * One print item: its type, content bytes, flag byte, alignment and zoom.
 */
package com.mf.mpos.callback;

public class PrintRequest {
    public PrintType printType;
    byte []content;
    byte flags;
    public AlignMode align;
    public ZoomMode zoom;
}
