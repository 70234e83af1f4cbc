/*
 * Supplies list rows for PosDevice entries, inflating the bluetooth_list layout and showing each
 * device's name. Rows are reused through a DeviceViewHolder kept as the view's tag.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.torrofen.devicelibrary.device.PosDevice;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {
    private final Context context;
    private final List<PosDevice> devices;
    private LayoutInflater inflater;

    public BluetoothDeviceAdapter(Context context, List<PosDevice> list) {
        this.context = context;
        // Holds the caller's list itself, so later changes to that list are what getCount and
        // getView read.
        this.devices = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder = null;
        View view = null;

        // Inflates and caches child views only when no row is offered for reuse; otherwise the
        // holder saved in the tag is taken back.
        if (convertView == null) {
            holder = new DeviceViewHolder();
            view = inflater.inflate(R.layout.bluetooth_list, null);
            holder.deviceNameText = view.findViewById(R.id.device_name);
            holder.deviceAddressText = view.findViewById(R.id.device_address);
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
            view = convertView;
        }

        PosDevice device = devices.get(position);
        // A null entry leaves the name text as it was on the reused row.
        if (device != null) {
            holder.deviceNameText.setText(device.getName());
        }

        return view;
    }

    /**
     * Caches a row's name and address TextViews so getView avoids repeated findViewById calls.
     */
    public static class DeviceViewHolder {
        private TextView deviceNameText;
        private TextView deviceAddressText;
    }
}
