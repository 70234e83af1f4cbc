/*
 * Shows the current user's real-name verification record. When the views are set up, it starts a
 * status query through StatusSearchPresenter. The listener then fills in the name, a masked ID
 * number and a readable status, or shows the error message as a short toast. The back arrow closes
 * the screen.
 */
package com.jalberen.jft.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.StatusPresenter;
import com.jalberen.jft.presenter2.StatusSearchPresenter;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.ToastUtils;

/**
 * 实名认证结果查询页面
 */
public class AuthResultSearchActivity extends BaseActivity implements View.OnClickListener {

    // 顶部栏
    private ImageView backImage;
    private TextView titleText;

    // 姓名
    private TextView nameText;
    // 身份证
    private TextView idCardText;
    // 认证状态
    private TextView authStatusText;

    private StatusPresenter searchPresenter;

    /**
     * Fills the three text views from the query result. These views exist by then because
     * initViews looks them up before it creates the presenter.
     */
    StatusPresenter.Listener searchCallback = new StatusPresenter.Listener(){
        @Override
        public void onStatusLoaded(ResponseModel.StatusSearch responseModel) {
            nameText.setText(responseModel.getName());
            // The ID number is masked with the same helper that masks bank card numbers before it
            // is shown.
            idCardText.setText(CommonUtils.maskBankCard(responseModel.getIdCardNo()));
            authStatusText.setText(mapAuthStatus(responseModel.getAuthSts()));
        }

        @Override
        public void onError(String errorMsg) {
            ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void initViews() {
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        titleText.setText(CommonUtils.getStringResource(context, R.string.real_name));

        nameText = findViewById(R.id.name_tv);
        idCardText = findViewById(R.id.id_card_tv);
        authStatusText = findViewById(R.id.auth_status_tv);

        // The query starts here, right after the views that receive its result have been found.
        searchPresenter = new StatusSearchPresenter(context, searchCallback);
        searchPresenter.loadStatus();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }

    /**
     * 将认证状态映射至可识别文字
     */
    public String mapAuthStatus(String code) {

        // Codes that match no case fall through to the default branch and return this empty
        // string, so the status view shows blank text.
        String text = "";

        // The code must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (code) {
            case "00":
                text = "审核中";
                break;
            case "01":
                text = "审核通过";
                break;
            case "03":
                text = "未提交实名认证";
                break;
            case "02":
                text = "未认证";
                break;
            // "99" gives the same not-submitted text as "03".
            case "99":
                text = "未提交实名认证";
                break;
            default:
                break;
        }

        return text;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_result_search;
    }
}
