package com.dorvovan.oaf.device;

/**
 * Told of the progress of an upgrade.
 */
public interface IProcess {
    void updateProgress(UpdateProgress progress);
}
