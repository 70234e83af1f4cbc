package org.scf4a;

/**
 * Stand-in for the scf4a write events (not in the tree): a frame to write and the done and fail
 * reports of each write layer (L0 link, L1 packet, L2 frame).
 */
public class EventWrite {
    public enum TYPE {Data, Ack}

    public static class Data2Write {
        public final byte[] data;
        public final TYPE type;

        public Data2Write(byte[] data, TYPE type) {
            this.data = data;
            this.type = type;
        }
    }

    public static class L0WriteDone {}

    public static class L0WriteFail {}

    public static class L1WriteDone {}

    public static class L1WriteFail {}

    public static class L2WriteDone {
        public final TYPE type;

        public L2WriteDone(TYPE type) { this.type = type; }
    }

    public static class L2WriteFail {}

    public static class CancelWrite {}
}
