package org.scf4a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.OutputStream;

/**
 * Stand-in for the connection events of the scf4a link library (org.scf4a, not in the tree): the
 * messages that the XGD SDK, its transports and the datahub pass over the EventBus.
 */
public class Event {
    public enum ConnectType {BLE, SPP, USB, SPI}

    public enum ConnectMachine {K100, K100P, K100S, K200, K200S, N1C, OTHER}

    public enum ErrorCode {DeviceDisConnected, ConnectInvokeFail}

    public static class StartScanner {}

    public static class StopScanner {}

    public static class Connecting {}

    public static class UsbConnect {}

    public static class UsbDisConnect {}

    public static class BackScanResult {
        private final BluetoothDevice device;

        public BackScanResult(BluetoothDevice device) { this.device = device; }

        public BluetoothDevice getDevice() { return device; }
    }

    public static class ScanFailed {
        private final int errorCode;

        public ScanFailed(int errorCode) { this.errorCode = errorCode; }

        public int getErrorCode() { return errorCode; }
    }

    /** A request to open the link to the reader at mac. */
    public static class Connect {
        private final String mac;
        private final ConnectType connectType;
        private final boolean firstConnect;
        private ConnectMachine connectMachine = ConnectMachine.OTHER;

        public Connect(String mac, ConnectType connectType, boolean firstConnect, boolean autoMachine) {
            this.mac = mac;
            this.connectType = connectType;
            this.firstConnect = firstConnect;
        }

        public Connect(String mac, ConnectType connectType, boolean firstConnect, ConnectMachine connectMachine) {
            this(mac, connectType, firstConnect, false);
            this.connectMachine = connectMachine;
        }

        public ConnectType getConnectType() { return connectType; }
    }

    public static class DisConnect {
        private final ConnectType connectType;

        public DisConnect(ConnectType connectType) { this.connectType = connectType; }

        public ConnectType getConnectType() { return connectType; }
    }

    public static class BTConnected {
        private final String devName;
        private final String devAddr;
        private final boolean needUpgrade;

        public BTConnected(String devName, String devAddr) { this(devName, devAddr, false); }

        public BTConnected(String devName, String devAddr, boolean needUpgrade) {
            this.devName = devName;
            this.devAddr = devAddr;
            this.needUpgrade = needUpgrade;
        }

        public String getDevName() { return devName; }

        public String getDevAddr() { return devAddr; }
    }

    public static class Disconnected {
        private final ErrorCode error;

        public Disconnected(ErrorCode error) { this.error = error; }

        public ErrorCode getError() { return error; }
    }

    /** The SPP link is open: the stream to write frames to and the reader at its end. */
    public static class SPPInitOutStream {
        private final OutputStream outStream;
        private final BluetoothDevice device;

        public SPPInitOutStream(OutputStream outStream, BluetoothDevice device) {
            this.outStream = outStream;
            this.device = device;
        }

        public OutputStream getOutStream() { return outStream; }

        public BluetoothDevice getDevice() { return device; }
    }

    /** The BLE link is open; connectedMachine is 1 for a K100 and 2 for a K200. */
    public static class BLEInit {
        private final BluetoothGatt bluetoothGatt;
        private final BluetoothGattCharacteristic writeChara;
        private final BluetoothDevice device;
        private final int connectedMachine;

        public BLEInit(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic writeChara, BluetoothDevice device, int connectedMachine) {
            this.bluetoothGatt = bluetoothGatt;
            this.writeChara = writeChara;
            this.device = device;
            this.connectedMachine = connectedMachine;
        }

        public BluetoothGatt getBluetoothGatt() { return bluetoothGatt; }

        public BluetoothGattCharacteristic getWriteChara() { return writeChara; }

        public BluetoothDevice getDevice() { return device; }

        public int getConnectedMachine() { return connectedMachine; }
    }

    public static class USBInit {
        private final UsbDeviceConnection connection;
        private final UsbEndpoint inEndpoint;
        private final UsbEndpoint outEndpoint;

        public USBInit(UsbDeviceConnection connection, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint) {
            this.connection = connection;
            this.inEndpoint = inEndpoint;
            this.outEndpoint = outEndpoint;
        }

        public UsbDeviceConnection getConnection() { return connection; }

        public UsbEndpoint getOutEndpoint() { return outEndpoint; }
    }
}
