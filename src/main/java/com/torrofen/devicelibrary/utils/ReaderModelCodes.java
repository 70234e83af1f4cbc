package com.torrofen.devicelibrary.utils;

/**
 * Reader settings of the device layer: in test mode a Landi reader counts as an MPOS whatever
 * model it reports.
 */
public class ReaderModelCodes {
    public static boolean testMode = false;
}
