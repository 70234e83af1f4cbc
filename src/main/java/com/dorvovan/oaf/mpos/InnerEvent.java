package com.dorvovan.oaf.mpos;

/**
 * The SDK's own events around a core upgrade: the reader is back after its reboot and the
 * download goes on, or the wait for the reboot is given up.
 */
public class InnerEvent {
    public static class DownloadContinueEvent {}

    public static class RebootWaitEvent {}
}
