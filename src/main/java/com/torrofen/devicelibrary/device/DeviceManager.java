package com.torrofen.devicelibrary.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrofen.devicelibrary.base.BaseDevice;
import com.torrofen.devicelibrary.bluetooth.BluetoothPosDevice;
import com.torrofen.devicelibrary.dorvovan.DorvovanDevice;
import com.torrofen.devicelibrary.landi.LandiM35PosDevice;
import com.torrofen.devicelibrary.listener.NewLandPosDevice;
import com.torrofen.devicelibrary.listener2.InnerJKPOSListener;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.OperationType;
import com.torrofen.devicelibrary.utils.BluetoothReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one card-reader manager of the app. The scan turns each Bluetooth device whose name carries
 * a known serial prefix into the reader class of its vendor; every later call names the reader it
 * works on. Readers work on the shared thread pool; their results reach the registered
 * POSListeners on the main thread, with the reader attached.
 */
public class DeviceManager {

    private static DeviceManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BluetoothReceiver receiver = new BluetoothReceiver();
    private boolean receiverRegistered;
    private final List<PosDevice> devices = new ArrayList<>();
    private final List<OuterJKPOSListener.POSListener> posListeners = new CopyOnWriteArrayList<>();
    private OuterJKPOSListener.BluetoothListener bluetoothListener;
    private PosDevice currentDevice;

    private DeviceManager(Context context) {
        this.context = context.getApplicationContext();
        receiver.setListener(foundListener);
    }

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager(context);
        }
        return instance;
    }

    /**
     * The reader class of each vendor; null for a type no reader handles.
     */
    static AbstractDevice createDevice(DeviceType2 type) {
        switch (type) {
            case TYPOS:
                return new BluetoothPosDevice();
            case LANDIPOS:
                return new LandiM35PosDevice();
            case NewLandPos:
                return new NewLandPosDevice();
            case HZRPOS:
                return new com.torrofen.devicelibrary.device.base.pos.PosDevice();
            case MFPOS:
                return new com.torrofen.devicelibrary.mpos.MfposDevice();
            case XGDPOS:
                return new DorvovanDevice();
            default:
                return null;
        }
    }

    // ---- listeners: a Bluetooth listener (one at a time, may be null) and any POS listeners ----

    public void setListeners(OuterJKPOSListener.BluetoothListener btListener, OuterJKPOSListener.POSListener posListener) {
        bluetoothListener = btListener;
        if (posListener != null && !posListeners.contains(posListener)) {
            posListeners.add(posListener);
        }
    }

    public void setListener(OuterJKPOSListener.BluetoothListener btListener, OuterJKPOSListener.POSListener posListener) { setListeners(btListener, posListener); }
    public void init(OuterJKPOSListener.BluetoothListener btListener, OuterJKPOSListener.POSListener posListener) { setListeners(btListener, posListener); }
    public void startListening(OuterJKPOSListener.BluetoothListener btListener, OuterJKPOSListener.POSListener posListener) { setListeners(btListener, posListener); }
    public void setPosListener(OuterJKPOSListener.POSListener posListener) { setListeners(null, posListener); }

    public void removeListener(OuterJKPOSListener.POSListener posListener) {
        posListeners.remove(posListener);
    }

    public void disconnect(OuterJKPOSListener.POSListener posListener) { removeListener(posListener); }
    public void stopListening(OuterJKPOSListener.POSListener posListener) { removeListener(posListener); }

    // ---- scan ----

    public void startScan() {
        if (!receiverRegistered) {
            context.registerReceiver(receiver, receiver.getFilter());
            receiverRegistered = true;
        }
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    public void stopScan() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    public void stopScan(PosDevice device) { stopScan(); }

    public List<PosDevice> getDeviceList() {
        return devices;
    }

    private final BluetoothReceiver.FoundListener foundListener = new BluetoothReceiver.FoundListener() {
        @Override
        public void onDeviceFound(String mac, String name, DeviceType2 type) {
            PosDevice device = null;
            for (PosDevice known : devices) {
                if (mac.equals(((BaseDevice) known).getScannedAddress())) {
                    device = known;
                }
            }
            if (device == null) {
                AbstractDevice reader = createDevice(type);
                if (reader == null) {
                    return;
                }
                ((BaseDevice) reader).setScannedAddress(mac);
                reader.setName(name);
                reader.attach(context, new Relay(reader));
                devices.add(reader);
                device = reader;
            }
            if (bluetoothListener != null) {
                bluetoothListener.onFonudPOSDevice(device);
            }
        }

        @Override
        public void onDiscoveryFinished() {
            if (bluetoothListener != null) {
                bluetoothListener.onBtDiscoveryFinish();
            }
        }

        @Override
        public void onStateChanged(int state) {
            if (bluetoothListener == null) {
                return;
            }
            bluetoothListener.onBtStateChanged(state);
            if (state == BluetoothAdapter.STATE_ON) {
                bluetoothListener.onBtOpen(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                bluetoothListener.onBtClosed(true);
            }
        }
    };

    // ---- reader operations ----

    public PosDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * The connected reader a call works on; with none, the listeners hear an error and the call
     * does nothing.
     */
    private AbstractDevice reader(PosDevice device) {
        if (device == null || !device.isConnected()) {
            dispatch(l -> l.onError("未连接设备", device));
            return null;
        }
        return (AbstractDevice) device;
    }

    /** Connects and reads the reader's serial number: onReadPosInfo. */
    public void connect(PosDevice device) {
        if (device == null) {
            dispatch(l -> l.onError("未连接设备", null));
            return;
        }
        currentDevice = device;
        ((AbstractDevice) device).connect();
    }

    public void getDeviceInfo(PosDevice device) {
        AbstractDevice reader = reader(device);
        if (reader != null) reader.readPosInfo();
    }

    /** Loads the 120-character work key block: onPosSignIn. */
    public void loadWorkKey(PosDevice device, String batchNo, String workKey) {
        AbstractDevice reader = reader(device);
        if (reader != null) reader.signIn(batchNo, workKey);
    }

    public void signInWithWorkKey(PosDevice device, String batchNo, String workKey) { loadWorkKey(device, batchNo, workKey); }

    /** A reader that takes no work key is signed in as it is. */
    public void signIn(PosDevice device) {
        AbstractDevice reader = reader(device);
        if (reader != null) dispatch(l -> l.onPosSignIn(!reader.needsWorkKey(), device));
    }

    /** Reads a card for the amount (in cents), with PIN entry where needPin: onSwipeCardInfo. */
    public void startCardRead(PosDevice device, String amount, boolean needPin, String mode) {
        AbstractDevice reader = reader(device);
        if (reader != null) reader.swipeCard(amount, needPin, mode);
    }

    public void startSwipe(PosDevice device, String amount, boolean needPin, String mode) { startCardRead(device, amount, needPin, mode); }

    public void stopRead(PosDevice device) {
        if (device != null) ((AbstractDevice) device).cancelOperation();
    }

    /** The reader's MAC over macSource: onCalMac. */
    public void calcMac(PosDevice device, String macSource) {
        AbstractDevice reader = reader(device);
        if (reader != null) reader.calMac(macSource);
    }

    public void calculateMac(PosDevice device, String macSource) { calcMac(device, macSource); }

    /** Shows a payment code on the reader's screen for the given seconds: onDisplayQRCode. */
    public void sendPayment(PosDevice device, String content, String seconds) {
        AbstractDevice reader = reader(device);
        if (reader != null) reader.showQRCode(content, seconds);
    }

    public void disconnect(PosDevice device) {
        if (device != null) ((AbstractDevice) device).disconnect();
    }

    public void disconnectDevice(PosDevice device) { disconnect(device); }

    // ---- results, from the reader's threads to the main thread ----

    private interface Call {
        void on(OuterJKPOSListener.POSListener listener);
    }

    private void dispatch(Call call) {
        mainHandler.post(() -> {
            for (OuterJKPOSListener.POSListener listener : posListeners) {
                call.on(listener);
            }
        });
    }

    private class Relay implements InnerJKPOSListener {
        private final PosDevice device;

        Relay(PosDevice device) {
            this.device = device;
        }

        @Override public void onReadPosInfo(boolean ok) { dispatch(l -> l.onReadPosInfo(device, ok)); }
        @Override public void onPosConnect(boolean ok) { dispatch(l -> l.onPosConnect(ok, device)); }
        @Override public void onPosSignIn(boolean ok) { dispatch(l -> l.onPosSignIn(ok, device)); }
        @Override public void onPosDisConnected() { dispatch(l -> l.onPosDisConnected(device)); }
        @Override public void onSwipeCardInfo(CardInfo2 card) { dispatch(l -> l.onSwipeCardInfo(card)); }
        @Override public void onReadCardNumber(String cardNo) { dispatch(l -> l.onReadCardNumber(cardNo, device)); }
        @Override public void onCalMac(String mac) { dispatch(l -> l.onCalMac(mac, device)); }
        @Override public void onCalPinDes(String pin) { dispatch(l -> l.onCalPinDes(pin, device)); }
        @Override public void onError(String error) { dispatch(l -> l.onError(error, device)); }
        @Override public void onTimeout(OperationType type) { dispatch(l -> l.onTimeout(type, device)); }
        @Override public void onIcCard() {}

        @Override
        public void onDisplayQRCode() {
            dispatch(l -> {
                if (l instanceof OuterJKPOSListener.PosExternalListener) {
                    ((OuterJKPOSListener.PosExternalListener) l).onDisplayQRCode(true, device);
                }
            });
        }
    }
}
