package com.cylalix.bluetooth.manage.callback;

/**
 * Marks the parts that follow the Bluetooth link's state: its receiver, its device chooser and its
 * event listener.
 */
public interface BtStateListener {
}
