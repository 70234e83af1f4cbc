/*
 * Groups three listener interfaces for callers: Bluetooth discovery and adapter events, reader
 * results, and an extended reader listener. The reader callbacks match InnerJKPOSListener's, but
 * most also carry the PosDevice they concern.
 */
package com.torrofen.devicelibrary.listener2;

import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.OperationType;

public interface OuterJKPOSListener {
    /**
     * Discovery and adapter callbacks; each receives a device, a raw state int, a success flag, or
     * nothing.
     */
    interface BluetoothListener {
        void onFonudPOSDevice(PosDevice device);

        void onBtStateChanged(int state);

        void onBtOpen(boolean isSuccess);

        void onBtClosed(boolean isSuccess);

        void onBtDiscoveryFinish();
    }

    interface POSListener {
        void onReadPosInfo(PosDevice deviceInfo, boolean isSuccess);

        void onPosConnect(boolean isSuccess, PosDevice deviceInfo);

        void onPosSignIn(boolean isSuccess, PosDevice deviceInfo);

        void onPosDisConnected(PosDevice deviceInfo);

        /**
         * Carries no PosDevice argument; CardInfo2 holds the device in its own linkType field.
         */
        void onSwipeCardInfo(CardInfo2 cardResult);

        void onReadCardNumber(String cardNumber, PosDevice deviceInfo);

        void onCalMac(String mac, PosDevice deviceInfo);

        void onCalPinDes(String pin, PosDevice deviceInfo);

        void onError(String error, PosDevice deviceInfo);

        void onTimeout(OperationType type, PosDevice deviceInfo);

    }

    /**
     * Any implementation must also supply every POSListener method, plus the QR-code result.
     */
    interface PosExternalListener extends POSListener {
        void onDisplayQRCode(boolean isSuccess, PosDevice deviceInfo);

    }
}
