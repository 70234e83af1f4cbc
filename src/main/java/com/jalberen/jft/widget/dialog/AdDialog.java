/*
 * Builds and immediately shows a centered image dialog from the dialog_ad layout, sized to 80% of
 * screen width and 50% of screen height. Callers load a picture into the ImageView returned by
 * getAdImage. Touching outside does not close it; the layout's close icon or close() does.
 */
package com.jalberen.jft.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.DeviceInfo2;

public class AdDialog {
    AlertDialog dialog;
    Context context;

    public AdDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // The window is configured after show(), so the size, gravity and layout set below are
        // what appear on screen.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Example: a 1080 x 1920 screen gives an 864 x 960 pixel window.
        params.width = (int) (DeviceInfo2.getScreenWidth(context)*0.8);
        params.height =  (int) (DeviceInfo2.getScreenHeight(context)*0.5);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(R.layout.dialog_ad);
        dialog.setCanceledOnTouchOutside(false);
        bindCloseButton();
    }

    private void bindCloseButton() {
        dialog.getWindow().findViewById(R.id.img_close)
                .setOnClickListener(v->{
                            close();
                        }
                );
    }

    public ImageView getAdImage(){
        return dialog.getWindow().findViewById(R.id.iv_dialog_ad);
    }

    public void close(){
        try {
            dialog.cancel();
            dialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
