package com.cylalix.device.api;

/**
 * Marker interface for all SDK device APIs.
 *
 * This interface serves as a base interface for all device-specific APIs
 * within the SDK, allowing them to be managed uniformly and identified
 * as part of the SDK’s functional contracts. It does not define any methods
 *
 */
public interface DeviceApi {
}
