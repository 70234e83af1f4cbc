/*
 * Message event that carries a POS device together with an operation type defined in
 * BluetoothListActivity and a device type from ResponseModel. All three start null and are set
 * independently, so a receiver has to check the ones it uses.
 */
package com.jalberen.jft.model;

import com.jalberen.jft.activity.BluetoothListActivity;
import com.torrofen.devicelibrary.device.PosDevice;

//消息事件
public class PosEvent {

    private BluetoothListActivity.PosOperateType posOperateType;
    private PosDevice pos;
    private ResponseModel.GetDeviceType deviceType;

    public BluetoothListActivity.PosOperateType getPosOperateType() {
        return posOperateType;
    }

    public void setPosOperateType(BluetoothListActivity.PosOperateType posOperateType) {
        this.posOperateType = posOperateType;
    }

    public PosDevice getPos() {
        return pos;
    }

    public void setPos(PosDevice pos) {
        this.pos = pos;
    }

    public ResponseModel.GetDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(ResponseModel.GetDeviceType deviceType) {
        this.deviceType = deviceType;
    }
}
