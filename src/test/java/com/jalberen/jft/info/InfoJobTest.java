package com.jalberen.jft.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.jalberen.jft.JobTestSupport;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.MainActivity;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.utils.SpManager;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The info part's screens against the merchant server stand-in: a merchant registered on the
 * server and logged in through the app's LoginPresenter, screens opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public abstract class InfoJobTest extends JobTestSupport {
    static final String CARD = "6222020000000000001";
    private static int users;

    /** Registers a new merchant with a settlement card and logs in as the login screen does. */
    String logIn() {
        String phone = String.format("1370000%04d", ++users);
        register(server, phone, "张三", "110101199001011234", CARD);
        logInThroughPresenter(phone);
        return phone;
    }

    /** A trade of {@code fen} on the server: the customer's pay code scanned (the app's QR trade request). */
    void trade(String fen) {
        RequestModel.TradeQRCode trade = new RequestModel.TradeQRCode();
        trade.setMERC_CD(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        trade.setEC("31");
        trade.setTTXN_AMT(fen);
        trade.setSign(com.jalberen.jft.utils.CommonUtils.signRequest(WalletApplication.getInstance(), trade)); // signed as QrCodePresenter signs it
        send(trade);
    }

    /**
     * Runs the main looper, its clock going along, until {@code done} holds (server answers arrive
     * from OkHttp's threads).
     */
    static void waitFor(BooleanSupplier done) {
        await(done, Duration.ofMillis(10));
        idle();
    }

    /** Comes back to {@code activity} after a screen it opened has closed. */
    void resume(Activity activity) {
        controller(activity).pause().resume();
        layout(activity);
    }

    /** Opens the mine tab's row {@code label}, which opens {@code screen}. */
    <T extends Activity> T openMineRow(String label, Class<T> screen) {
        MainActivity main = startMain();
        tab(main, R.id.rbt_mine);
        clickRow(main, R.id.list_mine, R.id.tv_mine_item_name, label);
        return follow(main, screen);
    }

    /** Clicks the tab and lays the screen out again. */
    static void tab(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        layout(main);
    }

    /** The message of the dialog shown last (the app's confirm and two-button dialogs). */
    static String dialogMessage() {
        idle();
        return dialogMessage(ShadowDialog.getLatestDialog());
    }

    /** Picks entry {@code index} of the list dialog shown last (SelectDialog, AlertDialog lists). */
    static void choose(int index) {
        ListView list = ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() : ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    static final int QUERY_LIST = R.id.query_list, QUERY_ROW = R.id.tv_query_item_name;
}
