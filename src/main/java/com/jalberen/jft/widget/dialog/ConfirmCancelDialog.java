/*
 * Two-button confirm/cancel dialog using the ConfirmCancleDialog style. Callers store the title,
 * message, button texts and listeners through the setters. onCreate runs when the dialog is first
 * shown: it inflates the layout, copies the stored values into the views and wires the buttons to
 * the listeners. Text set after that point is not pushed to the views. The buttons only call their
 * listener and do not close the dialog themselves.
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

public class ConfirmCancelDialog extends Dialog {

    private static int theme = R.style.ConfirmCancleDialog;
    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    private Context context;
    private Button confirmButton;
    private Button cancelButton;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    /**
     * When true, only the message text is centered; the title and buttons keep the layout's
     * gravity.
     */
    private boolean centered;

    private TextView titleView;
    private TextView messageView;

    public ConfirmCancelDialog(Context context, boolean centered) {
        super(context, theme);
        this.context = context;
        this.centered = centered;
    }

    /**
     * A null text keeps the earlier label, or the layout's default. The listener is replaced even
     * when null, and a null listener makes the button do nothing on click.
     */
    public void setCancelButton(String text, CancelListener listener) {
        if (text != null) {
            this.cancelText = text;
        }
        this.cancelListener = listener;
    }

    public void setConfirmButton(String text, ConfirmListener listener) {
        if (text != null) {
            this.confirmText = text;
        }
        this.confirmListener = listener;
    }

    /**
     * The order matters: bindViews must find the views before fillViews and bindListeners use
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_cancle);
        bindViews();
        fillViews();
        bindListeners();
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.button_confirm);
        cancelButton = findViewById(R.id.button_cancle);
        titleView = findViewById(R.id.dialog_text_title);
        messageView = findViewById(R.id.dialog_text_message);

        if (centered) {
            messageView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Each field left null keeps whatever the layout XML defines for that view.
     */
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

        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * Listeners are read at click time, so a listener set after the dialog is shown still takes
     * effect, unlike the texts.
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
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

    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
