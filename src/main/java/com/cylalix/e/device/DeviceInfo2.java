package com.cylalix.e.device;

/**
 * The reader a sales slip is printed on, as PosApi.printSalesSlip names it; the slip goes to the
 * reader of the open link.
 */
public class DeviceInfo2 {
}
