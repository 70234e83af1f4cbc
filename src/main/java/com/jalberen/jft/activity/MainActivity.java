/*
 * Runs the app's main screen. A bottom radio group switches between three fragments (home, query,
 * mine), which are created only when first needed and share one container; switching hides the
 * others in the same transaction. On setup the screen may prompt for an upgrade, shows a warning
 * dialog to logged-in users, and asks a presenter for project info; each ad image in that info is
 * downloaded and passed to the home fragment. Authentication status moves through EventBus: a
 * string event starts a query, the listener stores and reposts the result, and a subscriber here
 * turns it into a dialog.
 */
package com.jalberen.jft.activity;

import android.app.Dialog;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.fragment.HomePageFragment;
import com.jalberen.jft.fragment.MineFragment;
import com.jalberen.jft.fragment.QueryFragment;
import com.jalberen.jft.model.MessageEvent;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.ProjectInfoPresenter;
import com.jalberen.jft.presenter.UserAuthPresenter;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.AppUpdateDownloader;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MainActivity extends BaseActivity {

    /**
     * The fragment fields stay null until a tab first needs them or onAttachFragment hands back an
     * existing instance; switchTab and hideFragments both skip null ones.
     */
    private HomePageFragment homePageFragment;
    private QueryFragment queryFragment;
    private MineFragment mineFragment;

    private RadioGroup bottomRadioGroup;
    /**
     * Never assigned in this class, so it stays 0 and the first child of the radio group is the
     * one checked at start.
     */
    private int defaultTabIndex;
    private FragmentManager fragmentManager;

    private com.jalberen.jft.presenter2.ProjectInfoPresenter versionChecker;

    /**
     * Holds the ad entries from the last project-info result; download callbacks change these
     * items in place before the list goes back to the home fragment.
     */
    private ArrayList<ResponseModel.ProjectCommonInfo.AD> adList;

    private static Dialog dialog;

    private static String logTag = "MainActivity";
    /**
     * Appended to the app's files directory in initFragments, e.g. "<filesDir>/webcache"; that
     * path is only logged there.
     */
    private static final String WEB_CACHE_DIR = "/webcache";
    private long lastBackPressTime = 0L;
    /**
     * Window for the double back press: a second press within 2000 ms of the first exits.
     */
    private final int EXIT_INTERVAL_MILLIS = 2000;

    private RadioButton currentRadioButton;

    private String upgradeFlag;

    private AppUpdateDownloader apkDownloader;
    private UserAuthPresenter userAuthChecker;

    @Override
    protected int getLayoutId() {
        return com.jalberen.jft.R.layout.activity_main;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void initViews() {
        // Its results arrive at adListener, declared further down as a field initializer; field
        // initializers run before initViews, so the listener is already set here.
        versionChecker = new com.jalberen.jft.presenter2.ProjectInfoPresenter(this, adListener);

        setEnabled(false);

        // 判断是否需要更新APP
        upgradeFlag = WalletApplication.getInstance().getAttribute("UPGRADE");
        AppLog.debug("APP更新：" + upgradeFlag);
        // Prompts only when UPGRADE is "01" and Warn_upgrade is still "000"; declining the dialog
        // sets Warn_upgrade to "001", so this check fails later for as long as the application
        // keeps that attribute.
        if ("01".equals(upgradeFlag) && "000".equals(WalletApplication.getInstance().getAttribute("Warn_upgrade"))) {
            showUpgradeDialog();
        }


        initFragments();

        // Starts the project-info request; the ad list in the response is handled by
        // adListener.onProjectInfoLoaded.
        versionChecker.queryProjectInfo("2", null);

        // 预警弹窗
        if (!TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID")) && !SpManager.getBoolean("show_warning", false)) {
            DialogUtils.showWarningDialog(context);
        }

        userAuthChecker = new com.jalberen.jft.presenter2.UserAuthPresenter(this, userAuthListener);
    }

    public void showUpgradeDialog() {
        DialogUtils.showTwoButtonDialog(
                context,
                CommonUtils.getStringResource(context, R.string.dialog_upgrade_title),
                CommonUtils.getStringResource(context, R.string.dialog_upgrade_content),
                CommonUtils.getStringResource(context, R.string.dialog_upgrade_confirm),
                CommonUtils.getStringResource(context, R.string.dialog_upgrade_cancle),
                true, true, (dialog) -> {
                    dialog.dismiss();
                    // The null check means a second confirm reuses the existing downloader instead
                    // of creating and showing another.
                    if (apkDownloader == null) {
                        apkDownloader = new AppUpdateDownloader(context);
                        apkDownloader.show();
                    }
                }, (dialog) -> {
                    dialog.dismiss();
                    WalletApplication.getInstance().setAttribute("Warn_upgrade","001");
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void initData() {
        /*拦截点击*/
        bottomRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The checked button's view id goes to switchTab, so radio ids double as tab keys; an
            // id with no matching case commits an empty transaction.
            switchTab(checkedId);
        });

        String tokenId = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");
        // settleCardManager is inherited; it is refreshed and checked only for a logged-in user.
        if(!TextUtils.isEmpty(tokenId)) {
            settleCardManager.refreshAll();
            settleCardManager.checkSettleCard();
        }
    }

    /*初始化Fragment*/
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initFragments() {
        fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction(); /*开启事务*/
        /*默认主页*/
        switchTab(R.id.rbt_home);

        bottomRadioGroup = MainActivity.this.findViewById(R.id.bottomRg);

        // 默认选中主页
        currentRadioButton = (RadioButton) bottomRadioGroup.getChildAt(defaultTabIndex);

        currentRadioButton.setChecked(true);

        String cachePath = getFilesDir().getAbsolutePath() + WEB_CACHE_DIR;

        AppLog.debug("Cache Path: " + cachePath);
    }

    /*切换Fragment*/
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void switchTab(int index) {
        // Each switch uses a fresh transaction: hide all known fragments, then add or show the
        // target, so exactly one tab is visible after commit.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (index) {
            case R.id.rbt_home:
                hideFragments(fragmentTransaction);
                if (homePageFragment == null) {
                    homePageFragment = new HomePageFragment();
                    fragmentTransaction.add(R.id.fragment_page, homePageFragment);
                } else {
                    // A fragment can be non-null yet not added, for example after a failed commit;
                    // adding it again here keeps show() from acting on a detached fragment.
                    if (!homePageFragment.isAdded()) {
                        fragmentTransaction.add(R.id.fragment_page, homePageFragment);
                    }
                    fragmentTransaction.show(homePageFragment);
                }
                setStatusBarColor(R.color.colorAccent);
                break;
            case R.id.rbt_mine:
                hideFragments(fragmentTransaction);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.fragment_page, mineFragment);
                } else {
                    if (!mineFragment.isAdded()) {
                        fragmentTransaction.add(R.id.fragment_page, mineFragment);
                    }
                    fragmentTransaction.show(mineFragment);
                }
                // Only the mine tab uses its own header color; home and query share colorAccent.
                setStatusBarColor(R.color.mine_new_header_background);
                break;
            case R.id.rbt_query:
                hideFragments(fragmentTransaction);
                if (queryFragment == null) {
                    queryFragment = new QueryFragment();
                    /*添加*/
                    fragmentTransaction.add(R.id.fragment_page, queryFragment);
                } else {
                    if (!queryFragment.isAdded()) {
                        fragmentTransaction.add(R.id.fragment_page, queryFragment);
                    }
                    fragmentTransaction.show(queryFragment);
                }
                setStatusBarColor(R.color.colorAccent);
                break;

        }
        /* 提交事务 */
        try {
            // commit can throw IllegalStateException once the activity has saved its state;
            // catching it drops this switch instead of crashing, and the fragments keep their
            // previous visibility.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        long current = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the toast. Example: a
        // press at 10,000 ms records that time; a press at 11,500 ms gives 1,500, which is not
        // above 2,000, so the app exits.
        if (current - lastBackPressTime > EXIT_INTERVAL_MILLIS) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = current;
        } else {
             /*清除登录信息*/
            SpManager.saveEncryptedValue("LOGIN_NAME", "");
            SpManager.saveEncryptedValue("TOKEN_ID", "");
            WalletApplication.getInstance().removeAttribute("device_status_code");
            SpManager.clearPosBindList();
            WalletApplication.getInstance().clearAttributes();
            ActivityStack.getInstance().finishAll();
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // When the FragmentManager re-attaches fragments, for example after the activity is
        // recreated, this puts them back into the fields; switchTab then shows them instead of
        // adding duplicates. Fields that are already set are left as they are.
        if (homePageFragment == null && fragment instanceof HomePageFragment) {
            homePageFragment = (HomePageFragment) fragment;
        }

        if (queryFragment == null && fragment instanceof QueryFragment) {
            queryFragment = (QueryFragment) fragment;
        }

        if (mineFragment == null && fragment instanceof MineFragment) {
            mineFragment = (MineFragment) fragment;
        }
    }

    /*隐藏所有Fragment*/
    private void hideFragments(FragmentTransaction transaction) {
        if (homePageFragment != null) {
            transaction.hide(homePageFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (queryFragment != null) {
            transaction.hide(queryFragment);
        }

    }

    private ProjectInfoPresenter.Listener adListener = new ProjectInfoPresenter.Listener() {
        @Override
        public void onProjectInfoLoaded(ResponseModel.ProjectCommonInfo over) {
            adList = over.getRESULTLIST();

            // A null or empty list skips the downloads entirely, and the home fragment keeps
            // whatever banners it had.
            boolean adArraySize = (adList != null) && (adList.size() > 0);
            // 下载广告图片，完成后刷新首页广告
            if (adArraySize) {
                for (final ResponseModel.ProjectCommonInfo.AD adItem : adList) {
                    // Starts one download per ad; each callback holds its own adItem through the
                    // final loop variable.
                    downloadApk(adItem.getPromotionImgURL(), adItem.getFileName(), new DataCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            // Ignores results that arrive after the activity is finishing or
                            // destroyed. Each success swaps that item's remote URL for the local
                            // file path and pushes the whole list again, so banners refresh once
                            // per image, and items not yet downloaded still carry their remote
                            // URL.
                            if (!isDestroyed() && !isFinishing()) {
                                adItem.setPromotionImgURL(result.getPath());
                                homePageFragment.setAdBanners(adList);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            AppLog.error(error);
                        }
                    });
                }

            }
        }

        @Override
        public void onError(String message) {
        }
    };

    private UserAuthPresenter.Listener userAuthListener = new UserAuthPresenter.Listener() {
        @Override
        public void onUserAuthStatus(ResponseModel.UserAuthStatus status) {
            // 更新当前的认证状态
            WalletApplication.getInstance().setAttribute("USER_AUTH_STATUS_INFO", status);
            // Reposts the status on EventBus; checkUserAuthStatus in this activity subscribes to
            // this type and shows the matching dialog while the activity is registered.
            EventBus.getDefault().post(status);
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            ToastUtils.showToast(context, message);
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onStart() {
        super.onStart();
        // Registration happens here and is undone in onStop, so the subscribers below receive
        // events only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAuthStatus(String eventViewId) {
        if ("UPDATE_AUTH_STATUS".equals(eventViewId)) {
            // A query needs both TOKEN_ID and MERC_ID; if either is empty the event is ignored,
            // and the merchant id is the query argument.
            if (TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("TOKEN_ID")) || TextUtils.isEmpty(SpManager.getDecryptedStringOrEmpty("MERC_ID"))) {
                return;
            } else {
                userAuthChecker.queryUserAuthStatus(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        String tokenId = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");
        if(!TextUtils.isEmpty(tokenId)) {
            // Coming back from the background refreshes only the profile for a logged-in user,
            // unlike initData's full refreshAll and checkSettleCard.
            settleCardManager.refreshProfile();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setStatusBarColor(int colorRes) {
        // When the inherited loadingDialog exists, the color goes to it. Otherwise the window
        // drops translucent-status mode, draws the system bar background itself, and sets
        // fitsSystemWindows on the content's first child so that view leaves room for the status
        // bar.
        if (loadingDialog != null) {
            loadingDialog.setColor(getResources().getColor(colorRes));
        } else {
            Window window = this.getWindow();

            ViewGroup mContentView = this.findViewById(Window.ID_ANDROID_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // android 4.4及以上
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // 注意不是设置ContentView的FitsSystemWindows, 而是设置ContentView的第一个子View。预留出系统View的空间。
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }

        }
    }



    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Reports only whether the GPS provider is enabled, not whether a location fix is
        // available.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUserAuthStatus(final ResponseModel.UserAuthStatus status) {
        // upload 为 0 时提示用户完善认证信息
        if("0".equals(status.getUpload())) {
            // Both branches open AuthUserInfoActivity on confirm. When mandatory is "0", cancel
            // also posts a MessageEvent carrying the status's eventViewId so a subscriber can
            // react; otherwise cancel does nothing.
            if ("0".equals(status.getMandatory())) {
                DialogUtils.showTwoButtonDialog(
                        context,
                        CommonUtils.getStringResource(context, R.string.dialog_title_text),
                        status.getRETURNCON(),
                        CommonUtils.getStringResource(context, R.string.user_complete_information),
                        CommonUtils.getStringResource(context, R.string.dialog_button_cancle),
                        true, true, (dialog) -> {
                            ActivityStack.getInstance().startActivity(AuthUserInfoActivity.class);
                        }, (dialog) -> {
                            MessageEvent deviceChange = new MessageEvent();
                            deviceChange.setEventViewId(status.getEventViewId());
                            EventBus.getDefault().post(deviceChange);
                        });
            } else {
                DialogUtils.showTwoButtonDialog(
                        context,
                        CommonUtils.getStringResource(context, R.string.dialog_title_text),
                        status.getRETURNCON(),
                        CommonUtils.getStringResource(context, R.string.user_complete_information),
                        CommonUtils.getStringResource(context, R.string.dialog_button_cancle),
                        true, true, (dialog) -> {
                            ActivityStack.getInstance().startActivity(AuthUserInfoActivity.class);
                        }, (dialog) -> {

                        });
            }

        }

    }

    /**
     * Always returns false.
     */
    private boolean shouldSkipAuth() {
        return false;
    }

}
