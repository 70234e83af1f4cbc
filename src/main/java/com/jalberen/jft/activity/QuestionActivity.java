/*
 * Shows a help page from the app's bundled assets in a WebView, with a back button that closes the
 * screen.
 */
package com.jalberen.jft.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.CommonUtils;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private WebView webView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        ivBack = findViewById(R.id.image_back);
        tvTitle = findViewById(R.id.text_title);
        tvTitle.setText(CommonUtils.getStringResource(context, R.string.question));
        webView = findViewById(R.id.web_question);
        webView.loadUrl("file:///android_asset/question.html");
    }

    @Override
    protected void initData() {

        // The back button is the only view given a listener; onClick finishes the activity for it
        // and ignores any other view.
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;


        }

    }
}
