/*
 * Collects a handwritten signature for the card payment stored app-wide under CardResult, shows
 * its amount and masked card number, and uploads the drawing. On confirm, submitSignature checks
 * that something was drawn and resizes the bitmap. It stores the bitmap under sign_pic.jpg for the
 * confirmation screen, adds a white background and passes it to uploadBitmap, which sends Base64
 * text with the card's trade info. On success uploadCallback puts the card result and the returned
 * signature UUID into a new TradeDataModel, publishes both as app attributes, and closes with
 * RESULT_OK. On failure it only hides the progress dialog and shows the message.
 */
package com.jalberen.jft.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.SignatureUploadPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.signature.PaintView;
import com.jalberen.jft.presenter2.SignatureUploadPresenterImpl;
import com.torrofen.devicelibrary.model.CardInfo2;

import org.apache.commons.codec.binary.Base64;

public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = SignatureActivity.class.getSimpleName();
    private ImageView backView;
    private ImageView clearView;
    private PaintView paintView;
    private Button confirmButton;
    private ProgressDialog progressDialog;
    private SignatureUploadPresenter signatureModel;
    private CardInfo2 cardResult;
    private TradeDataModel tradeData = null;

    private static final String SAVE_PATH = "/jkqb/savePic";
    private String amountText = "";
    private String amountCents;

    private TextView moneyView, bankCardView;

    /**
     * Built as a field initializer, so it exists before initViews hands it to the presenter.
     * Success fills the tradeData created in initViews and stores it and the card result under the
     * tradeData and CardResult keys.
     */
    SignatureUploadPresenter.Listener uploadCallback = new SignatureUploadPresenter.Listener() {
        @Override
        public void onUploadSucceeded(ResponseModel.UploadSignature responseData) {
            DialogUtils.dismissProgressDialog(progressDialog);
            tradeData.setCardResult(cardResult);
            tradeData.setSignatureUUID(responseData.getRESULTLIST().getSignatureUUID());
            WalletApplication.getInstance().setAttribute("CardResult", cardResult);
            WalletApplication.getInstance().setAttribute("tradeData", tradeData);
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onUploadFailed(String message) {
            DialogUtils.dismissProgressDialog(progressDialog);
            ToastUtils.showToast(context,message,Toast.LENGTH_SHORT);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_signature;
    }

    @Override
    protected void initViews() {
        tradeData = new TradeDataModel();
        signatureModel = new SignatureUploadPresenterImpl(uploadCallback);
        cardResult = WalletApplication.getInstance().getAttribute("CardResult");
        bindViews();
        // Without a card result or an amount, the amount and card views keep their layout text.
        if (cardResult != null && !TextUtils.isEmpty(cardResult.getAmount())) {
            amountCents = cardResult.getAmount();
            // The amount is a digit string in cents. Up to 12 leading zeros are stripped, then the
            // last two digits become the fraction. Examples: 000000012345 becomes 12345 and shows
            // 123.45, 50 shows 0.50, and 5 shows 0.05. An all-zero amount becomes 0, matches no
            // branch, and leaves amountText empty.
            for (int i = 0; i < 12; i++) {
                if (amountCents.length() > 0 && amountCents.substring(0, 1).equals("0")) {
                    amountCents = amountCents.substring(1);
                }
            }
            if (amountCents.length() == 0) {
                amountCents = "0";
            }
            // parseInt needs the stripped text to be digits within int range.
            if (Integer.parseInt(amountCents) >= 100) {
                amountText = amountCents.substring(0, amountCents.length() - 2) + "." + amountCents.substring(amountCents.length() - 2);
            } else if (Integer.parseInt(amountCents) >= 10 && Integer.parseInt(amountCents) < 100) {
                amountText = "0." + amountCents;
            } else if (Integer.parseInt(amountCents) > 0 && Integer.parseInt(amountCents) < 10) {
                amountText = "0.0" + amountCents;
            }
            moneyView.setText(amountText);
            bankCardView.setText(CommonUtils.maskBankCard(cardResult.getCardNo()));
        }
    }

    private void bindViews() {
        paintView = findViewById(R.id.auth_signature_canvas);
        backView = findViewById(R.id.image_back);
        clearView = findViewById(R.id.clear_iv);
        confirmButton = findViewById(R.id.confirm_btn);
        moneyView = findViewById(R.id.money_tv);
        bankCardView = findViewById(R.id.bank_card_tv);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Hardware back does nothing on this screen. The back image and a successful upload are the
     * ways it finishes.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                // submitSignature runs only when isWithinClickInterval reports false for this tap.
                if (!CommonUtils.isWithinClickInterval()){
                    submitSignature();
                }
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.clear_iv:
                paintView.clear();
                break;
        }

    }

    private void submitSignature() {
        // An empty canvas leads to a confirm dialog that only closes itself.
        if (paintView.hasSignature()) {
            Bitmap bitmap = BitmapUtils.shrinkBitmap(paintView.getCanvasBitmap(), 640, 320, false);
            AppLog.info(TAG, "bitMap:" + bitmap.getByteCount() + "\n");
            // The limit 500 * 1024 * 1024 is 524,288,000 bytes. A larger bitmap shows the error
            // string and clears the canvas instead of uploading.
            if (bitmap.getByteCount() < 500 * 1024 * 1024) {
                // The resized bitmap, before the white background is added, is what
                // SignatureConfirmActivity later reads under this key.
                WalletApplication.getInstance().setAttribute("sign_pic.jpg", bitmap);
                Bitmap bit = BitmapUtils.addBackgroundColor(Color.WHITE, bitmap);
                uploadBitmap(bit);
            } else {
                ToastUtils.showToast(context,CommonUtils.getStringResource(context, R.string.signatrue_err),Toast.LENGTH_SHORT);
                paintView.clear();
            }
        } else {
            DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.signatrue_not_null)
                    , new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Keeps a single dialog per activity. The first call creates it through DialogUtils with the
     * message; later calls update the text and show it again if it was hidden.
     */
    private ProgressDialog showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(context, message);
        } else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        return progressDialog;
    }

    private void uploadBitmap(Bitmap myBitmap) {
        // Scales the image to 47%, encodes it as JPEG, and sends it as Base64 text.
        byte[] byteBuffer = BitmapUtils.bitmapToJpegBytes(BitmapUtils.scaleBitmapByFactor(myBitmap, 0.47f));
        String signatureImage = new String(Base64.encodeBase64(byteBuffer));
        // The upload needs non-empty encoded text and a card result with trade info; otherwise a
        // dialog sends the user to MainActivity. Network is checked next, and when offline the
        // network dialog appears and no progress is shown.
        if (!TextUtils.isEmpty(signatureImage) && cardResult != null && cardResult.getTradeInfo() != null) {
            if (!SecurityUtils.isNetworkAvailable()) {
                showNetworkErrorDialog();
                return;
            }
            // Both upload callbacks dismiss this dialog.
            progressDialog = showProgress(CommonUtils.getStringResource(context, R.string.operation_ing));
            signatureModel.uploadSignatureImage(signatureImage, cardResult.getTradeInfo());
        }else{
            DialogUtils.showConfirmDialog(context, CommonUtils.getStringResource(context, R.string.tradeData_error)
                    , new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            ActivityStack.getInstance().startActivity(MainActivity.class);
                        }
                    });
        }


    }


}
