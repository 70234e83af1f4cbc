/*
 * Maps an offline command code to the raw four-byte command it sends, by choosing a hex string per
 * code and decoding it through HexUtil.hexToBytes.
 */
package com.b.a.a.commands;

import com.b.a.a.util.HexUtil;

public class CommandCodes {
    /**
     * 离线产生MAC
     */
    public static final int CMD_GEN_MAC = 0X80;
    /**
     * 离线日终交易
     */
    public static final int CMD_OFFLINE_END = 0X81;

    /**
     * 生成命令
     */
    public static byte[] commandFor(int cmd) {
        String hex = null;
        switch (cmd) {
            case CMD_GEN_MAC:
                hex = "7a800000";
                break;
            case CMD_OFFLINE_END:
                hex = "7a810000";
                break;
            default:
                // Any code other than the two constants yields null, not an empty array.
                return null;
        }
        return HexUtil.hexToBytes(hex);
    }
}
