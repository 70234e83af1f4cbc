/*
 * Drives a POS card reader through binding, connection and sign-in. Two listeners route events.
 * workKeyListener receives results from a bind helper and turns them into step updates on the view
 * or calls on the callback. posListener receives reader events from the device library after
 * initialize registers it and until release removes it. Once the work key reaches the callback,
 * sendWorkKey signs the reader in, and the outcome comes back through onPosSignIn.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.DeviceInitPresenter;
import com.jalberen.jft.presenter.DevicePresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.OperationType;

public class PosDevicePresenter implements DeviceInitPresenter {
    
    private DeviceInitPresenter.StepListener view;
    private DeviceInitPresenter.Listener callback;
    /**
     * This field holds the bind helper created in the constructor, while posDevice holds the
     * library's shared device manager.
     */
    private DevicePresenter deviceManager;
    private Context context;
    private DeviceManager posDevice;
    
    /**
     * Maps helper events onto callback methods with different names. For example, onSendFailed
     * becomes callback.onTimeout and onTimeout becomes callback.onReleaseError, so the receiving
     * listener must read them by this mapping.
     */
    DevicePresenter.Listener workKeyListener = new DevicePresenter.Listener() {
        @Override
        public void onError(String msg) {
            DialogUtils.dismissProgressDialog();
            // An empty error message becomes a warning with the fixed code "0002" instead of a
            // step error. The dialog is closed in either case.
            if (TextUtils.isEmpty(msg)) {
                view.onStepWarning("0002");
            } else {
                view.onStepError(msg);
            }
        }
    
        @Override
        public void onConnectFailed(String msg) {
            // The helper's message is replaced by a fixed string resource.
            view.onStepFailed(CommonUtils.getStringResource(context, R.string.getPosBindListFail));
        }
    
        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey workKey) {
            AppLog.debug(CommonUtils.getStringResource(context, R.string.getWorkKeySuccess));
            callback.onWorkKeyLoaded(workKey);
        }
    
        @Override
        public void onSendFailed(String msg) {
            callback.onTimeout(msg);
            AppLog.debug(CommonUtils.getStringResource(context, R.string.getWorkKeyFail));
        }
    
        @Override
        public void onDisconnected(String msg) {
            callback.onError(msg);
        }
    
        @Override
        public void onTimeout(String msg) {
            callback.onReleaseError(msg);
        }
    
        @Override
        public void onCancelled(String msg) {
            callback.onCommandError(msg);
        }
    
        @Override
        public void onBusy(String msg) {
            callback.onDataError(msg);
        }
    };
    
    // 设备管理回调
    OuterJKPOSListener.POSListener posListener = new OuterJKPOSListener.POSListener() {
        @Override
        public void onPosConnect(boolean b, PosDevice posDevice) {
        
        }
    
        @Override
        public void onReadCardNumber(String s, PosDevice posDevice) {
        
        }
    
        @Override
        public void onCalPinDes(String s, PosDevice posDevice) {
        
        }
    
        @Override
        public void onCalMac(String s, PosDevice posDevice) {
        
        }
    
        @Override
        public void onError(String s, PosDevice posDevice) {
        
        }
    
        @Override
        public void onPosDisConnected(PosDevice posDevice) {
        
        }
    
        @Override
        public void onReadPosInfo(PosDevice posDevice, boolean isSupportPos) {
            // A reader counts as attached only when the library reports it as supported and its
            // serial number is non-empty. Otherwise it is reported as detached.
            if (isSupportPos && !TextUtils.isEmpty(posDevice.getSerialNumber())) {
                callback.onDeviceAttached(posDevice);
            } else {
                callback.onDeviceDetached(posDevice);
            }
            
        }
    
        @Override
        public void onTimeout(OperationType operationType, PosDevice posDevice) {
        
        }
    
        @Override
        public void onPosSignIn(boolean ret, PosDevice posDevice) {
            // A successful sign-in completes initialization; a failed one is reported as released.
            if (ret) {
                callback.onInitialized();
            } else {
                callback.onReleased();
            }
        }
    
        @Override
        public void onSwipeCardInfo(CardInfo2 cardInfo) {
        
        }
    };
    
    public PosDevicePresenter(Context context, DeviceInitPresenter.StepListener view, Listener callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
        // The helper is given workKeyListener, so its results come back through the mapping above.
        deviceManager = new PosBindHelper(context, workKeyListener);
        // The device manager is obtained with the application context rather than the context
        // passed in.
        posDevice = DeviceManager.getInstance(WalletApplication.getAppContext());
    }
    
    @Override
    public void setActive(boolean active) {
        deviceManager.setScanning(active);
    }
    
    @Override
    public void sendCommand(PosDevice device, String cmd) {
        deviceManager.sendDeviceCommand(device, cmd);
    }
    
    @Override
    public void bindDevice(ResponseModel.DeviceBean data, String type) {
        deviceManager.bindDevice(data, type);
    }
    
    @Override
    public void attachDevice(PosDevice device) {
        deviceManager.connectDevice(device);
    }
    
    @Override
    public void sendWorkKey(PosDevice device, ResponseModel.WorkKey data) {
        // Readers that need a work key sign in with the batch number and key from the server
        // reply; others sign in without them.
        if (device.needsWorkKey()) {
            posDevice.signInWithWorkKey(device, data.getBatNo(), data.getWk());
        } else {
            posDevice.signIn(device);
        }
    }
    
    @Override
    public void initialize() {
        // Registering here lets onReadPosInfo and onPosSignIn reach the callback. release removes
        // this same listener to stop them.
        posDevice.setListener(null, posListener);
    }
    
    @Override
    public void release() {
        posDevice.removeListener(posListener);
    }
    
    @Override
    public void detachDevice(PosDevice device) {
        posDevice.disconnect(device);
    }
}
