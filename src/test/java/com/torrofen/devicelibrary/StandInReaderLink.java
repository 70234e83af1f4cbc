package com.torrofen.devicelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.cylalix.bluetooth.manage.util.BtState;
import com.cylalix.reader.StandInCardReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Puts a StandInCardReader at the far end of Robolectric's Bluetooth: the scan finds it under its
 * name, its RFCOMM socket carries the driver's frames, and the link comes up as Android reports
 * it. Tests that use it run with {@code @Config(shadows = StandInReaderLink.OneSocket.class)}.
 */
public final class StandInReaderLink {
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Robolectric opens one socket for every secure RFCOMM connect; insecure ones take it too. Once
     * the reader has dropped the link, the next connect gets a new socket, which the reader serves.
     */
    @Implements(BluetoothDevice.class)
    public static class OneSocket extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }

        @Override
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (reader == null || reader.isLinked()) return super.createRfcommSocketToServiceRecord(uuid);
            try {
                clear(ShadowBluetoothDevice.class, "bluetoothSocket");
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            reader.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            return socket;
        }
    }

    /** The reader at the far end of the link. */
    private static StandInCardReader reader;
    private final String address;
    private final BluetoothDevice device;

    /** Switches Bluetooth on and lets the reader listen on its socket. */
    public StandInReaderLink(StandInCardReader reader, String address, String name) throws IOException {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        StandInReaderLink.reader = reader;
        device.createRfcommSocketToServiceRecord(SPP);
    }

    /** The scan sees the reader. */
    public void found() {
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android reports the link once the driver dials the reader's address. */
    public void linkUp() {
        await(() -> address.equals(BtState.currentAddress));
        Intent intent = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forgets the reader stack the last test built: the manager and the driver are singletons
     * that keep the last test's context and link.
     */
    public static void resetReaderStack() throws ReflectiveOperationException {
        clear(com.torrofen.devicelibrary.device.DeviceManager.class, "instance");
        clear(com.torrofen.devicelibrary.bluetooth.BluetoothPosDevice.class, "sdk");
        clear(com.cylalix.tymposapi.PosCardReader.class, "instance");
        clear(com.cylalix.tymposapi.PosSingleton.class, "instance");
        BtState.currentAddress = null;
        com.cylalix.bluetooth.manage.util.BtDeviceSelector.connected = false;
    }

    private static void clear(Class<?> owner, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Waits for the driver's link threads to end once the reader has dropped the link. */
    public static void awaitLinkThreadsEnded() {
        await(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.isAlive() && ("receiveThread".equals(thread.getName()) || "CCIDThread".equals(thread.getName()))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Runs the main thread's messages until the condition holds; fails after 20 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
