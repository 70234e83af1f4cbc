package com.dorvovan.oaf.api.display;

import java.util.List;

/**
 * Lines for the reader's screen and how many seconds it keeps them.
 */
public class DisPlayContentList {
    private final int keepTime;
    private final List<DisplayContentEntity> lines;

    public DisPlayContentList(int keepTime, List<DisplayContentEntity> lines) {
        this.keepTime = keepTime;
        this.lines = lines;
    }

    public int getKeepTime() { return keepTime; }

    public List<DisplayContentEntity> getLines() { return lines; }
}
