/*
 * Wraps static PosController calls in an instance API for a Bluetooth card reader: connecting,
 * loading keys, reading device details, storing parameters and computing a MAC. init sets
 * PosController up for Bluetooth, and shutdown closes the link and resets the message channel.
 * getInstance shares one instance, whose DeviceParamHelper is read by getDeviceInfo and written by
 * setDeviceParam.
 */
package com.mf.mpos.api2;

import android.content.Context;

import com.config.device.param.DeviceParamKey;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.card.ProtocolConstants.ConnectionType;
import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.card.ProtocolConstants.KeyIndex;
import com.mf.mpos.card.ProtocolConstants.KeyKind;
import com.mf.mpos.card.ProtocolConstants.MagSignalMode;
import com.mf.mpos.card.ProtocolConstants.SignalMode;
import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.device.DeviceParamHelper;
import com.mf.mpos.util.ByteUtils2;

import java.util.HashMap;

public class KszfApi {
    private static final String TAG = "kszfApi";
    Context appContext;
    DeviceParamHelper deviceParams = new DeviceParamHelper();
    /**
     * Built from the application context on the first getInstance call and returned after that;
     * objects made with the public constructor are separate and have their own parameter helper.
     */
    static KszfApi instance;

    public KszfApi(Context context) {
        this.appContext = context;
    }

    /**
     * Keeps the application context rather than the caller's, so an Activity passed in is not held
     * here.
     */
    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        PosController.initializeWithManufacturer(context, ConnectionType.BLUETOOTH, 34);
    }

    public void shutdown() {
        PosController.setConnectionKeepAlive();
        PosController.disconnectDevice();
        PosController.resetMessageChannel();
    }

    public static KszfApi getInstance(Context ctx) {
        if (instance == null) {
            instance = new KszfApi(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * The result comes from isConnected after the attempt, so it reports the link state rather
     * than anything connectDevice returns.
     */
    public boolean connect(String deviceName) {
        PosController.connectDevice(deviceName);
        return PosController.isConnected();
    }

    public boolean disconnect() {
        PosController.disconnectDevice();
        return true;
    }

    public void prepareCard() {
        PosController.setConnectionKeepAlive();
        PosController.checkReady();
    }

    public ReadCardResult2 execute(TransactionRequest request) {
        return PosController.processTransaction(request);
    }

    /**
     * mdkBlock gives two 16-long pieces taken at offsets 0 and 16, and checkVal gives its first 8
     * as check data. The key always goes to INDEX0. workingKey must parse as a decimal byte (-128
     * to 127), or Byte.parseByte throws NumberFormatException.
     */
    public boolean loadWorkingKey(int keyIn, int keyOut, String workingKey, String mdkBlock, String checkVal) {
        byte[] data = ByteUtils2.toBytes(mdkBlock, 0, 16, 0);
        byte[] data1 = ByteUtils2.toBytes(mdkBlock, 16, 16, 0);
        byte[] dataCheck = ByteUtils2.toBytes(checkVal, 0, 8, 0);
        return PosController.sendFinishRequest(KeyIndex.INDEX0, MagSignalMode.DOUBLE, Byte.parseByte(workingKey), data, data1, dataCheck).success;
    }

    /**
     * Splits mdkBlock and checkVal the same way as loadWorkingKey but sends them as a KEK, again
     * to INDEX0.
     */
    public boolean loadMasterKey(int keyIn, String mdkBlock, String checkVal) {
        byte[] data = ByteUtils2.toBytes(mdkBlock, 0, 16, 0);
        byte[] data1 = ByteUtils2.toBytes(mdkBlock, 16, 16, 0);
        byte[] dataCheck = ByteUtils2.toBytes(checkVal, 0, 8, 0);
        return PosController.sendOnlineCheck(KeyKind.KEK, KeyIndex.INDEX0, SignalMode.DOUBLE, data, data1, dataCheck).success;
    }

    /**
     * The device-reported fields fill sn, btype, posVer and dataVer as assigned below. The two
     * DeviceParam entries come from this instance's helper, not from the reader.
     */
    public HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> map = new HashMap();
        VersionResponse rp = PosController.loadDeviceInfo();
        map.put("sn", rp.version);
        map.put("btype", Byte.toString(rp.status));
        map.put("sdkVer", PosController.getSdkVersion());
        map.put("posVer", rp.serial);
        map.put("dataVer", rp.model);
        map.put("DeviceParamTrmnlNo", this.deviceParams.getParameter(DeviceParamKey.DeviceParamTrmnlNo));
        map.put("DeviceParamFlowNo", this.deviceParams.getParameter(DeviceParamKey.DeviceParamFlowNo));
        return map;
    }

    /**
     * varName must match a DeviceParamKey constant name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    public boolean setDeviceParam(String varName, String value) {
        return this.deviceParams.setParameter(DeviceParamKey.valueOf(varName), value);
    }

    public byte[] calculateMac(byte[] buff, int len) {
        SessionKeyResponse akr = PosController.sendCardData(ProtocolConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY, buff, len);
        // Returns the sessionKey bytes as the MAC only on NOERROR and null otherwise, so callers
        // must check for null.
        return akr.resultCode.equals(ErrorCode.NOERROR) ? akr.sessionKey : null;
    }
}
