/*
 * Handles runtime permissions for a fragment-based screen. requestPermissionsIfNeeded asks only
 * for permissions not yet granted. After the result arrives, findDeniedPermission picks the first
 * refused one, and showPermissionDeniedDialog explains it and offers to open the app's settings
 * page. The static permissionDialogShown flag is set when the dialog appears and cleared by either
 * button, which keeps a second dialog from being stacked on top.
 */
package com.lorritor.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.lorritor.R;

import java.util.ArrayList;

/**
 * 申请动态权限
 *
 */
public class PermissionUtils {

    /**
     * Public and static, so it is shared across activities; it stays true until a button of the
     * shown dialog is pressed.
     */
    public static boolean permissionDialogShown = false;

    /**
     * 申请动态权限
     *
     * @param permissions
     * @param requestCode
     */
    public static boolean requestPermissionsIfNeeded(Fragment fragment, String[] permissions, int requestCode) {
        ArrayList<String> missingPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            // The rationale value is only logged; it does not change which permissions are
            // requested.
            DebugLog.debug("permission should " + ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission));
            int perm = ActivityCompat.checkSelfPermission(fragment.getActivity(), permission);
            boolean hasPermission = perm == PackageManager.PERMISSION_GRANTED;
            DebugLog.debug("permission not has " + (!hasPermission));
            if (!hasPermission) {
                missingPermissions.add(permission);
            }
        }
        DebugLog.debug("request no permissions " + missingPermissions.size());
        // Returns true when a request was sent, with the answer delivered to the fragment's
        // onRequestPermissionsResult under requestCode; false means everything was already
        // granted.
        if (missingPermissions.size() != 0) {
            FragmentCompat.requestPermissions(
                    fragment,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    requestCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first permission that was denied, ignoring READ_PHONE_STATE, or null if none.
     */
    public static String findDeniedPermission(String[] permissions, int[] grantResults) {
        // Walks only as far as the shorter array. Example: permissions {CAMERA, READ_PHONE_STATE}
        // with results {GRANTED, DENIED} returns null, because the phone-state denial is skipped.
        for (int i = 0, len = Math.min(permissions.length, grantResults.length); i < len; i++) {
            if (i < permissions.length &&
                    permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                continue;
            }
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return permissions[i];
            }
        }
        return null;
    }

    public static void showPermissionDeniedDialog(Activity activity, String permission, final DialogInterface.OnClickListener listener) {
        // A call made while a dialog is showing returns without showing anything, and its listener
        // is not kept.
        if (permissionDialogShown) {
            return;
        }
        String message = "";
        // Only four permissions have a message; any other permission leaves the message empty.
        if (permission.equals(Manifest.permission.CAMERA)) {
            message = activity.getString(R.string.super_camera_permission_grant_denied);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = activity.getString(R.string.super_write_permission_grant_denied);
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            message = activity.getString(R.string.super_record_permission_grant_denied);
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            message = activity.getString(R.string.super_phone_permission_grant_denied);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back presses and outside taps cannot dismiss it and the flag is
        // cleared only through one of the two buttons.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.super_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        permissionDialogShown = false;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI opens the settings screen at this app's own details
                        // page.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        dialogInterface.cancel();
                    }
                })
                .setNegativeButton(R.string.super_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionDialogShown = false;
                        dialog.cancel();
                        // The caller's listener runs only for the cancel button, after the dialog
                        // is dismissed.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
        // Logs through android.util.Log directly, so this line ignores the DebugLog switch.
        Log.d("PermissionTool", "openCamerahowPermissionDeniedDialog");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        permissionDialogShown = true;
    }
}
