/*
 * Shows a pick list for a bank-card form: province, city, bank or bank branch, chosen by the
 * integer type extra. initViews sets up the views, reads the extras and asks a presenter for that
 * list. The presenter callback turns each response item into a NameCodePair and appends it to both
 * pairs, which the adapter displays, and allPairs, which keeps every loaded row for searching.
 * Tapping a row returns it, with the select type's ordinal, as the activity result and closes the
 * screen. In branch mode a search bar filters allPairs by substring, and an empty search reloads
 * the list from the server.
 */
package com.jalberen.jft.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.adapter.SimpleItemAdapter;
import com.jalberen.jft.presenter2.AreaBankPresenter;
import com.jalberen.jft.presenter.BankListPresenter;
import com.jalberen.jft.model.NameCodePair;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行类型部分的选择列表界面
 */
public class SimpleListActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * 列表类型的键
     */
    public static String KEY_TYPE = "type";
    /**
     * 上级代码
     */
    public static String KEY_PARA_CODE = "para_code";
    /**
     * Second parent code, sent only with the branch request (type 4) together with para_code.
     */
    public static String KEY_PARA_CODE_2 = "para_code_2";
    /**
     * Boolean extra, false when absent, passed on to the bank and branch list requests.
     */
    public static String KEY_AUTH_BANK = "AuthBank";
    /**
     * 选择银行的数据
     */
    public static String KEY_SELECT_DATA = "select_data";
    public static final String TAG = "SimpleListActivity";
    //数据存储类
    private List<NameCodePair> pairs = new ArrayList<>();
    //全部已加载数据
    private List<NameCodePair> allPairs = new ArrayList<>();
    //适配器
    private SimpleItemAdapter adapter;
    //子支行选择界面的搜索栏
    private RelativeLayout branchLayout;
    private EditText searchInput;
    private TextView titleView;
    private ListView listView;
    private ImageView backImage;
    //选择框的类型
    private BankSelectType selectType;
    //选择银行的类型，0是非选择界面，1是选择省级，2是选择市级，3是选择银行，4是选择银行的子支行
    private int bankType;
    private Button searchButton;
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_list;
    }

    @Override
    protected void initViews() {
        // Network is checked once, at creation; when it is down no request is made and the list
        // stays empty.
        netAvailable = SecurityUtils.isNetworkAvailable();
        initView();
        // A missing type extra gives 0, which falls to the default branch: select type NONE and no
        // request at all.
        bankType = getIntent().getIntExtra(KEY_TYPE, 0);
        paraCode = getIntent().getStringExtra(KEY_PARA_CODE);
        paraCode2 = getIntent().getStringExtra(KEY_PARA_CODE_2);
        authBank = getIntent().getBooleanExtra(KEY_AUTH_BANK, false);
        bankService = new AreaBankPresenter(context, bankCallback);
        switch (bankType) {
            case 1:
                selectType = BankSelectType.ACCOUNT_PROVINCE;
                titleView.setText(R.string.select_bank_province);
                if (netAvailable) {
                    // A null parent code asks for the top level; onProvinceCityLoaded reads the
                    // province fields because bankType is 1.
                    bankService.requestProvinceCityList(null);
                }
                break;
            case 2:
                selectType = BankSelectType.ACCOUNT_CITY;
                titleView.setText(R.string.select_bank_city);
                if (netAvailable) {
                    bankService.requestProvinceCityList(paraCode);
                }
                break;
            case 3:
                selectType = BankSelectType.ACCOUNT_BANK;
                titleView.setText(R.string.select_bank_name);
                if (netAvailable) {
                    bankService.requestBankList(null, null, null, authBank);
                }
                break;
            case 4:
                selectType = BankSelectType.ACCOUNT_SUBBANK;
                titleView.setText(R.string.select_bank_branch_name);
                branchLayout.setVisibility(View.VISIBLE);
                if (netAvailable) {
                    // On the first load keyword is still null, because no search has run yet.
                    bankService.requestSubBankList(paraCode, paraCode2, keyword, authBank);
                }
                break;
            default:
                selectType = BankSelectType.NONE;
                break;
        }
    }

    /**
     * 是否有网络
     */
    private boolean netAvailable;
    private BankListPresenter bankService;
    private String paraCode;
    private String paraCode2;
    private boolean authBank;
    /**
     * 初始化界面
     */
    private void initView() {
        backImage = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);
        titleView.setText(CommonUtils.getStringResource(context, R.string.bank_card_add));
        listView = findViewById(R.id.list);
        // The adapter is given the pairs list object itself, so every later change to pairs shows
        // up after notifyDataSetChanged; assigning a new list to pairs would leave the adapter
        // showing the old one.
        adapter = new SimpleItemAdapter(context, pairs);
        listView.setAdapter(adapter);

        branchLayout = findViewById(R.id.find_bank_branch_name);
        searchInput = findViewById(R.id.find_bank_branch_name_et);
        searchButton = findViewById(R.id.find_bank_branch_name_btn);


    }

    /**
     * 设置用户点击及输入监听
     */
    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check skips positions past the current rows; in that case finish runs
                // without setResult, so the caller gets Android's default canceled result.
                if (pairs != null && pairs.size() > position) {
                    Intent intent = new Intent();
                    // The cast needs NameCodePair to be Serializable, or this line throws
                    // ClassCastException.
                    intent.putExtra(KEY_SELECT_DATA, (Serializable) pairs.get(position));
                    // Ordinals are NONE 0, ACCOUNT_PROVINCE 1, ACCOUNT_CITY 2, ACCOUNT_BANK 3 and
                    // ACCOUNT_SUBBANK 4, which match the bankType values; a branch pick returns 4.
                    intent.putExtra(KEY_TYPE, selectType.ordinal());
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.find_bank_branch_name_btn:
                // With an empty keyword, filterBranchByName does nothing, so the button leaves the
                // list as it is. The keyboard search action reloads the list instead.
                keyword = searchInput.getText().toString();
                filterBranchByName(keyword);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                break;
            default:
                break;
        }
    }

    /**
     * 银行子支行选择名称过滤
     */
    private void filterBranchByName(String name) {
        AppLog.info(TAG, "filter_bank_branch_by_name");
        AppLog.info(TAG, "name========" + name);
        ArrayList<NameCodePair> pairs1 = new ArrayList<>();
        // An empty name, or nothing loaded yet, leaves the visible rows unchanged.
        if (!TextUtils.isEmpty(name) && allPairs != null && allPairs.size() > 0) {
            for (int i = 0; i < allPairs.size(); i++) {
                String bank_branch_name = allPairs.get(i).getName();
                AppLog.info(TAG, "bank_branch_name ===============" + bank_branch_name);
                if (!TextUtils.isEmpty(bank_branch_name)) {
                    // Case-sensitive substring match: "East" matches "Bank East Branch" but "east"
                    // does not. When nothing matches, the list is emptied.
                    if (bank_branch_name.indexOf(name) != -1) {
                        pairs1.add(allPairs.get(i));
                    }
                }
            }
            if (pairs1 != null) {
                // The filtered rows replace the backing list in place because the adapter holds
                // this same list object. Each search filters the full loaded data kept in allPairs.
                pairs.clear();
                for (NameCodePair pair : pairs1) {
                    pairs.add(pair);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard from the focused view's window before the list is filtered or
            // reloaded.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            keyword = searchInput.getText().toString();
            // An empty search reloads the branch list from the server instead of filtering. The
            // current rows are cleared first so the result replaces them.
            if (TextUtils.isEmpty(keyword)) {
                pairs.clear();
                allPairs.clear();
                adapter.notifyDataSetChanged();
                bankService.requestSubBankList(paraCode, paraCode2, keyword, authBank);
            } else {
                //过滤
                filterBranchByName(keyword);
            }
            // Returning true consumes the search action; other actions return false so the default
            // handling still runs.
            return true;
        }
        return false;
    }


    /**
     * Order matters: the ordinal goes back to the caller in the result, so reordering the
     * constants changes the values callers receive.
     */
    public enum BankSelectType {
        NONE, ACCOUNT_PROVINCE, ACCOUNT_CITY, ACCOUNT_BANK, ACCOUNT_SUBBANK
    }

    /**
     * Each loaded list appends to both pairs and allPairs; each error only shows its message as a
     * short toast.
     */
    BankListPresenter.Listener bankCallback = new BankListPresenter.Listener() {
        @Override
        public void onBankListLoaded(ResponseModel.LoadBankList data) {
            List<ResponseModel.BankInfo> banks = data.getBankList();
            // A null or empty list adds no rows and does not refresh the adapter.
            if (banks != null && banks.size() > 0) {
                for (ResponseModel.BankInfo bank : banks) {
                    NameCodePair pair = new NameCodePair();
                    pair.setCode(bank.getBnkCd());
                    pair.setName(bank.getBnkNm());
                    // Loaded rows are appended; the reload from an empty search clears the rows
                    // first, so entries are not repeated.
                    pairs.add(pair);
                    allPairs.add(pair);
                }
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onBankError(String message) {
            ToastUtils.show(context, message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onSubBankListLoaded(ResponseModel.LoadSubBankList data) {
            List<ResponseModel.SubBankInfo> subBanks = data.getBankList();
            if (subBanks != null && subBanks.size() > 0) {
                for (ResponseModel.SubBankInfo subBank : subBanks) {
                    NameCodePair pair = new NameCodePair();
                    // Branches use the branch number as the code, and that code is what a caller
                    // gets back on selection.
                    pair.setCode(subBank.getLbnkNo());
                    pair.setName(subBank.getLbnkNm());
                    pairs.add(pair);
                    allPairs.add(pair);
                }
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onSubBankError(String message) {
            ToastUtils.show(context, message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onProvinceCityLoaded(ResponseModel.ProvinceCityList data) {
            List<ResponseModel.CityInfo> areas = data.getCityList();
            if (areas != null && areas.size() > 0) {
                for (ResponseModel.CityInfo Area : areas) {
                    NameCodePair pair = new NameCodePair();
                    // bankType picks province or city fields; for any other type the pair is still
                    // added, but its code and name are never set here.
                    switch (bankType) {
                        case 1://选择省级
                            pair.setCode(Area.getProvCd());
                            pair.setName(Area.getProvNm());
                            break;
                        case 2://选择市级
                            pair.setCode(Area.getCityCd());
                            pair.setName(Area.getCityNm());
                            break;
                    }
                    pairs.add(pair);
                    allPairs.add(pair);
                }
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onProvinceError(String message) {
            ToastUtils.show(context, message, Toast.LENGTH_SHORT);
        }
    };

}
