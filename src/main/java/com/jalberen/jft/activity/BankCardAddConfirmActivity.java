/*
 * Confirmation screen for a settlement card request that arrives in the Intent. The request is a
 * parcelable "SettleBankAdd" inside the "Intent_bundle_name" bundle. The screen shows the
 * request's fields and a card image decoded from Base64. Confirm passes the same object to the
 * presenter's submitBankCard. On success, callback opens BankCardAddResultActivity; on error, it
 * shows the message in a toast.
 */
package com.jalberen.jft.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.presenter.BankCardSubmitPresenter;
import com.jalberen.jft.presenter2.BankCardAddPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.ToastUtils;

/**
 * 添加结算卡确认
 */
public class BankCardAddConfirmActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_DATA = "data";

    @Override
    protected void initViews() {
        // The flag only records whether the network was available when the screen opened.
        networkAvailable = SecurityUtils.isNetworkAvailable();
        // bindViews reads bankCardAdd's fields directly, so the caller must put the bundle and its
        // parcelable into the Intent.
        bundle = getIntent().getBundleExtra("Intent_bundle_name");
        if (bundle != null) {
            bankCardAdd = bundle.getParcelable("SettleBankAdd");
        }
        // Defaults to false when the caller does not pass the flag.
        sendChecked = getIntent().getBooleanExtra("sendChecked",false);
        bindViews();
        // callback is a field initialised when the object is constructed, so it is already set
        // when the presenter is created here.
        presenter = new BankCardAddPresenter(context, callback);
    }

    private void bindViews() {
        backButton = findViewById(R.id.image_back);

        titleView = findViewById(R.id.text_title);
        titleView.setText(CommonUtils.getStringResource(context, R.string.bank_card_add));

        accountNameView = findViewById(R.id.account_Name_Tv);
        accountNameView.setText(bankCardAdd.getName());
        cardNoView = findViewById(R.id.cardNo_Tv);
        cardNoView.setText(bankCardAdd.getCardNo());
        bankNameView = findViewById(R.id.bankNm_Tv);
        bankNameView.setText(bankCardAdd.getBankName());
        provinceCityView = findViewById(R.id.lbnkProv_Tv);
        // Province and city share one view, separated by three spaces.
        provinceCityView.setText(bankCardAdd.getProviceName() + "   " + bankCardAdd.getCityName());
        subbranchView = findViewById(R.id.lbnkNo_Tv);
        subbranchView.setText(bankCardAdd.getSubBankName());
        confirmButton = findViewById(R.id.confirm_btn);
        cardImageView = findViewById(R.id.img_bankcard);
        // The card image comes from the request's Base64 string rather than from a file or
        // resource.
        cardImageView.setImageBitmap(BitmapUtils.decodeBase64ToBitmap(bankCardAdd.getBankCardImageStr()));


    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card_add_confirm;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.confirm_btn:
                // Submits the same request object that was received and displayed, unchanged.
                presenter.submitBankCard(bankCardAdd );
                break;

            default:
                break;
        }
    }


    private ImageView backButton;
    private TextView titleView;
    private TextView accountNameView;
    private TextView cardNoView;
    private TextView bankNameView;
    private TextView provinceCityView;
    private TextView subbranchView;
    private Button confirmButton;
    private boolean sendChecked;
    private RequestModel.BankCardAdd bankCardAdd;
    protected Bundle bundle;
    private BankCardSubmitPresenter presenter;

    private boolean networkAvailable;


    BankCardSubmitPresenter.Listener  callback = new BankCardSubmitPresenter.Listener () {
        @Override
        public void onSubmitSuccess() {

            // Opens BankCardAddResultActivity with no bundle.
            ActivityStack.getInstance().
                    startActivityWithBundle(BankCardAddResultActivity.class, null, true);

        }

        @Override
        public void onSubmitError(String errorMsg) {
            // Shows the presenter's error message in a short toast and stays on this screen so the
            // user can retry.
            ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
        }

    };
    private ImageView cardImageView;

}
