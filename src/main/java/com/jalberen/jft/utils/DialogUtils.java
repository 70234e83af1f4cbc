package com.jalberen.jft.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalberen.jft.R;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;
import com.jalberen.jft.widget.dialog.ConfirmDialog;
import com.jalberen.jft.widget.dialog.MessageDialog;

/**
 * 对话框工具：进度框、确认框、单按钮和双按钮提示框
 */
public class DialogUtils {

    /**
     * The one progress dialog shared by showProgressDialog and dismissProgressDialog().
     */
    private static ProgressDialog progressDialog;

    public interface ConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

    public interface CancelListener {
        void onCancel(DialogInterface dialog);
    }

    public interface SingleButtonConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    public interface TwoButtonConfirmListener {
        void onConfirm(ConfirmCancelDialog dialog);
    }

    public interface TwoButtonCancelListener {
        void onCancel(ConfirmCancelDialog dialog);
    }

    public interface ListItemListener {
        void onItemSelected(String item);
    }

    /**
     * Creates and shows a progress dialog that the caller keeps and dismisses itself.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Replaces any progress dialog shown before.
     */
    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = createProgressDialog(context, message);
    }

    public static void dismissProgressDialog() {
        dismissProgressDialog(progressDialog);
        progressDialog = null;
    }

    public static void dismissProgressDialog(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message with one confirm button; a null listener only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String message, ConfirmListener listener) {
        showTitledConfirmDialog(context, context.getString(R.string.prompt), message, listener);
    }

    public static void showTitledConfirmDialog(Context context, String title, String message, ConfirmListener listener) {
        showOneButton(context, title, message, context.getString(R.string.confirm), true, listener);
    }

    /**
     * One button, not cancelable, so the button's listener decides what happens next.
     */
    public static void showButtonConfirmDialog(Context context, String title, String message, String button, ConfirmListener listener) {
        showOneButton(context, title, message, button, false, listener);
    }

    private static void showOneButton(Context context, String title, String message, String button, boolean cancelable,
                                      ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, (dialog, which) -> {
                    if (listener != null) listener.onConfirm(dialog);
                })
                .show();
    }

    public static void showConfirmCancelDialog(Context context, String title, String message, String confirm, String cancel,
                                               ConfirmListener confirmListener, CancelListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirm, (dialog, which) -> {
                    if (confirmListener != null) confirmListener.onConfirm(dialog);
                })
                .setNegativeButton(cancel, (dialog, which) -> {
                    if (cancelListener != null) cancelListener.onCancel(dialog);
                })
                .show();
    }

    public static void showResourceConfirmCancelDialog(Activity activity, int title, int message, int confirm, int cancel,
                                                       ConfirmListener confirmListener, CancelListener cancelListener) {
        showConfirmCancelDialog(activity, activity.getString(title), activity.getString(message), activity.getString(confirm),
                activity.getString(cancel), confirmListener, cancelListener);
    }

    /**
     * The button does not close the dialog by itself; the listener gets the dialog to dismiss.
     */
    public static void showSingleButtonDialog(Context context, String title, String message, String button,
                                              boolean cancelable, boolean centered, SingleButtonConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(context, centered);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setCancelable(cancelable);
        dialog.setConfirmButton(button, () -> {
            if (listener != null) listener.onConfirm(dialog);
            else dialog.dismiss();
        });
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public static void showTwoButtonDialog(Context context, String title, String message, String confirm, String cancel,
                                           boolean cancelable, boolean centered,
                                           TwoButtonConfirmListener confirmListener, TwoButtonCancelListener cancelListener) {
        ConfirmCancelDialog dialog = new ConfirmCancelDialog(context, centered);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setCancelable(cancelable);
        dialog.setConfirmButton(confirm, () -> {
            if (confirmListener != null) confirmListener.onConfirm(dialog);
            else dialog.dismiss();
        });
        dialog.setCancelButton(cancel, () -> {
            if (cancelListener != null) cancelListener.onCancel(dialog);
            else dialog.dismiss();
        });
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * A plain list; picking an item closes the dialog and hands the item's text on.
     */
    public static Dialog createListDialog(Context context, String[] items, ListItemListener listener) {
        return new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) listener.onItemSelected(items[which]);
                })
                .create();
    }

    /**
     * 预警弹窗: shown after login until it is acknowledged once, then "show_warning" keeps it away.
     */
    public static void showWarningDialog(Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.warning_title);
        dialog.setContent(R.string.warning_content);
        dialog.setCancelButton(context.getString(R.string.cancel), v -> dialog.dismiss());
        dialog.setConfirmButton(context.getString(R.string.warning_confirm), v -> {
            SpManager.saveBoolean(SpManager.SHOW_WARNING_KEY, true);
            dialog.dismiss();
        });
    }
}
