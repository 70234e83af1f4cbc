package com.dorvovan.oaf.other;

/**
 * A record to keep on the reader (the older API takes it but sends nothing).
 */
public class WriteRecord {
}
