/*
 * Lets the user set a gesture lock by drawing the same pattern twice. Each finished drawing comes
 * back through onGestureInput, which uses firstStage to tell a first drawing from a confirming
 * one. The first valid drawing is kept in firstGesture and shown on the LockIndicator. A matching
 * second drawing is saved encrypted under the logged-in user's name, and the screen then closes.
 * The reset link sets firstStage back to true, so the next drawing starts over.
 */
package com.jalberen.jft.activity;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.widget.gestureluck.GestureContentView;
import com.jalberen.jft.widget.gestureluck.GestureDrawline;
import com.jalberen.jft.widget.gestureluck.LockIndicator;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageBack;
    private TextView titleText;
    private TextView resetText;
    private LockIndicator lockIndicator;
    private FrameLayout gestureContainer;
    private TextView tipText;

    private GestureContentView gestureContentView;

    /**
     * True until a valid first drawing is taken, and only the reset link sets it back to true;
     * input rejected by isValidGesture returns early and leaves it unchanged.
     */
    private boolean firstStage = true;
    private String firstGesture = null;

    @Override
    protected void initViews() {
        setupViews();
    }

    @Override
    protected void initData() {
        imageBack.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    private void setupViews() {

        imageBack = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        titleText.setText("编辑手势锁");
        resetText = findViewById(R.id.text_reset);

        lockIndicator = findViewById(R.id.lock_indicator);
        tipText = findViewById(R.id.text_tip);
        gestureContainer = findViewById(R.id.gesture_container);
        // Built with false and an empty string, where the verify screen passes true and the stored
        // pattern; on this screen only onGestureInput does any work.
        gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureListener() {

            @Override
            public void onGestureInput(String res) {
                if (!isValidGesture(res)) {
                    tipText.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
                    gestureContentView.clearDrawLine(0);
                    return;
                }
                if (firstStage) {
                    firstGesture = res;
                    // Shows the accepted first drawing on the LockIndicator; setupViews starts it
                    // with an empty path.
                    setLockPath(res);
                    gestureContentView.clearDrawLine(0);
                    resetText.setClickable(true);
                    resetText.setText(getString(R.string.reset_gesture_code));
                } else {
                    if (res.equals(firstGesture)) {
                        //保存手势密码
                        final String CURRENT_USER_NAME = SpManager.getDecryptedStringOrEmpty("LOGIN_NAME");
                        String encryptKey = res;
                        // The key is the decrypted login name, the same key GestureVerifyActivity
                        // reads back when it is started with its intent bundle, so each user name
                        // holds its own pattern.
                        SpManager.saveEncryptedString(CURRENT_USER_NAME, encryptKey);
                        Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                        gestureContentView.clearDrawLine(0);
                        finish();
                    } else {
                        tipText.setText(Html.fromHtml("<font color='#FF0000'>与上一次绘制不一致，请重新绘制</font>"));
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.gesture_shake);
                        tipText.startAnimation(shakeAnimation);
                        // 保持绘制的线，1.3秒后清除
                        gestureContentView.clearDrawLine(1300);
                    }
                }
                // Reached after either branch, so a mismatched confirmation keeps the screen in
                // the second stage and the user retries against the same firstGesture.
                firstStage = false;
            }

            @Override
            public void onVerifySuccess() {

            }

            @Override
            public void onVerifyFailed() {

            }
        });
        gestureContentView.setParentView(gestureContainer);
        setLockPath("");
    }

    private void setLockPath(String path) {
        lockIndicator.setPath(path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_reset:
                firstStage = true;
                // Clears the indicator; firstGesture is not cleared here, but the next valid
                // drawing overwrites it because firstStage is true again.
                setLockPath("");
                tipText.setText(getString(R.string.set_gesture_pattern));
                break;
        }
    }



    private boolean isValidGesture(String  symbols) {
        // Accepts a result of at least four characters: a result of length 3 fails and gets the
        // red retry tip, while length 4 passes.
        return !TextUtils.isEmpty(symbols) && symbols.length() >= 4;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gesture_edit;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
