/*
 * Shows the order payment screen, titled from the launching intent's "title" extra, with a back
 * button that closes it.
 */
package com.jalberen.jft.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;

    @Override
    protected void initViews() {
        //获取传递过来的参数
        String title = getIntent().getStringExtra("title");
        backButton = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        // If the extra is absent, title is null and the TextView shows no text.
        titleText.setText(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_pay;
    }

    @Override
    protected void initData() {
        // backButton is only assigned in initViews, so this must run after it.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.image_back) {
            finish();
        }
    }
}
