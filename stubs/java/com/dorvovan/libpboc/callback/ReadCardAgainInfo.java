package com.dorvovan.libpboc.callback;

/**
 * Stand-in for the EMV kernel's read-the-card-again prompt (com.dorvovan.libpboc, not in the tree).
 */
public class ReadCardAgainInfo {
}
