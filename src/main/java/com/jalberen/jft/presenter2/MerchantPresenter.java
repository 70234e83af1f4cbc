/*
 * Runs merchant and MCC list queries on top of LocationPresenterImpl, so the same object can also
 * locate the device. Each query reads the TOKEN_ID and MERC_ID saved at login from SpManager, adds
 * its own filters, and sends the request through HttpRequestManager. It reports to the single
 * merchantCallback with a success flag plus either data or the error message. Every query except
 * queryMerchantDetail shows a progress dialog before sending and dismisses it in both callbacks.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.MerchantSearchPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public class MerchantPresenter extends LocationPresenterImpl implements MerchantSearchPresenter {

    private Context context;
    /**
     * The same listener object passed to the superclass, kept here with its merchant-specific
     * type.
     */
    private MerchantSearchPresenter.Listener merchantCallback;

    public MerchantPresenter(Context context, MerchantSearchPresenter.Listener listener){
        super(context, listener);
        this.context = context;
        this.merchantCallback = listener;
    }

    /**
     * Loads the MCC list for the logged-in merchant with no province or city filter and reports it
     * through onMccListLoaded.
     */
    @Override
    public void useCachedAddress(){
        
        RequestModel.MccList mcc = new RequestModel.MccList();

        mcc.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        mcc.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(mcc, new HttpRequestManager.ResponseCallback<ResponseModel.MccList>() {
            @Override
            public void onSuccess(ResponseModel.MccList mccList) {
                DialogUtils.dismissProgressDialog();
                // On success the list comes from RESULTLIST and the message argument is null; on
                // failure the list argument is null instead.
                merchantCallback.onMccListLoaded(true, null, mccList.getRESULTLIST().getMccList());
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                merchantCallback.onMccListLoaded(false, message, null);
            }
        });

    }

    @Override
    public void searchNearbyMerchants(String prov, String city) {

        // Requests the same MCC list but limited to a province and city code, and reports it
        // through onMccPageLoaded.
        RequestModel.LocationMccList mcc = new RequestModel.LocationMccList();

        mcc.setProvinceCode(prov);
        mcc.setCityCode(city);
        mcc.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        mcc.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(mcc, new HttpRequestManager.ResponseCallback<ResponseModel.LocationMccList>() {
            @Override
            public void onSuccess(ResponseModel.LocationMccList mccList) {
                DialogUtils.dismissProgressDialog();
                merchantCallback.onMccPageLoaded(true, null, mccList.getRESULTLIST().getMccList());
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                merchantCallback.onMccPageLoaded(false, message, null);
            }
        });

    }

    @Override
    public void loadMerchantList() {

        // An unfiltered request whose payload comes from getData() rather than RESULTLIST.
        RequestModel.UsualMerchantList usual = new RequestModel.UsualMerchantList();

        usual.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        usual.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(usual, new HttpRequestManager.ResponseCallback<ResponseModel.UsualMerchantList>() {
            @Override
            public void onSuccess(ResponseModel.UsualMerchantList merchantList) {
                DialogUtils.dismissProgressDialog();
                merchantCallback.onMerchantListLoaded(true, null, merchantList.getData());
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                merchantCallback.onMerchantListLoaded(false, message, null);
            }
        });

    }

    @Override
    public void searchMerchantsByKeyword(String prov, String city, String mcc) {

        // Filters by province, city and MCC code and reports through onMerchantPageLoaded rather
        // than onMerchantListLoaded.
        RequestModel.ManualMerchantList manual = new RequestModel.ManualMerchantList();

        manual.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        manual.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        manual.setProvCode(prov);
        manual.setCityCode(city);
        manual.setMcc(mcc);

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(manual, new HttpRequestManager.ResponseCallback<ResponseModel.ManualMerchantList>() {

                @Override
                public void onSuccess(ResponseModel.ManualMerchantList merchantList) {
                    DialogUtils.dismissProgressDialog();
                    merchantCallback.onMerchantPageLoaded(true, null, merchantList.getData());
                }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                merchantCallback.onMerchantPageLoaded(false, message, null);
            }
        });


    }

    @Override
    public void queryMerchantsInArea(String prov, String city, String mcc, String sn, String mid) {

        // The mid argument is sent as the ide number and sn as the serial field; only success or
        // failure is used, not the response body.
        RequestModel.BindMerchant bindMerchant = new RequestModel.BindMerchant();

        bindMerchant.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        bindMerchant.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        bindMerchant.setProvCode(prov);
        bindMerchant.setCityCode(city);
        bindMerchant.setMcc(mcc);
        bindMerchant.setSn(sn);
        bindMerchant.setIdeNo(mid);

        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        HttpRequestManager.getInstance().send(bindMerchant, new HttpRequestManager.ResponseCallback<ResponseModel.BindMerchant>() {
            @Override
            public void onSuccess(ResponseModel.BindMerchant bindMerchant) {
                DialogUtils.dismissProgressDialog();
                // Both outcomes go through onSearchFailed, where true means the request succeeded
                // and the message is null.
                merchantCallback.onSearchFailed(true, null);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                merchantCallback.onSearchFailed(false, message);
            }
        });

    }

    /**
     * This query shows no progress dialog.
     */
    @Override
    public void queryMerchantDetail(String prov, String city) {

        RequestModel.MerchantSelectSwitch swit = new RequestModel.MerchantSelectSwitch();

        swit.setProvCode(prov);
        swit.setCityCode(city);
        swit.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        swit.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));

        HttpRequestManager.getInstance().send(swit, new HttpRequestManager.ResponseCallback<ResponseModel.MerchantSelectSwitch>() {


            @Override
            public void onSuccess(ResponseModel.MerchantSelectSwitch querySwitch) {

                // A successful reply maps to onSearchFinished(false); the flag is true only for
                // error code "0001" below, and any other code reaches onMerchantDetailFailed with
                // the server message.
                merchantCallback.onSearchFinished(false);

            }

            @Override
            public void onError(String code, String message) {

                AppLog.error( "checkMerchantSwitch：" + code + ", " + message );

                if ( code.equals("0001") ) {

                    merchantCallback.onSearchFinished(true);

                } else {

                    merchantCallback.onMerchantDetailFailed(message);

                }

            }

        });

    }



}
