package com.cylalix.device.api;

/**
 * Get the model
 * @return String representation of model
 */
public interface ModelProvider extends DeviceApi{

    /**
     * Returns the model as a string.
     */
    String getModel();
}
