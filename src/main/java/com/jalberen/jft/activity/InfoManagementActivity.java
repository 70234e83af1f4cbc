/*
 * Screen for viewing and editing the user's occupation and detailed address. initData binds click
 * listeners, creates the presenter with the callback below and asks it to load the stored info,
 * which the callback writes into the occupation text and address field. Tapping the occupation
 * text opens a list dialog whose pick replaces that text. Save checks that both values are
 * non-empty before handing them to the presenter.
 */
package com.jalberen.jft.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.contract.InfoContract;
import com.jalberen.jft.contract.impl.InfoPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.edittext.CancelEditText;

public class InfoManagementActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImage;
    TextView titleText;
    TextView rightSignText;
    TextView occupationText;
    CancelEditText addressEdit;
    Button saveButton;

    private InfoPresenter presenter;
    /**
     * Fixed occupation categories offered by the picker dialog; the chosen entry's text is the
     * value later saved.
     */
    private static final String[] occupations = {"党的机关、国家机关、群众团体和社会组织、企事业单位负责人", "专业技术人员", "办事人员和有关人员", "社会生产服务和生活服务人员"
            , "农、林、牧、渔业生产及辅助人员", "生产制造及有关人员", "军人", "不便分类的其他从业人员"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info_mangement;
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.text_title);
        titleText.setText(getString(R.string.info_title));
        backImage = findViewById(R.id.image_back);
        rightSignText = findViewById(R.id.button_right_sign);
        // INVISIBLE hides the header's right-side control but keeps its space in the layout.
        rightSignText.setVisibility(View.INVISIBLE);
        occupationText = findViewById(R.id.tv_occupy);
        addressEdit = findViewById(R.id.et_addr);
        saveButton = findViewById(R.id.btn_save);
    }

    @Override
    protected void initData() {
        bindListeners();
        presenter = new InfoPresenter(this, callback);
        presenter.loadInfo();
    }

    /**
     * Relies on the views already looked up in initViews; a null view here would throw.
     */
    protected void bindListeners() {
        backImage.setOnClickListener(this);
        occupationText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Separate if checks on distinct ids, so at most one branch acts per click.
        if (v.getId() == R.id.image_back) {
            finish();
        }
        if (v.getId() == R.id.tv_occupy) {
            Dialog dialog = DialogUtils.createListDialog(this, occupations, text -> {
                occupationText.setText(text);
            });
            dialog.show();
        }
        if (v.getId() == R.id.btn_save) {
            String occupation = occupationText.getText().toString();
            // Validation stops at the first empty field with a short toast, so the presenter is
            // never called with an empty value.
            if (TextUtils.isEmpty(occupation)) {
                ToastUtils.showTimedToast(this, "请选择职业", Toast.LENGTH_SHORT);
                return;
            }
            // Trimming makes a whitespace-only address such as "  " count as empty.
            String address = addressEdit.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                ToastUtils.showTimedToast(this, "请输入详细地址", Toast.LENGTH_SHORT);
                return;
            }
            presenter.saveInfo(occupation, address);
        }
    }

    /**
     * Built as a field initializer, so it already exists when initData hands it to the presenter.
     */
    private InfoContract.InfoCallback callback = new InfoContract.InfoCallback() {
        @Override
        public void onInfoLoaded(ResponseModel.InfoQuery infoQuery) {
            occupationText.setText(infoQuery.job);
            addressEdit.setText(infoQuery.idAddr);
        }

        @Override
        public void onSaveSuccess() {
            ToastUtils.showToast(InfoManagementActivity.this, "保存成功");
        }

        @Override
        public void onFailure(String code, String msg) {

        }
    };
}
