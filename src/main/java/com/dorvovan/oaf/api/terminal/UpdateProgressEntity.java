package com.dorvovan.oaf.api.terminal;

/**
 * The progress of an upgrade: state (0 going well, 1 failed) and percent.
 */
public class UpdateProgressEntity {
    private int state;
    private double progress;

    public void setState(int state) { this.state = state; }

    public double getProgress() { return progress; }

    public void setProgress(double progress) { this.progress = progress; }
}
