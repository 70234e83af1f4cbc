package org.scf4a;

/**
 * Stand-in for the scf4a signal-strength event (not in the tree).
 */
public class EventRSSI {
    private final int rssi;

    public EventRSSI(int rssi) { this.rssi = rssi; }

    public int getRssi() { return rssi; }
}
