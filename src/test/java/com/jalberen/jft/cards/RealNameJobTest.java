package com.jalberen.jft.cards;

import static org.junit.Assert.assertEquals;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.AuthUserInfoActivity;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.model.ResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Real-name info: the main screen asks for it, the photos are read by OCR, and the server records the upload. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobTest extends CardsTestBase {
    static final String NAME = "王五", ID_CARD = SettleCardJobTest.ID_CARD;

    static String[] idFront(String idNumber) {
        return new String[]{"姓名 " + NAME, "性别 男 民族 汉", "出生 1990年3月7日", "住址 北京市东城区东长安街1号", "公民身份号码 " + idNumber};
    }

    /** Logs in, takes the main screen's offer to complete the info and opens the info screen. */
    private AuthUserInfoActivity openFromMain() {
        logIn(NAME, ID_CARD, "");
        MainActivity main = startMain();
        await(() -> "请完善实名认证信息".equals(dialogMessage()));
        confirmDialog();
        return follow(main, AuthUserInfoActivity.class);
    }

    private static String upload() {
        return ((ResponseModel.UserAuthStatus) WalletApplication.getInstance().getAttribute("USER_AUTH_STATUS_INFO")).getUpload();
    }

    @Test
    public void submittedInfoChangesTheAuthStatus() throws Exception {
        AuthUserInfoActivity info = openFromMain();
        assertEquals("0", upload());
        click(info, R.id.image_add_id_card_head);
        takePicture(info, picture(idFront(ID_CARD)));
        click(info, R.id.image_add_id_card_tail);
        takePicture(info, picture("中华人民共和国 居民身份证", "签发机关 北京市公安局东城分局", "有效期限 2015.03.01-2035.03.01"));
        click(info, R.id.image_add_bank_card);
        takePicture(info, picture("中国工商银行", SettleCardJobTest.CARD_A));
        type(info, R.id.edit_phone, "13912345678");
        assertEquals(ID_CARD, text(info, R.id.edit_id_card));
        assertEquals("20350301", text(info, R.id.et_valid_period));
        assertEquals(SettleCardJobTest.CARD_A, text(info, R.id.text_union_card_content));
        awaitPool();
        click(info, R.id.btn_action_submit);
        await(info::isFinishing);
        assertEquals("1", upload());

        WalletApplication.getInstance().removeAttribute("USER_AUTH_STATUS_INFO");
        start(MainActivity.class, null);
        await(() -> WalletApplication.getInstance().getAttribute("USER_AUTH_STATUS_INFO") != null && "1".equals(upload()));
    }

    @Test
    public void missingPhotoAndAnotherIdNumberAreRefused() throws Exception {
        AuthUserInfoActivity info = openFromMain();
        type(info, R.id.edit_id_card, ID_CARD);
        type(info, R.id.text_union_card_content, SettleCardJobTest.CARD_A);
        type(info, R.id.edit_phone, "13912345678");
        click(info, R.id.btn_action_submit);
        assertEquals("请拍照上传身份证正面", ShadowToast.getTextOfLatestToast());

        click(info, R.id.image_add_id_card_head);
        takePicture(info, picture(idFront("11010119900307123X")));
        awaitPool();
        click(info, R.id.btn_action_submit);
        assertEquals("请使用实名认证身份证进行信息补全", ShadowToast.getTextOfLatestToast());

        click(info, R.id.image_add_id_card_head);
        takePicture(info, picture(idFront(ID_CARD)));
        awaitPool();
        click(info, R.id.btn_action_submit);
        assertEquals("请拍照上传身份证反面", ShadowToast.getTextOfLatestToast());
    }
}
