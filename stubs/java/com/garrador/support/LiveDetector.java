package com.garrador.support;

/**
 * Stand-in for the liveness SDK's native detector (outside code, not served by any registry). The
 * stand-in GarraDorActivity does the capture, so the detector holds nothing.
 */
public class LiveDetector {
}
