package com.jalberen.jft.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.AboutUSDialogActivity;
import com.jalberen.jft.activity.AccountInfoActivity;
import com.jalberen.jft.activity.AuthResultSearchActivity;
import com.jalberen.jft.activity.AuthenticationInfoActivity;
import com.jalberen.jft.activity.FeedBackListActivity;
import com.jalberen.jft.activity.HelpCenterActivity;
import com.jalberen.jft.activity.InfoManagementActivity;
import com.jalberen.jft.activity.NoticeListActivity;
import com.jalberen.jft.activity.SettingActivity;
import com.jalberen.jft.activity.SettleCardListActivity;
import com.jalberen.jft.adapter.MineListAdapter;
import com.jalberen.jft.model.ItemModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.SpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的：账户头部与功能列表；帮助、关于与设置之外的项需要登录
 */
public class MineFragment extends BaseFragment implements MineListAdapter.OnItemClickListener {

    private static final String ITEM_ACCOUNT_INFO = "account_info";
    private static final String ITEM_AUTH_INFO = "auth_info";
    private static final String ITEM_AUTH_RESULT = "auth_result";
    private static final String ITEM_INFO_MANAGEMENT = "info_management";
    private static final String ITEM_SETTLE_CARD = "settle_card";
    private static final String ITEM_NOTICE = "notice";
    private static final String ITEM_FEEDBACK = "feedback";
    private static final String ITEM_HELP = "help";
    private static final String ITEM_ABOUT = "about";
    private static final String ITEM_SETTING = "setting";

    private TextView accountText;
    private RecyclerView listView;
    private final List<ItemModel> items = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void findViews() {
        accountText = rootView.findViewById(R.id.tv_mine_account);
        listView = rootView.findViewById(R.id.list_mine);
        listView.setLayoutManager(new LinearLayoutManager(context));
        buildItems();
    }

    @Override
    protected void initData() {
        showAccount();
    }

    @Override
    protected void initListeners() {
        MineListAdapter adapter = new MineListAdapter(context, items);
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            showAccount();
        }
    }

    /**
     * The masked login phone number, or "未登录" without a token.
     */
    private void showAccount() {
        if (TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"))) {
            accountText.setText(R.string.mine_not_login);
        } else {
            accountText.setText(CommonUtils.maskPhoneNumber(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME")));
        }
    }

    private void buildItems() {
        items.clear();
        items.add(item(ITEM_ACCOUNT_INFO, R.drawable.mine_account_info, R.string.mine_account_info));
        items.add(item(ITEM_AUTH_INFO, R.drawable.mine_auth_info, R.string.mine_auth_info));
        items.add(item(ITEM_AUTH_RESULT, R.drawable.mine_auth_result, R.string.mine_auth_result));
        items.add(item(ITEM_INFO_MANAGEMENT, R.drawable.mine_info_management, R.string.info_title));
        items.add(item(ITEM_SETTLE_CARD, R.drawable.mine_settle_card, R.string.home_settle_card));
        items.add(item(ITEM_NOTICE, R.drawable.mine_notice, R.string.mine_notice));
        items.add(item(ITEM_FEEDBACK, R.drawable.mine_feedback, R.string.mine_feedback));
        items.add(item(ITEM_HELP, R.drawable.mine_help, R.string.mine_help));
        items.add(item(ITEM_ABOUT, R.drawable.mine_about, R.string.about_us));
        items.add(item(ITEM_SETTING, R.drawable.mine_setting, R.string.setting));
    }

    @Override
    public void onItemClick(View v, int position) {
        String code = items.get(position).getCode();
        boolean open = ITEM_HELP.equals(code) || ITEM_ABOUT.equals(code) || ITEM_SETTING.equals(code);
        if (!open && TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"))) {
            showLoginDialog();
            return;
        }
        switch (code) {
            case ITEM_ACCOUNT_INFO:
                ActivityStack.getInstance().startActivity(AccountInfoActivity.class);
                break;
            case ITEM_AUTH_INFO:
                ActivityStack.getInstance().startActivity(AuthenticationInfoActivity.class);
                break;
            case ITEM_AUTH_RESULT:
                ActivityStack.getInstance().startActivity(AuthResultSearchActivity.class);
                break;
            case ITEM_INFO_MANAGEMENT:
                ActivityStack.getInstance().startActivity(InfoManagementActivity.class);
                break;
            case ITEM_SETTLE_CARD:
                ActivityStack.getInstance().startActivity(SettleCardListActivity.class);
                break;
            case ITEM_NOTICE:
                ActivityStack.getInstance().startActivity(NoticeListActivity.class);
                break;
            case ITEM_FEEDBACK:
                ActivityStack.getInstance().startActivity(FeedBackListActivity.class);
                break;
            case ITEM_HELP:
                ActivityStack.getInstance().startActivity(HelpCenterActivity.class);
                break;
            case ITEM_ABOUT:
                startActivity(new Intent(context, AboutUSDialogActivity.class)
                        .putExtra(AboutUSDialogActivity.EXTRA_TYPE, AboutUSDialogActivity.TYPE_CALL));
                break;
            case ITEM_SETTING:
                ActivityStack.getInstance().startActivity(SettingActivity.class);
                break;
            default:
                break;
        }
    }
}
