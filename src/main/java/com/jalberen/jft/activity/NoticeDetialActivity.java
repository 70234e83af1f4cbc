/*
 * Shows one notice's title and content. initViews reads the notice id from the launching intent
 * and asks the presenter for the notice's details. NoticeDetailCallback writes the answer into the
 * two text views, or shows the error as a toast.
 */
package com.jalberen.jft.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.presenter2.NoticePresenter;
import com.jalberen.jft.presenter.NoticeCenterPresenter;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.ToastUtils;

/**
 * @Description:公告详情
 */
public class NoticeDetialActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created at construction so it exists before initViews hands it to the presenter.
	 */
	private NoticeDetailCallback noticeCallback = new NoticeDetailCallback();

	private NoticeCenterPresenter noticeService;

	private ImageView imageBack;
	private TextView titleText;

	private TextView noticeTitleText; // 标题
	private TextView noticeContentText; // 内容

	private Bundle intentBundle;
	// 公告id
	private String noticeId;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_notice_detial;
	}

	@Override
	protected void initViews() {
		noticeService = new NoticePresenter(context, noticeCallback);
		// The id comes from the bundle stored under Intent_bundle_name, key MID. Without that
		// bundle no request is made and the screen shows only the layout's defaults.
		intentBundle = getIntent().getBundleExtra("Intent_bundle_name");
		if (intentBundle != null) {	
			
			noticeId = intentBundle.getString("MID");
			
			// 参数id信息的传递
			noticeService.loadNoticeDetail(noticeId);
		}
		
		bindViews();
	}

	@Override
	protected void initData() {
		imageBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
		case R.id.image_back:
			finish();
			break;

		}
	}





	/***********************************************************************************************
	 * 绑定控件
	 */
	private void bindViews() {

		imageBack = findViewById(R.id.image_back);
		titleText = findViewById(R.id.text_title);
		titleText.setText("公告详情");

		// 内容和标题
		noticeTitleText = findViewById(R.id.tv_notice_title);
		noticeContentText = findViewById(R.id.tv_notice_content);
	}





	/*****************************************************************************************
	 * 公告详情回调信息 ---> 公告相关逻辑
	 * ========================================
	 */
	private class NoticeDetailCallback implements DataCallback<ResponseModel.NoticeDetial> {

		@Override
		public void onSuccess(ResponseModel.NoticeDetial response) {

			// A null response leaves the views unchanged. String.valueOf turns the content into
			// text whatever its type, and a null content shows as the word null.
			if (response != null) {
				// 详情页的标题
				noticeTitleText.setText(response.getTITLE());
				// 详情内容
				noticeContentText.setText(String.valueOf(response.getMESSAGECONTENT()));
			}
		}

		@Override
		public void onFailure(String errorDesc) {

			ToastUtils.show(context, errorDesc);
		}
	}

}
