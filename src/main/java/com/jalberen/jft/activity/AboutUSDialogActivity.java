/*
 * Shows one contact channel, chosen by the EXTRA_TYPE intent extra, as a dialog-style screen and
 * acts on it from the confirm button. initViews reads the type and fills the content text and the
 * buttons. onClick switches on the same stored dialogType: for phone it asks for CALL_PHONE and
 * dials, for Weibo it opens a web page, and for WeChat and QQ only cancel is offered.
 */
package com.jalberen.jft.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.permissions.request.PermissionRequester;

public class AboutUSDialogActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TYPE = "type";
    /**
     * 微信
     */
    public static final int TYPE_WECHAT = 2;

    public static final int TYPE_QQ = 3;

    public static final int TYPE_WEIBO = 4;
    /**
     * 电话
     */
    public static final int TYPE_CALL = 1;

    private TextView confirmView, cancelView, titleView, contentView;
    private ImageView separatorView;

    private int dialogType;

    @Override
    protected void initViews() {
        bindViews();
        // Without the extra the type is 0, which matches no case, so the layout's own texts stay
        // and confirm does nothing.
        dialogType = getIntent().getIntExtra(EXTRA_TYPE, 0);

        switch (dialogType) {
            case TYPE_CALL:
                contentView.setText("客服电话 " + CommonUtils.getStringResource(context, R.string.serverNo));
                confirmView.setText("拨打");
                break;

            case TYPE_WECHAT:
                contentView.setText("微信号 example_corp");
                // Hiding both the confirm button and its separator leaves cancel as the only
                // action, because these types only display an account.
                confirmView.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                break;

            case TYPE_QQ:
                contentView.setText("客服QQ 123456789");
                confirmView.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                break;

            case TYPE_WEIBO:
                contentView.setText("微博号 @示例公司");
                confirmView.setText("关注");
                break;

                default:
                    break;
        }
    }

    private void bindViews() {
        confirmView = findViewById(R.id.confirm);
        cancelView = findViewById(R.id.cancel);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        separatorView = findViewById(R.id.btn_seprator);

    }

    @Override
    protected void initData() {
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            case R.id.confirm:
                // The dialogType read in initViews picks the action here too, so what confirm does
                // matches the text it was given.
                switch (dialogType) {
                    case TYPE_CALL:
                        new PermissionRequester(this)
                                .request(Manifest.permission.CALL_PHONE)
                                .subscribe(aBoolean -> {
                                    if (!aBoolean) {
                                        ToastUtils.show(context, CommonUtils.getStringResource(context, R.string.call_permissions_tip), Toast.LENGTH_LONG);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                                .parse("tel:" + CommonUtils.getStringResource(context, R.string.serverNo)));
                                        // ACTION_CALL needs CALL_PHONE when it starts, so the
                                        // grant is checked again before startActivity, and without
                                        // it the call is dropped.
                                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        context.startActivity(intent);
                                    }
                                });
                        break;

                    case TYPE_WEIBO:
                        // ACTION_VIEW on an http URI hands the page to an app that handles web
                        // links.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.com/examplecorp"));
                        startActivity(intent);
                        break;

                        default:
                            break;
                }
                break;

                default:
                    break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_usdialog;
    }
}
