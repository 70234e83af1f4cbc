package com.dorvovan.oaf.api.terminal;

/**
 * Stand-in for the XGD SDK's upgrade-progress interface (com.dorvovan.oaf.api, not in the tree);
 * the SDK implements it in com.dorvovan.oaf.api (TerminalImpl).
 */
public interface IProcessEntity {
    void updateProgress(UpdateProgressEntity progress);
}
