/*
 * Splash screen: on first entry it asks a presenter for promotion info and runs a three-second
 * countdown shown in a circular progress bar; otherwise it goes straight to the main screen. The
 * countdown starts in onResume and is cancelled in onPause. Its end, a tap on the ad, or any
 * activity result leads to jumpToMain, which also marks first entry as done. When an ad arrives,
 * its image is downloaded to a local path, loaded into the image view and made visible with a
 * click handler.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.jalberen.jft.R;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.presenter.ProjectInfoPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.BannerImageLoader;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.widget.JkCircleProgressBar;

import java.util.ArrayList;

@SuppressLint("Registered")
public class SplashActivity extends BaseActivity {


    private com.jalberen.jft.presenter2.ProjectInfoPresenter adService;

    private ImageView adImage;
    private ArrayList<ResponseModel.ProjectCommonInfo.AD> adList;
    private JkCircleProgressBar progressBar;
    private boolean hasAd = false;

    /**
     * 倒计时
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String leftText = String.valueOf((int) (millisUntilFinished / 1000));
            progressBar.setCenterText(leftText);
        }

        @Override
        public void onFinish() {
            jumpToMain();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        adImage = findViewById(R.id.iv_splash_ad);
        // The same flag is read again in onResume; jumpToMain clears it, so later launches skip
        // the ad.
        if (SpManager.isFirstEnter()) {
            adService = new com.jalberen.jft.presenter2.ProjectInfoPresenter(this, adCallback);
            progressBar = findViewById(R.id.circle_bar);
            progressBar.setFirstColor(Color.parseColor("#bdbdbd"));
            progressBar.setSecondColor(Color.parseColor("#000000"));
            progressBar.setProgressAnimated(100, true);

            adService.queryProjectInfo("1","1");//加载广告页
        } else {//非首次进入应用则直接进入主页
            jumpToMain();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer starts only while first entry is still pending.
        if (SpManager.isFirstEnter()) {
            countDownTimer.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // start() in onResume runs the countdown from the full three seconds again, so pausing and
        // resuming restarts it.
        countDownTimer.cancel();//ui停止，倒计时取消
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any returning result, whatever its codes, leads to the main screen.
        jumpToMain();
    }

    /**
     * 跳转到主页
     */
    private void jumpToMain() {
        SpManager.markFirstEnterDone();
        ActivityStack.getInstance().startActivityWithBundle(MainActivity.class, null, true);

    }


    private ProjectInfoPresenter.Listener adCallback = new ProjectInfoPresenter.Listener() {
        @Override
        public void onProjectInfoLoaded(ResponseModel.ProjectCommonInfo data) {
            adList = data.getRESULTLIST();
            if (adList != null && adList.size()>0 ) {
                // Only the first ad in the list is used.
                final ResponseModel.ProjectCommonInfo.AD adInfo = data.getRESULTLIST().get(0);
                hasAd = true;
                String adImagePath=adInfo.getPromotionImgURL();
                AppLog.debug(adImagePath);
                downloadApk(adImagePath,adInfo.getFileName(),new DataCallback<Object>() {
                    @Override
                    public void onSuccess(Object localPath) {
                        BannerImageLoader.loadImage(context, localPath, adImage, 0);
                        // The tap goes to the main screen first and then opens the ad's link.
                        adImage.setOnClickListener(imageView -> {
                            jumpToMain();
                            openWebPage(adInfo.getUrlLinkaddress());
                        });
                        adImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(String message) {
                        // A failed download is only logged; the image stays as it was and the
                        // countdown still ends in jumpToMain.
                        AppLog.error(message);
                    }
                });

            }
        }

        @Override
        public void onError(String message) {
        }
    };


}
