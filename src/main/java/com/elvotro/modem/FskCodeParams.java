package com.elvotro.modem;

/**
 * Settings of one audio direction: the two tone frequencies (f0 codes a 0 bit, the space tone;
 * f1 codes a 1 bit, the mark tone), sample rate, bytes per sample, baud rate and modulation, and
 * the record buffer size that the audio streamer finds.
 */
public class FskCodeParams {
    private final int f0;
    private final int f1;
    private final int sampleRate;
    private final int sampleBytes;
    private final int baudRate;
    private final ModulationType type;
    private int bufferSize;

    public FskCodeParams(int f0, int f1, int sampleRate, int sampleBytes, int baudRate, ModulationType type) {
        this.f0 = f0;
        this.f1 = f1;
        this.sampleRate = sampleRate;
        this.sampleBytes = sampleBytes;
        this.baudRate = baudRate;
        this.type = type;
    }

    public int getF0() {
        return f0;
    }

    public int getF1() {
        return f1;
    }

    public int getSpaceFreq() {
        return f0;
    }

    public int getMarkFreq() {
        return f1;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSampleBytes() {
        return sampleBytes;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getBoundRate() {
        return baudRate;
    }

    public ModulationType getType() {
        return type;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
