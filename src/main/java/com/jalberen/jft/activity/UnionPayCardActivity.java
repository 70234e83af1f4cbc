/*
 * Shows a card screen whose add-card image opens UnionPayCardAddActivity and whose back image
 * closes it; both listeners are set in initViews, so initData has nothing to do.
 */
package com.jalberen.jft.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.ImageView;

import com.jalberen.jft.R;

/**
 * Silences lint's warning about an activity that the manifest does not declare.
 */
@SuppressLint("Registered")
public class UnionPayCardActivity extends BaseActivity {
    private ImageView addCardImage;
    private ImageView backImage;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_union_pay_card;
    }

    @Override
    protected void initViews() {
        addCardImage = findViewById(R.id.image_union_pay_add_card);
        addCardImage.setOnClickListener(e -> openAddCard());

        backImage = findViewById(R.id.image_back);
        backImage.setOnClickListener(view -> finish());

    }

    @Override
    protected void initData() {

    }

    private void openAddCard() {
        Intent intent = new Intent(context, UnionPayCardAddActivity.class);
        startActivity(intent);
    }
}
