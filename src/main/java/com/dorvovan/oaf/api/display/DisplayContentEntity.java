package com.dorvovan.oaf.api.display;

/**
 * One line for the reader's screen: its line number, mode, alignment and text.
 */
public class DisplayContentEntity {
    private final int lineNo;
    private final DisplayModeEnum mode;
    private final DisplayDirectEnum direct;
    private final String content;

    public DisplayContentEntity(int lineNo, DisplayModeEnum mode, DisplayDirectEnum direct, String content) {
        this.lineNo = lineNo;
        this.mode = mode;
        this.direct = direct;
        this.content = content;
    }

    public int getLineNo() { return lineNo; }

    public DisplayModeEnum getMode() { return mode; }

    public DisplayDirectEnum getDirect() { return direct; }

    public String getContent() { return content; }
}
