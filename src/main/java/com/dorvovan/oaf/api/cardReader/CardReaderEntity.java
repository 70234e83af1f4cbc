package com.dorvovan.oaf.api.cardReader;

/**
 * A card search: the cards to wait for, how long (seconds) and the track encryption.
 */
public class CardReaderEntity {
    private final CardReaderTypeEnum type;
    private final int timeout;
    private final TrackAlgorithmModeEnum trackAlgorithmMode;

    public CardReaderEntity(CardReaderTypeEnum type, int timeout, TrackAlgorithmModeEnum trackAlgorithmMode) {
        this.type = type;
        this.timeout = timeout;
        this.trackAlgorithmMode = trackAlgorithmMode;
    }

    public CardReaderTypeEnum getType() { return type; }

    public int getTimeout() { return timeout; }
}
