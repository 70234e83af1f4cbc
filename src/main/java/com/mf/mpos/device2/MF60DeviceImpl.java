/*
 * Implements IMposDevice for the device as a process-wide singleton. Most operations go through an
 * MposContext built around a DeviceCommands instance, and each operation turns the Object passed
 * to its ResponseCallback into a listener call by casting it to the type it expects. Bluetooth
 * setup, close, release, disconnect and debug logging call PosController directly. Device plug
 * events reach this class through PosController's global deviceListener field, which holds one of
 * two listeners. statusListener passes plug-out on to the registered DeviceLoseListener, while
 * pluginListener only logs and is installed only while closeDevice runs.
 */
package com.mf.mpos.device2;

import android.content.Context;
import android.util.Log;

import com.cnepay.cnepayinterfacelib.CalculateMacListener;
import com.cnepay.cnepayinterfacelib.CallbackPBOCData;
import com.cnepay.cnepayinterfacelib.CardInfo;
import com.cnepay.cnepayinterfacelib.CloseDeviceListener;
import com.cnepay.cnepayinterfacelib.ConnectDeviceListener;
import com.cnepay.cnepayinterfacelib.DeviceLoseListener;
import com.cnepay.cnepayinterfacelib.DisplayLineBean;
import com.cnepay.cnepayinterfacelib.DisplayLinesListener;
import com.cnepay.cnepayinterfacelib.FetchDevInfo;
import com.cnepay.cnepayinterfacelib.FetchDevInfoListener;
import com.cnepay.cnepayinterfacelib.IMposDevice;
import com.cnepay.cnepayinterfacelib.InputPinBean;
import com.cnepay.cnepayinterfacelib.InputPinListener;
import com.cnepay.cnepayinterfacelib.NotifyPBOCData;
import com.cnepay.cnepayinterfacelib.OnLineICProcessListener;
import com.cnepay.cnepayinterfacelib.PbocStopListener;
import com.cnepay.cnepayinterfacelib.ReadCipherListener;
import com.cnepay.cnepayinterfacelib.ReadICListener;
import com.cnepay.cnepayinterfacelib.SwipeCardBean;
import com.cnepay.cnepayinterfacelib.UpdateICPublicKeyListener;
import com.cnepay.cnepayinterfacelib.UpdateWorkingKeyListener;
import com.cnepay.cnepayinterfacelib.WaitCardListener;
import com.cnepay.cnepayinterfacelib.WorkKeyData;
import com.mf.mpos.bluetooth.MposContext;
import com.mf.mpos.bluetooth.ResponseCallback;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.response.FlagResponse;
import com.mf.mpos.g.response.Status2;
import com.mf.mpos.g.response.VersionResponse;

public class MF60DeviceImpl implements IMposDevice {

    private static final String TAG = "MF60DeviceImpl";
    /**
     * Created on the first getInstance call; later calls ignore their context argument and return
     * the same object.
     */
    private static MF60DeviceImpl instance = null;
    private String deviceName = "";
    private String deviceMac = "";

    Context context;

    SwipeCardBean swipeCardBean = null;


    private final MposContext mposManager;

    private MF60DeviceImpl(Context context) {
        this.context = context;
        // The DeviceCommands and the MposContext share the context captured here.
        mposManager = new MposContext(new DeviceCommands(this.context), this.context);
    }


    public static MF60DeviceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new MF60DeviceImpl(context);
        }
        return instance;
    }

    @Override
    public void openBluetooth(Context context) {
        // Uses the context stored at construction, not the argument, with the Bluetooth connection
        // type and 28 as the third argument.
        PosController.initializeWithManufacturer(this.context, ProtocolConstants.ConnectionType.BLUETOOTH, 28);
    }

    @Override
    public void connect(String deviceName, String deviceMac, final ConnectDeviceListener listener) {

        mposManager.connect(deviceName, deviceMac, new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                Status2 vr = (Status2) result;
                if (vr.ok) {
                    listener.openSucc();
                } else {
                    // Any Status2 whose ok flag is false is reported with code 0 and a fixed
                    // message.
                    listener.openFail(0, "connect error");
                }
            }
        });

    }

    @Override
    public void fetchDeviceInfo(final FetchDevInfoListener listener) {
        // runCommand gets a one-element array holding only the callback.
        mposManager.runCommand(new Object[]{new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                VersionResponse vr = (VersionResponse) result;
                if (vr.resultCode == ProtocolConstants.ErrorCode.NOERROR) {
                    FetchDevInfo fetchInfo = new FetchDevInfo();
                    // The response's version is reported as ksn and its serial as hardwareVer;
                    // name and MAC are taken from this object's own fields.
                    fetchInfo.ksn = vr.version;
                    fetchInfo.hardwareVer = vr.serial;
                    fetchInfo.mac = deviceMac;
                    fetchInfo.name = deviceName;
                    fetchInfo.deviceType = "MF60";
                    fetchInfo.deviceModel = "MF60";
                    listener.onSuccess(fetchInfo);
                } else {
                    // The error code passed on is the enum ordinal of the result code.
                    listener.onFailed(vr.resultCode.ordinal(), "getDeviceInfo error");
                }
            }
        }});
    }

    @Override
    public void updateWorkingKey(WorkKeyData data, final UpdateWorkingKeyListener listener) {

        mposManager.updateWorkingKey(data, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                FlagResponse fr = (FlagResponse) result;
                // no response means the key part was only buffered
                if (fr == null) {
                    listener.onSuccess();
                } else {
                    fr.resultCode.getMessage();
                    // A non-NOERROR result code is reported through onError.
                    if (fr.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
                        // Even with NOERROR, a false success flag is reported as an error that
                        // carries the NOERROR ordinal.
                        if (fr.success) {
                            listener.onSuccess();
                        } else {
                            listener.onError(fr.resultCode.ordinal(), "updateWorkingKey error");
                        }
                    } else {
                        listener.onError(fr.resultCode.ordinal(), "updateWorkingKey error");
                    }
                }

            }
        });

    }

    @Override
    public void updateAid(String[] aids, final UpdateICPublicKeyListener listener) {

        mposManager.updateKeys(aids, new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                // The Boolean result is unboxed directly, so a null result would throw
                // NullPointerException.
                Boolean vr = (Boolean) result;

                if (vr) {
                    listener.onSuccess();
                } else {
                    listener.onError(-1,"updateAid" );
                }
            }
        });

    }

    @Override
    public void updateRid(String[] rids, final UpdateICPublicKeyListener listener) {

        // Uses the same updateKeys call as updateAid; only the error message differs.
        mposManager.updateKeys(rids, new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                Boolean vr = (Boolean) result;

                if (vr) {
                    listener.onSuccess();
                } else {
                    listener.onError(-1,"updateRid" );
                }
            }
        });

    }

    @Override
    public void waitCard(SwipeCardBean scb, final WaitCardListener listener) {
        // Kept in this object only; DeviceCommands keeps its own copy, set in startWaitCard.
        swipeCardBean = scb;
        mposManager.waitCard(scb, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                int cardType = (int) result;
                // The sentinels -999 and -998 become error codes -1 and -2. Every other value,
                // including -2 for contactless, is passed to onSuccess as the card type.
                if (cardType == -999) {
                    listener.onError(-1, "startWaitingCard error");
                } else if (cardType == -998) {
                    listener.onError(-2, "cardType error");
                } else {
                    listener.onSuccess(cardType);
                }
            }
        });
    }

    @Override
    public void readIcCard(final ReadICListener listener) {
        mposManager.runCommand(new Object[]{new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                // Only a non-null CardInfo counts as success; null gives error -1.
                CardInfo vr = (CardInfo) result;
                if (vr != null) {
                    listener.onSuccess(vr);
                } else {
                    listener.onError(-1,"startPBOCReadICData error");
                }
            }
        }});
    }


    @Override
    public void readCipher(final ReadCipherListener listener) {

        // Works like readIcCard and even reports the same error message.
        mposManager.runCommand(new Object[]{new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                CardInfo vr = (CardInfo) result;
                if (vr != null) {
                    listener.onSuccess(vr);
                } else {
                    listener.onError(-1, "startPBOCReadICData error");
                }
            }
        }});
    }

    @Override
    public void inputPin(InputPinBean ipb, final InputPinListener listener) {
        mposManager.inputPin(ipb, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                CardInfo vr = (CardInfo) result;
                if (vr != null) {
                    listener.onSuccess(vr);
                } else {
                    listener.onError(-1,"inputPin error" );
                }
            }
        });

    }

    @Override
    public void calculateMac(String amount, final CalculateMacListener listener) {

        // The string is passed on as the MAC input, and a null byte array is reported as error -1.
        mposManager.calculateMac(amount, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                byte[] vr = (byte[]) result;
                if (vr != null) {
                    listener.onSuccess(vr);
                } else {
                    listener.onError(-1, "calculateMac error");
                }
            }
        });

    }

    @Override
    public void onlineIcProcess(CallbackPBOCData cbd, final OnLineICProcessListener listener) {
        mposManager.onlineProcess(cbd, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // A null result means the device refused the decision; any non-null value is
                // passed through as it is.
                NotifyPBOCData vr = (NotifyPBOCData) result;
                if (vr != null) {
                    listener.onSuccess(vr);
                } else {
                    listener.onEorror(-1, "onLineICProcess error");
                }
            }
        });

    }

    @Override
    public void displayLines(DisplayLineBean dlb, DisplayLinesListener listener) {
        // Reports success at once without contacting the device.
        listener.success();
    }

    @Override
    public void closeDevice(final CloseDeviceListener listener) {
        // Any plug-out reported while disconnectDevice runs reaches only the logging listener and
        // not deviceLoseListener. Success is reported without checking the disconnect, and then
        // statusListener is restored.
        PosController.deviceListener = pluginListener;
        PosController.disconnectDevice();
        listener.onSuccess();
        PosController.deviceListener = statusListener;
    }


    @Override
    public void stopPboc(PbocStopListener psl) {
        mposManager.runCommand(new Object[]{new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                // success is called whatever the result holds.
                psl.success();
            }
        }
        });

    }

    @Override
    public void release() {
        // Keep-alive is set before the context is released.
        PosController.setConnectionKeepAlive();
        mposManager.release();
    }

    /**
     * May stay null when no listener is registered, so statusListener checks it before use.
     */
    DeviceLoseListener deviceLoseListener = null;

    @Override
    public void setDeviceLoseListener(DeviceLoseListener deviceLoseListener) {
        this.deviceLoseListener = deviceLoseListener;
        // Registering also installs statusListener as PosController's global device listener,
        // replacing any listener set before.
        PosController.deviceListener = statusListener;
    }

    @Override
    public void disconnect() {
        // Resets only the message channel; the listeners and the singleton stay as they are.
        PosController.resetMessageChannel();
    }

    @Override
    public void setDebugMode(boolean b) {
        PosController.setLogEnabled(b);
    }


    /**
     * Logs plug events only; closeDevice installs it so that a deliberate disconnect does not
     * count as losing the device.
     */
    PosController.DeviceListener pluginListener = new PosController.DeviceListener() {

        @Override
        public void onDevicePlugIn(String deviceId) {
            Log.i(TAG, "listener device_Plugin " + deviceId);
        }

        @Override
        public void onDevicePlugOut(String deviceId) {
            Log.i(TAG, "listener device_Plugout " + deviceId);
        }
    };

    /**
     * Installed by setDeviceLoseListener and restored after closeDevice.
     */
    PosController.DeviceListener statusListener = new PosController.DeviceListener() {

        @Override
        public void onDevicePlugIn(String deviceId) {
            Log.i(TAG, "deviceStatusObserverlistener device_Plugin " + deviceId);
        }

        @Override
        public void onDevicePlugOut(String deviceId) {
            Log.i(TAG, "deviceStatusObserverlistener device_Plugout " + deviceId);
            // Plug-out is forwarded only when a DeviceLoseListener has been registered.
            if (deviceLoseListener != null) {
                deviceLoseListener.deviceLose();
            }
        }
    };

}
