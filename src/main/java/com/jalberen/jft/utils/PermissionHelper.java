/*
 * Requests the app's runtime permissions through ActivityCompat and shows explanation dialogs via
 * DialogUtils when the system reports that a rationale should be shown. getDeniedPermissions
 * filters the shared REQUIRED_PERMISSIONS list by grant state. requestAllPermissions asks for the
 * whole remaining set in one request under REQUEST_ALL_PERMISSIONS. Each checkXxxPermission method
 * handles one permission with its own request code, so the activity's onRequestPermissionsResult
 * can tell the answers apart. showSettingsDialog sends the user to the system's app details screen
 * when a permission has to be turned on there by hand.
 */
package com.jalberen.jft.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalberen.jft.R;

import java.util.ArrayList;

//判断权限集合
public class PermissionHelper {

    /**
     * 权限申请码
     */
    public static final int REQUEST_PHONE_STATE = 100;
    public static final int REQUEST_LOCATION = 101;
    public static final int REQUEST_CAMERA = 102;
    public static final int REQUEST_STORAGE = 103;
    public static final int REQUEST_CALL_PHONE = 104;

    /**
     * Request code for the single batch request made by requestAllPermissions; both the rationale
     * dialog path and the direct path use it.
     */
    public static final int REQUEST_ALL_PERMISSIONS = 999;
    public static final int REQUEST_SPARE = 998;

    /**
     * 申请的权限
     */
    public static ArrayList<String> REQUIRED_PERMISSIONS = new ArrayList<>();

    static {
        // The order here matters: requestAllPermissions walks this list in order, and the first
        // permission that is not granted decides whether the rationale dialog is shown.
        REQUIRED_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        REQUIRED_PERMISSIONS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        REQUIRED_PERMISSIONS.add(Manifest.permission.CAMERA);
        REQUIRED_PERMISSIONS.add(Manifest.permission.CALL_PHONE);
        REQUIRED_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    public static ArrayList<String> getDeniedPermissions(Activity activity) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        // Starts from the full list and removes whatever is already granted, so the result keeps
        // the same relative order as REQUIRED_PERMISSIONS.
        deniedPermissions.addAll(REQUIRED_PERMISSIONS);
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                // READ_PHONE_STATE and CALL_PHONE are handled as a pair. If either one is granted,
                // both leave the list. For example, with only READ_PHONE_STATE granted, CALL_PHONE
                // is still dropped from the returned list.
                if (permission.equals(Manifest.permission.READ_PHONE_STATE) || permission.equals(Manifest.permission.CALL_PHONE)) {
                    deniedPermissions.remove(Manifest.permission.CALL_PHONE);
                    deniedPermissions.remove(Manifest.permission.READ_PHONE_STATE);
                } else {
                    deniedPermissions.remove(permission);
                }
            }
        }
        return deniedPermissions;
    }

    /**
     * list 转 array
     */
    public static String[] toArray(ArrayList<String> list) {
        // Copies the elements in list order into an array of exactly the list's size; an empty
        // list gives an empty array.
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * 请求所有的权限
     */
    public static void requestAllPermissions(final Activity activity) {
        // Returns at once when nothing is left to ask for, so no dialog or system prompt appears.
        final ArrayList<String> deniedPermissions = getDeniedPermissions(activity);
        if (deniedPermissions.size() == 0) {
            return;
        }
        //还需要审请的权限列表
        for (final String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.remove(permission);
            } else {
                // The rationale check looks only at this first denied permission, yet the dialog's
                // confirm action requests the whole denied list.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // 返回值：如果用户之前拒绝过此权限，则提示用户手动打开权限，返回true
                    //弹出对话框解释再次申请权限的原因。
                    DialogUtils.showResourceConfirmCancelDialog(activity,
                            R.string.permission_hint_title, R.string.permission_hint_all,
                            R.string.grant_allow, R.string.grant_exit,
                            new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    ActivityCompat.requestPermissions(activity, toArray(deniedPermissions),
                                            REQUEST_ALL_PERMISSIONS);
                                }
                            }, new DialogUtils.CancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Declining the explanation dialog ends the whole app process
                                    // rather than just closing the dialog.
                                    System.exit(0);
                                }
                            });
                } else {
                    //弹出系统默认权限申请授权对话框
                    ActivityCompat.requestPermissions(activity, toArray(deniedPermissions), REQUEST_ALL_PERMISSIONS);
                }
                // Stops after the first denied permission, so one call produces at most one dialog
                // or one system request.
                break;
            }
        }
    }

    /**
     * Returns true only if READ_PHONE_STATE is already granted. Otherwise it starts the request,
     * or shows a dialog whose confirm button starts it, and returns false. The caller must then
     * wait for the REQUEST_PHONE_STATE result.
     */
    public static boolean checkPhoneStatePermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                // 返回值：如果用户之前拒绝过此权限，则提示用户手动打开权限，返回true
                //弹出对话框解释再次申请权限的原因。
                DialogUtils.showConfirmCancelDialog(activity, "获取手机信息", "需要获取手机的基本信息才能使用基本功能",
                        activity.getString(R.string.grant_allow), activity.getString(R.string.grant_cancel),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                                        REQUEST_PHONE_STATE);
                            }
                        }, null);
            } else {
                //弹出系统默认权限申请授权对话框
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_PHONE_STATE);
            }
            // False is returned whether or not the user has been prompted yet; the outcome arrives
            // later through the permission result callback.
            return false;
        }
        return true;
    }

    /**
     * Same pattern for ACCESS_COARSE_LOCATION, with answers reported under REQUEST_LOCATION.
     */
    public static boolean checkLocationPermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                //弹出对话框解释再次申请权限的原因。
                DialogUtils.showConfirmCancelDialog(activity, "获取定位", "需要确认手机的位置才可进行交易",
                        activity.getString(R.string.grant_allow), activity.getString(R.string.grant_cancel),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        REQUEST_LOCATION);
                            }
                        }, null);
            } else {
                //弹出系统默认权限申请授权对话框
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION);
            }
            return false;
        }
        return true;
    }

    /**
     * Same pattern for CAMERA, with answers reported under REQUEST_CAMERA.
     */
    public static boolean checkCameraPermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                //弹出对话框解释再次申请权限的原因。
                DialogUtils.showConfirmCancelDialog(activity, "相机", "开启相机使用二维码扫描、身份证识别等功能。",
                        activity.getString(R.string.grant_allow), activity.getString(R.string.grant_cancel),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA);
                            }
                        }, null);
            } else {
                //弹出系统默认权限申请授权对话框
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA);
            }
            return false;
        }
        return true;
    }

    /**
     * Same pattern for CALL_PHONE, with answers reported under REQUEST_CALL_PHONE.
     */
    public static boolean checkCallPhonePermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                //弹出对话框解释再次申请权限的原因。
                DialogUtils.showConfirmCancelDialog(activity, "电话", "需要权限拨打客服电话",
                        activity.getString(R.string.grant_allow), activity.getString(R.string.grant_cancel),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                                        REQUEST_CALL_PHONE);
                            }
                        }, null);
            } else {
                //弹出系统默认权限申请授权对话框
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CALL_PHONE);
            }
            return false;
        }
        return true;
    }

    /**
     * Same pattern for WRITE_EXTERNAL_STORAGE, with answers reported under REQUEST_STORAGE.
     */
    public static boolean checkStoragePermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //弹出对话框解释再次申请权限的原因。
                DialogUtils.showConfirmCancelDialog(activity, "扩展存储", "使用扩展存储保存缓存信息",
                        activity.getString(R.string.grant_allow), activity.getString(R.string.grant_cancel),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_STORAGE);
                            }
                        }, null);
            } else {
                //弹出系统默认权限申请授权对话框
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE);
            }
            return false;
        }
        return true;
    }

    /**
     * 显示权限未开启设置dialog
     */
    public static void showSettingsDialog(final Activity activity, int messageId) {
        // messageId is a string resource used as the dialog body; the title and button labels are
        // fixed resources.
        DialogUtils.showConfirmCancelDialog(activity,
                activity.getString(R.string.permission_denied),
                activity.getString(messageId),
                activity.getString(R.string.grant_setting),
                activity.getString(R.string.grant_cancel),
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        //跳转到应用对应的设置界面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:" URI for this app so the settings screen opens on
                        // this app's own details page.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        // Starts the settings screen with REQUEST_PHONE_STATE as the request code
                        // for every messageId, so onActivityResult sees that code whichever
                        // permission prompted the dialog.
                        activity.startActivityForResult(intent, REQUEST_PHONE_STATE);
                    }
                }, null);
    }
}
