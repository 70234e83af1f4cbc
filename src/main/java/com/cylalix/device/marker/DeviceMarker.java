package com.cylalix.device.marker;

/**
 * Marker interface. It does not define any methods
 *
 */
public interface DeviceMarker {
}
