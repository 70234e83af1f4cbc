/*
 * Full-screen popup around a CityPicker with cancel and finish buttons. The constructor inflates
 * the layout, lets cancel dismiss the window, and passes the finish click to the caller's listener
 * and the selecting listener to the picker. Data is then pushed straight to the picker through
 * setProvinceCityData or setDataSource, and the window keeps no copy of it.
 */
package com.jalberen.jft.widget.datapicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.NameCodePair;

import java.util.List;

public class CityPickerWindow extends PopupWindow {

    public CityPicker cityPicker;
    private View contentView;
    TextView cancelButton, finishButton;

    public CityPickerWindow(Activity context, View.OnClickListener listener, CityPicker.OnSelectingListener selectingListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_city_select, null);

        this.setContentView(contentView);
        cityPicker = contentView.findViewById(R.id.citypicker);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        finishButton = contentView.findViewById(R.id.btn_city_finish);
        cancelButton.setOnClickListener(v -> {
            dismiss();
        });

        // Finish does not dismiss the window; the caller's listener handles the click.
        finishButton.setOnClickListener(listener);

        cityPicker.setOnSelectingListener(selectingListener);

        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives input focus while it is shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popwin_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A release above the top edge of pop_layout1 dismisses the window, and returning true
        // consumes every touch that reaches the content view.
        contentView.setOnTouchListener((v, event) -> {
            int height = contentView.findViewById(R.id.pop_layout1).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss();
                }
            }
            return true;
        });
    }


    /**
     * Both lists go to the picker in one call, province list first.
     */
    public void setProvinceCityData(List<NameCodePair> province, List<NameCodePair> city) {
        cityPicker.setData(province, city);
    }

    public void setDataSource(List<NameCodePair> list) {
        cityPicker.setCityData(list);
    }
}
