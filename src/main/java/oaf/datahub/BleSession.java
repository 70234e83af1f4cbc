package oaf.datahub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import oaf.datahub.channel.ReadyListener;

import org.scf4a.Event;

/**
 * The session with a reader over BLE: it holds the GATT link that DatahubInit hands it and, once
 * the reader has acknowledged a command, reads the reader's answer from the link.
 */
public class BleSession {
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void init(Event.BLEInit bleInit) {
        if (gatt == null) {
            gatt = bleInit.getBluetoothGatt();
        }
        characteristic = bleInit.getWriteChara();
    }

    public ReadyListener getRespond() {
        return new ReadyListener() {
            @Override
            public void onReady() {
                if (gatt != null && characteristic != null) {
                    gatt.readCharacteristic(characteristic);
                }
            }
        };
    }

    public void onEvent(Event.Disconnected event) {
        gatt = null;
        characteristic = null;
    }
}
