/*
 * Shows the title and asker text of one help question, taken from the HELP_TITLE and HELP_ASK
 * extras that HelpCenterActivity puts on its intent.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.AppLog;

/***
 * 点击列表项后的问题详情页面
 */

@SuppressLint("Registered")
public class HelpDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView titleText;

    private TextView questionTitleText;
    private TextView questionDetailText;

    private String title;
    private String askContent;

    @Override
    protected void initViews() {

        // The extras are read before setupViews, which copies title and askContent into the two
        // text views; a missing extra leaves its field null.
        Intent intent=getIntent();
        if(null!=intent){
            AppLog.debug("TITLE: "+intent.getStringExtra("HELP_TITLE"));
            title=intent.getStringExtra("HELP_TITLE");
            askContent=intent.getStringExtra("HELP_ASK");
        }
        setupViews();
    }

    @Override
    protected void initData() {

    }

    @SuppressLint("CutPasteId")
    private void setupViews() {

        backButton=findViewById(R.id.image_back);
        titleText=findViewById(R.id.text_title);
        titleText.setText("问题详情");

        questionTitleText=this.findViewById(R.id.text_title_item);
        questionDetailText=this.findViewById(R.id.text_datail_item);

        questionTitleText.setText(title);
        questionDetailText.setText(askContent);
        // Only the back arrow has a listener, and onClick finishes the screen for it.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_detial;
    }
}
