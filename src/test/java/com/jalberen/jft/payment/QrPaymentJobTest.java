package com.jalberen.jft.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.eiozzgh.barcode.core.BarcodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.HelpCenterActivity;
import com.jalberen.jft.activity.QRCodePayActivity;
import com.jalberen.jft.activity.TradeResultActivity;
import com.jalberen.jft.activity.UnionPayCodeActivity;
import com.jalberen.jft.activity.UnionPayScanActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.utils.SpManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class QrPaymentJobTest {
    @Rule
    public final PaymentRun run = new PaymentRun();

    @Before
    public void setUp() throws Exception {
        // the beep the scanner plays
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        // the trade switches, as the app loads them after the log-in
        RequestModel.TradeSwitch switches = new RequestModel.TradeSwitch();
        switches.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        WalletApplication.getInstance().setAttribute("UPDATE_TRADE_TYPE_SWITCH_INFO", JobTestSupport.send(switches));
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
        String shown = JobTestSupport.texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("12.34") && shown.contains(result.getString(R.string.trade_success)));
    }

    @Test
    public void theCameraScansAgainOnceTheHelpCenterIsClosed() throws Exception {
        UnionPayScanActivity scan = run.start(UnionPayScanActivity.class, new Intent());
        scan.findViewById(R.id.tv_union_pay_scan_help).performClick();
        run.next(HelpCenterActivity.class).finish();
        run.back(scan);
        ((BarcodeScannerView) scan.findViewById(R.id.scanner)).onPreviewFrame(frame("6288123456789012345", 300), 300, 300);
        run.next(QRCodePayActivity.class);
    }

    @Test
    public void showACodeToThePayerWhoPaysIt() throws Exception {
        UnionPayCodeActivity code = run.start(UnionPayCodeActivity.class, new Intent());
        QRCodePayActivity amount = run.next(QRCodePayActivity.class);
        Intent asking = run.lastIntent;
        amount.findViewById(R.id.tv_barcode_amount_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 2, 2); // 银联
        ((EditText) amount.findViewById(R.id.et_barcode_amount)).setText("8.88");
        amount.findViewById(R.id.btn_barcode_amount_confirm).performClick();
        PaymentRun.await(amount::isFinishing);
        shadowOf(code).receiveResult(asking, shadowOf(amount).getResultCode(), shadowOf(amount).getResultIntent());

        // the payer scans the code on the screen and pays
        Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_paycode_barcode)).getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        String address = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText(); // the code as drawn, not a photo of it
        new URL(address).openStream().close();

        code.findViewById(R.id.tv_paycode_query).performClick();
        TradeResultActivity result = run.next(TradeResultActivity.class);
        String texts = JobTestSupport.texts(result.getWindow().getDecorView());
        assertTrue(texts, texts.contains("8.88") && texts.contains(result.getString(R.string.trade_success)));
    }
}
