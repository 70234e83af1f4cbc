/*
 * Starts two independent operations for one image URL. A background thread downloads the image
 * with Glide and saves it through CommonUtils.saveBitmap, while a TicketImg request goes through
 * HttpRequestManager. The progress dialog covers only the request: either callback dismisses it
 * without waiting for the save thread, so the two may finish in any order.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;

import java.util.concurrent.ExecutionException;

/**
 * Fetches a sales slip image by its URL and keeps a copy, reporting results through the slip image
 * callbacks.
 */
public final class TicketImagePresenter implements com.jalberen.jft.presenter.SlipImagePresenter {
    private Context  context;
    private com.jalberen.jft.presenter.SlipImagePresenter.Listener view;


    public TicketImagePresenter(Context context, com.jalberen.jft.presenter.SlipImagePresenter.Listener view){
        this.context = context;
        this.view    = view;
    }

    @Override
    public void requestSlipImage(final String imgUrl) {
        RequestModel.TicketImg request = new RequestModel.TicketImg();
        request.setImgUrl(imgUrl);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));

        // Glide's blocking get must not run on the main thread, so the download and save happen on
        // a plain Thread that is neither tracked nor joined.
        new Thread(new Runnable() {
            @Override
            public void run() {

                CommonUtils.saveBitmap(context,  loadBitmap(imgUrl));
            }
        }).start();

        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.FileServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.FileServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                // Only the response data reaches the view, not the saved bitmap.
                view.onSlipImageLoaded(response.getData());
            }

            @Override
            public void onError(String errCode, String errMsg) {
                DialogUtils.dismissProgressDialog();
                view.onSlipImageError(errMsg);
            }
        });
    }

    /**
     * Blocks until Glide delivers a bitmap for a 1000 by 1000 target. Returns null if the wait is
     * interrupted or the load fails, and that null is then passed on to saveBitmap.
     */
    public Bitmap loadBitmap(String imgUrl) {
        Bitmap b = null;
        try {
            b = Glide.with(context).asBitmap()
                    .load(imgUrl)
                    .submit(1000, 1000)
                    .get();
        } catch (InterruptedException e) {
            // 忽略
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return b;
    }
}
