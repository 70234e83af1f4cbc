/*
 * Shows the settings screen: a vertical list whose row labels come from a string array chosen by
 * the pay-password status, plus a back arrow, a logout button and a language dialog that is built
 * on first use. initViews reads the stored ids, creates the logout presenter with logoutCallback
 * and wires up the views. initData then attaches the click handlers. Row taps go through
 * onItemClick, which maps a position to a screen, while view taps go through onClick, which
 * handles back, the two language rows and logout. Logout asks for confirmation, sends the
 * presenter request and ends in logout() whether that request succeeds or fails.
 */
package com.jalberen.jft.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalberen.jft.R;
import com.jalberen.jft.adapter.SettingListAdapter;
import com.jalberen.jft.presenter.LoadPresenter;
import com.jalberen.jft.presenter2.LogoutPresenter;
import com.jalberen.jft.model.ItemModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener, SettingListAdapter.OnItemClickListener   {

    public static final String TAG = "SettingActivity";

    private TextView titleView;
    private ImageView backImage;
    private Button logoutButton;
    private LinearLayout settingLayout;

    private LoadPresenter logoutPresenter;
    private Dialog languageDialog;

    private XRecyclerView settingList;
    private SettingListAdapter settingAdapter;

    /**
     * Row positions handled by onItemClick. They only match the right row while the string array
     * chosen in buildItemList lists its entries in this order, so reordering the array resource
     * changes which screen each row opens.
     */
    private final int itemIndexModifyPhone = 0;
    private final int itemIndexSetPayPassword = 1;
    private final int itemIndexAbout = 2;
    private final int itemIndexGesture = 3;

    private String mercId = null;
    private String tokenId = null;
    /**
     * Read once, when initRecyclerView builds the list, so a later change does not relabel the
     * rows. "01" selects set_text_pass, while "00" or any other value, null included, selects
     * set_text.
     */
    private String payPasswordStatus = null;

    private String extraValueOne = null;
    private String extraValueTwo = null;

    @Override
    protected void initViews() {
        setEnabled(false);
        mercId = SpManager.getDecryptedStringOrEmpty("MERC_ID");
        tokenId = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");

        // logoutCallback is a field initialiser, so it already exists when initViews passes it
        // here.
        logoutPresenter = new LogoutPresenter(context, logoutCallback);
        // findViews also builds the recycler list, so payPasswordStatus must already hold its
        // final value before this call.
        findViews();

        titleView.setText(getResources().getString(R.string.setting));
    }

    /**
     * Builds one ItemModel per label in array order and sets only its text, so list position i
     * equals array index i, which onItemClick relies on.
     */
    private List<ItemModel> buildItemList(){
        List<ItemModel> itemList = new ArrayList<ItemModel>();
        String[] stringArray;
        AppLog.debug("IS_PASS: "+payPasswordStatus);
        if("00".equals(payPasswordStatus)){
            //已经设置了支付密码
            AppLog.debug("已经设置支付密码");
            stringArray = context.getResources().getStringArray(R.array.set_text);
        }else if("01".equals(payPasswordStatus)){
            //未设置支付密码
            AppLog.debug("未设置支付密码");
            stringArray = context.getResources().getStringArray(R.array.set_text_pass);
        }else{
            stringArray = context.getResources().getStringArray(R.array.set_text);
        }
        context.getResources().obtainTypedArray(R.array.set_drawable);
        for (int i = 0; i < stringArray.length; i++) {
            ItemModel itemModel = new ItemModel();
            itemModel.setmText(stringArray[i]);
            itemList.add(itemModel);
        }
        return itemList;
    }

    @Override
    protected void initData() {
        // backImage and logoutButton are only assigned in initViews, so this depends on initViews
        // having run first.
        backImage.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    private void findViews() {
        titleView = findViewById(R.id.text_title);
        backImage = findViewById(R.id.image_back);
        logoutButton = findViewById(R.id.button_out_login);
        settingLayout = findViewById(R.id.layout_setting);
        initRecyclerView();
    }

    private void initRecyclerView(){
        settingList = findViewById(R.id.list_sets);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        settingList.setLayoutManager(linearLayoutManager);
        settingList.addItemDecoration( new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Pull-to-refresh and load-more are both turned off, so the list acts as a fixed menu with
        // no loading rows.
        settingList.setPullRefreshEnabled(false);
        settingList.setLoadingMoreEnabled(false);
        settingAdapter = new SettingListAdapter(context, buildItemList());
        // Registering this activity as the adapter's listener is what routes row taps into
        // onItemClick.
        settingAdapter.setItemClickListener(this);
        settingList.setAdapter(settingAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            // These two ids belong to rows inside the language dialog, and they reach this method
            // only because showLanguageDialog registers this activity on them. languageDialog is
            // therefore non-null in these branches.
            case R.id.layout_uy:
                languageDialog.dismiss();
                switchLanguage("ug");
                //重启MainActivity,同时改变显示语言
                ActivityStack.getInstance().startActivity(MainActivity.class);
                ActivityStack.getInstance().finishAll();
                finish();
                break;

            case R.id.layout_ch:
                languageDialog.dismiss();
                switchLanguage("zh");
                //重启MainActivity,同时改变显示语言
                ActivityStack.getInstance().startActivity(MainActivity.class);
                ActivityStack.getInstance().finishAll();
                finish();
                break;

            case R.id.button_out_login:
                // On confirm, the logout request is sent and initWebEngine runs straight away
                // without waiting for it; the local logout happens later through logoutCallback.
                // Cancel only closes the dialog.
                DialogUtils.showTwoButtonDialog(this,
                        CommonUtils.getStringResource(context, R.string.prompt),
                        CommonUtils.getStringResource(context, R.string.confirm_exit),
                        CommonUtils.getStringResource(context, R.string.confirm),
                        CommonUtils.getStringResource(context, R.string.cancel),
                        true, true,
                        (dialog) -> {
                            logoutPresenter.requestData();
                            initWebEngine();
                        },
                        (dialog) -> {
                            dialog.cancel();
                        }
                );
                break;
        }
    }

    /**
     * Builds the dialog on the first call and reuses it afterwards, so the language rows get their
     * listeners only once. The view is inflated against settingLayout for its layout parameters
     * but is not attached to it, because the dialog takes it as content.
     */
    public void showLanguageDialog() {
        if (languageDialog == null) {
            View v = getLayoutInflater().inflate(R.layout.dialog_select_language, settingLayout, false);
            RelativeLayout layoutChinese = v.findViewById(R.id.layout_ch);
            RelativeLayout layoutUyghur = v.findViewById(R.id.layout_uy);
            languageDialog = new Dialog(this, R.style.Custom_Dialog_Theme);
            languageDialog.setCanceledOnTouchOutside(true);
            layoutChinese.setOnClickListener(this);
            layoutUyghur.setOnClickListener(this);
            languageDialog.setContentView(v);
        }
        languageDialog.show();
    }



    @Override
    public void onItemClick(View view, int position) {
        switch (position){
            case itemIndexModifyPhone:
                // Opening ModifyPhoneActivity needs a confirm tap. No cancel action is supplied,
                // so cancel runs nothing of its own.
                DialogUtils.showConfirmCancelDialog(SettingActivity.this, "提示",
                        getString(R.string.modify_phone_hint), "确认", "取消", new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                startActivity(new Intent(SettingActivity.this, ModifyPhoneActivity.class));
                            }
                        }, null);
                break;
            case itemIndexSetPayPassword:
            {
                // Passes the modify-password action, with the stored login name as the phone
                // number, to the verify-code screen.
                Intent setPassIntent = new Intent(SettingActivity.this, SetVerifyCodeActivity.class);
                setPassIntent.putExtra("action_type", SetVerifyCodeActivity.ACTION_MODIFY_PASSWORD);
                setPassIntent.putExtra("phoneNumber", SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"));
                startActivity(setPassIntent);
                break;
            }
            case itemIndexAbout:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            case itemIndexGesture:
                ActivityStack.getInstance().startActivity(GestureEditActivity.class);
                break;
            // Positions beyond 3, such as extra rows from a longer array, do nothing.
            default:
                break;
        }
    }
    
    /**
     * Both branches end in logout(), so the user is signed out locally even when the server
     * request fails. The error text is only logged.
     */
    LoadPresenter.Listener logoutCallback = new LoadPresenter.Listener() {
        @Override
        public void onLoaded() {
            logout();
        }

        @Override
        public void onLoadError(String msg) {
            AppLog.debug("退出App异常："+msg);
            logout();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
