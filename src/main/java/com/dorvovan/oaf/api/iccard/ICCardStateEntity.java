package com.dorvovan.oaf.api.iccard;

/**
 * The reader's answer to a card state query: a state byte (0 when the query worked), then one
 * byte per slot (0 no card, 1 card in place, 2 card powered).
 */
public class ICCardStateEntity {
    private final boolean success;
    private final int[] state;

    public ICCardStateEntity(byte[] data) {
        success = data.length > 1 && data[0] == 0;
        state = new int[Math.max(0, data.length - 1)];
        for (int i = 0; i < state.length; i++) {
            state[i] = data[i + 1];
        }
    }

    public boolean hasSuccess() { return success; }

    public int[] getState() { return state; }
}
