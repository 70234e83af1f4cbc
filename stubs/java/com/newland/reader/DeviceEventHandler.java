package com.newland.reader;

import android.content.Context;

import com.lorrerex.SwipeReader;

/**
 * Stand-in for the card-swipe reader SDK's DeviceEventHandler, which is not in the tree. It
 * drives a reader device, which is not rebuilt: create() hands back a handler with no reader
 * attached, which stays waiting for a device, reports each swipe attempt as an error and sends
 * nothing.
 */
public abstract class DeviceEventHandler {

    public static DeviceEventHandler create(Context context, final SwipeReader.SwipeListener listener) {
        return new DeviceEventHandler() {
            private SwipeReader.ReaderStatus status = SwipeReader.ReaderStatus.STATUS_WAIT_DEVICE;

            @Override
            public void close() {
                status = SwipeReader.ReaderStatus.STATUS_IDLE;
                listener.onClose();
            }

            @Override
            public void startSwipe(int timeOut) {
                listener.onError(-1, "no reader attached");
            }

            @Override
            public boolean sendData(byte[] data) {
                return false;
            }

            @Override
            public void disconnect() {
                status = SwipeReader.ReaderStatus.STATUS_WAIT_DEVICE;
            }

            @Override
            public SwipeReader.ReaderStatus getStatus() {
                return status;
            }

            @Override
            public void stopSwipe() {
            }

            @Override
            public boolean restartSwipe() {
                return false;
            }
        };
    }

    public abstract void close();

    public abstract void startSwipe(int timeOut);

    public abstract boolean sendData(byte[] data);

    public abstract void disconnect();

    public abstract SwipeReader.ReaderStatus getStatus();

    public abstract void stopSwipe();

    public abstract boolean restartSwipe();
}
