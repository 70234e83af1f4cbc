/*
 * Drives a Bluetooth card reader: it finds devices, connects through PosController, runs a card
 * transaction and reports each outcome to a SwiperListener. The instance built by getInstance,
 * with the application context, enables the adapter, registers a discovery receiver and hands a
 * ResponseHandler to an MposContext transport. Scanning collects devices deduplicated by address,
 * and connect() and startTransaction() pass their arguments to transport.dispatch. ResponseHandler
 * holds the blocking PosController work: it connects and loads device data, runs the transaction,
 * builds a hex response with a device-computed MAC, and posts results through a main-looper
 * Handler. setListener must come before scanning or connecting, because callbacks use the listener
 * without a null check.
 */
package com.mf.mpos.bluetooth4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.bluetooth.MposContext;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.g.response.CardInfo2;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSwiperController {

    // 刷卡机信息
    protected CardInfo2 sessionInfo = null;
    /**
     * sessionInfo and deviceInfo stay null until onDeviceConnected succeeds; buildTerminalInfo
     * dereferences both.
     */
    protected VersionResponse deviceInfo = null;



    private static final String TAG = "SwiperController";

     
    /**
     * 蓝牙设备发现广播接收器
     */
    private DeviceFoundReceiver deviceReceiver;
    /**
     * 蓝牙搜索的设备集合
     */
    List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    /**
     * 蓝牙适配器
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
            .getDefaultAdapter();
    /**
     * 连接监听
     */
    SwiperListener listener;

    /**
     * 上下文
     */
    Context context;

    /**
     * transport
     */
    private final MposContext transport;

    /**
     * Handler on the main looper. Listener callbacks in this class are posted through it, except
     * onDisconnected from the plug-out hook, which is called directly.
     */
    private Handler mainHandler = null;


    /**
     * 刷卡控制器单例
     */
    static BluetoothSwiperController instance;

    /**
     * Creates the single instance on the first call and turns on PosController logging; later
     * calls ignore their context argument.
     */
    public static  BluetoothSwiperController getInstance(Context context) {

        if (instance == null) {
            PosController.setLogEnabled(true);
            instance = new BluetoothSwiperController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Turns Bluetooth on if it is off without waiting for the adapter to come up, then sets up the
     * handler, receiver, transport and PosController in that order; context must be non-null.
     */
    public BluetoothSwiperController(Context context) {

        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        this.context = context;
        mainHandler = new Handler(this.context.getMainLooper());
        registerDeviceReceiver();

        transport = new MposContext(new ResponseHandler(), context);

        PosController.initializeWithManufacturer(context, ProtocolConstants.ConnectionType.BLUETOOTH, 18);
    }

 
    private void logDebug(String s) {
        Log.v(TAG, s);
    }

 

    /**
     * 注册设备发现的广播
     */
    private void registerDeviceReceiver() {

        // 注册寻找到设备的广播
        try {
            deviceReceiver = new DeviceFoundReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.device.action.FOUND");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            // 注册广播事件
            context.getApplicationContext().registerReceiver(deviceReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration used getApplicationContext(), so this matches it when the stored context is
     * already the application context, as getInstance ensures; failures are printed and ignored.
     */
    void unregisterDeviceReceiver(){
        // 取消注册
        try {
            context.unregisterReceiver(deviceReceiver);
          } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听函数
     * @param listener 监听函数
     */
    public void setListener(SwiperListener listener) {
        this.listener = listener;


        // Replaces any earlier PosController.deviceListener; a plug-out event calls the listener's
        // onDisconnected directly, not through mainHandler.
        PosController.deviceListener = new PosController.DeviceListener() {

            @Override
            public void onDevicePlugOut(String address) {


                Log.i(TAG, "listener device_Plugout " + address);

                // 通知监听者连接断开
                BluetoothSwiperController.this.listener.onDisconnected();
            }

            @Override
            public void onDevicePlugIn(String address) {
            }

        };



    }

 
    /**
     * 开始搜索设备,到时后通知扫描结束
     * 
     * @param during
     *            搜索时间，单位：S
     */
    public void startScan(int during) {

 
        // Drops any current connection, restarts discovery, and after during seconds posts
        // onScanFinished, so during 10 gives 10000 ms. The posted task only notifies the listener;
        // it does not cancel discovery.
        PosController.disconnectDevice();
        logDebug("正在搜索设备.");
        bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();
        // 一段时间后通知扫描结束
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onScanFinished();
            }
        }, during * 1000);
    }

    /**
     * 手工结束搜索
     */
    public void stopScan() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /**
     * 连接刷卡器
     * 
     * @param device
     *            设备
     */
    public void connect(BluetoothDevice device) {
        // 搜索结束
        stopScan();
        // 连接设备
        transport.dispatch(new Object[] { device });
    }
 
    /**
     * Only valid after a successful connect, since both deviceInfo and sessionInfo are
     * dereferenced; status is scaled by 25, so 4 becomes the string 100.
     */
    public TerminalInfo buildTerminalInfo() {
 
        TerminalInfo info = new TerminalInfo();

        info.statusValue = Integer.toString(deviceInfo.status * 25);
        info.track2= sessionInfo.track2;
        info.track3 = sessionInfo.track3;
        info.serial = deviceInfo.serial;
        return info;
    }
 

 /**
     * 开始交易
     * 
     * @param remark
     *            备注/流水号/订单号
     * @param csUser 操作员工号
     * @param amount
     *            金额
     * @param func
     *            交易类型
     * @param waitMilliseconds
     *            等待时间
     * @return 0
     */
    public int startTransaction(String remark, String csUser,  long amount, ProtocolConstants.TransFunc func, int waitMilliseconds){

         
        // Passes the arguments unchanged to the transport; the return value does not depend on the
        // outcome.
        transport.dispatch(remark, csUser, amount, func, waitMilliseconds);
        return 0;
    }

    /**
     * 打断读卡操作，为下次刷卡做准备
     */
    public void reset(){
        PosController.setConnectionKeepAlive();
    }



    public String getSerialNumber() {
        return deviceInfo == null ? null : deviceInfo.serial;
    }

    /**
     * 断开设备连接
     */
    public void disconnect() {
 
        // Closes the device link, then resets the message channel; deviceInfo and sessionInfo keep
        // their last values, so getSerialNumber still returns the previous serial.
        PosController.disconnectDevice();
        PosController.resetMessageChannel();
    }

    /**
     * 关闭刷卡器,释放刷卡器端的相关资源
     */
    public void close() {
 
        // Stops only the transport; the discovery receiver stays registered until
        // unregisterDeviceReceiver is called.
        transport.stop();
    }



    class DeviceFoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_FOUND is handled; ACL_DISCONNECTED intents, though registered, fall
            // through, and any exception is swallowed.
            try {

                // 获得发现的蓝牙设备
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        logDebug("找到蓝牙设备 " + device.getName() + " " + device.getAddress());

                        // 如果找到已存在的设备就替换掉，否则增加
                        int i = 0;
                        // A matching address replaces the stored entry and breaks early; if the
                        // loop reaches the end there was no match, so the device is appended.
                        for (; i < foundDevices.size(); i++) {
                            if (foundDevices.get(i).getAddress()
                                    .equals(device.getAddress())) {
                                foundDevices.set(i, device);
                                break;
                            }
                        }
                        if (i >= foundDevices.size()) {
                            foundDevices.add(device);
                        }

                        // Posts the same list object every time, so the listener also sees devices
                        // from earlier scans and later changes; nothing in this class clears it.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDevicesFound(foundDevices);
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    }



    /**
     * Each of these callbacks does nothing, and those returning int return 0.
     */
    public int onWarning(String params) {
        return 0;
    }

    public int onPrompt(String promptType, String P1, String P2) {
        return 0;
    }

    public void onPacket(boolean isIncoming, String type, byte[] packet){
        return;
    }

    public void onProgress(int nProgress, int nTotal, String showtext){

    }



    /**
     * 事务处理器
     */
    private class ResponseHandler {

        /**
         * Connects synchronously. On success it loads sessionInfo and deviceInfo before posting
         * onConnected, so the listener can read them from that callback.
         */
        public void onDeviceConnected(BluetoothDevice device) {

            if (PosController.connectDevice(device.getAddress()).connected)
            {
                sessionInfo = PosController.queryDeviceStatus();
                deviceInfo = PosController.loadDeviceInfo();
                mainHandler.post(new Runnable()
                {
                    public void run()
                    {
                        listener.onConnected();
                    }
                });

            } else
            {
                mainHandler.post(new Runnable()
                {
                    public void run()
                    {
                        listener.onConnectFailed();
                    }
                });
            }
        }

        /**
         * Returns an empty string for an invalid card. Otherwise it builds a hex record prefixed
         * FB00 for cardType 1, FA00 for 2 and DA00 for others. The prefix is followed by the body
         * length as four hex digits, taken as characters / 2 before the prefix is inserted, so a
         * 400-character body gives FB0000C8.
         */
        public  String buildResponse(ReadCardResult2 r, String nonData){
            StringBuilder respdata = new StringBuilder();
            if( r.isValidCard()) {

                String pinBlock;
                // A null pinBlock is replaced by a fixed 32-character value, so the record and the
                // MAC input keep the same layout.
                if(r.pinBlock == null)
                    pinBlock = "A41A9E21909EA04C82C8D8FEFF000015";
                else
                    pinBlock = r.pinBlock;

                 if (r.cardType == 1) {
                    // For cardType 1, the card data is track2 followed by track3 when present, and
                    // a positive track2Len sets the flag byte to 0x18.
                    String cardNo = r.track2;
                    if (r.track3 != null)
                        cardNo += r.track3;
                     int encodeFlag = 0;
                    if(r.track2Len > 0) {
                        encodeFlag = 0x18;
                    }

                    // The length byte is (cardNo length - 48) / 2: 112 characters give 32, which
                    // %02X writes as 20.
                    int cardDataLen = ((cardNo.length() - 48) / 2);
                     respdata.append(String.format("%02X", 0));
                     respdata.append(String.format("%02X", encodeFlag));
                     respdata.append(String.format("%02X", cardDataLen));
                     respdata.append(String.format("%02X", 0x4));
                     // The KSN length is in bytes, but the PAN length is in characters, since the
                     // PAN is appended as the hex of its text.
                     respdata.append(String.format("%02X", r.ksn.length() / 2));

                     respdata.append(String.format("%02X", r.pan.length()));

                    respdata.append(cardNo);
                    respdata.append( r.randomData);
                    respdata.append( r.ksn);
                    respdata.append(ByteUtils2.toHex(r.pan.getBytes()));

                     respdata.append("0C");
                     respdata.append(pinBlock);
                    respdata.append( r.randomData);
                    respdata.append(ByteUtils2.toHex(r.expiry.getBytes()));

                    // 参与MAC计算的数据
                    String macdata = cardNo + r.randomData + pinBlock + r.randomData + r.ksn + ByteUtils2.toHex(nonData.getBytes());
                    android.util.Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());

                    // The MAC input orders fields differently from the record, with the KSN after
                    // the PIN block and second random value. It ends with the hex of nonData, the
                    // payment remark, which the record does not carry. PosController.sendCardData
                    // computes the MAC with X99, and its two results become mac and macRandom.
                    byte[] macbyte =  ByteUtils2.toBytes(macdata, macdata.length(), 0);

                    SessionKeyResponse macResponse = PosController.sendCardData(ProtocolConstants.MacAlgorithm.ENCRYPTION_MAC_X99, macbyte, macbyte.length);
                    r.mac = new String(macResponse.sessionKey);
                    r.macRandom =  new String(macResponse.checkKey);

                     respdata.append(r.mac);
                     respdata.append( r.macRandom);
                     respdata.insert(0, String.format("FB00%04X", respdata.toString().length() / 2));
                }else {
                     // For other card types the record holds a two-byte IC data length in bytes,
                     // fixed bytes 04 04, the KSN and encrypted-PAN lengths and then the fields;
                     // the PAN serial goes out as 30 plus the hex of its text.
                     respdata.append(String.format("%04X", r.icData.length() / 2));
                     respdata.append(String.format("%02X", 0x4));
                     respdata.append(String.format("%02X", 0x4));
                     respdata.append(String.format("%02X", r.ksn.length() / 2));
                     respdata.append(String.format("%02X", r.encPan.length() / 2));
                     respdata.append(r.icData );
                     respdata.append(r.randomData);
                     respdata.append( r.ksn);
                     respdata.append( r.encPan);

                     respdata.append(r.randomData);

                     respdata.append("30" + ByteUtils2.toHex(r.panSerial.getBytes()));
                     respdata.append("0C");
                     respdata.append(pinBlock);
                     respdata.append(r.randomData);
                     respdata.append(ByteUtils2.toHex(r.expiry.getBytes()));

                    // 参与MAC计算的数据
                    String macdata = r.icData + r.randomData + pinBlock + r.randomData + r.ksn + ByteUtils2.toHex(nonData.getBytes());
                    android.util.Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());
                    byte[] macbyte =  ByteUtils2.toBytes(macdata, macdata.length(), 0);

                    SessionKeyResponse macResponse = PosController.sendCardData(ProtocolConstants.MacAlgorithm.ENCRYPTION_MAC_X99, macbyte, macbyte.length);
                     r.mac = new String(macResponse.sessionKey);
                     r.macRandom =  new String(macResponse.checkKey);

                     respdata.append( r.mac);
                     respdata.append( r.macRandom);

                     if(r.cardType == 2)
                        respdata.insert(0, String.format("FA00%04X", respdata.toString().length() / 2));
                     else
                        respdata.insert(0, String.format("DA00%04X", respdata.toString().length() / 2));
                }
            }
            return respdata.toString();
        }

        /**
         * Blocks on processTransaction. waitMilliseconds is cast to byte, so only 0 to 127 keep
         * their value; 200 becomes -56.
         */
        public  int startPayment(String payment, String csUser,  long amount, ProtocolConstants.TransFunc func, int waitMilliseconds) {

            TransactionRequest request = new TransactionRequest();
            request.setAmount(amount);
            request.setFunc(func);
            request.setWaitTime((byte) waitMilliseconds);
            request.setRemark(payment);
            request.setOperatorId(csUser);
             request.setSubType((byte) 0x0C);

            final ReadCardResult2 r = PosController.processTransaction(request);

            final String nonData = payment;
            final  String respdata  = buildResponse(r, nonData);

            final  String encSn;
            // encSn comes from buildTagPacket on the PAN and exists only for a valid card.
            if( r.isValidCard()) {

               encSn =  PosController.buildTagPacket(r.pan);
            }else{
                encSn = null;
            }
            mainHandler.post(new Runnable() {

                public void run() {

                    // A valid card gives onResult, a CONNDISCONNECT error gives onDisconnected,
                    // cardType 0 gives onNoCard, and anything else gives onError with -1 and the
                    // card type text.
                    if (r.isValidCard()) {
                        android.util.Log.w(TAG, "startPOS: data length:" + respdata.length());
                        listener.onResult(r.pan, encSn, respdata);

                    } else if (r.errorCode == ProtocolConstants.ErrorCode.CONNDISCONNECT){
                        listener.onDisconnected();
                    } else
                    {

                        if (r.cardType == 0)
                            listener.onNoCard();
                        else{
                            listener.onError(-1, r.getCardTypeText());
                        }
                    }
                }
            });
            return 0;
        }

        /**
         * Reads a card for a zero-amount sale with a fixed operator id, wait value 60 and no
         * auto-confirm, and reports only the PAN. It has no separate disconnect case, so a
         * disconnect is reported as onNoCard or onError depending on cardType.
         */
        public void startSale() {



            TransactionRequest request = new TransactionRequest();
            request.setFunc(ProtocolConstants.TransFunc.FUNC_SALE);
            request.setWaitTime((byte) 60);
            request.setAmount(0L);
            request.setAutoConfirm(false);
            request.setOperatorId("111111");


            final ReadCardResult2 r = PosController.processTransaction(request);


            mainHandler.post(new Runnable() {

                public void run() {

                    if (r.isValidCard() ) {

                         listener.onData(r.pan);
                      } else
                    {

                        if (r.cardType == 0)
                            listener.onNoCard();
                        else{
                            listener.onError(-1, r.getCardTypeText());
                        }
                    }

                }
            });
        }
    }
}
