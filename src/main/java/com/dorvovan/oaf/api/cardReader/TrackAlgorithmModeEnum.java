package com.dorvovan.oaf.api.cardReader;

/**
 * How the reader encrypts the track data it reads.
 */
public enum TrackAlgorithmModeEnum {STANDARD_UNIONPAY_ALGORITH}
