package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.UpdateProgress;

/**
 * Stand-in for the older XGD SDK API's device callback (com.dorvovan.oaf.apiv2, not in the tree).
 */
public interface CallBackDeviceInterface {
    void onReceiveDeviceInfo(DeviceInfo deviceInfo);

    void onReceiveShowMultiLine(boolean ok);

    void onReceiveBatteryState(int state);

    void onReceiveUpdatePosAppAndFirmware(int result);

    void onReceiveUpdateCore(int result);

    void onReceiveProcess(UpdateProgress progress);
}
