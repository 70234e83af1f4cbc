/*
 * Shows an HTML page in a WebView under a title. Both come from a bundle that the launching intent
 * stores under Intent_bundle_name. initViews calls initView first, so the title view and the
 * WebView exist, and then loads the page only if that bundle is present. The WebView client stops
 * loading on certificate errors, dismisses the progress dialog and restarts the login countdown
 * when a page finishes, and replaces the page body with a network error text when a load fails.
 */
package com.jalberen.jft.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SecurityUtils;

// H5公共界面
public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener {

    // Debug
    public static final String TAG = "CommonWebViewActivity";

    /**
     * The keys below are read from the nested bundle, not from the intent's own extras.
     */
    public static final String EXTRA_TYPE = "type";

    public static final String EXTRA_WEBVIEW_TITLE = "webview_title";

    public static final String EXTRA_HTML_URI = "html_uri";

    private ImageView backImage;
    private TextView titleText;
    private WebView webView;

    private String webTitle;
    private String htmlUri;
    private Bundle intentBundle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @Override
    protected void initViews() {
        initView();
        // Without this bundle, neither the title nor the page is set, and the screen keeps the
        // layout's defaults.
        intentBundle = getIntent().getBundleExtra("Intent_bundle_name");
        if (intentBundle != null) {
            webTitle = intentBundle.getString(EXTRA_WEBVIEW_TITLE);
            htmlUri = intentBundle.getString(EXTRA_HTML_URI);
            titleText.setText(webTitle);
            webView.loadUrl(htmlUri);
        }
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
    }

    private void initView() {
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        webView = findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient(){
            // 设置在webView点击打开的新链接在当前的webView打开, 而不跳转到新的浏览器中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // HTTPS 证书验证失败时取消加载
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // 页面加载完成
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                DialogUtils.dismissProgressDialog();
                // Runs on every finished page, including pages reached by links inside the
                // WebView.
                SecurityUtils.restartLoginCountDown();
            }

            // 页面加载失败
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                String errorMessage = CommonUtils.getStringResource(context, R.string.net_error);
                // The message is placed inside double quotes in a javascript: URL, so it becomes
                // the whole body of the current page.
                view.loadUrl("javascript:document.body.innerHTML=\"" + errorMessage + "\"");
                DialogUtils.showConfirmDialog(context, errorMessage, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }
}
