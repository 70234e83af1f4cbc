package com.cylalix.bluetooth3.config;

import java.util.UUID;

/**
 * The GATT service and characteristics the BLE reader talks through.
 */
public class BleUuids {
    private static UUID transportService;
    private static UUID writeCharacteristic;
    private static UUID readCharacteristic;
    private static UUID gattService;
    private static UUID clientConfig;

    public static void setTransportServiceId(String id) { transportService = UUID.fromString(id); }
    public static void setWriteCharacteristicId(String id) { writeCharacteristic = UUID.fromString(id); }
    public static void setReadCharacteristicId(String id) { readCharacteristic = UUID.fromString(id); }
    public static void setGattServiceId(String id) { gattService = UUID.fromString(id); }
    /** The descriptor that switches the read characteristic's notifications on. */
    public static void setGattServerId(String id) { clientConfig = UUID.fromString(id); }

    public static UUID getTransportServiceId() { return transportService; }
    public static UUID getWriteCharacteristicId() { return writeCharacteristic; }
    public static UUID getReadCharacteristicId() { return readCharacteristic; }
    public static UUID getGattServiceId() { return gattService; }
    public static UUID getGattServerId() { return clientConfig; }
}
