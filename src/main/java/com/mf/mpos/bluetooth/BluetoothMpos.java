/*
 * Connects to a card reader over Bluetooth and runs card transactions on it. A singleton finds
 * devices through the default adapter and a broadcast receiver, then passes connect, transaction,
 * data and info requests to an MposContext built around an inner Session, and reports outcomes
 * through a DeviceCallback. Session does the device work with PosController and MessageChannel: it
 * opens the link, reads a card, decodes the reply into TransactionData and builds a hex result
 * record. The outer lastResult is shared state: Session.connect writes it, setTerminalNo updates
 * it and getLastResult reads it.
 */
package com.mf.mpos.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.device.param.config.DeviceParamKey;
import com.mf.mpos.callback.StatusListener;
import com.mf.mpos.card.EmvTag;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants.AccessPermit;
import com.mf.mpos.card.ProtocolConstants.AuthResult;
import com.mf.mpos.card.ProtocolConstants.CardReadResult;
import com.mf.mpos.card.ProtocolConstants.CardType;
import com.mf.mpos.card.ProtocolConstants.ClearScope;
import com.mf.mpos.card.ProtocolConstants.ConnectionType;
import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.card.ProtocolConstants.TransFunc;
import com.mf.mpos.card.ProtocolConstants.TransResult;
import com.mf.mpos.card.ProtocolConstants.YesNoFlag;
import com.mf.mpos.device.DeviceParamHelper;
import com.mf.mpos.g.response.CardInfo2;
import com.mf.mpos.g.response.Reply;
import com.mf.mpos.g.response.Status2;
import com.mf.mpos.g.response.StateResponse;
import com.mf.mpos.g.response.TypedResponse;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.message.Encoder;
import com.mf.mpos.message.MessageChannel;
import com.mf.mpos.util.ByteUtil;
import com.mf.mpos.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothMpos {

    /**
     * Log tag shared by log() and the receiver's verbose device log.
     */
    static final String TAG = "MposMain";

    /**
     * The single instance that getInstance creates on its first call.
     */
    static BluetoothMpos instance;

    DeviceReceiver receiver;
    /**
     * Stays null until Session.connect succeeds, then holds that connection's TerminalInfo.
     */
    TerminalInfo lastResult = null;
    Context context;
    DeviceCallback callback;

    /**
     * Wraps the Session; every public request method passes its arguments to one of its call
     * overloads.
     */
    MposContext bridge;

    /**
     * Later calls return the first instance and ignore their arguments, so the context and
     * callback from the first call stay in use.
     */
    public static BluetoothMpos getInstance(Context context, DeviceCallback callback) {
        if (instance == null) {
            instance = new BluetoothMpos(context, callback);
        }
        return instance;
    }

    /**
     * Drops any earlier reader link and sets PosController up for Bluetooth before the Session and
     * bridge are built, then starts listening for device broadcasts.
     */
    BluetoothMpos(Context context, DeviceCallback callback) {
        this.context = context;
        this.callback = callback;

        PosController.disconnectDevice();
        PosController.initializeWithManufacturer(context, ConnectionType.BLUETOOTH, 1);

        this.bridge = new MposContext(new Session(), context);

        registerDeviceReceiver();
    }

    void logMessage(String string) {
        BluetoothMpos.log(string);
    }

    /**
     * Joins all arguments with single spaces and logs at warn level. A null prints as "null", and
     * a byte array prints as spaced hex of at most its first 100 bytes, so a 250-byte array shows
     * 100 bytes.
     */
    static void log(Object... args) {
        int length = args.length;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < length; i++) {
            if (args[i] == null) {
                sb.append("null");
            } else if (args[i].getClass().getCanonicalName().equals("byte[]")) {
                byte[] data = (byte[]) args[i];
                sb.append(ByteUtil.bytesToSpacedHex(
                        data, data.length > 100 ? 100 : data.length));
            } else {
                sb.append(args[i].toString());
            }
            sb.append(" ");
        }
        Log.w(TAG, sb.toString());
    }

    /**
     * Every error reported here carries OTHERERR's ordinal as its code, whatever the actual cause.
     */
    void reportError(StatusListener l, String str) {
        l.onStatus(ErrorCode.OTHERERR.ordinal(), str);
    }

    /**
     * Listens for device-found and ACL-disconnect broadcasts. A registration failure is only
     * printed, and scanning then produces no onDeviceFound calls.
     */
    void registerDeviceReceiver() {
        try {
            receiver = new DeviceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.device.action.FOUND"); //寻找到设备
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED"); //断开连接

            // Registered on the application context, which unregisterDeviceReceiver also uses, so
            // the pair matches.
            context.getApplicationContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the receiver is not registered, Android throws IllegalArgumentException; it is printed
     * and swallowed here.
     */
    void unregisterDeviceReceiver() {
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 if discovery started and 0 otherwise. enable() returns before the radio is on, so
     * the first call on a disabled adapter can still return 0.
     */
    public int startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (!adapter.isEnabled())
            adapter.enable();

        // Drops any current reader link before discovery begins.
        PosController.disconnectDevice();

        logMessage("正在搜索设备。.");

        // Cancelling first makes discovery start again from scratch if a scan is already running.
        adapter.cancelDiscovery();
        if (adapter.startDiscovery()) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns only paired devices; devices found by a scan arrive through DeviceReceiver instead.
     */
    public Set<BluetoothDevice> getBondedDevices2() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.getBondedDevices();
    }

    /**
     * Passes the device's address to the bridge. The result comes back through the callback and
     * becomes onConnected or onConnectFailed.
     */
    public void connect(BluetoothDevice device, boolean bleFlag2) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is stopped before connecting, because an active scan slows Bluetooth
        // connections.
        adapter.cancelDiscovery();

        bridge.call(device.getAddress(), new ResponseCallback() {
            @Override
            public void onResponse(Object param) {
                // The response must be a Session.ConnectResult; any other type throws
                // ClassCastException here.
                Session.ConnectResult r = (Session.ConnectResult) param;
                if (r.success) {
                    callback.onConnected();
                } else {
                    callback.onConnectFailed();
                }
            }
        });
    }

    public TerminalInfo getLastResult() {
        return lastResult;
    }

    /**
     * Returns 1 as soon as the arguments are passed on, without waiting for any outcome.
     */
    public int transmit(String apdu, String corpNo, String user) {

        bridge.call(apdu, corpNo, user);

        return 1;
    }

    /**
     * Returns 1 right away and ignores the bridge response. Steps, results, errors and
     * cancellation reach the caller through the Session notify methods instead.
     */
    public int startTransaction(String tranCode, String termNo, double amount, TransFunc tfunc, int retry) {

        bridge.call(tranCode, termNo, amount, tfunc, retry, new ResponseCallback() {
            @Override
            public void onResponse(Object a0) {

            }
        });
        return 1;
    }

    /**
     * Only asks PosController to keep the connection alive, and returns 1.
     */
    public int reset() {
        PosController.setConnectionKeepAlive();
        return 1;
    }

    /**
     * Returns 0 whatever happens to the request.
     */
    public int sendData(boolean b, String code, byte[] data) {

        bridge.call(b, code, data, new ResponseCallback() {
            @Override
            public void onResponse(Object a) {
            }
        });
        return 0;
    }

    public String getDeviceInfo() {
        return PosController.getSdkVersion();
    }

    /**
     * Disconnects first, then resets the message channel, so no stale channel state remains for
     * the next connection.
     */
    public void initialize() {
        PosController.disconnectDevice();
        PosController.resetMessageChannel();
    }


    /**
     * The callback is wrapped in an Object[]. The response is cast to String and forwarded to
     * onSessionData.
     */
    public int readDeviceInfo() {
        bridge.call(
                new Object[]{new ResponseCallback() {
                    @Override
                    public void onResponse(final Object path) {
                        callback.onSessionData((String) path);
                    }
                }
                });
        return 1;
    }

    public void onStep(int i) {
    }

    public void onMessage(int i, int code, String message) {
    }

    /**
     * Returns -1 for every input.
     */
    public int checkCode(String alt) {
        return -1;
    }

    /**
     * Forwards each found device to callback.onDeviceFound. The disconnect action is matched but
     * has no effect, and any exception, including one thrown by the callback, is silently dropped.
     */
    class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("android.bluetooth.device.action.FOUND".equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(
                            "android.bluetooth.device.extra.DEVICE");

                    // A broadcast without the device extra triggers no callback.
                    if (device != null) {
                        Log.v(TAG, "Name : " + device.getName() + " Address: " + device.getAddress());
                        logMessage("找到蓝牙设备 " + device.getName()+ " " + device.getAddress());

                        callback.onDeviceFound(device);
                    }

                } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(intent.getAction())) {
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Does the blocking device work and reports through the outer callback via the bridge. It also
     * keeps the last decoded transaction.
     */
    public class Session {

        BluetoothMpos outer;
        /**
         * Set only after a reply decodes successfully in either card branch; getSessionData reads
         * it.
         */
        Session.TransactionData lastTransaction;

        /**
         * On failure, result.info stays null and the outer lastResult keeps its previous value.
         */
        public Session.ConnectResult connect(String address) {

            Session.ConnectResult result = new Session.ConnectResult();

            Status2 ret = PosController.connectDevice(address);

            result.success = ret.ok;

            if (ret.ok) {
                VersionResponse info = PosController.loadDeviceInfo();
                CardInfo2 cardInfo = PosController.queryDeviceStatus();
                DeviceParamHelper paramHelper = new DeviceParamHelper();

                result.info = new TerminalInfo();

                // Integer scaling of a 0 to 5 status to a percentage: a status of 3 gives 300/5 =
                // 60.
                result.info.statusPercent = info.status * 100 / 5;
                result.info.terminalNo = paramHelper.getParameter(DeviceParamKey.DeviceParamTrmnlNo);
                result.info.version = info.version;
                result.info.serial = info.serial;
                result.info.track3 = cardInfo.track3;
                // Makes this connection's info visible through getLastResult.
                lastResult = result.info;
            }
            return result;
        }

        /**
         * Requests a card and branches on how it was read. For a magnetic stripe or chip card it
         * sends an encoded message, decodes the reply and posts a hex record; other outcomes post
         * a cancel or an error. The returned TransactionData keeps its default fields on every
         * failure path.
         */
        public TransactionData runTransaction(String apdu, String mid, double amount, TransFunc tfunc, int retry) {

            TransactionData transData = new TransactionData();

            long amt = (long) amount * 1L;

            // Step 0 is posted before the card request, which blocks.
            notifyStep(0);

            TypedResponse res = null;

            // The result code decides success against cancel or error, and the result type then
            // picks the card branch.
            res = PosController.requestTransaction(" ", amt, retry, CardType.COMBINED, "");

            if (res.resultCode.equals(ErrorCode.NOERROR)) {

                if (res.resultType.equals(CardReadResult.MAGCARD)) {
                    // The magnetic-stripe message carries the mid and then the apdu, in that
                    // order.
                    Encoder encoder = new Encoder(32773);

                    encoder.putMid(mid);
                    encoder.putApdu(apdu);

                    ApduMessage apduMessage = MessageChannel.send(encoder);

                    ErrorCode errCode = apduMessage.getErrorCode();
                    if (errCode == ErrorCode.NOERROR) {
                        // A leading int of 0 means card fields follow; any other value is reported
                        // as error 2.
                        if (apduMessage.readInt() == 0) {
                            transData.code = "0";
                            // Fields must be read in this exact order; skipping or reordering a
                            // read would misalign every field after it.
                            transData.pan = apduMessage.readString(36);
                            transData.track = ByteUtils2.toHex(apduMessage.readVarBytes());
                            transData.mode = apduMessage.readInt();
                            transData.flags = apduMessage.readInt();
                            // Any positive flags value becomes 24; zero or a negative value
                            // becomes 0.
                            transData.flags = transData.flags > 0 ? 24 : 0;
                            transData.padLen = apduMessage.readInt();
                            if (transData.padLen > 0) {
                                // A nonzero padLen is replaced by the track's byte length minus
                                // 24. For example, a 64-character hex track gives (64 - 48) / 2 =
                                // 8.
                                transData.padLen = (transData.track.length() - 48) / 2;
                            }
                            transData.serial = ByteUtils2.toHex(apduMessage.readBytes(4));
                            transData.data = ByteUtils2.toHex(apduMessage.readBlock(true));
                            transData.keySerial = ByteUtils2.toHex(apduMessage.readBytes(2));
                            transData.empty = "";
                            transData.cardFlag = "0";
                            transData.expiry = apduMessage.readString(3);
                            transData.mac = ByteUtils2.toHex(apduMessage.readBytes(8));
                            transData.icData = null;
                            transData.hasIcData = false;
                            transData.extra = null;
                            transData.track2 = null;

                            notifyStep(4);

                            // Stored before the record is built, so getSessionData can read this
                            // transaction even while the result is still being posted.
                            lastTransaction = transData;

                            // Result record: header of lengths, then the fields, prefixed with FF00 and total length
                            StringBuilder sb = new StringBuilder();
                            // Each header value is written as %02X, so values up to 255 fit in two
                            // digits; 300 would print as three digits and shift the layout.
                            sb.append(String.format("%02X", transData.mode));
                            sb.append(String.format("%02X", transData.flags));
                            sb.append(String.format("%02X", transData.padLen));
                            sb.append(String.format("%02X", 4));
                            // The pan length is halved, as if the pan were hex characters.
                            sb.append(String.format("%02X", transData.pan.length() / 2));
                            sb.append(String.format("%02X", transData.data.length()));
                            sb.append(transData.track);
                            sb.append(transData.serial);
                            sb.append(transData.pan);
                            sb.append(ByteUtils2.toHex(transData.data.getBytes()));
                            sb.append(ByteUtils2.toHex(transData.keySerial.getBytes()));
                            sb.append(transData.mac);

                            // The prefix holds the record's byte count, taken as hex characters
                            // divided by 2. A 120-character body gives 60, so the prefix is
                            // "FF00003C".
                            sb.insert(0, String.format("FF00%04X", sb.toString().length() / 2));

                            // The first argument is the data field's hex; the second is the full
                            // record.
                            notifyResult(transData.data ,sb.toString());

                        } else {
                            notifyError(2, "读卡失败");
                        }
                    } else {
                        notifyError(1, errCode.getMessage());
                    }
                } else if (res.resultType.equals(CardReadResult.ICCARD)) {
                    releaseChip();
                    prepareChip();

                    // Runs the chip payment. A failing result code is reported as error 1, and a
                    // REJECT or FAIL state as error 3 with the state's name.
                    StateResponse state = PosController.sendPayment(amt, 0L, tfunc, AccessPermit.FORBIT, ClearScope.FULL, YesNoFlag.YES);

                    if (!state.resultCode.equals(ErrorCode.NOERROR)) {
                        notifyError(1, state.resultCode.getMessage());
                    } else if (state.state.equals(TransResult.REJECT) || state.state.equals(TransResult.FAIL)) {
                        notifyError(3, state.state.name());
                    } else {
                        // The twenty EMV tags are collected in a fixed order and sent as one
                        // concatenated byte array.
                        List<byte[]> EMVPara = new ArrayList();

                        EMVPara.add(EmvTag.TAG_01);
                        EMVPara.add(EmvTag.TAG_02);
                        EMVPara.add(EmvTag.TAG_03);
                        EMVPara.add(EmvTag.TAG_04);
                        EMVPara.add(EmvTag.TAG_05);
                        EMVPara.add(EmvTag.TAG_06);
                        EMVPara.add(EmvTag.TAG_07);
                        EMVPara.add(EmvTag.TAG_08);
                        EMVPara.add(EmvTag.TAG_09);
                        EMVPara.add(EmvTag.TAG_10);
                        EMVPara.add(EmvTag.TAG_11);
                        EMVPara.add(EmvTag.TAG_12);
                        EMVPara.add(EmvTag.TAG_13);
                        EMVPara.add(EmvTag.TAG_14);
                        EMVPara.add(EmvTag.TAG_15);
                        EMVPara.add(EmvTag.TAG_16);
                        EMVPara.add(EmvTag.TAG_17);
                        EMVPara.add(EmvTag.TAG_18);
                        EMVPara.add(EmvTag.TAG_19);
                        EMVPara.add(EmvTag.TAG_20);

                        // 拼接EMV参数
                        int totalLength = 0;
                        // The first pass sums the lengths so the array can be sized exactly; the
                        // second pass copies each tag at its running offset.
                        for (byte[] tag : EMVPara) {
                            totalLength += tag.length;
                        }
                        byte[] emvDatas = new byte[totalLength];
                        int offset = 0;
                        for (byte[] tag : EMVPara) {
                            System.arraycopy(tag, 0, emvDatas, offset, tag.length);
                            offset += tag.length;
                        }

                        // The chip message carries the mid, the apdu and then the concatenated
                        // tags.
                        Encoder encoder = new Encoder(32774);
                        encoder.putMid(mid);
                        encoder.putApdu(apdu);
                        encoder.putData(emvDatas);

                        ApduMessage apduMessage = MessageChannel.send(encoder);

                        ErrorCode errCode = apduMessage.getErrorCode();
                        // Unlike the magnetic-stripe branch, no leading status int is read here;
                        // field reading starts at once.
                        if (errCode == ErrorCode.NOERROR) {

                            transData.code = "0";
                            transData.pan = apduMessage.readString(36);
                            transData.track = ByteUtils2.toHex(apduMessage.readVarBytes());
                            transData.mode = apduMessage.readInt();
                            transData.flags = apduMessage.readInt();
                            transData.flags = transData.flags > 0 ? 24 : 0;
                            transData.padLen = apduMessage.readInt();
                            if (transData.padLen > 0) {
                                // 计算补齐长度
                                transData.padLen = (transData.track.length() - 48) / 2;
                            }
                            transData.serial = ByteUtils2.toHex(apduMessage.readBytes(4));
                            transData.data = ByteUtils2.toHex(apduMessage.readVarBytes());
                            transData.keySerial = ByteUtils2.toHex(apduMessage.readBytes(2));
                            transData.empty = "";
                            transData.cardFlag = "1";
                            transData.expiry = apduMessage.readString(3);
                            transData.mac = ByteUtils2.toHex(apduMessage.readBytes(8));
                            // After the mac, a chip reply adds track2 and icData as
                            // length-prefixed fields, then a final block that becomes tdata.
                            transData.track2 = ByteUtils2.toHex(apduMessage.readVarBytes());
                            transData.icData = ByteUtils2.toHex(apduMessage.readVarBytes());
                            transData.hasIcData = true;
                            transData.extra = null;

                            String tdata = ByteUtils2.toHex(apduMessage.readBlock(true));

                            notifyStep(4);

                            lastTransaction = transData;

                            // Result record: header of lengths, then the fields, prefixed with FC00 and total length
                            StringBuilder sb = new StringBuilder();
                            // The first header value uses four hex digits: icData's byte count
                            // minus 4. For example, 200 hex characters give 100 - 4 = 96, written
                            // as "0060".
                            sb.append(String.format("%04X", transData.icData.length() / 2 - 4));
                            sb.append(String.format("%02X", 4));
                            sb.append(String.format("%02X", 4));
                            sb.append(String.format("%02X", transData.pan.length() / 2));
                            sb.append(String.format("%02X", transData.data.length() / 2 - 4));
                            sb.append(transData.icData);
                            sb.append(transData.pan);
                            sb.append(transData.data);
                            // Writes "30", then the hex of the ASCII bytes of the track2 hex
                            // string, so each hex character becomes two.
                            sb.append("30" + ByteUtils2.toHex(transData.track2.getBytes()));
                            sb.append(ByteUtils2.toHex(transData.keySerial.getBytes()));
                            sb.append(transData.mac);

                            // Same framing as the magnetic-stripe record, but with an FC00 prefix.
                            sb.insert(0, String.format("FC00%04X", sb.toString().length() / 2));

                            // Here the trailing block tdata, not transData.data, is passed as the
                            // first argument.
                            notifyResult(tdata ,sb.toString());

                        } else {
                            notifyError(1, errCode.getMessage());
                        }
                    }

                    // Runs after every chip outcome, whether it succeeded or failed.
                    PosController.queryStatus();
                } else if (res.resultType.equals(CardReadResult.USERCACEL)) {
                    // A user cancel and a timeout both count as cancellation.
                    notifyCancel();
                } else if (res.resultType.equals(CardReadResult.TIMEOVER)) {
                    notifyCancel();
                } else {
                    // Any other read type is reported as error 4 with the type's description.
                    notifyError(4, res.resultType.getDescription());
                }
            } else {
                // A CANCEL result code counts as cancellation; any other failing code is reported
                // as error 1.
                if (res.resultCode.equals(ErrorCode.CANCEL)) {
                    notifyCancel();
                } else {
                    notifyError(1, res.resultCode.getMessage());
                }
            }

            return transData;
        }

        /**
         * Runs on the UI thread: onCancelled first, then bridge.call(1).
         */
        private void notifyCancel() {

            bridge.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onCancelled();
                    bridge.call(1);
                }
            });
        }

        /**
         * Error codes used in this class: 1 for a failing device result code, 2 for a failed card
         * read, 3 for a rejected or failed payment, 4 for an unexpected read type, and 5 for a
         * non-SUCC authorisation.
         */
        private void notifyError(int code, String message) {
            bridge.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, message);
                }
            });
        }

        /**
         * Saves the terminal number as a device parameter and updates the cached lastResult if one
         * exists, so getLastResult shows the new number. Returns 0.
         */
        public int setTerminalNo(String corpNo, String termNo, String termName) {

            DeviceParamHelper paramHelper = new DeviceParamHelper();

            paramHelper.setParameter(DeviceParamKey.DeviceParamTrmnlNo, termNo);

            if(lastResult != null) {
                lastResult.terminalNo = termNo;
            }

            return 0;
        }

        /**
         * Unlike notifyCancel and notifyError, this posts through bridge.post rather than
         * runOnUiThread.
         */
        private void notifyStep(int i) {
            bridge.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStep(i);
                }
            });
        }

        void notifyResult(final String data, final String tlv) {
            bridge.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(data, tlv);
                }
            });
        }

        /**
         * A SUCC authorisation calls notifyDone(0). Any other reply calls notifyDone(1) and
         * reports error 5 with the result's name, and a failing result code is reported as error
         * 1. Returns 0 in every case.
         */
        public int sendPacket(boolean done, String code, byte[] data) {

            Reply reply = PosController.sendCardDecision(true, data, data.length);

            if (reply.resultCode.equals(ErrorCode.NOERROR)) {
                if (reply.info.equals(AuthResult.SUCC)) {
                    notifyDone(0, null, null);
                } else {
                    notifyDone(1, null, null);
                    notifyError(5, reply.info.name());
                }
            } else {
                notifyError(1, reply.resultCode.getMessage());
            }
            return 0;
        }

        private void notifyDone(int tag, Object data, Object callback) {
            bridge.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * Requires an earlier successful transaction; before one, lastTransaction is null and this
         * throws NullPointerException.
         */
        public String getSessionData() {
            return lastTransaction.data;
        }


        private void closeReader() {
        }

        private void prepareChip() {
        }

        private void releaseChip() {
        }

        /**
         * info is set only when success is true.
         */
        class ConnectResult {
            boolean success;
            TerminalInfo info;
        }

        /**
         * The string fields hold hex, except pan and expiry, which are read as strings. cardFlag
         * is "0" for a magnetic stripe and "1" for a chip, and hasIcData is true only for a chip.
         */
        class TransactionData {
            public String track;
            public String pan;
            public String serial;
            public String data;
            public String keySerial;
            public String empty;
            public String expiry;
            public String mac;
            public String track2;
            public String cardFlag;
            public String icData;
            public String extra;
            public String code = "0";

            public boolean hasIcData;
            public int mode;
            public int flags;
            public int padLen;
        }

    }
}
