package com.jalberen.jft.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberen.certificateservice.cache.CertFileWriter;
import com.jalberen.certificateservice.cache.PrefsHelper;
import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.AboutActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.stubserver.CertServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The app's HttpRequestManager and certificate client against the stand-ins in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest extends JobTestSupport {
    private static final String PHONE = "13800000001", CARD = "6222020000000000001";
    private static CertServer certServer;

    @BeforeClass
    public static void startCertServer() throws Exception {
        certServer = CertServer.start();
    }

    @AfterClass
    public static void stopCertServer() throws Exception {
        certServer.stop();
    }

    @Test
    public void registrationLogInAndAnAuthenticatedRequest() throws Exception {
        register(server, PHONE, "张三", "110101199001011234", CARD);

        RequestModel.Login login = new RequestModel.Login();
        login.setUSER_NAM(PHONE);
        login.setPASS(PASS);
        ResponseModel.Login session = (ResponseModel.Login) send(login);

        RequestModel.SettleBankCardList cards = new RequestModel.SettleBankCardList();
        cards.setTOKEN_ID(session.getTOKEN_ID());
        cards.setMERC_ID(session.getMERC_ID());
        ResponseModel.SettleBankCard card = ((ResponseModel.SettleBankCardList) send(cards)).getRESULTLIST().get(0);
        assertEquals(CARD, card.getACCOUNTNO());
        assertEquals("中国工商银行", card.getBANKNAME());
    }

    @Test
    public void aWrongVerifyCodeAndAnUnknownTokenGetTheErrorCodes() throws Exception {
        RequestModel.SendVerifyCode sms = new RequestModel.SendVerifyCode();
        sms.setPhone("13900000002");
        sms.setBusineType("01");
        send(sms);
        RequestModel.VerifyCode check = new RequestModel.VerifyCode();
        check.setPhone("13900000002");
        check.setVerifyCode(server.smsCode("13900000002").equals("000000") ? "111111" : "000000");
        assertEquals("1001", exchange(check, null)[1]);

        // An unknown token (1004): the app asks for a new log-in over the screen on top.
        Robolectric.buildActivity(AboutActivity.class).setup();
        RequestModel.SettleBankCardList cards = new RequestModel.SettleBankCardList();
        cards.setTOKEN_ID("no-such-token");
        exchange(cards, () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(dialog, dialog.getContext().getString(R.string.user_client_login)));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theStartChecksAndUpdatesTheCertificate() throws Exception {
        // WalletApplication.onCreate ran HttpRequestManager.checkCertificateUpdate().
        Context context = WalletApplication.getAppContext();
        await(() -> CertFileWriter.exists(context));
        assertTrue(CertFileWriter.exists(context));
        assertEquals(certServer.expiry(), PrefsHelper.getString(PrefsHelper.EXPIRE_DATE_KEY));
        assertTrue(new String(readAll(context), "UTF-8").startsWith("-----BEGIN CERTIFICATE-----"));
    }

    private static byte[] readAll(Context context) throws Exception {
        try (java.io.InputStream in = context.openFileInput(CertFileWriter.FILE_NAME)) {
            return in.readAllBytes();
        }
    }
}
