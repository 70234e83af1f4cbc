package org.scf4a;

/**
 * Stand-in for the scf4a read events (not in the tree): bytes read from the link (L0) and a whole
 * frame put together from them (L1).
 */
public class EventRead {
    public static class L0ReadDone {
        private final byte[] data;

        public L0ReadDone(byte[] data) { this.data = data; }

        public byte[] getData() { return data; }
    }

    public static class L1ReadDone {
        private final byte[] data;

        public L1ReadDone(byte[] data) { this.data = data; }

        public byte[] getData() { return data; }
    }
}
