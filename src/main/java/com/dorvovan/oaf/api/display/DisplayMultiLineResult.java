package com.dorvovan.oaf.api.display;

/**
 * Whether the reader showed the lines sent to its screen.
 */
public class DisplayMultiLineResult {
    private final boolean ok;

    public DisplayMultiLineResult(boolean ok) { this.ok = ok; }

    public boolean isOK() { return ok; }
}
