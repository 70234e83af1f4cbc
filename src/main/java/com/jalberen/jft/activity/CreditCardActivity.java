/*
 * Shows the bank card list title and then, at once, a confirm dialog with the business-suspended
 * message; the back button is the only other action, and it closes the screen.
 */
package com.jalberen.jft.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;

public class CreditCardActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_credit_card;
    }

    @Override
    protected void initViews() {
        initView();
    }

    private void initView() {
        backButton = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);

        titleView.setText(CommonUtils.getStringResource(context, R.string.bank_card_list_title));
        // Passes no confirm listener, so the notice appears each time the screen is created,
        // before any user action.
        DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.business_suspend),
                null);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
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
