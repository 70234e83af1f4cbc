/*
 * Single-button variant of the confirm/cancel dialog, with the same style and the dialog_confirm
 * layout. The setters store the title, message, button text and listener, and onCreate applies
 * them when the dialog is first shown. Later text changes do not reach the views. Clicking the
 * button only calls the listener, so the listener must dismiss the dialog if that is wanted.
 */
package com.jalberen.jft.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalberen.jft.R;

public class ConfirmDialog extends Dialog {

    private static int theme = R.style.ConfirmCancleDialog;
    private String title;
    private String message;
    private String confirmText;

    private Context context;
    private Button confirmButton;
    /**
     * Uses ConfirmCancelDialog's listener type, so one implementation can serve both dialogs.
     */
    private ConfirmCancelDialog.ConfirmListener listener;
    private boolean centered;

    private TextView titleView;
    private TextView messageView;

    public ConfirmDialog(Context context, boolean centered) {
        super(context, theme);
        this.context = context;
        this.centered = centered;
    }

    /**
     * A null text keeps the previous or layout label. A null listener leaves the button with no
     * effect.
     */
    public void setConfirmButton(String text, ConfirmCancelDialog.ConfirmListener listener) {
        if (text != null) {
            this.confirmText = text;
        }
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        bindViews();
        fillViews();
        bindListeners();
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.button_confirm);
        titleView = findViewById(R.id.dialog_text_title);
        messageView = findViewById(R.id.dialog_text_message);

        if (centered) {
            messageView.setGravity(Gravity.CENTER);
        }
    }

    private void fillViews() {
        if (title != null) {
            titleView.setText(title);
        }

        if (message != null) {
            messageView.setText(message);
        }

        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
    }

    private void bindListeners() {
        // The listener field is read on each click, so replacing it after the dialog is shown
        // takes effect.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
