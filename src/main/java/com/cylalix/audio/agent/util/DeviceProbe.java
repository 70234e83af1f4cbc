package com.cylalix.audio.agent.util;

import com.cylalix.audio.agent.AudioAgent;
import com.cylalix.audio.agent.model.AudioConfig;
import com.cylalix.audio.driver.dovila.DovilaSDKInterface;
import com.cylalix.h.a.tlv.TlvItem;
import com.cylalix.h.a.tlv.TlvParser;

import java.util.Arrays;

/**
 * Asks a reader on the audio jack for its model number (PN) and keeps the agent that talks to it.
 */
public class DeviceProbe {
    /** The reader's "query PN" command; it answers item 03 with the PN's characters. */
    private static final byte[] QUERY_PN = {(byte) 0xFE, 0x01, 0x01, 0x03, 0x00};

    private static AudioAgent currentAgent;
    private static AudioAgent previousAgent;

    public static void setCurrentAgent(AudioAgent agent) {
        currentAgent = agent;
    }

    public static void setPreviousAgent(AudioAgent agent) {
        previousAgent = agent;
    }

    private static String pnOf(byte[] answer, int length) {
        if (length < 2 || answer[length - 2] != (byte) 0x90 || answer[length - 1] != 0x00) {
            return null;
        }
        TlvItem[] items = new TlvParser(new String[]{"03"}).parse(Arrays.copyOf(answer, length - 2));
        return items.length == 0 ? null : new String(items[0].getValue());
    }

    /** The PN of the reader, through the standard driver; null when none answers. */
    public static String queryPn() {
        byte[] answer = new byte[300];
        return pnOf(answer, DovilaSDKInterface.transCommand(QUERY_PN, QUERY_PN.length, answer));
    }

    /** The PN of the reader, through the agent's driver. */
    public static String queryAgentPn(AudioAgent agent) {
        byte[] answer = new byte[300];
        return pnOf(answer, agent.transCommand(QUERY_PN, QUERY_PN.length, answer, 3000));
    }

    /** An agent of the config's driver, set up and configured for this phone. */
    public static AudioAgent createAgent(AudioConfig config, int timeout) {
        AudioAgent agent = new AudioAgent(config);
        agent.initDovilaSdk();
        agent.setTimeout(timeout);
        agent.configDevice();
        agent.initAudio();
        return agent;
    }

    /** Whether a reader answers the agent. */
    public static boolean testConnection(AudioAgent agent) {
        return queryAgentPn(agent) != null;
    }
}
