/*
 * Shows two ScrollerNumberPicker columns, provinces and cities, filled from lists of NameCodePair
 * and from name lists built from them in the same order. setData and setCityData store the pairs,
 * rebuild the names and reset the columns to row 0. As a result, a column's row index is also an
 * index into provinces or cities. When a scroll ends on a new row, the endSelect handlers record
 * it and post a message that the Handler turns into onProvinceSelected or onCitySelected. The code
 * getters read each column's selected index and look up the pair at that position.
 */
package com.jalberen.jft.widget.datapicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalberen.jft.R;
import com.jalberen.jft.model.NameCodePair;
import com.jalberen.jft.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class CityPicker extends LinearLayout {
	
	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	
	private OnSelectingListener listener;
	
	private static final int MSG_PROVINCE = 1;
	private static final int MSG_CITY = 2;

	private String provinceName;
	private String provinceCode;
	private String cityName;
	private String cityCode;

	/**
	 * Both start at -1, so the first finished scroll on any row, row 0 included, counts as a
	 * change.
	 */
	private int lastProvinceIndex = -1;
	private int lastCityIndex = -1;

	private List<NameCodePair> provinces = new ArrayList<>();
	private List<NameCodePair> cities = new ArrayList<>();
	private ArrayList<String> provinceNames = new ArrayList<>();
	private ArrayList<String> cityNames = new ArrayList<>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_PROVINCE:
					if (listener != null) {
						listener.onProvinceSelected(true, (NameCodePair)msg.obj);
					}
					break;
				case MSG_CITY:
					if (listener != null) {
						listener.onCitySelected(true, (NameCodePair)msg.obj);
					}
					break;
			}
		}
	};

	private final Context context;

	public CityPicker(Context context) {
		super(context);
		this.context = context;
		buildNameLists();
	}
	
	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		buildNameLists();
	}

	/**
	 * Names are rebuilt only when both lists have entries. If either list is empty, the old names
	 * stay, so the columns keep showing the previous data. In the constructors both lists are
	 * still empty, so nothing happens there.
	 */
	private void buildNameLists() {
		if (provinces != null && provinces.size() > 0
				&& cities != null && cities.size() > 0) {
			provinceNames.clear();
			for (NameCodePair pair : provinces) {
				provinceNames.add(pair.getName());
			}
			cityNames.clear();
			for (NameCodePair pair : cities) {
				cityNames.add(pair.getName());
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This inflates on every call, with no null guard; setData calls it only while
		// provincePicker is still null.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_city_picker, this);
		
		provincePicker = findViewById(R.id.province);
		cityPicker = findViewById(R.id.city);
		
		provincePicker.setData(provinceNames);
		provincePicker.setDefault(0);
		cityPicker.setData(cityNames);
		cityPicker.setDefault(0);
		
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void endSelect(int id, String text) {
				AppLog.debug("id-->" + id + "text----->" + text);
				if (TextUtils.isEmpty(text))
					return;

				// Repeated endSelect calls on the same row are ignored.
				if (lastProvinceIndex != id) {
					System.out.println("endselect");
					String selectedText = provincePicker.getSelectedText();
					if (TextUtils.isEmpty(selectedText))
						return;
					provinceName = selectedText;
					int dataSize = provincePicker.getListSize();
					// Example: with 5 items, an id of 6 moves the column back to row 4.
					if (id > dataSize) {
						provincePicker.setDefault(dataSize - 1);
					}

					lastProvinceIndex = id;

					Message msg = new Message();
					msg.what = MSG_PROVINCE;
					// The pair is taken from provinces at the scrolled id, which relies on
					// provinceNames having the same order.
					msg.obj = provinces.get(id);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void selecting(int id, String text) {
				
			}
		});
		
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void endSelect(int id, String text) {
				if (TextUtils.isEmpty(text))
					return;
				if (lastCityIndex != id) {
					String selectedText = cityPicker.getSelectedText();
					if (TextUtils.isEmpty(selectedText)) {
						return;
					}
					cityName = cityPicker.getItemText(id);
					int dataSize = cityPicker.getListSize();
					if (id > dataSize) {
						cityPicker.setDefault(dataSize - 1);
					}
					lastCityIndex = id;
					Message msg = new Message();
					msg.what = MSG_CITY;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void selecting(int id, String text) {
				
			}
		});
	}

	public void setOnSelectingListener(OnSelectingListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns "" when the column reports -1 as its selection; otherwise the index is used directly
	 * on provinces.
	 */
	public String getProvince_code_string(){
		int selected = provincePicker.getSelected();
		if (-1 == selected) {
			return "";
		} else {
			provinceCode = provinces.get(selected).getCode();
			return provinceCode;
		}
	}

	public String getProvince_name_string() {
		provinceName = provincePicker.getSelectedText();
		return provinceName;
	}

	public String getCity_code_string(){
		int selectedIndex = cityPicker.getSelected();
		if (-1 == selectedIndex) {
			return "";
		} else {
			cityCode = cities.get(selectedIndex).getCode();
			return cityCode;
		}
	}

	public String getCity_name_string(){
		cityName = cityPicker.getSelectedText();
		return cityName;
	}

	/**
	 * The lists are kept by reference. The layout is inflated only once, and both columns are
	 * reset to index 0.
	 */
	public void setData(List<NameCodePair> provinces, List<NameCodePair> cities){
		this.provinces = provinces;
		this.cities = cities;
		buildNameLists();
		// Before the first inflate the columns do not exist yet, so onFinishInflate creates and
		// binds them; later calls only rebind the names.
		if (provincePicker == null) {
			onFinishInflate();
		} else {
			provincePicker.setData(provinceNames);
			provincePicker.setDefault(0);
			cityPicker.setData(cityNames);
			cityPicker.setDefault(0);
		}
	}

	/**
	 * Unlike buildNameLists, this rebuilds cityNames even from an empty list, and it needs
	 * cityPicker to exist already. lastCityIndex keeps its value, so after new cities load, a
	 * finished scroll to that same row number sends no callback.
	 */
	public void setCityData(List<NameCodePair> cities){
		this.cities = cities;
		cityNames.clear();
		for (NameCodePair pair: this.cities) {
			cityNames.add(pair.getName());
		}
		cityPicker.setData(cityNames);
		cityPicker.setDefault(0);
	}

	/**
	 * 回调接口
	 *
	 */
	public interface OnSelectingListener {
		
		/**
		 * 滚动结束回调
		 *
		 */
		void onProvinceSelected(boolean flag, NameCodePair data);
		void onCitySelected(boolean flag, NameCodePair data);
		
	}
}
