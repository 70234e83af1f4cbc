package com.cylalix.device.base;

/**
 * A generic device transport interface that abstracts communication with
 * different device types (e.g., Bluetooth, USB, Audio)
 *
 * @param <T> the return type parsed from the device response
 * @param <V> the type of input data to send to the device
 * @param <D> the device type descriptor
 */
public interface DeviceTransport<T, V, D> {

    /**
     * Type names for device kinds; callers compare these strings, so the exact spelling, including
     * "BlueToothDevice", must stay unchanged.
     */
    String AUDIO_DEVICE_TYPE = "AudioDevice";
    String USB_DEVICE_TYPE = "USBDevice";
    String BLUETOOTH_DEVICE_TYPE = "BlueToothDevice";
    String BLE_DEVICE_TYPE = "BleDevice";
    /**
     * A driver name string, kept beside the device type names but not itself a device type.
     */
    String ICBC_DRIVER_NAME = "ICBC_DRIVER";


    /**
     * Connects to the given device
     *
     * @param device the device, or its address
     * @return true if connected, false otherwise
     */
    boolean connect(D device);

    /**
     * Initialises the transport
     *
     * @param data the context
     * @param device device type identifiers and settings
     * @return whether the transport is ready to connect
     */
    T init(V data, D... device);


    /**
     * Executes a device operation using the provided input array
     *
     * @param params input parameters for the operation
     * @return operation result as an Object
     */
    Object call(Object[] params);



    /**
     * Sends a command to the device and receives a response
     *
     * @param command the command to send to the device
     * @param commandLength the length of the command in bytes
     * @param response buffer to receive the response data from the device
     * @param timeout timeout in milliseconds
     * @return number of bytes read from the device
     */
    int exchangeData(byte[] command, int commandLength, byte[] response, long timeout);


    /**
     * Disconnects the device
     *
     * @return true if disconnected, false otherwise
     */
    boolean disconnect();


    /**
     * Cancels the command the device is running
     *
     * @return true if the device confirmed the cancel, false otherwise
     */
    boolean cancel();


}
