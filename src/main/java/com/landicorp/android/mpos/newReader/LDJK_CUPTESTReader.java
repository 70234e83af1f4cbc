/*
 * Singleton card reader built on LandiJKCustomer that fetches a device random number before each
 * card read. readCard asks the device for a random code and stores it in randomNum. The success
 * callback then calls the eight-argument readCard overload with the magstripe and IC-check flags
 * on and needPinAndTusn off. getTusnStep copies the stored random number onto the card info before
 * running the base step. If the random fetch fails, listener.failReadCard is called and no read
 * starts.
 */
package com.landicorp.android.mpos.newReader;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.mpos.customer.LandiJKCustomer;
import com.landicorp.mpos.readerBase.BasicReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

public class LDJK_CUPTESTReader extends LandiAbstractReader {

    /**
     *
     * Description: SDK版本号
     *
     */
    private static final String jkSdkVersion = "V1.0.3_20180718";

    private static LDJK_CUPTESTReader mLandiJKReader;

    /**
     * Shared between the random-code callback and getTusnStep. It stays null until the first
     * successful fetch and is overwritten by each later one.
     */
    private String randomNum = null;

    private LandiJKCustomer mLandiJKCustomer;

    private LDJK_CUPTESTReader(Context mContext) {
        super(mContext);
    }

    /**
     * Returns the existing instance whatever context is passed in, and builds a new one only from
     * the application context. If construction throws, it returns null, so callers must check the
     * result.
     */
    public static synchronized LDJK_CUPTESTReader getInstance(Context mContext) {
        if (mLandiJKReader != null) {
            return mLandiJKReader;
        } else {
            try {
                mLandiJKReader = new LDJK_CUPTESTReader(mContext
                        .getApplicationContext());
            } catch (Exception e) {
                mLandiJKReader = null;
            }
            return mLandiJKReader;
        }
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
        // Clearing the singleton lets the next getInstance build a fresh reader. A second call
        // finds the field null and does nothing.
        if (mLandiJKReader != null) {
            super.closeDevice();
            mLandiJKReader = null;
        }
    }

    public void readCard(final PublicInterface.TradeType tradeType, final long amt,
                         final int overTime, final String extraServerCode,
                         final PublicInterface.ReadCardListener listener) {

        // 打印SDK版本号
        Log.e("LDJK_CUPTESTReader", jkSdkVersion + getLibVersion());

        // 先取设备随机数，再开始读卡
        mLandiJKCustomer.getRandomCode(null, new BasicReaderListeners.GetRandomCodeListener() {
            @Override
            public void onGetRandomCodeSucc(String randomCode) {
                randomNum = randomCode;
                // The outer-class qualifier targets the eight-argument overload, not this
                // five-argument one. The flags are isMsCard=true, isCheckIcCard=true,
                // needPinAndTusn=false.
                LDJK_CUPTESTReader.this.readCard(tradeType, amt, overTime,extraServerCode, true, true, false, listener);
            }

            @Override
            public void onError(int i, String s) {
                // The device's error code and message are dropped; the caller only learns that
                // reading failed.
                listener.failReadCard();
            }
        });

    }

    @Override
    protected void getTusnStep(MposCardInfo cardInfo) {
        cardInfo.setRandomNum(randomNum);
        super.getTusnStep(cardInfo);
    }

}
