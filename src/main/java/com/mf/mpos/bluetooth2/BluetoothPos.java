/*
 * Adapts a Bluetooth card reader to the YLBasePos callback interface. getInstance must run first:
 * it initializes PosController for Bluetooth, wraps a PosBridge in an MposContext transport,
 * creates a main-looper Handler and registers a discovery receiver. During a search the receiver
 * reports each found device to the current search listener on the main thread, and a timer ends
 * the search. Several device operations go through transport.dispatch with a ResponseCallback that
 * sends a null or false result to the listener's onError and any other result to its success
 * method. PosBridge holds the blocking PosController calls that build those results.
 */
package com.mf.mpos.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.elink.sdk.YLBasePos;
import com.elink.sdk.callback.AddAidListener;
import com.elink.sdk.callback.AddPubKeyListener;
import com.elink.sdk.callback.CalcMacListener;
import com.elink.sdk.callback.CancelCMDListener;
import com.elink.sdk.callback.ClearAidsListener;
import com.elink.sdk.callback.ClearPubKeysListener;
import com.elink.sdk.callback.DeviceSearchListener;
import com.elink.sdk.callback.DownloadCallback;
import com.elink.sdk.callback.EnterFirmwareUpdateModeListener;
import com.elink.sdk.callback.GetBatchSerialSnListener;
import com.elink.sdk.callback.GetDateTimeListener;
import com.elink.sdk.callback.GetDeviceElectricityListener;
import com.elink.sdk.callback.GetDeviceInfoListener;
import com.elink.sdk.callback.InputPinListener;
import com.elink.sdk.callback.LoadMainKeyListener;
import com.elink.sdk.callback.LoadWorkKeyListener;
import com.elink.sdk.callback.OpenDeviceListener;
import com.elink.sdk.callback.QueryMKeyListener;
import com.elink.sdk.callback.SetBatchSerialSnListener;
import com.elink.sdk.callback.StopPBOCListener;
import com.elink.sdk.callback.WaitingCardListener;
import com.elink.sdk.entity.YLBackCardData;
import com.elink.sdk.entity.YLBatchSerialSn;
import com.elink.sdk.entity.YLDeviceBaseInfo;
import com.elink.sdk.entity.YLDeviceInfo;
import com.elink.sdk.entity.YLEMVProgress;
import com.elink.sdk.entity.YLInputPin;
import com.elink.sdk.entity.YLKeyData;
import com.elink.sdk.entity.YLMasterKey;
import com.elink.sdk.entity.YLSwipCardInfo;
import com.elink.sdk.entity.YLTrackDataInfo;
import com.elink.sdk.enums.YLCardType;
import com.elink.sdk.enums.YLChannel;
import com.elink.sdk.enums.YLLogState;
import com.sdk.device.param.DeviceParamKey;
import com.mf.mpos.bluetooth.MposContext;
import com.mf.mpos.bluetooth.ResponseCallback;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.g.response.FlagResponse;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.Payload;
import com.mf.mpos.g.response.Text;
import com.mf.mpos.g.response.Transaction;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.device.DeviceParamHelper;
import com.mf.mpos.util.ByteUtils2;

import java.util.ArrayList;
import java.util.Map;

/**
 * All device traffic goes through the static PosController, so every BluetoothPos object drives
 * the same device.
 */
public class BluetoothPos implements YLBasePos{
    /**
     * Static and set once by getInstance. A later getInstance call on any object returns this
     * first object, and the fields of the calling object stay unset.
     */
    static BluetoothPos instance = null;
    private Context context;
    private Handler handler;
    MposContext transport;
    /**
     * Non-null only from startSearchDevice until stopSearchDevice. The receiver reads it to decide
     * whether a found device is reported.
     */
    DeviceSearchListener searchListener;
    private String tag="AcmeCardReader";
    /**
     * Setup runs only while instance is null. The transport is built before context is stored, so
     * MposContext receives the caller's context rather than the application context.
     */
    public YLBasePos getInstance(Context context) {
        if(instance == null) {
            PosController.initialize(context, ProtocolConstants.ConnectionType.BLUETOOTH);
            transport = new MposContext(new PosBridge(),context);
            this.context = context.getApplicationContext();
            instance = this;
            // Built on the main looper so that search callbacks and the delayed search timeout run
            // on the UI thread.
            handler = new Handler(context.getMainLooper());
            registerDeviceReceiver();
        }
        return instance;
    }

    /**
     * Registers on the application context so the receiver is not tied to a short-lived Activity.
     * A registration exception is printed and swallowed, so getInstance still returns normally.
     */
    void registerDeviceReceiver(){
        try {
            DeviceFoundReceiver receiver = new DeviceFoundReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            this.context.getApplicationContext().registerReceiver(receiver, filter);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startSearchDevice(final DeviceSearchListener listsner, long milliseconds) {
        Log.w(tag, "startSearchDevice: "+Long.toString(milliseconds));
        searchListener = listsner;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // BluetoothAdapter.enable() only requests that the radio turn on and returns before the
        // adapter is actually on.
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        PosController.disconnectDevice();
        adapter.cancelDiscovery();
        adapter.startDiscovery();
        handler.postDelayed(new Runnable() {
            public void run() {
                // stopSearchDevice() clears the listener, so keep it for the completion call
                DeviceSearchListener listener = searchListener;
                stopSearchDevice();
                if (null != listener) {
                    listener.discoverComplete();
                }
            }
        }, milliseconds);
    }

    /**
     * Turns system ACTION_FOUND broadcasts into YLDeviceBaseInfo records for the search listener.
     * The ACL-disconnect action is received but produces no change. Any exception inside onReceive
     * is swallowed, so a bad broadcast cannot crash the app.
     */
    class DeviceFoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
                    // EXTRA_DEVICE can be missing, so a null device is skipped instead of
                    // reported.
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        Log.v(tag, "Name : " + device.getName() + " Address: " + device.getAddress());
                        // The first check skips building the record when no search is active. The
                        // second check inside the posted task is needed because stopSearchDevice
                        // can clear the listener before the task runs on the main thread.
                        if (null != searchListener) {
                            final YLDeviceBaseInfo baseInfo = new YLDeviceBaseInfo();
                            baseInfo.setDeviceChannel(YLChannel.BLUETOOTH);
                            baseInfo.setDeviceName(device.getName());
                            // The Bluetooth MAC address becomes the identifier.
                            // PosBridge.connectDevice later hands it back to
                            // PosController.connectDevice.
                            baseInfo.setDeviceIndentifier(device.getAddress());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != searchListener) {
                                        searchListener.discoverOneDevice(baseInfo);
                                    }
                                }
                            });
                        }
                    }
                }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {

                }
            } catch (Exception e) {}
        }
    };

    @Override
    public void stopSearchDevice() {
        Log.w(tag, "stopSearchDevice: ");
        searchListener = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
    }

    @Override
    public void openDevice(YLDeviceBaseInfo ylDeviceBaseInfo, final OpenDeviceListener listener) {
        Log.w(tag, "openDevice: "+ylDeviceBaseInfo.getDeviceIndentifier());
        transport.dispatch(ylDeviceBaseInfo, new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    listener.openDeviceSucc();
                } else {
                    listener.onError(-1, "连接失败");
                }
            }
        });
    }

    @Override
    public void closeDevice() {
        Log.w(tag, "closeDevice ");
        transport.dispatch((ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
            }
        }));
    }

    @Override
    public boolean isConnected() {
        return PosController.isConnected();
    }

    @Override
    public void getDateTime(final GetDateTimeListener listener) {
        Log.w(tag, "getDateTime ");
        transport.dispatch((ResponseCallback)(new ResponseCallback<String>() {
            @Override
            public void onResult(String result) {
                listener.onGetDateTimeSucc(result);
            }
        }));
    }

    @Override
    public void setLogState(YLLogState ylLogState) {
        PosController.setLogEnabled(ylLogState == YLLogState.OPEN_COM_TRADE_LOG);
    }

    @Override
    public void getDeviceElectricity(final GetDeviceElectricityListener listener) {
        transport.dispatch((ResponseCallback)(new ResponseCallback<String>() {
            @Override
            public void onResult(String result) {
                instance = null;
            }
        }));
    }

    @Override
    public void getDeviceInfo(final GetDeviceInfoListener listener) {
        Log.w(tag, "getDateTime ");
        transport.dispatch((ResponseCallback)(new ResponseCallback<YLDeviceInfo>() {
            @Override
            public void onResult(YLDeviceInfo info) {
                if(info != null) {
                    listener.onGetDeviceInfoSucc(info);
                } else {
                    listener.onError(1 , "读取信息失败");
                }
            }
        }));
    }

    @Override
    public void getBatchSerialSn(final GetBatchSerialSnListener listener) {
        transport.dispatch((ResponseCallback)(new ResponseCallback<YLBatchSerialSn>() {
            @Override
            public void onResult(YLBatchSerialSn result) {
                instance = null;
            }
        }));

    }

    @Override
    public void setBatchSerialSn(YLBatchSerialSn YLBatchSerialSn, SetBatchSerialSnListener listener) {
        transport.dispatch(YLBatchSerialSn, (ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                instance = null;
            }
        }));
    }

    @Override
    public void cancelCommand(CancelCMDListener listener) {
        PosController.setConnectionKeepAlive();
        PosController.checkReady();
    }

    @Override
    public String getVersion() {
        return PosController.getSdkVersion();
    }

    @Override
    public void queryMasterKey(final QueryMKeyListener listener) {
        transport.dispatch((ResponseCallback)(new ResponseCallback<String>() {
            @Override
            public void onResult(String result) {
                instance = null;
            }
        }));
    }

    @Override
    public void loadMainKey(String s, final LoadMainKeyListener listener) {
        transport.dispatch(s, (ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    listener.onLoadMasterKeySucc();
                } else {
                    listener.onError(-1, "loadMainKey error");
                }
            }
        }));
    }

    @Override
    public void loadWorkKey(YLKeyData ylKeyData, final LoadWorkKeyListener listener) {
        transport.dispatch(ylKeyData, (ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    listener.onLoadWorkKeySucc();
                } else {
                    listener.onError(-1, "loadWorkKeyMacKey error");
                }
            }
        }));
    }

    @Override
    public void waitingCard(YLSwipCardInfo ylSwipCardInfo, final WaitingCardListener listener) {
        transport.dispatch(ylSwipCardInfo, (ResponseCallback)(new ResponseCallback<YLBackCardData>() {
            @Override
            public void onResult(YLBackCardData data) {
                if(data != null) {
                    listener.onWaitingCardSucc(data);
                } else {
                    listener.onError(1, "读卡失败");
                }
            }
        }));
    }

    @Override
    public void inputPin(YLInputPin ylInputPin, final InputPinListener listener) {
        transport.dispatch(ylInputPin, (ResponseCallback)(new ResponseCallback<byte[]>() {
            @Override
            public void onResult(byte[] bytes) {
                if(bytes != null) {
                    listener.onInputPinSucc(bytes);
                } else {
                    listener.onError(1, "输入PIN失败");
                }
            }
        }));
    }

    @Override
    public void addAid(String s, AddAidListener listener) {
        transport.dispatch(s, (ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                instance = null;
            }
        }));
    }

    @Override
    public void clearAids(ClearAidsListener listener) {
        transport.dispatch((ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                instance = null;
            }
        }));
    }

    @Override
    public void addPubKey(String s, AddPubKeyListener listener) {
        transport.dispatch(s, (ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                instance = null;
            }
        }));
    }

    @Override
    public void clearPubKeys(ClearPubKeysListener listener) {
        transport.dispatch((ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                instance = null;
            }
        }));
    }

    @Override
    public void enterFirmwareUpdateMode(EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener) {

    }

    @Override
    public void download(String s, DownloadCallback downloadCallback) {

    }

    @Override
    public void stopPboc(StopPBOCListener listener) {
        transport.dispatch((ResponseCallback)(new ResponseCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                instance = null;
            }
        }));
    }

    @Override
    public void calcMac(String s, final CalcMacListener listener) {
        transport.dispatch(s, (ResponseCallback)(new ResponseCallback<byte[]>() {
            @Override
            public void onResult(byte[] bytes) {
                if(bytes != null) {
                    listener.onCalcMacSucc(bytes);
                } else {
                    listener.onError(1 , "计算MAC失败");
                }
            }
        }));
    }

    // Device operations that the transport runs for the calls above
    class PosBridge {
        /**
         * Reads device parameters for readBatchSerialSn.
         */
        DeviceParamHelper helper = new DeviceParamHelper();
        /**
         * The identifier is the Bluetooth address taken from discovery. Only the connected flag of
         * the PosController result is returned.
         */
        public Boolean connectDevice(YLDeviceBaseInfo device) {
            return PosController.connectDevice(device.getDeviceIndentifier()).connected;
        }

        /**
         * Returns false after every disconnect, so callers cannot tell success from failure
         * through this value.
         */
        public Boolean disconnect() {
            PosController.disconnectDevice();
            return false;
        }

        /**
         * Returns the queried text only when resultCode equals NOERROR, and null otherwise.
         */
        public String getDeviceId() {
            Text text = PosController.queryMacKey();
            if (text.resultCode == ProtocolConstants.ErrorCode.NOERROR) {
                return text.text;
            } else {
                return null;
            }
        }

        /**
         * Maps VersionResponse fields as written: serial goes into the user software version,
         * version into the hardware SN and vendor into the customer SN. The model and type are
         * fixed strings. Any result code other than NOERROR gives null.
         */
        public YLDeviceInfo readDeviceInfo() {
            VersionResponse version = PosController.loadDeviceInfo();
            if (version.resultCode == ProtocolConstants.ErrorCode.NOERROR) {
                YLDeviceInfo info = new YLDeviceInfo();
                info.setDeviceModel("MF60");
                info.setUserSoftVer(version.serial);
                info.setHardwareSN(version.version);
                info.setCustormerSN(version.vendor);
                info.setDeviceType("MF60");

                return info;
            } else {
                return null;
            }
        }

        /**
         * The batch and flow numbers come from the parameter map, and the customer SN comes from a
         * separate loadDeviceInfo call. If that call fails the method returns null, even though
         * the parameters were already read.
         */
        public YLBatchSerialSn readBatchSerialSn() {
            YLBatchSerialSn sn = new YLBatchSerialSn();
            ArrayList<DeviceParamKey> keys = new ArrayList<DeviceParamKey>();
            // The requested key list is passed empty. Any key absent from the returned map makes
            // get return null for that field.
            Map<DeviceParamKey, String> params = helper.getParameters(keys);
            sn.setBatchNo(params.get(DeviceParamKey.DeviceParamBatchNo));
            sn.setSerialNo(params.get(DeviceParamKey.DeviceParamFlowNo));
            VersionResponse version = PosController.loadDeviceInfo();
            if (version.resultCode == ProtocolConstants.ErrorCode.NOERROR){
                sn.setCustormerSN(version.vendor);
                return sn;
            } else {
                return null;
            }
        }

        /**
         * Slices s with ByteUtils2.subBytes at offsets 0, 16 and 32 with lengths 16, 16 and 8. The
         * slices become the key, its check value and the session key passed to sendOnlineCheck for
         * key index 0. True is returned only when resultCode is NOERROR and success is set.
         */
        public Boolean loadMainKeyStub(String s) {
            byte[] kek = ByteUtils2.subBytes(s,0,16,0);
            byte[] kekCheck = ByteUtils2.subBytes(s,16,16,0);
            byte[] sessionKey = ByteUtils2.subBytes(s,32,8,0);
            Payload payload = PosController.sendOnlineCheck(ProtocolConstants.KeyKind.KEK, ProtocolConstants.KeyIndex.INDEX0, ProtocolConstants.SignalMode.DOUBLE, kek, kekCheck, sessionKey);
            if(payload.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR) && payload.success) {
                return true;
            }
            return false;
        };

        public YLMasterKey getMasterKey() {
            return null;
        }

        /**
         * Concatenates the PIN, MAC and track-2 keys in that order into one buffer for
         * prepareCardOperation. For example, three 16-byte keys give a 48-byte array: the PIN key
         * occupies offsets 0 to 15, the MAC key 16 to 31 and the track key 32 to 47.
         */
        public Boolean loadWorkKeyStub(YLKeyData keyData) {
            byte[] pinKey = ByteUtils2.toBytes(keyData.getPinKeyData());
            byte[] macKey = ByteUtils2.toBytes(keyData.getMacKeyData());
            byte[] trackKey = ByteUtils2.toBytes(keyData.getTrack2KeyData());

            int pinLen = pinKey.length;
            int macLen = macKey.length;
            int trackLen = trackKey.length;

            byte[] data = new byte[pinLen + macLen+ trackLen];
            int length = 0;
            System.arraycopy(pinKey, 0, data, length, pinLen);
            length += pinLen;
            System.arraycopy(macKey, 0, data, length, macLen);
            length += macLen;
            System.arraycopy(trackKey, 0, data, length, trackLen);
            length += trackLen;
            // data.length is passed as the length, so the device gets the full combined buffer.
            FlagResponse payload = PosController.prepareCardOperation(ProtocolConstants.KeyIndex.INDEX0, ProtocolConstants.MagSignalMode.DOUBLEMAG, data, data.length);
            if(payload.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR) && payload.success) {
                return true;
            }
            return false;
        };

        /**
         * Runs a sale transaction and copies the card result into YLBackCardData. Null is returned
         * unless resultCode is NOERROR and isValidCard() holds.
         */
        public YLBackCardData readCard(YLSwipCardInfo info) {
            TransactionRequest request = new TransactionRequest();
            // A timeout of 0 keeps the request's default wait time. The byte cast keeps only the
            // low 8 bits, so 200 is sent as -56.
            if (info.getTimeout() != 0) {
                request.setWaitTime((byte) (info.getTimeout()));
            }
            request.setFunc(ProtocolConstants.TransFunc.FUNC_SALE);
            // The amount string must be a plain decimal integer. For example, "100" becomes 100L,
            // and non-numeric text makes Long.parseLong throw NumberFormatException.
            request.setAmount(Long.parseLong(info.getMoneyNum()));
            request.setAutoConfirm(false);
            ReadCardResult2 result = PosController.processTransaction(request);
            if(result.resultCode == ProtocolConstants.ErrorCode.NOERROR && result.isValidCard()) {
                //成功
                YLBackCardData data = new YLBackCardData();
                // Codes 1, 2 and 3 map to magnetic, chip and contactless. Any other code leaves
                // the card type unset, while the rest of the data is still filled in.
                switch (result.cardType) {
                    case 1:
                        data.setYlCardType(YLCardType.MAGNETIC);
                        break;
                    case 2:
                        data.setYlCardType(YLCardType.ICC);
                        break;
                    case 3:
                        data.setYlCardType(YLCardType.RF);
                        break;
                }
                YLEMVProgress progress = new YLEMVProgress();
                progress.setPanSerialNO(result.panSerial);
                progress.setCardExpired(result.expiry);
                progress.setTlv(result.icData);
                // Track 2 is stored in both the EMV progress data and the track info, so either
                // holder can supply it.
                progress.setTrack2data(result.track2);
                progress.setYlPan(result.pan);
                data.setEmvProgressData(progress);

                YLTrackDataInfo trackDataInfo = new YLTrackDataInfo();
                trackDataInfo.setSecondTrack(result.track2);
                trackDataInfo.setThirdTrack(result.track3);
                data.setTrackDataInfo(trackDataInfo);
                return data;
            } else {
                return null;
            }
        };

        /**
         * The PIN timeout and PAN are forwarded to requestConfirmation. The PIN block is returned
         * only when resultCode is NOERROR and waitResult is OK, and null is returned otherwise.
         */
        public byte[] readPin(YLInputPin pin) {
            Transaction transaction = PosController.requestConfirmation((byte) 0x06, (byte) (pin.getTimeout()), pin.getPan());
            if (transaction.resultCode == ProtocolConstants.ErrorCode.NOERROR && transaction.waitResult == ProtocolConstants.WaitResult.OK) {
                return transaction.pinBlock;
            } else {
                return null;
            }
        }

        /**
         * Encodes text with the platform default charset, which is UTF-8 on Android. The
         * sessionKey field of the response is returned as the MAC bytes when resultCode is
         * NOERROR.
         */
        public byte[] calcMacStub(String text) {
            byte[] data = text.getBytes();
            SessionKeyResponse response = PosController.sendCardData(ProtocolConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY, data, data.length);
            if (response.resultCode == ProtocolConstants.ErrorCode.NOERROR) {
                return response.sessionKey;
            } else {
                return null;
            }
        }

        public void clearAidsStub(ClearAidsListener l) {

        }

        public void clearPubKeysStub(ClearPubKeysListener l) {

        }

        public void enterFirmwareUpdateModeStub(EnterFirmwareUpdateModeListener l) {

        }

        public void addAidStub(String aid, AddAidListener l) {

        }

        public void addPubKeyStub(String pubkey, AddPubKeyListener l) {

        }

        public void downloadStub(String filePath, DownloadCallback l) {

        }

        public void stopPbocStub(StopPBOCListener l) {

        }
    }

    void release() {

    }
}
