/*
 * Forwards EventBus UsbConnect and UsbDisConnect events to one shared UsbConnector. init registers
 * it with the default bus once and creates the connector on the first call. Later calls keep that
 * first connector. The handlers use the connector without a null check, so init must run before
 * either event is posted.
 */
package com.dorvovan.libusb;

import android.content.Context;

import de.greenrobot.event.EventBus;

import org.scf4a.Event;

public class UsbConnectMain {

    private static UsbConnectMain instance = new UsbConnectMain();
    private UsbConnector usbConnection;

    private UsbConnectMain() {

    }

    public static UsbConnectMain getInstance() {
        return instance;
    }


    //处理usb开始连接事件
    public void onEvent(Event.UsbConnect usbConnect) {
        usbConnection.startConnect();
    }

    public void onEvent(Event.UsbDisConnect usbDisConnect) {
        usbConnection.disconnect();
    }

    public void init(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (usbConnection == null) {
            usbConnection = new UsbConnector(context);
        }
    }

    /**
     * This only unregisters from the bus. The connector is kept and reused by a later init.
     */
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }
}
