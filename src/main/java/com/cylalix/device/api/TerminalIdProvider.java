package com.cylalix.device.api;

public interface TerminalIdProvider extends DeviceApi{
    /**
     * Provide terminal id
     * @return String representation of terminal id
     */
    String getTerminalId();
}
