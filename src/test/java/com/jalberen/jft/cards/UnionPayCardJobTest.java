package com.jalberen.jft.cards;

import static org.junit.Assert.assertEquals;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.UnionPayCardActivity;
import com.jalberen.jft.activity.UnionPayCardAddActivity;
import com.jalberen.jft.activity.UnionPayCardBindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UnionPay card screens: the add screen reads the card number off its photo, then goes on to binding. */
@RunWith(RobolectricTestRunner.class)
public class UnionPayCardJobTest extends CardsTestBase {

    @Test
    public void aPhotographedCardNumberIsFilledInBeforeBinding() throws Exception {
        UnionPayCardActivity cards = start(UnionPayCardActivity.class, null);
        click(cards, R.id.image_union_pay_add_card);
        UnionPayCardAddActivity add = follow(cards, UnionPayCardAddActivity.class);
        click(add, R.id.image_add_card);
        takePicture(add, picture("中国银行", "6216 6100 0000 0000 018"));
        assertEquals("6216 6100 0000 0000 018", text(add, R.id.text_union_card_content));
        click(add, R.id.button_union_pay_next);
        follow(add, UnionPayCardBindActivity.class);
    }
}
