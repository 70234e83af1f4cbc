package com.jalberen.jft.cards;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.BankCardAddActivity;
import com.jalberen.jft.activity.SimpleListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older add-card screen: bank, province, city and branch picked from the server's lists, then the card number check. */
@RunWith(RobolectricTestRunner.class)
public class BankCardAddJobTest extends CardsTestBase {

    /** Opens the list behind a row, waits for the server's entries and picks the one named. */
    private void pickFromList(BankCardAddActivity add, int rowId, String name) {
        click(add, rowId);
        SimpleListActivity list = start(SimpleListActivity.class, askedFor(add, SimpleListActivity.class));
        ListView items = list.findViewById(R.id.list);
        await(() -> items.getCount() > 0);
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(((com.jalberen.jft.model.NameCodePair) items.getItemAtPosition(i)).getName())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                returnResult(add, list);
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void picksComeFromTheServerAndACardNumberFailingLuhnIsRefused() {
        logIn("李四", SettleCardJobTest.ID_CARD, "");
        startMain();
        BankCardAddActivity add = start(BankCardAddActivity.class, null);
        pickFromList(add, R.id.bank_name_ll, "中国建设银行");
        pickFromList(add, R.id.province_ll, "北京市");
        pickFromList(add, R.id.city_ll, "北京市");
        pickFromList(add, R.id.subbranch_ll, "中国建设银行北京长安支行");
        assertEquals("中国建设银行北京长安支行", text(add, R.id.subbranch));

        type(add, R.id.card_num, "6222020000000000019");
        click(add, R.id.btn_action);
        assertEquals("请输入正确的结算卡号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBranchSearchFindingNothingDoesNotHideTheBranchesFromTheNextSearch() {
        logIn("李四", SettleCardJobTest.ID_CARD, "");
        SimpleListActivity list = start(SimpleListActivity.class, new Intent().putExtra(SimpleListActivity.KEY_TYPE, 4)
                .putExtra(SimpleListActivity.KEY_PARA_CODE, "110100").putExtra(SimpleListActivity.KEY_PARA_CODE_2, "0105"));
        ListView items = list.findViewById(R.id.list);
        await(() -> items.getCount() > 0);
        type(list, R.id.find_bank_branch_name_et, "西单");
        click(list, R.id.find_bank_branch_name_btn);
        assertEquals(0, items.getCount());
        type(list, R.id.find_bank_branch_name_et, "长安");
        click(list, R.id.find_bank_branch_name_btn);
        assertEquals(1, items.getCount());
    }
}
