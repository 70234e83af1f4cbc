/*
 * Shows the sub-ads of one ad passed in the launching intent as a list under a fixed title, and
 * opens an item's link when it is tapped. initViews binds the views and creates the adapter over
 * adList, then fills adList from the bundle. initData wires the back button, which finishes the
 * activity.
 */
package com.jalberen.jft.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ResponseModel;

import java.util.ArrayList;
import java.util.List;

public class ADListActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backView;
    private Bundle intentBundle;
    private ResponseModel.ProjectCommonInfo.AD selectedAd;
    private com.jalberen.jft.adapter.AdAdapter adapter;
    private List<ResponseModel.ProjectCommonInfo.AD> adList = new ArrayList<>();
    private ListView listView;
    private final int FLAG_FIRST = 0;
    private final int FLAG_SECOND = 1;

    @Override
    protected void initViews() {
        bindViews();
        // With no bundle or no AD_SUB_LIST the list stays empty. Items are added after the adapter
        // was created in bindViews, and no notifyDataSetChanged call follows.
        intentBundle = this.getIntent().getBundleExtra("Intent_bundle_name");
        if (intentBundle != null) {
            selectedAd = intentBundle.getParcelable("AD_SUB_LIST");
            if (selectedAd != null) {
                adList.addAll(selectedAd.getSublist());
            }
        }
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
    }

    private void bindViews() {
        listView = findViewById(R.id.list_ad);
        backView = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);
        titleView.setText(R.string.home_new_recommend);
        // 设置数据适配器
        adapter = new com.jalberen.jft.adapter.AdAdapter(this, adList);
        listView.setAdapter(adapter);
        // The click reads the tapped item from adList by position; adList is the list handed to
        // the adapter.
        listView.setOnItemClickListener((adapterView, view, position, l) ->
        {
            ResponseModel.ProjectCommonInfo.AD ad = adList.get(position);
            if (ad != null) {
                // A null entry is skipped, so tapping it does nothing.
                openWebPage(ad.getUrlLinkaddress());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                //返回
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_ad_list;
    }

}
