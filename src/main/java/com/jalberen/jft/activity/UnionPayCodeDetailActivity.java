/*
 * Shows one code value from the "CODE_VALUE" extra as text and as a CODE_93 barcode sized from the
 * screen width; a tap anywhere on the layout closes the page.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.jalberen.jft.R;
import com.jalberen.jft.utils.BarcodeUtils;

/**
 * @description: 条形码详情页面
 */
@SuppressLint("Registered")
public class UnionPayCodeDetailActivity extends BaseActivity {

    private TextView codeText;
    private ImageView codeImage;
    private LinearLayout detailLayout;
    private int screenWidth;

    /**
     * The empty default is replaced in initViews by the extra, which is null when the intent lacks
     * it.
     */
    private String codeValue = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_union_pay_code_detail;
    }

    @Override
    protected void initViews() {
        // Width in pixels from the display metrics; the barcode gets 150 less, so a 1080-pixel
        // screen passes 930 to BarcodeUtils.showBarcode.
        screenWidth = getScreenWidth();
        codeValue = getIntent().getStringExtra("CODE_VALUE");

        detailLayout = findViewById(R.id.layout_detail);
        detailLayout.setOnClickListener(v -> finish());

        codeText = findViewById(R.id.text_one_code);
        codeText.setText(codeValue);
        codeImage = findViewById(R.id.image_one_code);
        BarcodeUtils.showBarcode(this, codeImage, codeValue, screenWidth - 150, 380, BarcodeFormat.CODE_93);
    }

    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        assert windowManager != null;
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Override
    protected void initData() {

    }
}
