/*
 * Shows an about screen with a title, the app version with a "V" prefix and a log switch; the back
 * button finishes the activity.
 */
package com.jalberen.jft.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalberen.jft.BuildConfig;
import com.jalberen.jft.R;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DeviceInfo2;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backView;
    private TextView versionView;
    private Switch logSwitch;


    @Override
    protected void initViews() {
        bindViews();
        // A version name of 2.8.2, for example, is shown as V2.8.2.
        versionView.setText("V" + DeviceInfo2.getVersionName());
    }

    private void bindViews() {
        titleView = findViewById(R.id.text_title);
        titleView.setText(CommonUtils.getStringResource(context, R.string.about_us));
        backView = findViewById(R.id.image_back);
        versionView = findViewById(R.id.text_version_content);
        // 日志开关初始化
        logSwitch = findViewById(R.id.switch_log);
        // The switch starts checked only in debug builds, because it mirrors BuildConfig.DEBUG.
        logSwitch.setChecked(BuildConfig.DEBUG);
        logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
