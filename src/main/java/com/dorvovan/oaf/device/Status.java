package com.dorvovan.oaf.device;

/**
 * The outcome of the reader's authentication.
 */
public enum Status {OK, FAIL}
