package com.dorvovan.oaf.device;

/**
 * A print attribute of the older API, whose print calls send nothing.
 */
public class PrinterData {
}
