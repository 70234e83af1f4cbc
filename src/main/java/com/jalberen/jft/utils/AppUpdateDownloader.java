package com.jalberen.jft.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 应用升级：下载安装包并打开安装界面
 */
public class AppUpdateDownloader {

    private final Context context;
    private ProgressDialog progressDialog;

    public AppUpdateDownloader(Context context) {
        this.context = context;
    }

    /**
     * Shows the download progress; cancelling sets DownloadState.cancelRequested so the download
     * stops.
     */
    public void show() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(com.jalberen.jft.R.string.dialog_upgrade_title));
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> DownloadState.cancelRequested = true);
        progressDialog.show();
        HttpRequestManager.getInstance().downloadFile(ServerUrls.appUpdateApkUrl,
                AppConstants.PreferenceKeys.UPDATE_APK_DIR, AppConstants.PreferenceKeys.UPDATE_APK_NAME,
                new HttpRequestManager.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onDownloaded(File file) {
                        DialogUtils.dismissProgressDialog(progressDialog);
                        install(file);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        DialogUtils.dismissProgressDialog(progressDialog);
                        ToastUtils.show(context, e.toString());
                    }
                });
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(context, AppConstants.PreferenceKeys.FILE_PROVIDER_AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
