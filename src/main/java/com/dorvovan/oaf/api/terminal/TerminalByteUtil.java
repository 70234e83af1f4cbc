package com.dorvovan.oaf.api.terminal;

import com.dorvovan.oaf.device.Param1Var;

/**
 * The body of an upgrade packet command: the packet type byte, then the packet.
 */
public class TerminalByteUtil {
    private final Param1Var body;

    public TerminalByteUtil(byte packetType, byte[] data) {
        body = new Param1Var(packetType, data);
    }

    public byte[] toBytes() { return body.toBytes(); }
}
