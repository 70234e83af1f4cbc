/*
 * Builds and immediately shows an alert-style dialog from the alert_dialog layout, centered, 80%
 * of screen width and as tall as its content. Because the dialog is already visible, each setter
 * looks up its view in the live window and changes its text and click handler directly. Touching
 * outside does not close it unless setCanceledOnTouchOutside(true) is called. The button listeners
 * do not close it either, so callers use dismiss().
 */
package com.jalberen.jft.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.DeviceInfo2;

public class MessageDialog {
    AlertDialog dialog;
    Context context;

    String message;
    TextView contentView;
    LinearLayout.LayoutParams layoutParams = null;

    public MessageDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        // The window is configured after show(), so the layout set below is what appears, and the
        // lookups in the setters find its views.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Example: a 720-pixel-wide screen yields a 576-pixel-wide dialog.
        params.width=(int)(DeviceInfo2.getScreenWidth(context)*0.8);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(R.layout.alert_dialog);
        contentView = dialog.getWindow().findViewById(R.id.content);
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
    }

    public void setTitle(int textId) {
        TextView titleView = dialog.getWindow().findViewById(R.id.title);
        titleView.setText(textId);
    }

    public void setTitle(String text) {
        TextView titleView = dialog.getWindow().findViewById(R.id.title);
        titleView.setText(text);
    }
    public void setContent(int textId) {
        TextView contentView = dialog.getWindow().findViewById(R.id.content);
        contentView.setText(textId);
    }
    public void setContent(String text) {
        TextView contentView = dialog.getWindow().findViewById(R.id.content);
        contentView.setText(text);
    }
    public void setConfirmButton(String text, View.OnClickListener listener) {
        LinearLayout btnView = dialog.getWindow().findViewById(R.id.buttonLayout);
        TextView confirmTextView = btnView.findViewById(R.id.confirm);
        ImageView sep_line = btnView.findViewById(R.id.btn_seprator);
        confirmTextView.setText(text);
        confirmTextView.setGravity(Gravity.CENTER);
        confirmTextView.setOnClickListener(listener);
        // An empty or null text hides both the confirm button and its separator, leaving only the
        // cancel button. The listener is still attached but cannot be reached.
        if (TextUtils.isEmpty(text)){
            confirmTextView.setVisibility(View.GONE);
            sep_line.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the confirm button, an empty text does not hide this one.
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        LinearLayout btnView = dialog.getWindow().findViewById(R.id.buttonLayout);
        TextView cancelTextView = btnView.findViewById(R.id.cancel);
        cancelTextView.setText(text);
        cancelTextView.setGravity(Gravity.CENTER);
        cancelTextView.setOnClickListener(listener);
    }

    public void dismiss(){
        // Any exception from cancel or dismiss is printed rather than passed to the caller.
        try {
            dialog.cancel();
            dialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
