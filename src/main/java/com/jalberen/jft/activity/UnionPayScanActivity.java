/*
 * Runs a camera QR scanner, or decodes a QR code from a picked image, and sends the text either
 * back to the caller or on to QRCodePayActivity as a receive trade. Started with
 * EXTRA_REQUEST_FOR_SCAN true, it hides the switch and image controls and returns the raw text
 * under EXTRA_SCAN_RESULT. Otherwise handleScanResult keeps the part after the last slash and
 * picks a type code from its prefix and the trade switch stored in WalletApplication. It then
 * opens the pay screen; a code that matches nothing shows a dialog whose confirm restarts the
 * camera and whose cancel closes the page. The camera stops in onPause and on each result and
 * starts only through startScanner.
 */
package com.jalberen.jft.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eiozzgh.barcode.core.BarcodeScannerView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * @description: 银联扫码打开页面
 */
public class UnionPayScanActivity extends BaseActivity implements View.OnClickListener, BarcodeScannerView.ResultHandler {

    private static final String TAG = "UnionPayScanActivity";
    private static final int REQUEST_PICK_IMAGE = 100;
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Leading digits checked by handleScanResult on the trimmed text: this one selects type "31"
     * and PREFIX_UNIONPAY selects "32", each only while its switch is open.
     */
    private static final String PREFIX_ALIPAY = "28";
    private static final String PREFIX_UNIONPAY = "62";
    /**
     * Exact length required, together with a first two digits from WALLET_PREFIXES, before a code
     * counts as type "30".
     */
    private static final int QR_CODE_LENGTH = 18;
    private static final ArrayList<String> WALLET_PREFIXES = new ArrayList<>();

    static {
        WALLET_PREFIXES.add("10");
        WALLET_PREFIXES.add("11");
        WALLET_PREFIXES.add("12");
        WALLET_PREFIXES.add("13");
        WALLET_PREFIXES.add("14");
        WALLET_PREFIXES.add("15");
    }

    private BarcodeScannerView scannerView;
    private LinearLayout selectLayout;
    private LinearLayout switchLayout;

    private MediaPlayer beepPlayer;
    /**
     * Recomputed on each startScanner from the ringer mode, so silent or vibrate mode gives no
     * beep.
     */
    private boolean beepEnabled;
    /**
     * Read once in initViews; when true, results go back to the caller instead of to
     * QRCodePayActivity.
     */
    private boolean otherRequestForScan = false;
    /**
     * True after onPause stopped the camera, so onResume knows to start it again.
     */
    private boolean cameraPaused = false;

    public static final String EXTRA_REQUEST_FOR_SCAN = "other_Request_For_Scan";
    public static final String EXTRA_SCAN_RESULT = "other_Request_For_Scan_result";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_union_pay_scan;
    }

    @Override
    protected void initViews() {
        otherRequestForScan = getIntent().getBooleanExtra(EXTRA_REQUEST_FOR_SCAN, false);
        scannerView = findViewById(R.id.scanner);
        switchLayout = findViewById(R.id.ll_scan_switch);
        selectLayout = findViewById(R.id.ll_scan_select);
        if (otherRequestForScan) {
            switchLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        switchLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        findViewById(R.id.tv_union_pay_scan_help).setOnClickListener(this);
        
        // This is the first camera start; since cameraPaused is still false, the onResume that
        // follows does not start it a second time.
        startScanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
        cameraPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPaused) {
            cameraPaused = false;
            startScanner();
        }
    }

    @Override
    public void handleResult(Result result) {
        // Stopping first ends frame delivery while the result is handled; the error dialog's
        // confirm starts the camera again.
        scannerView.stopCamera();
        playBeep();

        handleScanResult(result.getText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored; the camera stopped by onPause when the picker opened is
        // restarted by onResume.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                Uri uri = data.getData();
                decodeQrFromUri(uri);
                break;
        }
    }

    private void decodeQrFromUri(Uri uri) {
        try {
            DialogUtils.showProgressDialog(this, getResources().getString(R.string.scan_qrcode_waiting));
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

            Matrix m = new Matrix();
            // Shrinks both sides to 30 percent, so a 4000 x 3000 photo becomes 1200 x 900 and the
            // pixel array holds 1,080,000 ints instead of 12,000,000.
            float sx = (float) 0.3;//比例
            float sy = (float) 0.3;
            m.setScale(sx, sy);//设置缩放比例
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);//建立新的bitmap，其内容是对原bitmap的缩放后的图

            Hashtable<DecodeHintType, String> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // One ARGB int per pixel with a row stride equal to the width, the layout
            // RGBLuminanceSource reads.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            try {
                // decode throws when no code is found; that and a null result both give the same
                // failure dialog, while result.toString() yields the decoded text.
                Result result = reader.decode(binaryBitmap, hints);
                if (result != null) {
                    handleScanResult(result.toString());
                } else {
                    showErrorDialog(R.string.dialog_prompt_qrcode_msg_fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(R.string.dialog_prompt_qrcode_msg_fail);
            } finally {
                DialogUtils.dismissProgressDialog();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(UnionPayScanActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
            startScanner();
        } finally {
            DialogUtils.dismissProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scan_switch:// 切换到收款码页面
                startActivity(new Intent(this, UnionPayCodeActivity.class));
                finish();
                break;
            case R.id.ll_scan_select:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser's result returns under REQUEST_PICK_IMAGE with the image Uri in
                // getData.
                startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), REQUEST_PICK_IMAGE);
                break;
            case R.id.tv_union_pay_scan_help:// 帮助中心
                startActivity(new Intent(this, HelpCenterActivity.class));
                break;
            default:
                break;
        }
    }

    public void onBack(View v) {
        finish();
    }

    private void startScanner() {
        // Each start re-reads the ringer mode through initBeep and re-attaches this activity as
        // result handler before the camera opens.
        initBeep();
        scannerView.setResultHandler(this);
        scannerView.startCamera(-1);
    }

    private void initBeep() {
        beepEnabled = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false;
        }

        // The player is built once and kept; if loading or preparing throws, it is left null,
        // playBeep skips it and the next startScanner tries again.
        if (beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Rewinds after each play so the next start plays the sound from the
                    // beginning.
                    mp.seekTo(0);
                }
            });

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has returned.
                file.close();
                beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeep() {
        if (beepEnabled && beepPlayer != null) {
            beepPlayer.start();
        }
    }

    private void handleScanResult(String scanResult) {
        if (otherRequestForScan) {
            Intent data = new Intent();
            data.putExtra(EXTRA_SCAN_RESULT, scanResult);
            setResult(RESULT_OK, data);
            finish();
        } else {
            try {
                Intent intent = new Intent(this, QRCodePayActivity.class);
                Log.e(TAG, "scanResult = " + scanResult);
                // Keeps only the text after the last slash, e.g. "a/b/6212" becomes "6212"; with
                // no slash lastIndexOf gives -1 and the whole text is kept.
                scanResult = scanResult.substring(scanResult.lastIndexOf("/") + 1);
                Log.e(TAG, "scanResult.after = " + scanResult);

                ResponseModel.TradeSwitch tradeSwitch = (ResponseModel.TradeSwitch) WalletApplication.getInstance()
                        .getAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO");
                if (tradeSwitch != null) {
                    String qrcodeType;
                    // Rules are tried in order and each needs its switch set to the open value
                    // ("A01", "W01", "U01"): "28" gives "31", an 18-character code starting "10"
                    // to "15" gives "30", and "62" gives "32".
                    if (scanResult.startsWith(PREFIX_ALIPAY)
                            && "A01".equals(tradeSwitch.getOpenA())) {// 支付宝扫码
                        qrcodeType = "31";
                    } else if (scanResult.length() == QR_CODE_LENGTH
                            && WALLET_PREFIXES.contains(scanResult.substring(0, 2))
                            && "W01".equals(tradeSwitch.getOpenW())) {// 微信扫码
                        qrcodeType = "30";
                    } else if (scanResult.startsWith(PREFIX_UNIONPAY)
                            && "U01".equals(tradeSwitch.getOpenU())) {// 银联扫码
                        qrcodeType = "32";
                    } else if ("A02".equals(tradeSwitch.getOpenA())
                            || "W02".equals(tradeSwitch.getOpenW())
                            || "U02".equals(tradeSwitch.getOpenU())) {
                        showErrorDialog(R.string.Trade_Switch_0ff_tip);
                        return;
                    } else {
                        showErrorDialog(R.string.dialog_prompt_qrcode_msg_illegal);
                        return;
                    }

                    intent.putExtra("trade_type", QRCodePayActivity.TRADE_TYPE_RECEIVE);
                    intent.putExtra("scan_qrcode_data", scanResult);
                    intent.putExtra("qrcode_type", qrcodeType);
                    this.startActivity(intent);
                    finish();

                } else {
                    // Without stored trade switch info no code is matched and the inherited
                    // switch-off dialog is shown.
                    showTradeSwitchOffDialog();
                }
            } catch (Exception e) {
                AppLog.debug(TAG, "二维码扫描结果操作异常！");
            }
        }
    }

    /**
     * Confirm restarts the camera for another scan; cancel finishes the page.
     */
    public void showErrorDialog(int msg) {
        DialogUtils.showTwoButtonDialog(this,
                CommonUtils.getStringResource(this, R.string.prompt),
                CommonUtils.getStringResource(this, msg),
                CommonUtils.getStringResource(this, R.string.dialog_prompt_qrcode_confirm),
                CommonUtils.getStringResource(this, R.string.dialog_prompt_qrcode_cancel),
                true,
                true,
                new DialogUtils.TwoButtonConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmCancelDialog dialogFragment) {
                        startScanner();
                    }
                },
                new DialogUtils.TwoButtonCancelListener() {
                    @Override
                    public void onCancel(ConfirmCancelDialog dialogFragment) {
                        finish();
                    }
                });
    }
}
