/*
 * Sends one order-time check request built from the caller's payment order number, venue order id,
 * merchant id and token. Unlike the other presenters here, it takes the token and merchant id as
 * arguments instead of reading them from SpManager.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.SubmitPresenter;
import com.jalberen.jft.utils.HttpRequestManager;

public class OrderTimePresenter implements SubmitPresenter {

    private Context context;
    private Listener orderTimeCallback;
    
    public OrderTimePresenter(Context context, Listener listener) {
        this.context = context;
        this.orderTimeCallback = listener;
    }
    
    @Override
    public void submitRequest(String payOrderNumber, String venueOrderUid, String merchantId, String tokenId) {
    
        RequestModel.OrderTimeCheck req = new RequestModel.OrderTimeCheck();
        
        req.setTOKEN_ID(tokenId);
        req.setMercId(merchantId);
        // The venue order uid is sent in the lottery uid field.
        req.setLotteryUid(venueOrderUid);
        req.setPayOrderNumber(payOrderNumber);
        
        HttpRequestManager.getInstance().send(req, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            
            @Override
            public void onSuccess(ResponseModel responseModel) {
                
                
            }
    
            @Override
            public void onError(String resultCode, String errorMessage) {
            
            
            }
        
        });
        
    }
    
}
