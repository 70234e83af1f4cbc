/*
 * This is the final confirmation step of a card trade. It shows the signature image saved by
 * SignatureActivity, then drives location lookup and a chain of presenter calls. countDownTimer
 * keeps confirm disabled for two seconds. After that, a tap with network either uses the stored
 * trade address and calls calcMac at once, or sets awaitingLocation and requests a fix whose
 * callback then calls calcMac. calcMac hands the trade to printTrade, and macCallback answers each
 * outcome: a signature upload leads to uploadTrade, a trade upload runs calcMac with the returned
 * model, and a save error re-uploads the signature. The other outcomes show messages, clear cached
 * attributes or return to MainActivity.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.LocationPresenter;
import com.jalberen.jft.presenter.SignaturePresenter;
import com.jalberen.jft.presenter2.TradePresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.presenter2.LocationPresenterImpl;

public class SignatureConfirmActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = SignatureConfirmActivity.class.getSimpleName();
    private TextView titleView;
    private ImageView backView, signImageView;
    private Button confirmButton, reSignButton;
    private LinearLayout signatureLayout;
    private Bitmap signBitmap;
    private TradeDataModel tradeData;
    private LocationPresenter locationModel;
    private SignaturePresenter macModel;
    /**
     * Set only when confirm found no stored address. Each location callback runs calcMac only
     * while this is set and clears it first, so fixes from the initial startLocation or repeated
     * fixes do not submit the trade.
     */
    private boolean awaitingLocation;

    LocationPresenter.Listener locationCallback = new LocationPresenter.Listener() {
        @Override
        public void onBDLocation(BDLocation location) {
            // Coordinates are turned into text. Empty text leads to the location error dialog,
            // whose confirm opens MainActivity and closes this screen.
            String lat = location.getLatitude() + "";
            String lng = location.getLongitude() + "";
            if (TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat)) {
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.location_error)
                        , new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                SignatureConfirmActivity.this.finish();
                            }
                        });
            } else {
                String province = location.getProvince();
                String city = location.getCity();
                String district = location.getDistrict();
                // A fix missing province, city or district falls back to the last trade address
                // from preferences, copied into app attributes when one exists. The flow then goes
                // on to calcMac either way.
                if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
                    String lastTradeAddress = SpManager.getDecryptedStringWithDefault("tradeAddress", "");
                    if (!TextUtils.isEmpty(lastTradeAddress)) {
                        WalletApplication.getInstance().setAttribute("tradeAddress", lastTradeAddress);
                    }
                }
                if (awaitingLocation) {
                    awaitingLocation = false;
                    calcMac(tradeData);
                }
            }
        }

        // Same handling as onBDLocation, for a fix from the other location provider.
        @Override
        public void onAMapLocation(AMapLocation location) {
            String lng = location.getLongitude() + "";
            String lat = location.getLatitude() + "";
            if (TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat)) {
                DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.location_error)
                        , new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                SignatureConfirmActivity.this.finish();
                            }
                        });
            } else {
                String province = location.getProvince();
                String city = location.getCity();
                String district = location.getDistrict();
                if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
                    String lastTradeAddress = SpManager.getDecryptedStringWithDefault("tradeAddress", "");
                    if (!TextUtils.isEmpty(lastTradeAddress)) {
                        WalletApplication.getInstance().setAttribute("tradeAddress", lastTradeAddress);
                    }
                }
                if (awaitingLocation) {
                    awaitingLocation = false;
                    calcMac(tradeData);
                }
            }
        }

        // On a location error the stored address and stored coordinates are copied into app
        // attributes and, if a confirm is waiting, the trade proceeds. With no stored address only
        // a toast is shown and awaitingLocation stays set, so a later successful fix still runs
        // calcMac.
        @Override
        public void onLocationError(String msg) {
            String lastTradeAddress = SpManager.getDecryptedStringOrEmpty("tradeAddress");
            String last_LATITUDE = SpManager.getDecryptedStringOrEmpty("LATITUDE");
            String last_LONTITUDE = SpManager.getDecryptedStringOrEmpty("LONTITUDE");
            if (!TextUtils.isEmpty(lastTradeAddress)) {
                WalletApplication.getInstance().setAttribute("tradeAddress", lastTradeAddress);
                WalletApplication.getInstance().setAttribute("LATITUDE", last_LATITUDE);
                WalletApplication.getInstance().setAttribute("LONTITUDE", last_LONTITUDE);
                if (awaitingLocation) {
                    awaitingLocation = false;
                    calcMac(tradeData);
                }
            } else {
                ToastUtils.showToast(context,msg, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Results from TradePresenter. Several of them make the next presenter call, so the trade
     * advances as a chain driven by these callbacks.
     */
    SignaturePresenter.Listener macCallback = new SignaturePresenter.Listener() {
        @Override
        public void onSignatureUploaded(ResponseModel.UploadSignature responseData) {
            // The returned signature UUID is stored on tradeData before uploadTrade, so the
            // uploaded trade carries it.
            tradeData.setSignatureUUID(responseData.getRESULTLIST().getSignatureUUID());
            AppLog.info(TAG, "上传签名图完成，准备计算mac!");
            DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.calc_mac));
            macModel.uploadTrade(tradeData);
        }

        @Override
        public void onTradeUploaded(TradeDataModel model) {
            AppLog.info(TAG, "计算mac完成，可以发起交易了");
            // The model returned by the upload, not the tradeData field, goes back into
            // printTrade.
            calcMac(model);
        }

        @Override
        public void onSignatureCleared() {
            // Confirming resets Is_Auth_SwiperCard to false, opens MainActivity and finishes every
            // activity on the stack.
            DialogUtils.showConfirmCancelDialog(context, null,
                    CommonUtils.getStringResource(context, R.string.id_card_verify_success),
                    CommonUtils.getStringResource(context, R.string.confirm), null,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            WalletApplication.getInstance().setAttribute("Is_Auth_SwiperCard",false);
                            ActivityStack.getInstance().startActivity(MainActivity.class);
                            ActivityStack.getInstance().finishAll();
                        }
                    }, null);

        }

        @Override
        public void onPrintError(String message) {
            // Cached CardResult and tradeData are removed before the message is shown.
            clearCachedData();
            ToastUtils.showToast(context,message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onUploadError(String message) {
            ToastUtils.showToast(context,message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onFinishError(String message) {
            DialogUtils.showConfirmCancelDialog(context, CommonUtils.getStringResource(context, R.string.id_card_verify_error),
                    message, CommonUtils.getStringResource(context, R.string.confirm), null,
                    dialog -> {
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }, null);
        }

        @Override
        public void onSaveError(String responseMessage) {
            // The error's message text becomes the argument of uploadSignature.
            macModel.uploadSignature(responseMessage);
        }

        @Override
        public void onSignatureStart() {
            // Clears the cached trade attributes and shows the trade-success string.
            clearCachedData();
            ToastUtils.showToast(context,
                    CommonUtils.getStringResource(context, R.string.trade_success),
                    Toast.LENGTH_SHORT);
        }

        private void clearCachedData() {
            WalletApplication.getInstance().removeAttribute("CardResult");
            WalletApplication.getInstance().removeAttribute("tradeData");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signature_confirm;
    }

    /**
     * With no stored signature bitmap, the signature area and re-sign button are hidden. tradeData
     * comes from the launching intent's tradeData extra. Location starts here, but its results
     * submit the trade only while awaitingLocation is set; the countdown then starts the confirm
     * delay.
     */
    @Override
    protected void initViews() {
        bindViews();
        signBitmap = WalletApplication.getInstance().getAttribute("sign_pic.jpg");
        if (signBitmap != null) {
            signImageView.setImageBitmap(signBitmap);
        } else {
            signatureLayout.setVisibility(View.GONE);
            reSignButton.setVisibility(View.GONE);
        }
        tradeData = (TradeDataModel) this.getIntent().getSerializableExtra("tradeData");
        macModel = new TradePresenter(context, macCallback);
        locationModel = new LocationPresenterImpl(context, locationCallback);
        locationModel.startLocation();
        countDownTimer.start();

    }

    private void bindViews() {
        titleView = findViewById(R.id.text_title);
        backView = findViewById(R.id.image_back);
        confirmButton = findViewById(R.id.confirm_btn);
        titleView.setText(R.string.confirm_signature);
        signatureLayout = findViewById(R.id.signature_ll);
        signImageView = findViewById(R.id.sign_confirm_iv);
        reSignButton = findViewById(R.id.reSign_btn);

    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        reSignButton.setOnClickListener(this);
        // Offline devices get the network dialog. Otherwise a stored trade address lets the trade
        // start at once, and without one the tap waits for a fresh location.
        confirmButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                try {
                    if (!SecurityUtils.isNetworkAvailable()) {
                        showNetworkErrorDialog();
                        return;
                    }
                    String lastTradeAddress = SpManager.getDecryptedStringWithDefault("tradeAddress", "");
                    if (!TextUtils.isEmpty(lastTradeAddress)) {
                        WalletApplication.getInstance().setAttribute("tradeAddress", lastTradeAddress);
                        calcMac(tradeData);
                    } else {
                        awaitingLocation = true;
                        locationModel.requestLocation();
                    }

                } catch (Exception e) {
                    // Any exception is logged under TAG, and the tap has no further effect.
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back image has no action on this screen.
            case R.id.image_back:
                break;
            case R.id.reSign_btn:
                // Re-signing opens SignatureActivity, sets needCalcMac to 0 and closes this
                // screen.
                ActivityStack.getInstance().startActivity(SignatureActivity.class);
                WalletApplication.getInstance().setAttribute("needCalcMac", "0");
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Runs for 2000 ms with 1000 ms ticks. Each tick disables confirm and shows the whole seconds
     * left, truncated, so 1999 ms shows 1. onFinish restores the clickable button and its plain
     * label. As a field it exists before initViews starts it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            String second = String.valueOf((int) (millisUntilFinished / 1000)); //1秒 = 1000毫秒
            confirmButton.setClickable(false);//倒计时间内不允许点击
            confirmButton.setBackgroundResource(R.drawable.button_default_not);
            confirmButton.setText("确认" + "(" + second + "秒)");
        }

        @Override
        public void onFinish() {
            confirmButton.setClickable(true);
            confirmButton.setBackgroundResource(R.drawable.button_default);
            confirmButton.setText("确认");
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startSignature and the clearSignature call in onPause are paired with the screen's
        // foreground period. Each return to the foreground calls startSignature again.
        macModel.startSignature();
    }

    @Override
    protected void onPause() {
        super.onPause();
        macModel.clearSignature();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("onDestroy");
        DialogUtils.dismissProgressDialog();
    }

    /**
     * printTrade is reached only through here, from confirm, the location callbacks and
     * onTradeUploaded.
     */
    private void calcMac(TradeDataModel model) {
        macModel.printTrade(model);
    }
}
