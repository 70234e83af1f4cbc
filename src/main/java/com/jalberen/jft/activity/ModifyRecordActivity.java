/*
 * Shows the current merchant's phone-change records in a list. initViews builds an empty adapter,
 * attaches it to the list, then asks the presenter for data; ModifyRecordCallback fills the
 * adapter when the answer comes. Only onModifyRecord does anything; the other listener methods are
 * empty.
 */
package com.jalberen.jft.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.adapter.ModifyRecordAdapter;
import com.jalberen.jft.presenter2.ModifyPhonePresenterImpl;
import com.jalberen.jft.presenter.ModifyPhonePresenter;
import com.jalberen.jft.model.ResponseModel;

/**
 * @Description: 该商户变更记录
 * 
 * 内部类: ModifyRecordCallback
 * 
 */

public class ModifyRecordActivity extends BaseActivity implements View.OnClickListener {

	private ModifyPhonePresenter modifyPhoneService;
	private ModifyRecordAdapter recordAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_record;
	}

	@Override
	protected void initViews() {
		// Starts with no data; records arrive later through setRecords.
		recordAdapter = new ModifyRecordAdapter(this, null);
		modifyPhoneService = new ModifyPhonePresenterImpl(this, new ModifyRecordCallback());

		bindViews();

		// Requested after bindViews so the adapter is already attached to the list when results
		// arrive.
		modifyPhoneService.requestRefresh();
	}

	@Override
	protected void initData() {
		// 返回上一层
		findViewById(R.id.image_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回上一页面
			case R.id.image_back:
				finish();
				break;

		}
	}






	private void bindViews() {
		((TextView)findViewById(R.id.text_title)).setText("变更记录");
		((ListView)findViewById(R.id.lv_modify_record)).setAdapter(recordAdapter);
	}












	/*
	 * ================================================
	 * 内部类
	 * 变更记录回调信息 ModifyPhonePresenter.Listener
	 * ================================================
	 */

	private class ModifyRecordCallback implements ModifyPhonePresenter.Listener {

		@Override
		public void onModifyRecord(boolean status, String errorDesc, ResponseModel.ModifyRecord response) {
			if (status) {
				// 成功添加记录有关响应信息
				recordAdapter.setRecords(response.getRESULTLIST());
				
				// An empty list is still set on the adapter, and then a toast says there are no
				// records. A failure shows the returned description instead.
				if (response.getRESULTLIST().size()==0) {
					Toast.makeText(ModifyRecordActivity.this, "没有更改记录", Toast.LENGTH_SHORT).show();
				}
				
				
			}else {
				Toast.makeText(ModifyRecordActivity.this, errorDesc, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onModifyPhone(ResponseModel.ModifyPhone response) {

		}

		@Override
		public void onRegisterError(String errorOpm, String errorDesc) {

		}

		@Override
		public void onRegister(ResponseModel.Register response) {

		}

	}
}
