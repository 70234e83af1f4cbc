package oaf.datahub.channel;

/**
 * Told by RequestSession when the reader has acknowledged a command and its answer is awaited.
 */
public interface ReadyListener {
    void onReady();
}
