/*
 * Sends a password change request built from the token, account number, old password and the new
 * password entered twice. It hands the server's typed reply, or its error, to the listener.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.DrawPasswordPresenter;
import com.jalberen.jft.utils.HttpRequestManager;

public class DrawPasswordPresenterImpl implements DrawPasswordPresenter {
    private Context context;
    private DrawPasswordPresenter.Listener callback;

    public DrawPasswordPresenterImpl(Context context, DrawPasswordPresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void updateDrawPassword(String tokenId, String accountNo, String oldPassword, String newPassword, String reNewPassword) {
        RequestModel.DrawPassWord data = new RequestModel.DrawPassWord();
        data.setTOKEN_ID(tokenId);
        data.setPhoneNO(accountNo);
        data.setOLDPASS(oldPassword);
        data.setNEWPASS(newPassword);
        // Both new-password entries are sent as given. This method does not compare them itself.
        data.setRENEWPASS(reNewPassword);
        HttpRequestManager.getInstance().send(data, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel data) {
                // A null reply produces no callback.
                if (data != null) {
                    ResponseModel.DrawPassWord drawPassword = (ResponseModel.DrawPassWord) data;
                    callback.onDrawPasswordLoaded(drawPassword);
                }
            }

            @Override
            public void onError(String code, String desc) {
                // The listener receives the description first and the code second, the reverse of
                // the order this callback receives them.
                callback.onError(desc, code);
            }
        });
    }
}
