/*
 * Wraps one ScrollerNumberPicker column that lists bank names taken from NameCodePair items and
 * maps the chosen name back to its code. setDataSource fills nameList and rebinds the column
 * through onFinishInflate. When a scroll ends on a non-empty row, a message goes through the
 * Handler, so OnSelectingListener.onSelected runs later on the handler's thread. getBank_string
 * caches the shown name in bankName, and getBank_code_string matches that cached name against
 * dataList, so the name getter must be called first to get the code of the current row.
 */
package com.jalberen.jft.widget.datapicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalberen.jft.R;
import com.jalberen.jft.model.NameCodePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankPicker extends LinearLayout {
    private static final int MSG_SELECTED = 1;
    private ScrollerNumberPicker picker;
    private String bankName;
    private String bankCode;
    private HashMap<String, String> bankMap;
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<NameCodePair> dataList = new ArrayList<>();
    private OnSelectingListener listener;
    private int selectedIndex = -1;
    private NameCodePair selectedPair = null;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the view; the listener is called from a posted message, not inside endSelect, and
     * the selection is dropped while no listener is set.
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SELECTED:
                    if (listener != null)
                        listener.onSelected(true);
                    break;
            }
        }
    };

    public BankPicker(Context context) {
        super(context);
        this.context = context;
    }

    private Context context;

    public BankPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The guard stops repeated setDataSource calls from inflating a second copy of the layout
        // into this view.
        if (picker == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_bank_picker, this);
            picker = findViewById(R.id.bankPicker);
        }
        picker.setData(nameList);
        picker.setDefault(0);
        picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
            public void endSelect(int id, String text) {
                System.out.println("id-->" + id + "text----->" + text);
                // Empty rows and the literal text "null" are ignored, so no callback fires for
                // them.
                if (TextUtils.isEmpty(text) || "null".equals(text))
                    return;
                selectedIndex = id;
                Message msg = new Message();
                msg.what = MSG_SELECTED;
                handler.sendMessage(msg);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
    }

    /**
     * With no data the result is "". If neither a code nor a name is cached yet, the first pair's
     * code is used. Otherwise every pair is scanned, and the last one whose name equals bankName
     * wins; if none matches, bankCode keeps its earlier value. Example: pairs A/01 and B/02 with
     * bankName B give 02.
     */
    public String getBank_code_string() {
        if (dataList.size() == 0) {
            bankCode = "";
        } else {
            if (TextUtils.isEmpty(bankCode) && TextUtils.isEmpty(bankName)) {
                selectedPair = dataList.get(0);
                bankCode = selectedPair.getCode();
            } else {
                for (int i = 0; i < dataList.size(); i++) {
                    selectedPair = dataList.get(i);
                    if (bankName.equals(selectedPair.getName())) {
                        bankCode = selectedPair.getCode();
                    }
                }
            }
            // A matched pair whose code is null still yields an empty string.
            if (bankCode == null) {
                bankCode = "";
            }
        }
        return bankCode;
    }

    public String getBank_string() {
        // This is the only place bankName is set, and getBank_code_string depends on it.
        bankName = picker.getSelectedText();
        return bankName;
    }

    public void setOnSelectingListener(OnSelectingListener listener) {
        this.listener = listener;
    }

    /**
     * nameList is cleared first, so each call lists the given banks once.
     */
    public void setDataSource(List<NameCodePair> dataList) {
        nameList.clear();
        // Because of the cast, callers must pass an ArrayList or null.
        this.dataList = (ArrayList<NameCodePair>) dataList;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                selectedPair = dataList.get(i);
                nameList.add(selectedPair.getName());
            }
        }
        // This re-runs onFinishInflate to rebind data; the layout itself is inflated only once.
        onFinishInflate();
    }

    public void setRefreshView(List<NameCodePair> dataList) {
        // setDataSource clears nameList again, so this behaves the same as calling it directly.
        nameList.clear();
        setDataSource(dataList);
    }

    /**
     * 回调接口
     */
    public interface OnSelectingListener {

        /**
         * 滚动结束回调
         *
         */
        void onSelected(boolean flag);
    }

}
