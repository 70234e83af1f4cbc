package com.cylalix.bluetooth3;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.cylalix.bluetooth3.config.BleUuids;

/**
 * Sets the reader's link flags from the GATT events and gathers the reader's notifications into
 * one CCID answer: its 10-byte header goes to lastCommand, its data to rxBuffer.
 */
class GattCallback extends BluetoothGattCallback {
    private final BleCardReader reader;
    private byte[] header = new byte[10];
    private int headerLength;
    private byte[] data;
    private int dataLength;

    GattCallback(BleCardReader reader) {
        this.reader = reader;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            reader.connected = true;
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            reader.failed = reader.connecting && !reader.ready;
            reader.connected = false;
            reader.ready = false;
            reader.connecting = false;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(BleUuids.getTransportServiceId());
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            reader.failed = true;
            return;
        }
        reader.writeChar = service.getCharacteristic(BleUuids.getWriteCharacteristicId());
        reader.notifyChar = service.getCharacteristic(BleUuids.getReadCharacteristicId());
        if (reader.writeChar == null || reader.notifyChar == null) {
            reader.failed = true;
            return;
        }
        gatt.setCharacteristicNotification(reader.notifyChar, true);
        BluetoothGattDescriptor descriptor = reader.notifyChar.getDescriptor(BleUuids.getGattServerId());
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } else {
            onReady();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        onReady();
    }

    private void onReady() {
        reader.ready = true;
        reader.connecting = false;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        reader.writing = false;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] chunk = characteristic.getValue();
        int i = 0;
        while (i < chunk.length) {
            if (headerLength < 10) {
                header[headerLength++] = chunk[i++];
                if (headerLength == 10) {
                    dataLength = (header[1] & 0xFF) | (header[2] & 0xFF) << 8 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 24;
                    data = new byte[dataLength];
                    reader.bytesReceived = 0;
                }
            } else {
                int n = Math.min(chunk.length - i, dataLength - reader.bytesReceived);
                System.arraycopy(chunk, i, data, reader.bytesReceived, n);
                reader.bytesReceived += n;
                i += n;
            }
            if (headerLength == 10 && reader.bytesReceived == dataLength) {
                complete();
            }
        }
    }

    /** A status answer has no data: the header itself is the answer. */
    private void complete() {
        reader.lastCommand = header;
        reader.rxBuffer = dataLength == 0 ? header : data;
        reader.bytesReceived = dataLength == 0 ? 10 : dataLength;
        reader.responseReceived = true;
        header = new byte[10];
        headerLength = 0;
    }
}
