/*
 * Passes the enabled state to a PosBindHelper as its scanning flag and relays the helper's error
 * and connect-failure callbacks to the Listener. Errors dismiss the progress dialog first; the
 * helper's other callbacks are ignored.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.DevicePresenter;
import com.jalberen.jft.presenter.SwitchView;
import com.jalberen.jft.utils.DialogUtils;

public final class KeyPresenter implements SwitchView {
    private Context context;
    private SwitchView.Listener view;
    private DevicePresenter bindPresenter;

    public KeyPresenter(Context context, Listener view) {
        this.context = context;
        this.view = view;
        bindPresenter = new PosBindHelper(this.context, bindView);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled value is passed through unchanged as the helper's scanning flag.
        bindPresenter.setScanning(enabled);
    }

    DevicePresenter.Listener bindView = new DevicePresenter.Listener() {
        @Override
        public void onError(String msg) {
            DialogUtils.dismissProgressDialog();
            // An empty or null message is reported as failure code "0002"; otherwise the message
            // goes to onError.
            if( TextUtils.isEmpty(msg)) {
                view.onFailure("0002");
            }else{
                view.onError(msg);
            }
        }

        @Override
        public void onTimeout(String text) {

        }

        @Override
        public void onDisconnected(String errorMsg) {

        }

        @Override
        public void onCancelled(String errorMsg) {

        }

        @Override
        public void onBusy(String errorMsg) {

        }

        @Override
        public void onConnectFailed(String text) {
            // A connect failure reaches the view as a cancel, carrying the helper's text.
            view.onCancel(text);
        }

        @Override
        public void onSendFailed(String text) {

        }

        @Override
        public void onWorkKeyLoaded(ResponseModel.WorkKey info) {

        }
    };
}
