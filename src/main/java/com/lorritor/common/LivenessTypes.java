package com.lorritor.common;

/**
 * Types of the liveness step: the actions a user is asked to make, and the security level.
 */
public class LivenessTypes {

    public enum LivingAction {
    }

    public enum SecurityLevel {
        FVSafeHighMode
    }
}
