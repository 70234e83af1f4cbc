package com.cylalix.device.api;

/**
 * Formats a given byte into a string
 *
 * @param inputByte Byte value to be formatted
 * @return Formatted string representation of the byte
 */
public interface ByteFormatter extends DeviceApi{
     /**
      * Turns one byte into its string form.
      */
     String formatByte(byte inputByte);
}
