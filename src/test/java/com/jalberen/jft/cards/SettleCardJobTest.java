package com.jalberen.jft.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.NameCodePair;
import com.jalberen.jft.activity.AddSettleCardActivity;
import com.jalberen.jft.activity.BankCardAddConfirmActivity;
import com.jalberen.jft.activity.BankCardAddResultActivity;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.activity.SettleCardListActivity;
import com.jalberen.jft.widget.datapicker.ScrollerNumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Settlement cards: the list, adding a card through the OCR photo and the pickers, default and delete. */
@RunWith(RobolectricTestRunner.class)
public class SettleCardJobTest extends CardsTestBase {
    static final String ID_CARD = "110101199003071233";
    static final String CARD_A = "6222020000000000018";

    /** Each row of the list: the card number's last four digits and its status text. */
    private static List<String> cards(SettleCardListActivity list) {
        List<String> cards = new ArrayList<>();
        for (View row : rows(list, R.id.mRrecyclerview)) {
            String number = ((TextView) row.findViewById(R.id.tv_bankcard_no)).getText().toString();
            cards.add(number.substring(number.length() - 4) + " " + ((TextView) row.findViewById(R.id.tv_bankcard_status)).getText());
        }
        return cards;
    }

    private static void clickRow(SettleCardListActivity list, String lastDigits, int viewId) {
        for (View row : rows(list, R.id.mRrecyclerview)) {
            if (((TextView) row.findViewById(R.id.tv_bankcard_no)).getText().toString().endsWith(lastDigits)) {
                row.findViewById(viewId).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no card " + lastDigits);
    }

    /** Opens the add screen from the list and waits for its banks and provinces. */
    private AddSettleCardActivity openAdd(SettleCardListActivity list) {
        click(list, R.id.image_add);
        AddSettleCardActivity add = follow(list, AddSettleCardActivity.class);
        WalletApplication app = WalletApplication.getInstance();
        await(() -> app.getAttribute("SETTLE_BANK_LIST") != null && app.getAttribute("Province_List") != null
                && app.getAttribute(((List<NameCodePair>) app.getAttribute("Province_List")).get(0).getCode()) != null);
        return add;
    }

    /** How many wheels of that id the view and its children hold. */
    private static int wheels(View view, int id) {
        int count = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) count += wheels(((ViewGroup) view).getChildAt(i), id);
        return count;
    }

    @Test
    public void theBankAndProvincePickersShowEachWheelOnce() throws Exception {
        logIn("张三", ID_CARD, CARD_A);
        MainActivity main = startMain();
        clickHomeItem(main, "结算卡");
        AddSettleCardActivity add = openAdd(follow(main, SettleCardListActivity.class));
        click(add, R.id.tv_bankname);
        assertEquals(1, wheels(popup().getContentView(), R.id.bankPicker));
        pick(R.id.btn_cancel);
        click(add, R.id.tv_bankname_province);
        assertEquals(List.of(1, 1), List.of(wheels(popup().getContentView(), R.id.province), wheels(popup().getContentView(), R.id.city)));
    }

    @Test
    public void addACardSetItAsDefaultAndDeleteTheOther() throws Exception {
        logIn("张三", ID_CARD, CARD_A);
        MainActivity main = startMain();
        clickHomeItem(main, "结算卡");
        SettleCardListActivity list = follow(main, SettleCardListActivity.class);
        await(() -> cards(list).equals(List.of("0018 默认")));

        AddSettleCardActivity add = openAdd(list);
        click(add, R.id.ll_bankcard_takephoto);
        takePicture(add, picture("中国银行", "6216 6100 0000 0000 032", "借记卡"));
        assertEquals("6216 6100 0000 0000 032", text(add, R.id.et_bankcard_no));
        awaitPool();
        List<String> banks = new ArrayList<>();
        for (NameCodePair bank : (List<NameCodePair>) WalletApplication.getInstance().getAttribute("SETTLE_BANK_LIST")) banks.add(bank.getName());
        for (int opened = 1; opened <= 3; opened++) {
            if (opened > 1) pick(R.id.btn_cancel);
            click(add, R.id.tv_bankname);
            ScrollerNumberPicker wheel = popup().getContentView().findViewById(R.id.bankPicker);
            List<String> listed = new ArrayList<>();
            for (int i = 0; i < wheel.getListSize(); i++) listed.add(wheel.getItemText(i));
            assertEquals("opened " + opened + " times", banks, listed);
        }
        turn(R.id.bankPicker, 2);
        pick(R.id.bank_finish);
        click(add, R.id.tv_bankname_province);
        turn(R.id.province, 2);
        answered(); // the province's cities
        turn(R.id.city, 1);
        pick(R.id.btn_city_finish);
        click(add, R.id.tv_bankname_branch);
        pick(R.id.bank_finish);
        assertEquals("中国银行深圳福田支行", text(add, R.id.tv_bankname_branch));
        click(add, R.id.btn_submit);

        BankCardAddConfirmActivity confirm = follow(add, BankCardAddConfirmActivity.class);
        assertEquals("6216610000000000032", text(confirm, R.id.cardNo_Tv));
        click(confirm, R.id.confirm_btn);
        await(() -> confirm.isFinishing());
        BankCardAddResultActivity result = follow(confirm, BankCardAddResultActivity.class);
        click(result, R.id.btn_action);
        SettleCardListActivity again = follow(result, SettleCardListActivity.class);
        await(() -> cards(again).equals(List.of("0018 默认", "0032 设为默认")));

        clickRow(again, "0032", R.id.tv_bankcard_status);
        confirmDialog();
        await(() -> cards(again).equals(List.of("0018 设为默认", "0032 默认")));

        clickRow(again, "0018", R.id.tv_bankcard_delete);
        Dialog deleteConfirm = ShadowDialog.getLatestDialog();
        confirmDialog();
        await(() -> "删除成功".equals(dialogMessage()));
        assertFalse(deleteConfirm.isShowing());
        answered();
        assertEquals(List.of("0032 默认"), cards(again));
    }

    @Test
    public void aCardAddedOnASecondVisitTakesTheFirstProvinceAsShown() throws Exception {
        logIn("张三", ID_CARD, CARD_A);
        MainActivity main = startMain();
        clickHomeItem(main, "结算卡");
        SettleCardListActivity list = follow(main, SettleCardListActivity.class);
        openAdd(list).finish();
        AddSettleCardActivity add = openAdd(list); // the provinces now come from the app's cache
        click(add, R.id.ll_bankcard_takephoto);
        takePicture(add, picture("中国工商银行", "6222 0200 0000 0000 026", "借记卡"));
        awaitPool();
        click(add, R.id.tv_bankname);
        pick(R.id.bank_finish);
        click(add, R.id.tv_bankname_province);
        pick(R.id.btn_city_finish);
        click(add, R.id.tv_bankname_branch);
        pick(R.id.bank_finish);
        assertEquals("中国工商银行北京西单支行", text(add, R.id.tv_bankname_branch));
        click(add, R.id.btn_submit);
        follow(add, BankCardAddConfirmActivity.class);
    }
}
