/*
 * Offline decision outcomes: approve, refuse, TURN_ONLINE or TURN_PAYOFF.
 */
package com.mf.mpos.callback;

public enum OfflineDecision {
    OFFLINE_APPROVE,
    OFFLINE_REFUSE,
    TURN_ONLINE,
    TURN_PAYOFF
}
