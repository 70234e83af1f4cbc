package com.dorvovan.oaf.device;

/**
 * The progress of an upgrade: state (0 going well, 1 failed), percent, and the speed and time the
 * BLE update reports.
 */
public class UpdateProgress {
    private int state;
    private double progress;
    private int speed;
    private int time;

    public void setState(int state) { this.state = state; }

    public double getProgress() { return progress; }

    public void setProgress(double progress) { this.progress = progress; }

    public void setSpeed(int speed) { this.speed = speed; }

    public void setTime(int time) { this.time = time; }
}
