package com.jalberen.jft.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.ADListActivity;
import com.jalberen.jft.activity.AuthUserInfoActivity;
import com.jalberen.jft.activity.BaseActivity;
import com.jalberen.jft.activity.BrushOpenActivity;
import com.jalberen.jft.activity.CreditCardActivity;
import com.jalberen.jft.activity.DeviceManagerActivity;
import com.jalberen.jft.activity.PaymentActivity;
import com.jalberen.jft.activity.PhoneRechargeActivity;
import com.jalberen.jft.activity.SettleCardListActivity;
import com.jalberen.jft.activity.UnionPayScanActivity;
import com.jalberen.jft.activity.VipServerActivity;
import com.jalberen.jft.adapter.HomepageGridAdapter;
import com.jalberen.jft.model.ItemModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppConstants;
import com.jalberen.jft.utils.BannerImageLoader;
import com.jalberen.jft.utils.SpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：广告图与业务宫格，宫格每项打开对应业务界面，均需登录
 */
public class HomePageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String ITEM_SWIPE_PAY = "swipe_pay";
    private static final String ITEM_SCAN_PAY = "scan_pay";
    private static final String ITEM_PHONE_RECHARGE = "phone_recharge";
    private static final String ITEM_DEVICE_MANAGER = "device_manager";
    private static final String ITEM_BRUSH_OPEN = "brush_open";
    private static final String ITEM_CREDIT_CARD = "credit_card";
    private static final String ITEM_SETTLE_CARD = "settle_card";
    private static final String ITEM_REAL_NAME = "real_name";
    private static final String ITEM_VIP_SERVER = "vip_server";

    private ImageView bannerImage;
    private GridView gridView;
    private final List<ItemModel> items = new ArrayList<>();
    private ArrayList<ResponseModel.ProjectCommonInfo.AD> adBanners;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void findViews() {
        bannerImage = rootView.findViewById(R.id.iv_home_banner);
        gridView = rootView.findViewById(R.id.grid_home);
        buildItems();
        gridView.setAdapter(new HomepageGridAdapter(context, items));
        showBanner();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        gridView.setOnItemClickListener(this);
        bannerImage.setOnClickListener(v -> openBanner());
    }

    private void buildItems() {
        items.clear();
        items.add(item(ITEM_SWIPE_PAY, R.drawable.home_swipe_pay, R.string.home_swipe_pay));
        items.add(item(ITEM_SCAN_PAY, R.drawable.home_scan_pay, R.string.home_scan_pay));
        items.add(item(ITEM_PHONE_RECHARGE, R.drawable.home_phone_recharge, R.string.phone_recharge));
        items.add(item(ITEM_DEVICE_MANAGER, R.drawable.home_device_manager, R.string.home_device_manager));
        items.add(item(ITEM_BRUSH_OPEN, R.drawable.home_brush_open, R.string.brush_title));
        items.add(item(ITEM_CREDIT_CARD, R.drawable.home_credit_card, R.string.home_credit_card));
        items.add(item(ITEM_SETTLE_CARD, R.drawable.home_settle_card, R.string.home_settle_card));
        items.add(item(ITEM_REAL_NAME, R.drawable.home_real_name, R.string.real_name));
        items.add(item(ITEM_VIP_SERVER, R.drawable.home_vip_server, R.string.vip_server_title));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"))) {
            showLoginDialog();
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        switch (items.get(position).getCode()) {
            case ITEM_SWIPE_PAY:
                activity.checkAndStartActivity(1, PaymentActivity.class);
                break;
            case ITEM_SCAN_PAY:
                ActivityStack.getInstance().startActivity(UnionPayScanActivity.class);
                break;
            case ITEM_PHONE_RECHARGE:
                ActivityStack.getInstance().startActivity(PhoneRechargeActivity.class);
                break;
            case ITEM_DEVICE_MANAGER:
                activity.checkAndStartActivity(2, DeviceManagerActivity.class);
                break;
            case ITEM_BRUSH_OPEN:
                ActivityStack.getInstance().startActivity(BrushOpenActivity.class);
                break;
            case ITEM_CREDIT_CARD:
                ActivityStack.getInstance().startActivity(CreditCardActivity.class);
                break;
            case ITEM_SETTLE_CARD:
                ActivityStack.getInstance().startActivity(SettleCardListActivity.class);
                break;
            case ITEM_REAL_NAME:
                ActivityStack.getInstance().startActivity(AuthUserInfoActivity.class);
                break;
            case ITEM_VIP_SERVER:
                ActivityStack.getInstance().startActivity(VipServerActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * MainActivity hands the ads over again after each image download, with the downloaded ones
     * pointing at their local file.
     */
    public void setAdBanners(ArrayList<ResponseModel.ProjectCommonInfo.AD> ads) {
        adBanners = ads;
        if (bannerImage != null) {
            showBanner();
        }
    }

    private void showBanner() {
        if (adBanners != null && !adBanners.isEmpty()) {
            BannerImageLoader.loadImage(context, adBanners.get(0).getPromotionImgURL(), bannerImage, R.drawable.home_banner);
        }
    }

    /**
     * The first ad opens its link, or ADListActivity with its sub list when it has one.
     */
    private void openBanner() {
        if (adBanners == null || adBanners.isEmpty()) {
            return;
        }
        ResponseModel.ProjectCommonInfo.AD ad = adBanners.get(0);
        if (ad.getSublist() != null && !ad.getSublist().isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(AppConstants.PreferenceKeys.AD_SUB_LIST, ad);
            ActivityStack.getInstance().startActivityWithBundle(ADListActivity.class, bundle, false);
        } else if (!TextUtils.isEmpty(ad.getUrlLinkaddress())) {
            ((BaseActivity) getActivity()).openWebPage(ad.getUrlLinkaddress());
        }
    }
}
