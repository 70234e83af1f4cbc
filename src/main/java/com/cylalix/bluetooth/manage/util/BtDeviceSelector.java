/*
 * Lets the user pick a scanned Bluetooth device in a single-choice dialog and connect to it. The
 * constructor registers a BlueToothReceiver and builds the dialog over the static deviceItems
 * list, so it must run before showDevices or updateDevices. A second instance replaces the static
 * dialog, list and adapter. Choosing a row records the device. The negative button then calls the
 * connector on a worker thread and waits up to 8 seconds for the receiver to set the static
 * connected flag, reporting through handler codes 6, 2 and 3.
 */
package com.cylalix.bluetooth.manage.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ArrayAdapter;

import com.cylalix.bluetooth.manage.callback.BtStateListener;

import java.util.ArrayList;
import java.util.Map;

public class BtDeviceSelector implements BtStateListener {
    public static Dialog dialog;

    public static ProgressDialog progressDialog = null;
    private BluetoothDevice selectedDevice;
    public static ArrayList<BtDeviceItem> deviceItems;
    public static ArrayAdapter<BtDeviceItem> adapter;
    private com.cylalix.bluetooth.manage.BluetoothManager<Boolean, Context, Object> connector = null;
    private BroadcastReceiver receiver;
    private Handler handler;
    /**
     * BlueToothReceiver writes it and the polling thread reads it; it is volatile so the thread
     * sees the write.
     */
    public static volatile boolean connected = false;
    private Context context;

    public BtDeviceSelector(com.cylalix.bluetooth.manage.BluetoothManager connector, Context context, Handler handler) {
        this.context = context;
        this.connector = connector;

        this.handler = handler;
        receiver = new BlueToothReceiver(handler);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);

        deviceItems = new ArrayList<BtDeviceItem>();
        connected = false;
        buildDeviceDialog(context);
    }

    public static boolean stopScan() {
        return BtState.stopScan();
    }

    public static boolean startScan() {
        return BtState.startScan();
    }

    public void unregister() {
        try {
            // Exceptions are swallowed, so a second call does nothing.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    private int findDeviceIndex(String btAddress, ArrayList<BtDeviceItem> btDeviceItems) {
        for (int index = 0; index < btDeviceItems.size(); index++) {
            if (btDeviceItems.get(index).getAddress().equals(btAddress))
                return index;
        }
        return -1;
    }

    /**
     * Errors from dismiss are swallowed, so a dialog whose window is already gone does not throw.
     */
    private void dismissDialog(Dialog dialog, boolean connected) {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    public void showDevices(Context context, Map<String, BluetoothDevice> devices, Handler handler) {
        // In the secure connection type the list is refreshed and the dialog shown; otherwise only
        // the backing list changes and the dialog stays hidden.
        if (BtState.isSecureConnType()) {
            updateDevices(devices);
            if (dialog.isShowing() == false)
                dialog.show();
        } else {
            updateDevices(devices);
        }
    }

    private void buildDeviceDialog(Context context) {
        // The adapter is backed by deviceItems itself, so the row index whichButton in the click
        // handler is an index into that list.
        adapter = new ArrayAdapter<BtDeviceItem>(context, android.R.layout.select_dialog_singlechoice, deviceItems);
        dialog = new AlertDialog.Builder(context).setTitle("请选择蓝牙设备").setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                stopScan();
                System.out.println("whichButton:" + whichButton);
                System.out.println("keys[whichButton]:" + deviceItems.get(whichButton).getName());
                // Selecting a row only records the device; nothing connects until the negative
                // button is pressed.
                BtDeviceSelector.this.selectedDevice = deviceItems.get(whichButton).getDevice();
                System.out.println("reader" + (selectedDevice));
            }
        }).setPositiveButton("重新扫描", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets the selection, empties the list and refreshes the adapter before scanning
                // again; startScan also clears BtState's device map, so rows come only from the
                // new scan.
                selectedDevice = null;
                com.cylalix.bluetooth2.BluetoothManager.disconnect();
                stopScan();
                dismissDialog(BtDeviceSelector.dialog, false);
                deviceItems.clear();
                adapter.notifyDataSetChanged();
                startScan();
            }
        }).setNegativeButton("确定连接", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopScan();
                // Runs on its own thread so the click handler returns at once while connect works.
                new Thread() {
                    public void run() {
                        if (selectedDevice != null) {

                            if (BtState.isSecureConnType())
                                handler.obtainMessage(6).sendToTarget();
                            // A true result still has to wait for the connected flag before
                            // success is reported.
                            boolean init = connector.connect(selectedDevice);
                            if (init) {
                                // wait up to 8 seconds for the ACL connected broadcast
                                new Thread() {
                                    public void run() {
                                        // Elapsed realtime is unaffected by wall-clock changes.
                                        // The timeout is tested before the flag on each pass: if
                                        // connected turns true at 2500 ms, code 2 is sent at about
                                        // 2500 ms; if it never does, code 3 follows just after
                                        // 8000 ms.
                                        long begin = SystemClock.elapsedRealtime();
                                        while (true) {
                                            if (SystemClock.elapsedRealtime() - begin > 8000) {
                                                handler.obtainMessage(3, "蓝牙连接失败").sendToTarget();
                                                return;
                                            }

                                            if (connected) {
                                                dismissDialog(BtDeviceSelector.dialog, true);
                                                handler.obtainMessage(2, "蓝牙连接成功").sendToTarget();
                                                return;
                                            }

                                        }
                                    }
                                }.start();

                            } else {
                                // A false result reports failure at once, with no wait.
                                handler.obtainMessage(3, "蓝牙设备连接失败").sendToTarget();
                            }
                        } else {
                            // With no row chosen the dialog just closes and no message is sent.
                            dismissDialog(BtDeviceSelector.dialog, false);
                        }
                    }
                }.start();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopScan();
            }
        }).create();
    }

    public void showProgress(String message) {

        // Each call overwrites the static reference, so dismissProgress closes only the latest
        // dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("提示");
        progressDialog.setIcon(android.R.drawable.ic_dialog_alert);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void updateDevices(Map<String, BluetoothDevice> devices) {
        // Keys are copied first; a key whose device is gone yields null and is skipped.
        String keys[] = devices.keySet().toArray(new String[0]);
        for (String key : keys) {
            BluetoothDevice btDevice = devices.get(key);
            if (btDevice == null)
                continue;
            String btName = btDevice.getName();
            String btAddress = btDevice.getAddress();
            BtDeviceItem item = new BtDeviceItem(btName, btAddress, btDevice);
            // Unnamed devices are left out, and a listed address keeps its first name but takes
            // the newest device object; e.g. A named X plus unnamed B give one row, and A seen
            // again updates row 0.
            if (btName != null && btAddress != null && btDevice != null) {
                int index = findDeviceIndex(btAddress, deviceItems);
                if (index < 0)
                    deviceItems.add(item);
                else
                    deviceItems.get(index).setDevice(btDevice);
            }
        }
        // Only the secure type refreshes the adapter, which matches showDevices showing the dialog
        // only in that type.
        if (BtState.isSecureConnType() && adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void notifyScanFinished() {
        // The handler hears of the scan ending only in the secure type; the disconnect call runs
        // in every case.
        if (BtState.isSecureConnType())
            handler.obtainMessage(7).sendToTarget();
        com.cylalix.bluetooth2.BluetoothManager.disconnect();
    }

    public void dismissProgress() {
        // Nulling the reference makes a repeated call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

}
