/*
 * Screen that draws a QR code for a fixed share link, with the app icon as its logo, and lets the
 * user save or share that image. bindViews runs from initViews, looks up the views and stores the
 * bitmap in qrBitmap. initData then attaches the listeners, so it relies on those views already
 * being assigned. A long press saves the image and registers it with the media scanner. The share
 * button does the same save and then passes the resulting shareFile to ShareUtils.
 */
package com.jalberen.jft.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.DeviceInfo2;
import com.jalberen.jft.utils.QrCodeUtils;
import com.jalberen.jft.utils.ShareUtils;
import com.jalberen.jft.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 描述：VIP会员服务界面
 */

public class VipServerActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener {
    private TextView titleView;
    private ImageView backView;
    private Button shareButton;
    private ImageView qrCodeView;
    /**
     * Set only by showQrCode; stays null if encoding throws first, and then the share button skips
     * both saving and sharing.
     */
    private Bitmap qrBitmap;
    /**
     * Holds the file returned by the last save; onClick reads it right after saving to decide
     * whether to share.
     */
    private File shareFile;
    private final String qrUrlPrimary = "http://weixin.qq.com/r/exampleCodePrimary";
    private final String qrUrlShare = "http://weixin.qq.com/r/exampleCodeShare";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_server;
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    private void bindViews(){
        titleView = findViewById(R.id.text_title);
        titleView.setText(getString(R.string.vip_server_title));
        backView = findViewById(R.id.image_back);
        shareButton = findViewById(R.id.button_right_sign);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setBackground(null);
        shareButton.setText("分享");
        qrCodeView = findViewById(R.id.img_qrcode);
        // Runs last, so qrCodeView is already bound when the bitmap is put into it.
        showQrCode();
    }

    private void showQrCode(){
        try{
            //生成分享二维码
            Double width = DeviceInfo2.getScreenWidth(context)*0.8;
            Bitmap logoBitmap = getAppIconBitmap(context);
            qrBitmap = QrCodeUtils.encodeQrCodeWithLogo(qrUrlShare,width.intValue(),logoBitmap,0.15f);
            qrCodeView.setImageBitmap(qrBitmap);
        }catch (Exception e){
            ToastUtils.show(context,"生成二维码失败");
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        qrCodeView.setOnLongClickListener(this);
    }

    /**
     * Returns the launcher icon as a Bitmap, or null when the context is null, the icon is of
     * another type, or any step throws. Below Android O the icon is cast straight to
     * BitmapDrawable, and a ClassCastException there is caught and yields null.
     */
    public Bitmap getAppIconBitmap(Context context) {
        if (context == null) {
            return null;
        }
        Drawable appIcon;
        try {
            appIcon = context.getApplicationContext().getPackageManager()
                    .getApplicationIcon(context.getApplicationContext().getPackageName());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return ((BitmapDrawable) appIcon).getBitmap();
            } else {
                if (appIcon instanceof BitmapDrawable) {
                    return ((BitmapDrawable) appIcon).getBitmap();
                } else if (appIcon instanceof AdaptiveIconDrawable) {
                    // An adaptive icon has no backing bitmap, so it is drawn at its intrinsic size
                    // into a new ARGB_8888 bitmap; setBounds gives draw the area to fill.
                    Bitmap bitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    appIcon.draw(canvas);
                    return bitmap;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    private void saveQrCode(Bitmap qrBitmap){
        File file = BitmapUtils.getStorageFile("share_qrcode_image.png","jft/images");
        try {
            shareFile = BitmapUtils.saveBitmapToFile(qrBitmap,file);
            if(shareFile!=null){
                // Scanning lets gallery-style apps see the saved image without waiting for a
                // system rescan.
                scanMediaFile(shareFile);
                ToastUtils.show(context,"分享二维码保存成功:\n"+shareFile.getPath());
            }
        } catch (IOException e) {
            AppLog.debug("分享二维码保存失败");
            e.printStackTrace();
        }
    }

    private void scanMediaFile(File file) {
        final String absolutePath = file.getPath();
        MediaScannerConnection.scanFile(this, new String[]{absolutePath},
                new String[]{"image/*"},
                (path, uri) -> AppLog.debug(" : " + absolutePath));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_right_sign:
                ToastUtils.show(context,"分享");
                if(qrBitmap!=null){
                    // Saving must come first, because it sets shareFile for the share call below.
                    saveQrCode(qrBitmap);
                    if(shareFile!=null){
                        ShareUtils.shareImage(context, getString(R.string.vip_server_title), shareFile, () -> AppLog.debug("已分享二维码"));
                    }
                }
                break;
            case R.id.image_back:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        saveQrCode(qrBitmap);
        // Returning false leaves the long press unconsumed, so other handling of it can still run.
        return false;
    }
}
