package com.dorvovan.oaf.other;

/**
 * A request for a record kept on the reader (the older API takes it but sends nothing).
 */
public class GetRecord {
}
