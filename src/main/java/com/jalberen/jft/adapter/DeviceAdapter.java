/*
 * Fills a device list with one row per DeviceBean, picking each row's time hint, button texts,
 * backgrounds and visibilities from the bean's action type and detail status. getView reuses rows
 * through a DeviceViewHolder kept as the view tag, then hands off to one of four bind*State
 * methods. Each of those sets the hint text, its typeface and the visibility of both the unbind
 * and exchange buttons, so a recycled row takes on the new state's look. Clicks that need outside
 * handling go through the one OnDeviceActionListener, which gets the clicked view and the serial
 * number and must tell the actions apart by that view.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.ToastUtils;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    /**
     * Single callback for the sign, unbind and exchange buttons of every row. The sign handler and
     * the bound-state handlers only call it when the serial number is non-empty and a listener is
     * set.
     */
    public static interface OnDeviceActionListener {
        public void onDeviceAction(View button, String sn);
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups. It is stored as
     * the row view's tag.
     */
    public static class DeviceViewHolder {
        private TextView modelText;
        private TextView serialText;
        private TextView bindTimeHintText;
        private TextView bindTimeText;
        private Button unbindButton;
        private Button exchangeButton;
        private Button signButton;
    }

    /**
     * Used to resolve the hint strings and to show toasts from the pending-state buttons.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read without null checks by getCount, getItem and getView, so it must be set to a non-null
     * list before the list view first asks for its count.
     */
    private List<ResponseModel.DeviceBean> devices;
    private OnDeviceActionListener actionListener;

    public DeviceAdapter(Context context, List<ResponseModel.DeviceBean> devices) {
        this.context = context;
        this.devices = devices;
        inflater = LayoutInflater.from(context);
    }

    public void setOnDeviceActionListener(OnDeviceActionListener listener) {
        actionListener = listener;
    }

    public void setDevices(List<ResponseModel.DeviceBean> devices) {
        // Only swaps the reference and does not call notifyDataSetChanged, so rows change only
        // after the caller triggers a refresh.
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder = null;
        if (convertView == null) {
            holder = new DeviceViewHolder();
            convertView = inflater.inflate(R.layout.listitem_device, null);
            holder.modelText = convertView.findViewById(R.id.device_model_tv);
            holder.serialText = convertView.findViewById(R.id.device_sn_tv);
            holder.bindTimeHintText = convertView.findViewById(R.id.device_bind_time_hint_tv);
            holder.bindTimeText = convertView.findViewById(R.id.device_bind_time_tv);
            holder.unbindButton = convertView.findViewById(R.id.button_unbind);
            holder.exchangeButton = convertView.findViewById(R.id.button_exchange);

            holder.signButton = convertView.findViewById(R.id.button_Sign);

            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        final ResponseModel.DeviceBean device = devices.get(position);
        if (device != null) {
            holder.modelText.setText(device.getPosModel());
            holder.serialText.setText(device.getSerialNumber());
            String actionType = device.getActionType();
            String status = device.getDetailStatus();
            AppLog.debug("device.actionType = " + actionType);
            AppLog.debug("device.status = " + status);
            // Both strings are compared with equals, so neither may be null. actionType "1" with
            // status "1" or "2" gives the pending-unbind look. actionType "2" maps status "2" to
            // the handled exchange and "1" to the exchanging look. Any other combination falls
            // back to the bound look; for example, actionType "2" with status "0" reaches
            // bindBoundState.
            if (actionType.equals("1")) {
                if (status.equals("2")) {
                    bindUnbindingState(device, holder);
                } else if (status.equals("1")) {
                    bindUnbindingState(device, holder);
                } else {
                    bindBoundState(device, holder);
                }
            } else if (actionType.equals("2")) {
                if (status.equals("2")) {
                    bindExchangeHandledState(device, holder);
                } else if (status.equals("1")) {
                    bindExchangingState(device, holder);
                } else {
                    bindBoundState(device, holder);
                }
            } else {
                bindBoundState(device, holder);
            }

            // The listener is set again on every getView so the lambda captures this position's
            // device, not the device the recycled view was first bound to.
            holder.signButton.setOnClickListener(v -> {
                String sn = device.getSerialNumber();
                if (TextUtils.isEmpty(sn) == false && actionListener != null) {
                    actionListener.onDeviceAction(v, sn);
                }
            });
        }
        return convertView;
    }

    /**
     * Normal look: bind time in regular type, and both buttons visible on the bound background.
     * Each button forwards clicks with the serial number.
     */
    private void bindBoundState(final ResponseModel.DeviceBean device, final DeviceViewHolder holder) {
        holder.bindTimeHintText.setText(context.getText(R.string.device_bind_time));
        holder.bindTimeHintText.setTypeface(null, Typeface.NORMAL);
        holder.bindTimeText.setText(device.getBindTime());
        holder.unbindButton.setText(R.string.button_text_unbind);
        holder.unbindButton.setBackgroundResource(R.drawable.button_device_bind);
        holder.unbindButton.setVisibility(View.VISIBLE);
        // The unbind button reports through onDeviceAction as well; the receiver has to tell it apart
        // by the view.
        holder.unbindButton.setOnClickListener((v) -> {
            String sn = device.getSerialNumber();
            if (TextUtils.isEmpty(sn) == false && actionListener != null) {
                actionListener.onDeviceAction(v, sn);
            }
        });

        holder.exchangeButton.setText(R.string.button_text_exchange);
        holder.exchangeButton.setBackgroundResource(R.drawable.button_device_bind);
        holder.exchangeButton.setVisibility(View.VISIBLE);
        holder.exchangeButton.setOnClickListener((v) -> {
            String sn = device.getSerialNumber();
            if (TextUtils.isEmpty(sn) == false && actionListener != null) {
                // A null tag marks this as a plain exchange request. bindExchangeHandledState puts
                // the bean in the same button's tag, so the listener can tell the two cases apart.
                v.setTag(null);
                actionListener.onDeviceAction(v, sn);
            }
        });
    }

    /**
     * Pending-unbind look: the apply time under a bold hint, and the unbind button turned into a
     * status label whose click only shows a toast. The exchange button is removed.
     */
    private void bindUnbindingState(final ResponseModel.DeviceBean device, final DeviceViewHolder holder) {
        holder.bindTimeHintText.setText(context.getText(R.string.device_unbind_time));
        holder.bindTimeHintText.setTypeface(null, Typeface.BOLD);
        holder.bindTimeText.setText(device.getApplyTime());
        holder.unbindButton.setText(R.string.button_text_unbinding);
        holder.unbindButton.setVisibility(View.VISIBLE);
        holder.unbindButton.setBackgroundResource(R.drawable.button_device_binding);
        holder.unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.toast_binding));
            }
        });
        holder.exchangeButton.setVisibility(View.GONE);
    }

    /**
     * Exchanging look mirrors the pending-unbind one. The exchange button becomes a status label
     * whose click shows a toast, and the unbind button is removed.
     */
    private void bindExchangingState(final ResponseModel.DeviceBean device, final DeviceViewHolder holder) {
        holder.bindTimeHintText.setText(context.getText(R.string.device_exchange_time));
        holder.bindTimeHintText.setTypeface(null, Typeface.BOLD);
        holder.bindTimeText.setText(device.getApplyTime());
        holder.exchangeButton.setText(R.string.button_text_exchanging);
        holder.exchangeButton.setVisibility(View.VISIBLE);
        holder.exchangeButton.setBackgroundResource(R.drawable.button_device_binding);
        holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.toast_exchanging));
            }
        });
        holder.unbindButton.setVisibility(View.GONE);
    }

    /**
     * Like the other states this one sets exchangeButton visibility, so a recycled row cannot keep
     * it hidden.
     */
    private void bindExchangeHandledState(final ResponseModel.DeviceBean device, final DeviceViewHolder holder) {
        holder.bindTimeHintText.setText(context.getText(R.string.device_exchange_time));
        holder.bindTimeHintText.setTypeface(null, Typeface.BOLD);
        holder.bindTimeText.setText(device.getApplyTime());
        holder.exchangeButton.setText(R.string.button_text_exchange_handled);
        holder.exchangeButton.setBackgroundResource(R.drawable.button_device_exchange);
        holder.exchangeButton.setVisibility(View.VISIBLE);
        holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the bean in the tag hands the whole device to the listener, which the
                // bound-state exchange click (null tag) does not.
                v.setTag(device);
                actionListener.onDeviceAction(v,device.getSerialNumber());
            }
        });
        holder.unbindButton.setVisibility(View.GONE);
    }
}
