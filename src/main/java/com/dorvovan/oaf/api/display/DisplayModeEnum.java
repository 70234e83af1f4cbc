package com.dorvovan.oaf.api.display;

/**
 * Dark text on light (positive) or light on dark (reversed).
 */
public enum DisplayModeEnum {POSITIVE_DISPLAY, REVERSED_DISPLAY}
