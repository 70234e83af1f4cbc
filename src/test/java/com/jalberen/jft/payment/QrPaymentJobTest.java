package com.jalberen.jft.payment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.eiozzgh.barcode.core.BarcodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.QRCodePayActivity;
import com.jalberen.jft.activity.TradeResultActivity;
import com.jalberen.jft.activity.UnionPayScanActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.utils.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrPaymentJobTest {
    private PaymentRun run;

    @Before
    public void setUp() throws Exception {
        run = new PaymentRun();
        // the beep the scanner plays
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        // the trade switches, as the app loads them after the log-in
        RequestModel.TradeSwitch switches = new RequestModel.TradeSwitch();
        switches.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        WalletApplication.getInstance().setAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO", PaymentRun.send(switches));
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /** A camera frame showing the code: its luminance plane. */
    private static byte[] frame(String code, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
        byte[] luminance = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) luminance[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        }
        return luminance;
    }

    @Test
    public void scanThePayersUnionPayCodeAndCollect() throws Exception {
        UnionPayScanActivity scan = run.start(UnionPayScanActivity.class, new Intent());
        ((BarcodeScannerView) scan.findViewById(R.id.scanner)).onPreviewFrame(frame("6288123456789012345", 300), 300, 300);

        QRCodePayActivity amount = run.next(QRCodePayActivity.class);
        ((EditText) amount.findViewById(R.id.et_barcode_amount)).setText("12.34");
        amount.findViewById(R.id.btn_barcode_amount_confirm).performClick();

        TradeResultActivity result = run.next(TradeResultActivity.class);
        String shown = PaymentRun.texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("12.34") && shown.contains(result.getString(R.string.trade_success)));
    }
}
