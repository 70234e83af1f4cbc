/*
 * Builds PIN-entry and amount-entry command packets for the device's peripherals and posts them on
 * the default EventBus as RequestData. Replies come back through one static
 * PeripheralCallbackHandler that each construction replaces. Because of that, setCallback on any
 * instance sets the callback of the handler created last, and the static unRegister stops replies
 * for all instances.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.apiv2.RequestPeripheralInterface;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public  class PeripheralAPI implements RequestPeripheralInterface{
    private CallBackPeripheralInterface callback;

    /**
     * Shared by all instances and replaced on every construction.
     */
    private static PeripheralCallbackHandler peripheralHandler;

    public PeripheralAPI() {
        // A new handler replaces the static one on every construction. The handler created earlier
        // is unregistered first so that it stops receiving events.
        if (peripheralHandler != null && EventBus.getDefault().isRegistered(peripheralHandler)) {
            EventBus.getDefault().unregister(peripheralHandler);
        }
        peripheralHandler = new PeripheralCallbackHandler();
        // Register the event handler with EventBus
        if (!EventBus.getDefault().isRegistered(peripheralHandler)) {
            EventBus.getDefault().register(peripheralHandler);
        }
    }

    /**
     * Unregisters whichever handler was created last. A later setCallback with a callback
     * registers it again.
     */
    public static void unRegister() {
        // Remove the event handler from EventBus
        EventBus.getDefault().unregister(peripheralHandler);
    }

    public void setCallback(CallBackPeripheralInterface callback) {
        // A null callback unregisters the shared handler for every instance and leaves
        // this.callback unchanged.
        if (callback == null) {
            unRegister();
        } else {
            this.callback = callback;
            peripheralHandler.setCallBackPeripheralInterface(callback);
            if (!EventBus.getDefault().isRegistered(peripheralHandler)) {
                EventBus.getDefault().register(peripheralHandler);
            }
        }
    }

    private void sendCommand(byte[] head, byte[] param) {
        EventBus.getDefault().post(new RequestData(head, param));
    }

    @Override
    public void requestAppointInputPIN(int timeout, int expectPinLenMin, int expectPinLenMax, int pinKeyIdx, int flag, String pan) {

        // The PAN string is converted to ASCII bytes and passed to the byte-array overload, which
        // builds the packet without cipherMode.
        byte[] panBytes = ByteUtils.string2ASCIIByteArray(pan);
        LogUtils.info("cardnumber length --->" + panBytes.length);
        requestAppointInputPIN(timeout, expectPinLenMin, expectPinLenMax, pinKeyIdx, flag, panBytes);
    }

    @Override
    public void requestAppointInputPIN(int timeout, int expectPinLenMin, int expectPinLenMax, int pinKeyIdx, int flag, String pan, int cipherMode) {
        byte[] panBytes = ByteUtils.string2ASCIIByteArray(pan);
        LogUtils.info("cardnumber length --->" + panBytes.length);

        byte[] head = PackageUtils.CMD_PERIPHERAL_INPUT_PIN;
        // 26-byte layout: two timeout bytes, minimum and maximum PIN length, key index, 20 PAN
        // bytes (zero-padded or cut to 20), and cipherMode at byte 25. flag has no place in the
        // packet.
        byte[] param = new byte[26];
        int j = 0;
        // timeout is cast to a short, so only its low 16 bits are sent.
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeout);

        param[j++] = timeoutBytes[0];
        param[j++] = timeoutBytes[1];

        param[j++] = (byte) expectPinLenMin;
        param[j++] = (byte) expectPinLenMax;
        param[j++] = (byte) pinKeyIdx;

        byte[] paddedPan = new byte[20];
        System.arraycopy(panBytes, 0, paddedPan, 0, Math.min(paddedPan.length, panBytes.length));
        System.arraycopy(paddedPan, 0, param, j, 20);

        param[25] = (byte) cipherMode;
        // The hex string stops before the PAN, so neither the card number nor cipherMode appears
        // in the log.
        LogUtils.info("Peripheralapi send --->" + ByteUtils.getHexString(param, 0, j));
        sendCommand(head, param);
    }

    @Override
    public void requestAppointInputPIN(int timeout, int expectPinLenMin, int expectPinLenMax, int pinKeyIdx, int flag, byte[] pan) {
        byte[] head = PackageUtils.CMD_PERIPHERAL_INPUT_PIN;
        // Same layout as the cipherMode overload, but 25 bytes long and ending after the PAN.
        byte[] param = new byte[25];
        int j = 0;
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeout);

        param[j++] = timeoutBytes[0];
        param[j++] = timeoutBytes[1];

        param[j++] = (byte) expectPinLenMin;
        param[j++] = (byte) expectPinLenMax;
        param[j++] = (byte) pinKeyIdx;

        byte[] paddedPan = new byte[20];
        System.arraycopy(pan, 0, paddedPan, 0, Math.min(paddedPan.length, pan.length));
        System.arraycopy(paddedPan, 0, param, j, 20);
        // Only the first five bytes, before the PAN, are logged.
        LogUtils.info("Peripheralapi send --->" + ByteUtils.getHexString(param, 0, j));

        sendCommand(head, param);
    }


    @Override
    public void requestAppointInputAmount(int timeout, int dot, int keyyear, int type, int amount) {
        byte[] head = PackageUtils.CMD_PERIPHERAL_INPUT_MONEY;
        // Five bytes: two timeout bytes, then dot, keyyear and type. amount has no place in the
        // packet.
        byte[] param = new byte[5];
        int j = 0;
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeout);

        param[j++] = timeoutBytes[0];
        param[j++] = timeoutBytes[1];
        param[j++] = (byte) dot;
        param[j++] = (byte) keyyear;
        param[j++] = (byte) type;

        LogUtils.info("msg send--->" + ByteUtils.getHexString(param, 0, param.length - 1));
        sendCommand(head, param);
    }

}
