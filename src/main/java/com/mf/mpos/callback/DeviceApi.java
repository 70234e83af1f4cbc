/*
 * Wraps a POS card terminal, reached through the static PosController, behind a callback-style
 * API. Each public method makes one or two synchronous PosController calls, checks the returned
 * resultCode against NOERROR, and then fires either a success callback or onStatus(errorOrdinal,
 * message) on the listener it was given. Device discovery runs through a BroadcastReceiver,
 * registered on the application context at construction, which forwards each found device to the
 * listener stored by scanDevices. The field lastData holds the card PAN read by getTrackCipher,
 * getTrackPlain or startPboc, and getPinBlock sends it along with its request, so one of those
 * calls must come first.
 */
package com.mf.mpos.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.pos.param.keys.DeviceParamKey;
import com.mf.mpos.card.EmvTag;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.card.TlvEntry;
import com.mf.mpos.g.response.ByteBlock;
import com.mf.mpos.g.response.ByteBlockTwo;
import com.mf.mpos.g.response.EmvData;
import com.mf.mpos.g.response.FlagResponse;
import com.mf.mpos.g.response.TrackDataResponse;
import com.mf.mpos.g.response.Payload;
import com.mf.mpos.g.response.PayloadResponse;
import com.mf.mpos.g.response.Reply;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.StateResponse;
import com.mf.mpos.g.response.Text;
import com.mf.mpos.g.response.Transaction;
import com.mf.mpos.g.response.TypedResponse;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.g.response.Ack;
import com.mf.mpos.device.DeviceParamHelper;
import com.mf.mpos.message.MessageChannel;
import com.mf.mpos.util.ByteUtil;
import com.mf.mpos.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 设备API实现类，提供设备扫描、连接、交易处理等功能
 */
public class DeviceApi {
    /**
     * Shared by the static log helper, logVerbose and the receiver, so every message from this
     * class is filtered under one tag.
     */
    static String TAG = "LefuApi";  // 日志标签

    // 蓝牙广播接收器
    BluetoothReceiver receiver;
    // 忙碌标志
    boolean busy = false;
    // 设备扫描回调接口
    DeviceListener callback = null;
    // 最后收到的数据
    String lastData ="";
    // 上下文对象
    public Context context;

    /**
     * 构造函数，初始化DeviceApi
     * @param context 应用上下文
     */
    public DeviceApi(Context context) {
        // Stored before the controller is initialized and the receiver registered, so scanDevices
        // can reinitialize the controller with the same context later.
        this.context = context;
        // 初始化连接类型
        PosController.initialize(this.context,ProtocolConstants.ConnectionType.BLUETOOTH);
        // Registration happens here rather than in scanDevices, so ACTION_FOUND broadcasts can
        // arrive before any listener is set; the receiver checks callback for null for that
        // reason.
        registerDeviceReceiver(context);
    }

    /**
     * 可变参数打印接口
     */
    static void log(Object... params) {
        // Joins all arguments into one space-separated warning line, so a call with three
        // arguments yields three values each followed by a space.
        int len = params.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // A null argument prints as the word null, not an exception, because the class-name
            // check below would dereference it.
            if (params[i] == null)
                sb.append("null");
            else if (params[i].getClass().getCanonicalName().equals("byte[]")) {
                // Byte arrays are detected by canonical name and printed as spaced hex, capped at
                // the first 100 bytes; a 150-byte array prints only bytes 0 to 99.
                byte[] data = (byte[]) params[i];
                int len2 = data.length;
                if (len2 > 100)
                    len2 = 100;
                sb.append(ByteUtil.bytesToSpacedHex(data, len2));
            } else {
                sb.append(params[i].toString());
            }
            sb.append(" ");
        }
        Log.w(TAG, sb.toString());
    }

    /**
     * 失败处理函数
     */
    void failWith(StatusListener listener, String message) {
        // Failures found after a NOERROR reply, such as a false success flag, come through here,
        // so they always carry the OTHERERR ordinal plus the caller's text.
        listener.onStatus(ProtocolConstants.ErrorCode.OTHERERR.ordinal(), message);
    }

    /**
     * 注册蓝牙广播接收器
     */
    void registerDeviceReceiver(Context context) {
        // Any exception while registering is only printed, so construction still completes, but no
        // devices will be reported from discovery.
        try {
            BluetoothReceiver mBluetoothReceiver = new BluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // 注册蓝牙设备发现和断开广播
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            // Only found and disconnected events are delivered; the receiver acts only on found
            // events.
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.getApplicationContext().registerReceiver(mBluetoothReceiver,
                    intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 扫描可用设备
     * @param listener 设备扫描回调
     * @param reserved 保留参数，未使用
     * @param bluetooth 是否扫描蓝牙
     * @param timeoutMills 扫描超时时间（毫秒）
     */
    public void scanDevices(DeviceListener listener, boolean reserved,
                            boolean bluetooth, long timeoutMills) {
        // Blocks the calling thread until the timeout passes or MessageChannel.scanStopped becomes
        // true, polling every 500 ms; found devices reach the listener from the receiver
        // meanwhile.
        busy = false;
        callback = listener;
        // The message channel is disabled before discovery begins.
        MessageChannel.setEnabled(false);
        if (bluetooth) {
            // Reinitializing for Bluetooth here means a scan always switches the controller back
            // to the Bluetooth connection type.
            PosController.initialize(context,ProtocolConstants.ConnectionType.BLUETOOTH);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                // enable() is requested without waiting for the adapter to turn on before
                // discovery is started.
                bluetoothAdapter.enable();
            }
            logVerbose("正在搜索设备。.");
            bluetoothAdapter.startDiscovery();

            long timeBegin = System.currentTimeMillis();
            while (true) {
                // With timeoutMills of 0 the loop breaks on its first check, so discovery is
                // started and cancelled at once; a 10000 ms timeout allows about 20 sleeps of 500
                // ms.
                if (System.currentTimeMillis() - timeBegin >= timeoutMills)
                    break;
                if (MessageChannel.scanStopped)
                    break;
                ByteUtils2.sleep(500);
            }
            // Discovery is cancelled on either exit path, timeout or stop flag, before the
            // listener is told.
            bluetoothAdapter.cancelDiscovery();
        }
        // onStart fires after the scan has finished, and also at once when bluetooth is false,
        // since that branch is skipped.
        listener.onStart();
    }

    /**
     * 取消操作
     */
    public void cancel() {
        // 重置设备连接
        reset();
    }

    /**
     * 连接设备（双工模式）
     * @param device 设备信息
     * @param listener 设备就绪回调
     */
    public void connect(DeviceInfo2 device, ReadyListener listener) {
        // Always passes MODE_DUPLEX; connectMode takes the mode parameter but does not pass it on.
        connectMode(WorkMode.MODE_DUPLEX, device, listener);
    }

    /**
     * 连接设备（指定工作模式）
     * @param mode 工作模式
     * @param device 设备信息
     * @param listener 设备就绪回调
     */
    public void connectMode(WorkMode mode, DeviceInfo2 device,
                            ReadyListener listener) {
        // Connection succeeds or fails by querying isConnected after connectDevice returns, not by
        // a return value.
        logVerbose("正在连接设备。.");

        // For devices found by the receiver, getDeviceName holds the Bluetooth address, so the
        // address is what reaches connectDevice.
        PosController.connectDevice(device.getDeviceName());

        if (PosController.isConnected()) {
            // 连接成功
            listener.onReady();
        } else {
            // 连接失败
            listener.onStatus(ProtocolConstants.ErrorCode.CONNFAIL.ordinal(),
                    ProtocolConstants.ErrorCode.CONNFAIL.getMessage());
        }
    }

    /**
     * 重置设备
     */
    public void reset() {
        // cancel() and disconnectDeviceFromApi() both end in this same keep-alive call; only
        // disconnect() tears the link down.
        PosController.setConnectionKeepAlive();
    }

    /**
     * 断开设备连接
     * @param listener 断开连接回调
     */
    public void disconnect(FinishListener listener) {
        // onFinish is called unconditionally once disconnectDevice returns; no result is checked.
        PosController.disconnectDevice();
        // 断开连接完成
        listener.onFinish();
    }

    /**
     * 获取设备信息
     * @param listener 结果回调
     */
    public void getDeviceInfo(PinResultListener listener) {
        // Despite the method name, the text of the MAC key query is what reaches onPinResult on
        // success.
        Text t = PosController.queryMacKey();
        // Result codes are compared with equals on the enum; the ordinal of the failing code is
        // passed as the numeric status.
        if (t.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 获取设备信息成功
            listener.onPinResult(t.text);
        } else {
            // 获取设备信息失败
            listener.onStatus(t.resultCode.ordinal(), t.resultCode.getMessage());
        }
    }

    /**
     * 检查设备连接状态
     * @return 设备是否已连接
     */
    public boolean isConnected() {
        // Delegates to the controller with no local cached state.
        return PosController.isConnected();
    }

    /**
     * 获取电池电量信息
     * @param listener 电池状态回调
     */
    public void getBattery(BatteryListener listener) {
        // Battery level comes from the device-info reply's status field, mapped by value.
        VersionResponse r = PosController.loadDeviceInfo();
        if (r.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 获取设备信息成功
            BatteryLevel batteryLevel = null;
            // Status 3 and 5 both map to HIGH_BATTERY; any value outside 0 to 5 leaves
            // batteryLevel null, and null is then passed to onBattery.
            switch (r.status) {
                case 0:
                    batteryLevel = BatteryLevel.BAD_BATTERY;
                    break;
                case 1:
                    batteryLevel = BatteryLevel.NEED_CHARGE;
                    break;
                case 2:
                    batteryLevel = BatteryLevel.NORMAL_BATTERY;
                    break;
                case 3:
                    batteryLevel = BatteryLevel.HIGH_BATTERY;
                    break;
                case 4:
                    batteryLevel = BatteryLevel.FULL_BATTERY;
                    break;
                case 5:
                    batteryLevel = BatteryLevel.HIGH_BATTERY;
                    break;
            }
            listener.onBattery(batteryLevel);
        } else {
            listener.onStatus(r.resultCode.ordinal(), r.resultCode.getMessage());
        }
    }

    /**
     * 获取设备状态
     * @param listener 卡片信息回调
     */
    public void getDeviceStatus(CardListener listener) {
        // Makes the same device-info request as getBattery but hands the reply's identity fields
        // to a CardListener.
        VersionResponse r = PosController.loadDeviceInfo();
        if (r.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 获取设备信息成功
            CardData cd = new CardData();
            cd.cardNo = "";
            cd.expiry = r.serial;
            cd.holderName = r.version;
            cd.serviceCode = r.vendor;
            // getBytes uses the platform default charset, so the byte form of serial and model
            // depends on it.
            cd.track2Data = r.serial.getBytes();
            cd.icData = r.model.getBytes();
            listener.onCard(cd);
        } else {
            listener.onStatus(r.resultCode.ordinal(), r.resultCode.getMessage());
        }
    }

    /**
     * 获取参数信息
     * @param type 参数类型（0:批次号+流水号, 1:版本号）
     * @param listener 消息回调
     * @param timeout 超时时间
     */
    public void getParam(int type, MessageListener listener, int timeout) {
        // Type 0 reads stored parameters through the helper; type 1 asks the device; any other
        // type ends with onMessage(null).
        DeviceParamHelper dph = new DeviceParamHelper();
        String result = null;

        if (type == 0) {
            // 获取批次号和流水号
            String flowNo = dph.getParameter(DeviceParamKey.DeviceParamBatchNo);
            // The batch number is held in flowNo here; a null or shorter-than-six value becomes
            // six zeros, while longer values are kept whole.
            if (flowNo == null || flowNo.length() < 6) {
                flowNo = "000000";
            }
            // The flow number is held in billNo; with batch 000123 and a stored flow number of 45
            // the result becomes 000123000000.
            String billNo = dph.getParameter(DeviceParamKey.DeviceParamFlowNo);
            if (billNo == null || billNo.length() < 6) {
                billNo = "000000";
            }
            // Batch comes first, then flow number, so callers split the usual 12-character result
            // at position 6.
            result = flowNo + billNo;
        } else if (type == 1) {
            // 获取设备版本号
            VersionResponse r = PosController.loadDeviceInfo();
            // On failure the listener gets onStatus and then onMessage(null), so it receives two
            // callbacks.
            if (r.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
                // 获取设备信息成功
                result = r.version;
                if (PosController.manufacturerId == 19) {
                    result += "";
                }
            } else {
                // 获取设备信息失败，仍以空结果回调
                listener.onStatus(r.resultCode.ordinal(), r.resultCode.getMessage());
                result = null;
            }

        }
        // Reached for every type, including unknown ones, so onMessage is always called exactly
        // once.
        listener.onMessage(result);
    }

    /**
     * 设置参数
     * @param type 参数类型（0:批次号, 1:流水号）
     * @param param 参数值
     * @param listener 确认回调
     * @param timeout 超时时间
     */
    public void setParam(int type, String param, ConfirmListener listener, int timeout) {
        // 设置参数信息
        DeviceParamHelper dph = new DeviceParamHelper();
        // Types other than 0 and 1 leave key null, and that null is still handed to setParameter.
        DeviceParamKey key = null;

        // Type 0 selects the batch-number key and type 1 the flow-number key, the same pairing
        // getParam type 0 reads back.
        if (type == 0) {
            // 设置批次号
            key = DeviceParamKey.DeviceParamBatchNo;
        } else if (type == 1) {
            // 设置流水号
            key = DeviceParamKey.DeviceParamFlowNo;
        }
        // The timeout argument is not used; the value is written through the helper and confirmed
        // straight away.
        dph.setParameter(key, param);
        // onConfirm fires as soon as setParameter returns, since no result is checked.
        listener.onConfirm();
    }

    /**
     * 读取卡片信息
     * @param mode 读卡模式（磁条卡/IC卡/复合卡）
     * @param amount 交易金额
     * @param message 提示信息
     * @param time 读卡超时时间
     * @param listener 卡片类型回调
     */
    public void readCard(CardReadMode mode, String amount, String message, int time,
                         CardTypeListener listener) {
        // 读卡信息
        ProtocolConstants.CardType ct = ProtocolConstants.CardType.COMBINED;
        // Any mode other than the three tested, including null, keeps the COMBINED card type.
        if (mode == CardReadMode.MAGNETIC_IC_CARD) {
            ct = ProtocolConstants.CardType.MAG_IC_RFID;
        } else if (mode == CardReadMode.MAGNETIC_CARD) {
            ct = ProtocolConstants.CardType.MAGCARD;
        } else if (mode == CardReadMode.IC_CARD) {
            ct = ProtocolConstants.CardType.IC_RFID;
        }

        // Long.parseLong throws NumberFormatException for a non-numeric or empty amount, so the
        // amount must be a plain integer string such as 1000.
        long amt = Long.parseLong(amount);
        logVerbose("");
        // checkReady runs before the transaction request is sent.
        PosController.checkReady();

        // The extra text argument is passed as an empty string.
        TypedResponse result = PosController.requestTransaction(message, amt, time, ct, "");
        // Even with NOERROR, a result type other than IC, RFID or magnetic card is reported as
        // OTHERERR with that type's description.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 发送读卡成功
            if (result.resultType.equals(ProtocolConstants.CardReadResult.ICCARD)) {
                listener.onCardType(CardReadType.IC_CARD);
            } else if (result.resultType.equals(ProtocolConstants.CardReadResult.RFID)) {
                listener.onCardType(CardReadType.RF_CARD);
            } else if (result.resultType.equals(ProtocolConstants.CardReadResult.MAGCARD)) {
                listener.onCardType(CardReadType.MAGNETIC_CARD);
            } else {
                listener.onStatus(ProtocolConstants.ErrorCode.OTHERERR.ordinal(), result.resultType.getDescription());
            }
        } else {

            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }

    }


    /**
     * 验证主密钥
     * @param type 密钥类型
     * @param masterKey 主密钥数据
     * @param listener 超时回调
     */
    public void verifyMasterKey(Byte type, byte[] masterKey, TimeoutListener listener) {
        // 验证主密钥信息
        byte[] pinBlock = new byte[8];
        // pinBlock and macBlock are both filled from masterKey bytes 0 to 7, and trackBlock from
        // bytes 16 to 19, so masterKey must hold at least 20 bytes; the type argument is not used.
        byte[] macBlock = new byte[8];
        byte[] trackBlock = new byte[4];
        ByteUtils2.copyBytes(pinBlock, 0, masterKey, 0, 8);
        ByteUtils2.copyBytes(macBlock, 0, masterKey, 0, 8);
        ByteUtils2.copyBytes(trackBlock, 0, masterKey, 16, 4);
        // Sent as a KEK check at index 0 in DOUBLE mode; success is reported through onTimeout and
        // a false success flag through failWith.
        Payload result = PosController.sendOnlineCheck(ProtocolConstants.KeyKind.KEK, ProtocolConstants.KeyIndex.INDEX0,
                ProtocolConstants.SignalMode.DOUBLE, pinBlock, macBlock, trackBlock);
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 验证主密钥成功
            if (result.success) {
                listener.onTimeout();
            } else {
                failWith(listener, "主密钥校验失败");
            }
        } else {
            // 验证主密钥失败
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 验证密钥1
     * @param type 密钥类型
     * @param key 密钥数据
     * @param listener 完成回调
     */
    public void verifyKeyOne(Byte type, byte[] key, CompleteListener listener) {
        // 验证密钥信息
        FlagResponse result = PosController.sendFinishRequest(ProtocolConstants.KeyIndex.values()[type.byteValue()],
                ProtocolConstants.MagSignalMode.DOUBLE,
                (byte) 1, ByteUtils2.subBytes(key, 0, 8), ByteUtils2.subBytes(key, 0, 8),
                ByteUtils2.subBytes(key, 16, 4));
        // The type byte is used as an ordinal into KeyIndex.values(), so it must be between 0 and
        // the number of key indexes minus one or the lookup throws; key bytes 0 to 7 are sent
        // twice and 16 to 19 once.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // A NOERROR reply can still carry a false success flag, which is sent to failWith with
            // an empty message.
            if (result.success) {
                listener.onComplete();
            } else {
                failWith(listener, "");
            }
        } else {
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 验证密钥2
     * @param type 密钥类型
     * @param key 密钥数据
     * @param listener 取消回调
     */
    public void verifyKeyTwo(Byte type, byte[] key, CancelListener listener) {
        // 验证密钥信息
        FlagResponse result = PosController.sendFinishRequest(ProtocolConstants.KeyIndex.values()[type.byteValue()],
                ProtocolConstants.MagSignalMode.DOUBLE,
                (byte) 2, ByteUtils2.subBytes(key, 0, 8), ByteUtils2.subBytes(key, 0, 8),
                ByteUtils2.subBytes(key, 16, 4));
        // Same request as verifyKeyOne except the selector byte is 2; success is reported through
        // onCancel.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            if (result.success) {
                listener.onCancel();
            } else {
                failWith(listener, "");
            }
        } else {
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 验证磁道密钥
     * @param type 密钥类型
     * @param key 密钥数据
     * @param listener 开始回调
     */
    public void verifyMagKey(Byte type, byte[] key, StartListener listener) {
        // 验证磁道密钥信息
        FlagResponse result = PosController.sendFinishRequest(ProtocolConstants.KeyIndex.values()[type.byteValue()],
                ProtocolConstants.MagSignalMode.DOUBLE, (byte) 3,
                ByteUtils2.subBytes(key, 0, 8), ByteUtils2.subBytes(key, 0, 8), ByteUtils2.subBytes(key, 16, 4));
        // Selector byte 3 sets this request apart from the two key-verify variants; success is
        // reported through onStart.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            if (result.success) {
                listener.onStart();
            } else {
                failWith(listener, "磁道密钥校验失败");
            }
        } else {
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 读取数据
     * @param info 读取信息
     * @param listener 原始数据回调
     */
    public void readData(ResultInfo info, RawDataListener listener) {
        // 读取数据信息
        Transaction transaction = PosController.requestConfirmation((byte) 6, (byte) 60, info.title);

        // The title from ResultInfo is shown on the device, and the returned raw data is delivered
        // only when the wait result is OK.
        if (transaction.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // Any other wait result is passed to failWith with the enum constant's name as the
            // message.
            if (transaction.result.equals(ProtocolConstants.WaitResult.OK)) {
                listener.onRawData(transaction.rawData);
            } else {
                failWith(listener, transaction.result.name());
            }
        } else {
            // 读取数据失败
            listener.onStatus(transaction.resultCode.ordinal(), transaction.resultCode.getMessage());
        }
    }

    /**
     * 发送命令
     * @param command 命令数据
     * @param listener 哈希回调
     */
    public void sendCommand(byte[] command, HashListener listener) {
        // 发送命令信息
        SessionKeyResponse result = PosController.sendCardData(ProtocolConstants.MacAlgorithm.UCB, command,
                command.length);
        // The command is MACed with the UCB algorithm over its full length, and the sessionKey
        // field of the reply reaches onHash.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 发送命令成功
            listener.onHash(result.sessionKey);
        } else {
            // 发送命令失败
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 获取磁道加密数据
     * @param listener 签名回调
     */
    public void getTrackCipher(SignListener listener) {
        // 获取磁道加密数据信息
        TrackDataResponse result = PosController.executeTradeStep(ProtocolConstants.TrackType.COMBINED,
                ProtocolConstants.MaskMode.NOMASK);
        // COMBINED tracks are requested with NOMASK, and the reply's PAN replaces lastData for a
        // later getPinBlock call.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 获取磁道加密数据成功
            lastData = result.pan;
            // Only the presence of the PAN is logged, never its digits.
            Log.w(TAG,"MfgetTrackDataCipher "+(lastData != null ? "***" : "null"));
            Log.w(TAG,"MfgetTrackDataCipher "+"r.sTrack2 ="+result.track2);
            Log.w(TAG,"MfgetTrackDataCipher "+"r.sTrack3 ="+result.track3);

            // onSign gets an empty first argument, followed by track 2 and track 3 from the reply.
            listener.onSign("", result.track2, result.track3);
        } else {
            // 获取磁道加密数据失败
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 获取磁道明文数据
     * @param listener 验证回调
     */
    public void getTrackPlain(VerifyListener listener) {
        // 获取磁道明文数据信息
        TrackDataResponse result = PosController.executeTradeStep(ProtocolConstants.TrackType.COMBINED_N,
                ProtocolConstants.MaskMode.NOMASK);
        // Uses the COMBINED_N track type; otherwise it follows getTrackCipher, including
        // overwriting lastData with the PAN.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 获取磁道明文数据成功
            lastData = result.pan;
            // Only presence markers are logged here for the PAN and both tracks.
            Log.w(TAG,"MfgetTrackDataPlain "+(lastData != null ? "***" : "null"));
            // 明文磁道数据不写入日志
            Log.w(TAG,"MfgetTrackDataPlain  "+"r.sTrack2 ="+(result.track2 != null ? "***" : "null"));
            Log.w(TAG,"MfgetTrackDataPlain  "+"r.sTrack3 ="+(result.track3 != null ? "***" : "null"));

            // onVerify receives an empty first argument, then track 2 and track 3.
            listener.onVerify("", result.track2, result.track3);
        } else {
            // 获取磁道明文数据失败
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 添加AID数据
     * @param aidData AID数据
     * @param listener 成功回调
     */
    public void addAidData(byte[] aidData, SuccessListener listener) {
        // 添加AID数据信息
        ByteBlock result = PosController.sendFileBlock(ProtocolConstants.ListOperation.ADD, aidData);
        // The AID block is sent with the ADD list operation; onSuccess is the success callback.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 添加AID数据成功
            listener.onSuccess();
        } else {
            // 添加AID数据失败
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }

    }

    /**
     * 清空AID数据
     * @param listener 滑卡回调
     */
    public void clearAidData(SwipeListener listener) {
        // CLEAR is sent with a null data block; success is reported through onSwipe.
        ByteBlock result = PosController.sendFileBlock(ProtocolConstants.ListOperation.CLEAR, null);
        // 清空AID数据信息
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 清空AID数据成功
            listener.onSwipe();
        } else {
            // 清空AID数据失败
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }

    }

    /**
     * 添加CAPK数据
     * @param capk CAPK数据
     * @param listener 弹出回调
     */
    public void addCapkData(byte[] capk, EjectListener listener) {
        // 添加CAPK数据信息
        ByteBlockTwo result = PosController.sendFileChunk(ProtocolConstants.RecordListOperation.ADD, capk);
        // CAPK records use sendFileChunk with the record-list operation, unlike AIDs, which use
        // sendFileBlock; success is reported through onEject.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 添加CAPK数据成功
            listener.onEject();
        } else {
            // 添加CAPK数据失败
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 清空CAPK数据
     * @param listener 点击回调
     */
    public void clearCapkData(TapListener listener) {
        // 清空CAPK数据信息
        ByteBlockTwo result = PosController.sendFileChunk(ProtocolConstants.RecordListOperation.CLEAR, null);
        // Passes null data with CLEAR; success is reported through onTap.
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            // 清空CAPK数据成功
            listener.onTap();
        } else {
            // 清空CAPK数据失败
            listener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * 打印详细日志
     * @param message 日志消息
     */
    void logVerbose(String message) {
        // Logs at verbose level, below the warning level used by log().
        Log.v(DeviceApi.TAG, message);
    }

    /**
     * 蓝牙广播接收器
     */
    class BluetoothReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread for each broadcast registered in registerDeviceReceiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in handling is caught and dropped, so one bad broadcast never stops
            // later ones.
            try {
                // Only ACTION_FOUND produces output; the disconnect branch takes no action.
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // getParcelableExtra can return null, in which case the broadcast is skipped.
                    if (device != null) {

                        Log.v(TAG,
                                "Name : " + device.getName() + " Address: "
                                        + device.getAddress());


                        // Each found device produces a new DeviceInfo2 marked Bluetooth, so a
                        // device seen twice is reported twice.
                        DeviceInfo2 di = new DeviceInfo2();
                        di.setConnectType(ProtocolConstants.ConnectionType.BLUETOOTH);
                        // connectMode reads getDeviceName, which is why the address has to sit in
                        // the name field for connections to work.
                        di.setDeviceName(device.getAddress());//地址成名称倒过来了
                        di.setDeviceAddress(device.getName());
                        // callback stays null until the first scanDevices call, so devices found
                        // earlier are only logged.
                        if (callback != null) {
                            callback.onDeviceFound(di);
                        }
                        // Logged after the callback, so a listener that throws never reaches this
                        // line.
                        logVerbose("找到蓝牙设备" + device.getName());
                    }
                    
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
                        .equals(intent.getAction())) {
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Drives an EMV/PBOC transaction: a payment request, then a read of the transaction data,
     * delivered as an EmvResult to responseListener and an ApduBuffer to apduListener.
     */
    public void startPboc(ReadOptions readOptions, ResponseListener responseListener, ApduListener apduListener) {
		// title carries the amount and content the time, each parsed as a long, so both must be
		// integer strings or parseLong throws.
		long amount = Long.parseLong(readOptions.title);
		long time =Long.parseLong(readOptions.content);
		ProtocolConstants.TransFunc transFunc = null;
		// Flag 0x40 selects sale, 0x30 balance and 0x20 void; any other value falls back to sale.
		switch (readOptions.flag) {
			case 0x40:// 消费
			{
				transFunc = ProtocolConstants.TransFunc.FUNC_SALE;
				break;
			}
			case 0x30:// 余额
			{
				transFunc = ProtocolConstants.TransFunc.FUNC_BALANCE;
				break;
			}
			case 0x20:// 撤销交易
			{
				transFunc = ProtocolConstants.TransFunc.FUNC_VOID_SALE;
				break;
			}
			default: {
				transFunc = ProtocolConstants.TransFunc.FUNC_SALE;
				break;
			}
		}

		// Encryption permit is fixed at FORBIT and clear scope at FULL; only the cancel flag comes
		// from the options.
		ProtocolConstants.AccessPermit encryptPermit =ProtocolConstants.AccessPermit.FORBIT;
		ProtocolConstants.ClearScope cancelScope  =ProtocolConstants.ClearScope.FULL;
		ProtocolConstants.YesNoFlag isCancelTrans;
		// supportPin maps to YES or NO for the cancel-transaction flag.
		isCancelTrans  = readOptions.supportPin ? ProtocolConstants.YesNoFlag.YES : ProtocolConstants.YesNoFlag.NO;

		logVerbose("");
		// The payment and the following data query share the chosen transFunc, so the query
		// matches the request type.
		StateResponse result = PosController.sendPayment(amount, time, transFunc, encryptPermit, cancelScope,
				isCancelTrans); // 交易请求

		if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
			// SUCC, ONLINE and ACCEPT all count as success; any other state goes to apduListener
			// as OTHERERR with the state's name.
			if (result.state.equals(ProtocolConstants.TransResult.SUCC) || result.state.equals(ProtocolConstants.TransResult.ONLINE)
					|| result.state.equals(ProtocolConstants.TransResult.ACCEPT)) {
				logVerbose("");
				// Also returns the track data, which replaces lastData before the PIN step.
				EmvData emvData = PosController.queryFunctionDataEx(transFunc, true);
				if (emvData.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
					ApduBuffer ab = new ApduBuffer();
					lastData = emvData.trackData;
					Log.w(TAG,"MfstartPBOC "+(lastData != null ? "***" : "null"));
					// The TLV data is scanned for tag 9F34 (CVM result), and a 6-byte entry is
					// appended when it is missing.
					boolean has9F34 =false;
					byte[] data;
					Vector<TlvEntry> listCheck9F34 = new Vector<TlvEntry>();
					// Parsing uses the full array length, while the copies below use emvLength, so
					// emvLength must not exceed emvAid.length.
					ByteUtils2.parseTlvs(listCheck9F34, emvData.emvAid, emvData.emvAid.length);
					for (TlvEntry entry : listCheck9F34)
					{
						if (entry.hasTag(EmvTag.CVM_RESULT))//9F34
						{
							has9F34 =true;
							break;
						}
					}
					if (!has9F34)
					{
						Log.w(TAG,"MfstartPBOC: not find 9F34 add 3F 00 00");
						// With emvLength 120 the new buffer is 126 bytes: TLV data in 0 to 119 and
						// six bytes from data9F34 at offset 120.
						byte[] data2= new byte[emvData.emvLength + 6];
						ByteUtils2.copyFrom(data2,emvData.emvAid,emvData.emvLength);
						byte[] data9F34 = ByteUtils2.toBytes("");
						// Copies 6 bytes from data9F34, so toBytes must return at least that many
						// bytes.
						ByteUtils2.copyBytes(data2,emvData.emvLength, data9F34, 0, 6);
						data =data2;
					}
					else
					{
						// When 9F34 is present the data is copied unchanged, trimmed to emvLength.
						data = new byte[emvData.emvLength];
						ByteUtils2.copyFrom(data,emvData.emvAid,emvData.emvLength);
					}

					ByteUtils2.logHex(TAG,"setICCardData",data);
					ab.setData(data);
					// Expiry, track 2 and PAN serial go into the EmvResult; the TLV bytes go only
					// into the ApduBuffer.
					EmvResult emvResult = new EmvResult();
					emvResult.setExpireDate(emvData.expireDate);
					emvResult.setTrack2(emvData.track2);
					emvResult.setPanSerial(emvData.panSerial);
					Log.w(TAG,"MfstartPBOC emvresult.getExpireData="+emvResult.getExpireData());
					// 磁道2数据不写入日志
					Log.w(TAG,"MfstartPBOC emvresult.getTrack2="+ (emvResult.getTrack2() != null ? "***" : "null"));
					Log.w(TAG,"MfstartPBOC emvresult.getPanSerial="+emvResult.getPanSerial());
					// responseListener is called before apduListener, and every failure path
					// reports only to apduListener.
					responseListener.onResponse(emvResult);
					apduListener.onApdu(ab);
				} else {
					// 读取交易数据失败
					apduListener.onStatus(emvData.resultCode.ordinal(), emvData.resultCode.getMessage());
				}
			} else {
				// 交易未成功
				apduListener.onStatus(ProtocolConstants.ErrorCode.OTHERERR.ordinal(), result.state.name());
			}
		} else {
			// 交易请求失败
			apduListener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
		}

	}

	/**
	 * Completes the card step when credentials carry a hex tag string, then reads a fixed tag
	 * list; with no credentials or password it only reads the tags.
	 */
	public void readEmvTags(Credentials credentials, RawListener rawListener) {
		 boolean isOnline =false;
	 	 if (credentials != null && credentials.password != null) {
			 // The password is parsed as a hex string into the tag bytes sent with the card
			 // decision.
			 byte[] tags = ByteUtils2.parseHexString(credentials.password, credentials.password.length(), 1);
			 // A username of exactly 00 marks the decision as online; any other value means
			 // offline.
			 isOnline = credentials.username.equals("00");
			 // A failed decision stops here, and the tag list is not read.
			 Reply reply = PosController.sendCardDecision(isOnline, tags, tags.length);
			 if (reply.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
				 RawData rd = new RawData();
				 List<byte[]> tagArr = new ArrayList<byte[]>();
				 // The tag list has nine entries, one of them empty, and is repeated in the else
				 // branch, so any change must be made in both places.
				 tagArr.add(new byte[]{(byte) 0x9F, 0x26});
				 tagArr.add(new byte[]{(byte) 0x95});
				 tagArr.add(new byte[]{0x4F});
				 tagArr.add(new byte[]{});
				 tagArr.add(new byte[]{(byte) 0x9B});
				 tagArr.add(new byte[]{(byte) 0x9F, 0x36});
				 tagArr.add(new byte[]{(byte) 0x82});
				 tagArr.add(new byte[]{(byte) 0x9F, 0x37});
				 tagArr.add(new byte[]{(byte) 0x50});
				 // The reply's emvAid bytes are what reach onRaw.
				 EmvData emvData = PosController.queryTlvDataEx(tagArr, false);
				 if (emvData.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
					 rd.setData(emvData.emvAid);
					 rawListener.onRaw(rd);
				 } else {
					 // 读取交易数据失败
					 rawListener.onStatus(emvData.resultCode.ordinal(), emvData.resultCode.getMessage());
				 }
			 } else {
				 rawListener.onStatus(reply.resultCode.ordinal(), reply.resultCode.getMessage());
			 }
		 } else {

			 // Without credentials, or with a null password, no decision is sent and the same tags
			 // are read directly.
			 RawData rd = new RawData();
			 List<byte[]> tagArr = new ArrayList<byte[]>();
			 tagArr.add(new byte[]{(byte) 0x9F, 0x26});
			 tagArr.add(new byte[]{(byte) 0x95});
			 tagArr.add(new byte[]{0x4F});
			 tagArr.add(new byte[]{});
			 tagArr.add(new byte[]{(byte) 0x9B});
			 tagArr.add(new byte[]{(byte) 0x9F, 0x36});
			 tagArr.add(new byte[]{(byte) 0x82});
			 tagArr.add(new byte[]{(byte) 0x9F, 0x37});
			 tagArr.add(new byte[]{(byte) 0x50});

			 // The flag passed here is false, unlike the true used in startPboc's function-data
			 // query.
			 EmvData emvData = PosController.queryTlvDataEx(tagArr, false);
			 if (emvData.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
				 rd.setData(emvData.emvAid);
				 rawListener.onRaw(rd);
			 } else {
				 rawListener.onStatus(emvData.resultCode.ordinal(), emvData.resultCode.getMessage());
			 }
		 }


	}

    /**
     * Success of the status query is reported through onFail; only an error code reaches onStatus.
     */
    public void getKeyStatus(FailListener failListener) {
        Ack result = PosController.queryStatus();
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            failListener.onFail();
        } else {
            failListener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

    /**
     * Same keep-alive call as reset(); the connection is not closed.
     */
    public void disconnectDeviceFromApi() {
        PosController.setConnectionKeepAlive();
    }

    /**
     * cardNo must not be null, since getBytes is called on it; lastData from the latest track or
     * PBOC read goes with it.
     */
    public void getPinBlock(String cardNo, DataListener dataListener) {
        Log.w(TAG,"MfgetEncPinblock" + (lastData != null ? "***" : "null"));
        // getBytes uses the platform default charset for the card number bytes.
        PayloadResponse result = PosController.sendEncryptedData(cardNo.getBytes(), lastData);
        if (result.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
            dataListener.onData(result.raw);
        } else {
            // 获取PIN块失败
            dataListener.onStatus(result.resultCode.ordinal(), result.resultCode.getMessage());
        }
    }

	/**
	 * Prompts for PIN entry through requestConfirmation with code 0x0c, showing cardNo; only
	 * presence markers are logged.
	 */
	public void getPinBlockInput(String cardNo, DataListener dataListener) {
		Log.w(TAG,"MfgetEncPinblock_Input "+ (cardNo != null ? "***" : "null") + " " + (lastData != null ? "***" : "null"));
		Transaction transaction = PosController.requestConfirmation((byte) 0x0c, (byte) 60, cardNo);
		if (transaction.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
			// An OK result with zero data length delivers null rather than an empty array.
			if (transaction.result == ProtocolConstants.WaitResult.OK) {
				if (transaction.dataLength == 0)
					dataListener.onData(null);
				else
					dataListener.onData(transaction.rawData);
			} else {
				// Any non-OK wait result is reported as status 99 with an empty message, not as an
				// ErrorCode ordinal.
				dataListener.onStatus(99, "");
			}
		} else {
			// 读取数据失败
			dataListener.onStatus(transaction.resultCode.ordinal(), transaction.resultCode.getMessage());
		}

	}

	public void sendIntResult(int i, CardInfoListener cardInfoListener) {

	}

	public void sendIntPairResult(int first, int second, ErrorListener errorListener) {

	}

	public void sendBytesResult(int i, byte[] bytes, CancelKeyListener cancelKeyListener) {

	}

	public void sendIntCallback(int i, NoticeListener noticeListener) {

	}

	public void sendIntValue(int i, PinListener pinListener) {

	}

	public void sendOpResult(OpListener opListener, InsertListener insertListener) {

	}

	public void sendListResult(int first, ArrayList<PrintRequest> arrayList, int second, ResumeListener resumeListener) {

	}

	public void sendByteArrayResult(byte b, byte[] bytes, BytesListener bytesListener) {

	}

	public void sendBytesCallback(int i, byte[] bytes, SelectListener selectListener) {

	}


	public void sendStringByteResult(String s, byte b, WaitListener waitListener) {

	}

	public void sendRetryBytes(byte[] bytes, RetryListener retryListener) {

	}

	public void sendTick(TickListener tickListener) {

	}

	public void sendPinEntry(OnPinEntryListener onPinEntryListener) {

	}

	public void sendBytesStatus(int i, byte[] bytes, InputListener inputListener) {

	}

	public void sendStringResult(String s, ProgressListener progressListener) {

	}

	public void sendByteResult(byte b, TextInputListener textInputListener) {

	}

	public void sendPause(PauseListener pauseListener) {

	}

	public void sendDevice(TransactionListener transactionListener) {

	}

	public void sendClose(CloseListener closeListener) {

	}

	public void sendText(TextListener textListener) {

	}

	public void sendValue(ValueListener valueListener) {

	}

	public void sendRecordResult(TransactionRecord record, OfflineListener offlineListener) {

	}


}
