/*
 * Form for adding a settlement card. The holder name comes from the cached auth status and the
 * card number is typed in. The bank, province, city and sub-branch are each picked in
 * SimpleListActivity, which is started for a result. Picks come back in onActivityResult, keyed by
 * the returned type code, and a new pick at a higher level clears the dependent choices below it.
 * Sub-branch lookup needs a province, city and bank first, and asks for whichever is missing, in
 * that order. Submit runs validateInput and then submitCard, which checks the Luhn digit and
 * builds a BankCardAdd request from the picks and the default flag.
 */
package com.jalberen.jft.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.NameCodePair;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.LuhnUtils;
import com.jalberen.jft.widget.edittext.BankCardEditText;

/**
 * 添加结算卡
 */
public class BankCardAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every picker launch uses this one request code; onActivityResult tells the pickers apart by
     * the type they return.
     */
    private static final int REQUEST_CODE_SELECT = 100;

    @Override
    protected void initViews() {
        bindViews();
    }

    private void bindViews() {
        backButton = findViewById(R.id.image_back);

        titleView = findViewById(R.id.text_title);
        titleView.setText(CommonUtils.getStringResource(context, R.string.bank_card_add));

        defaultCheckBox = findViewById(R.id.radioSetDefault);
        accountNameView = findViewById(R.id.account_name);
        // Requires the "UPDATE_AUTH_STATUS" attribute to be set when this screen opens, since
        // getName is called on it directly.
        accountNameView.setText(
                ((ResponseModel.AuthStatus)WalletApplication.getInstance().
                        getAttribute("UPDATE_AUTH_STATUS")).getName());
        cardNumEdit = findViewById(R.id.card_num);

        bankNameLayout = findViewById(R.id.bank_name_ll);
        provinceLayout = findViewById(R.id.province_ll);
        cityLayout = findViewById(R.id.city_ll);
        subbranchLayout = findViewById(R.id.subbranch_ll);

        bankNameView = findViewById(R.id.bank_name);
        provinceView = findViewById(R.id.province);
        cityView = findViewById(R.id.city);
        subbranchView = findViewById(R.id.subbranch);

        submitButton = findViewById(R.id.btn_action);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        bankNameLayout.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        subbranchLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        defaultCheckBox.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card_add;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.radioSetDefault:
                // The default rule applies only while "bankCardNumEmpty" is set. If it is true,
                // the box is forced back to checked, setDefault stays true and a toast explains
                // why. If it is false, setDefault follows the box. If it is absent, clicks leave
                // setDefault at its initial true.
                if(WalletApplication.getInstance().getAttribute("bankCardNumEmpty")!=null){
                    // The stored Boolean is unboxed here; it was already checked for null just
                    // above.
                    boolean settleCardNumEmpty= (boolean) WalletApplication.getInstance().getAttribute("bankCardNumEmpty");
                    AppLog.debug("结算卡是否为空？ "+settleCardNumEmpty);
                    if(settleCardNumEmpty){
                        defaultCheckBox.setChecked(true);
                        defaultChecked = true;
                        //设置为默认
                        Toast.makeText(this, "第一张卡，必须为默认卡", Toast.LENGTH_SHORT).show();
                        setDefault=true;
                        // Leaves the switch early so the mirroring below cannot undo the forced
                        // default.
                        break;
                    }
                    defaultChecked = defaultCheckBox.isChecked();
                    if(defaultChecked){
                        setDefault=true;
                    }else{
                        setDefault=false;
                    }
                }

                break;
            case R.id.btn_action:
                // validation runs first, so submitCard can dereference all four picks without null
                // checks.
                if (validateInput()) {
                    submitCard();
                }
                break;
            case R.id.bank_name_ll:
                startSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_BANK, null, null);
                break;
            case R.id.province_ll:
                startSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_PROVINCE, null, null);
                break;
            case R.id.city_ll:
                // Asking for a city before any province opens the province picker instead.
                if (this.selectedProvince == null) {
                    startSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_PROVINCE, null, null);
                } else {
                    startSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_CITY,
                            this.selectedProvince.getCode(), null);
                }
                break;
            case R.id.subbranch_ll:
                openSubbranchSelect();
                break;
        }
    }

    /**
     * The type travels as its enum ordinal. paraCode1 and paraCode2 are parent codes: the province
     * code for cities, and the city and bank codes for sub-branches. Both are null when not
     * needed.
     */
    private void startSimpleList(SimpleListActivity.BankSelectType type, String paraCode1,
                                 String paraCode2) {
        Intent i = new Intent();
        i.setClass(this, SimpleListActivity.class);
        // onActivityResult compares the returned type with the literals 1 to 4, so those numbers
        // must match what SimpleListActivity sends back for province, city, bank and sub-branch.
        i.putExtra(SimpleListActivity.KEY_TYPE, type.ordinal());
        i.putExtra(SimpleListActivity.KEY_PARA_CODE, paraCode1);
        i.putExtra(SimpleListActivity.KEY_PARA_CODE_2, paraCode2);

        startActivityForResult(i, REQUEST_CODE_SELECT);
    }

    /**
     * The checks run province, then city, then bank. Each prompt's confirm opens the picker for
     * the first missing level, and the sub-branch list opens only when all three are set.
     */
    private void openSubbranchSelect() {
        if (this.selectedProvince == null) {
            DialogUtils.showConfirmDialog(context, getString(R.string.no_provice_notice),
                    new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    startSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_PROVINCE,
                            null, null);
                }
            });
        } else if (this.selectedCity == null) {
            DialogUtils.showConfirmDialog(context, getString(R.string.no_city_notice),
                    new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    startSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_CITY,
                            selectedProvince.getCode(), null);
                }
            });
        } else if (this.selectedBank == null) {
            DialogUtils.showConfirmDialog(context, getString(R.string.no_bank_notice),
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            startSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_BANK,
                                    null, null);
                        }
                    });
        } else {
            // Sub-branches are queried by city code and bank code; the province code is not sent.
            startSimpleList(SimpleListActivity.BankSelectType.ACCOUNT_SUBBANK,
                    selectedCity.getCode(), selectedBank.getCode());
        }
    }


    private void submitCard() {
        // Spaces the card field inserts for display are removed before checking and sending.
        String accountNum = cardNumEdit.getTextWithoutSpace();
        // Runs after validateInput has passed the 16-to-19-digit length check. A 16-digit number
        // with one mistyped digit still passes that check but fails the checksum here.
        if (!LuhnUtils.isValidCardNumber(accountNum)) {
            Toast.makeText(context, "请输入正确的结算卡号", Toast.LENGTH_LONG).show();
            return;
        }

        RequestModel.BankCardAdd item = new RequestModel.BankCardAdd();

        item.setBankCode(selectedBank.getCode());
        item.setBankName(selectedBank.getName());
        item.setCardNo(accountNum);
        item.setCityCode(selectedCity.getCode());
        item.setCityName(selectedCity.getName());
        item.setProvinceCode(selectedProvince.getCode());
        item.setProviceName(selectedProvince.getName());
        item.setSubBankCode(selectedSubBranch.getCode());
        item.setSubBankName(selectedSubBranch.getName());
        // This is true unless the user unchecked the box while "bankCardNumEmpty" was false.
        item.setRadioSetDefault(setDefault);
        AppLog.debug("是否设置为默认："+item.isRadioSetDefault());
    }

    /**
     * Checks run in a fixed order: card number present, card length, bank, province, city,
     * sub-branch. The first failure shows its dialog and returns false, so only one message
     * appears per tap.
     */
    private boolean validateInput() {
        String accountNum = cardNumEdit.getTextWithoutSpace();

        if (TextUtils.isEmpty(accountNum)) {
            DialogUtils.showConfirmDialog(context, getString(R.string.no_card_number_notice), null);
            return false;
        }

        // Only 16 to 19 digits pass: 15 digits is rejected, 19 is accepted and 20 is rejected.
        if(accountNum.length() > 19 || accountNum.length() < 16) {
            DialogUtils.showConfirmDialog
                    (context, getString(R.string.card_number_wrong), null);
            return false;
        }

        if (this.selectedBank == null) {
            DialogUtils.showConfirmDialog(context, getString(R.string.no_bank_notice), null);
            return false;
        }

        if (this.selectedProvince == null) {
            DialogUtils.showConfirmDialog(context, getString(R.string.no_provice_notice), null);
            return false;
        }

        if (this.selectedCity == null) {
            DialogUtils.showConfirmDialog(context, getString(R.string.no_city_notice), null);
            return false;
        }

        if (this.selectedSubBranch == null) {
            DialogUtils.showConfirmDialog(context, getString(R.string.no_bank_Branch_notice), null);
            return false;
        }

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and other request codes are ignored, so earlier picks stay as they
        // were.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT) {
            if (data != null) {
                // A missing type defaults to 0, which hits the default case and changes nothing.
                int code = data.getIntExtra(SimpleListActivity.KEY_TYPE, 0);
                NameCodePair item = (NameCodePair) data.getSerializableExtra
                        (SimpleListActivity.KEY_SELECT_DATA);

                switch (code) {
                    case 1:
                        this.selectedProvince = item;
                        if(provinceView != null) {
                            provinceView.setText(this.selectedProvince.getName());
                            // City and sub-branch belonged to the old province, so both are reset
                            // to their prompts; the bank pick is kept.
                            cityView.setText(R.string.select_bank_city);
                            this.selectedCity = null;
                            subbranchView.setText(R.string.select_bank_branch_name);
                            this.selectedSubBranch = null;
                        }
                        break;
                    case 2:
                        // A new city invalidates only the sub-branch.
                        this.selectedCity = item;
                        if(cityView != null) {
                            cityView.setText(this.selectedCity.getName());
                            subbranchView.setText(R.string.select_bank_branch_name);
                            this.selectedSubBranch = null;
                        }
                        break;
                    case 3:
                        // Sub-branches depend on the bank as well as the city, so changing the
                        // bank clears the sub-branch.
                        this.selectedBank = item;
                        if (this.bankNameView != null) {
                            this.bankNameView.setText(this.selectedBank.getName());
                            subbranchView.setText(R.string.select_bank_branch_name);
                            this.selectedSubBranch = null;
                        }
                        break;
                    case 4:
                        // Keeps the soft keyboard hidden when returning from the last picker.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        this.selectedSubBranch = item;
                        if (this.subbranchView != null) {
                            this.subbranchView.setText(this.selectedSubBranch.getName());
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each pick stays null until the matching picker returns a result; onActivityResult resets the
     * dependent ones.
     */
    private NameCodePair selectedProvince = null;
    private NameCodePair selectedCity = null;
    private NameCodePair selectedBank = null;
    private NameCodePair selectedSubBranch = null;
    private boolean defaultChecked;
    /**
     * Starts true, so a card is sent as default unless the rule in onClick sets it false.
     */
    private boolean setDefault=true;

    private ImageView backButton;
    private TextView titleView;

    private CheckBox defaultCheckBox;
    private TextView accountNameView;
    private BankCardEditText cardNumEdit;

    private LinearLayout bankNameLayout;
    private LinearLayout provinceLayout;
    private LinearLayout cityLayout;
    private LinearLayout subbranchLayout;

    private TextView bankNameView;
    private TextView provinceView;
    private TextView cityView;
    private TextView subbranchView;

    private Button submitButton;
}
