/*
 * Singleton card reader built on LandiJKCustomer that logs its SDK version on each read and
 * normalises track data. readCard logs the version and passes every argument unchanged to the base
 * class. Before the base TUSN step, getTusnStep rewrites the '=' separators in track 2 and track 3
 * as 'D'.
 */
package com.landicorp.android.mpos.newReader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.mpos.customer.LandiJKCustomer;
import com.landicorp.mpos.readerBase.BasicReader;

public class LandiJKReader extends LandiAbstractReader {

    /**
     *
     * Description: SDK版本号
     *
     */
	private static final String jkSdkVersion = "JK_V1.0.1_201808713";

	private static LandiJKReader mLandiJKReader;

	private LandiJKCustomer mLandiJKCustomer;

	/**
	 * Later calls ignore the context argument. A constructor failure leaves the field null and
	 * returns null.
	 */
	public static synchronized LandiJKReader getInstance(Context mContext) {
		if (mLandiJKReader != null) {
			return mLandiJKReader;
		} else {
			try {
				mLandiJKReader = new LandiJKReader(mContext.getApplicationContext());
			} catch (Exception e) {
				mLandiJKReader = null;
			}
			return mLandiJKReader;
		}
	}

	private LandiJKReader(Context mContext) {
		super(mContext);
	}

	@Override
	protected void createReaderImpl(Context context) {
		mLandiJKCustomer = new LandiJKCustomer(context);
		mLandiJKCustomer.setLogCtrl(false);
	}

	@Override
	protected BasicReader getReaderImpl() {
		return mLandiJKCustomer;
	}

	@Override
	public void closeDevice() {
			// Clearing the field lets getInstance create a new reader after the device is closed.
			if (mLandiJKReader != null) {
				super.closeDevice();
				mLandiJKReader = null;
			}
	}

	@Override
	public void readCard(PublicInterface.TradeType tradeType, long amt, int overTime,
			String extraServerCode, boolean isMsCard, boolean isCheckIcCard,
			boolean needPinAndTusn, PublicInterface.ReadCardListener listener) {
			//打印SDK版本号
			Log.e("LandiJKReader", jkSdkVersion + getLibVersion());
			
			super.readCard(tradeType, amt, overTime, extraServerCode, isMsCard,
					isCheckIcCard, needPinAndTusn, listener);
	}

	/**
	 * Every '=' is replaced, not just the first; for example "1234=5678" becomes "1234D5678". Null
	 * or empty tracks are left untouched, and the card info is changed in place before the base
	 * step sees it.
	 */
	@Override
	protected void getTusnStep(MposCardInfo cardInfo) {
				// 磁道数据中的分隔符 '=' 换成 'D'
				if (!TextUtils.isEmpty(cardInfo.getTrack2Data())) {
					cardInfo.setTrack2Data(cardInfo.getTrack2Data().replace('=', 'D'));
				}
				if (!TextUtils.isEmpty(cardInfo.getTrack3Data())) {
					cardInfo.setTrack3Data(cardInfo.getTrack3Data().replace('=', 'D'));
				}
			super.getTusnStep(cardInfo);
	}

}
