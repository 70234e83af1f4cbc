/*
 * Full-screen popup around a YearMonthPicker with cancel and finish buttons and no data methods of
 * its own. The constructor wires cancel to dismiss, finish to the caller's listener and the
 * selecting listener to the picker. Only then does it install the content view and size the
 * window. Callers reach the picker through the public field.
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

public class YearMonthPickerWindow extends PopupWindow {

    public YearMonthPicker yearMonthPicker;
    private View contentView;
    private TextView cancelButton, finishButton;

    public YearMonthPickerWindow(Activity context, View.OnClickListener listener, YearMonthPicker.OnSelectingListener selectingListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_date_select, null);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        finishButton = contentView.findViewById(R.id.btn_finish);
        yearMonthPicker = contentView.findViewById(R.id.datepicker);

        cancelButton.setOnClickListener(v -> {
            dismiss();
        });


        // Finish leaves any dismissal to the caller's listener.
        finishButton.setOnClickListener(listener);

        yearMonthPicker.setOnSelectingListener(selectingListener);

        this.setContentView(contentView);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives input focus while it is shown.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Releasing a touch above the top of pop_layout1 closes the window, and every touch on the
        // content view is consumed by returning true.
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
}
