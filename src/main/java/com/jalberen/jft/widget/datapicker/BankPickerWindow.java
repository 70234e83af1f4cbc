/*
 * Full-screen popup that wraps a BankPicker with cancel and finish buttons and an optional
 * branch-name search row. The constructor inflates the layout, wires the buttons, passes the
 * selecting listener to the picker and sizes the window. The caller then supplies the list through
 * setDataSource or refreshBankList, and both keep it in dataList. A search, started by the
 * keyboard's search action or by the search button, filters that stored list by name and pushes
 * the result into the picker, so the full list stays in dataList for the next search.
 */
package com.jalberen.jft.widget.datapicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.NameCodePair;

import java.util.ArrayList;
import java.util.List;

public class BankPickerWindow extends PopupWindow {

    /**
     * Exposed publicly; the window itself only feeds it data and the selecting listener.
     */
    public BankPicker bankPicker;
    private View contentView;
    private TextView cancelButton, finishButton;
    private TextView searchButton;
    private TextView branchNameInput;
    /**
     * Full list last given to setDataSource or refreshBankList; filterBanks always filters this
     * list, not the one currently shown, so each search starts again from every entry.
     */
    private List<NameCodePair> dataList;
    /**
     * Read only in the constructor to show or hide the search row; changing it afterwards does not
     * change visibility.
     */
    public boolean branchSearchEnabled = false;
    private Context context;
    private final LinearLayout branchNameLayout;

    @SuppressLint("ClickableViewAccessibility")
    public BankPickerWindow(Activity context, View.OnClickListener listener, BankPicker.OnSelectingListener selectingListener, boolean branchSearchEnabled) {
        this.branchSearchEnabled = branchSearchEnabled;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_bank_select, null);

        this.setContentView(contentView);
        bankPicker = contentView.findViewById(R.id.bankpicker);
        branchNameInput = contentView.findViewById(R.id.et_bankname_branch);
        searchButton = contentView.findViewById(R.id.btn_bankname_search);

        branchNameLayout = contentView.findViewById(R.id.find_bank_branch_name);

        if (this.branchSearchEnabled) {
            branchNameLayout.setVisibility(View.VISIBLE);
        } else {
            branchNameLayout.setVisibility(View.GONE);
        }

        // Only the keyboard's search action runs filterBanks, and the other actions at most log
        // the text. Returning false lets the default editor handling for the action continue.
        branchNameInput.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_NULL:
                    System.out.println("null for default_content: " + v.getText());
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    System.out.println("action done for number_content: " + v.getText());
                    break;
                case EditorInfo.IME_ACTION_GO:
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    break;

                case EditorInfo.IME_ACTION_SEARCH:
                    filterBanks();
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    System.out.println("action send for email_content: " + v.getText());
                    break;
                default:
                    break;
            }
            return false;
        });
        // The search button runs the same filter as the keyboard's search action.
        searchButton.setOnClickListener(v -> {
            filterBanks();
        });
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        finishButton = contentView.findViewById(R.id.bank_finish);
        cancelButton.setOnClickListener(v -> {
            dismiss();
        });

        // Finish is handled entirely by the caller's listener; the window does not dismiss itself
        // on that click.
        finishButton.setOnClickListener(listener);

        bankPicker.setOnSelectingListener(selectingListener);

        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the branch-name field inside the popup can receive keyboard input.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popwin_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A release above the top edge of pop_layout1 dismisses the window, and returning true
        // consumes every touch that reaches the content view.
        contentView.setOnTouchListener((v, event) -> {
            int height = contentView.findViewById(R.id.pop_layout1).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss();
                }
            }
            return true;
        });
    }

    /**
     * Requires dataList to be set first. An empty query restores the full list. Otherwise names
     * are matched with a case-sensitive contains, null names are skipped and order is kept: the
     * query "Lo" keeps "Long Bank" but not "lo bank".
     */
    private void filterBanks() {
        String query = branchNameInput.getText().toString();
        if (TextUtils.isEmpty(query)) {
            bankPicker.setRefreshView(dataList);
        } else {
            List<NameCodePair> list = new ArrayList<>();
            for (NameCodePair c : dataList) {
                if (c.getName() != null && c.getName().contains(query)) {
                    list.add(c);
                }
            }
            bankPicker.setRefreshView(list);
        }


        // Hides the soft keyboard after every search, whichever control started it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(branchNameInput.getWindowToken(), 0);
    }

    /**
     * Stores the list as the search source and hands it to the picker's setDataSource.
     */
    public void setDataSource(List<NameCodePair> list) {
        dataList = list;
        bankPicker.setDataSource(list);
    }

    /**
     * Replaces the search source like setDataSource, but hands the list to the picker through
     * setRefreshView, the same call filterBanks uses.
     */
    public void refreshBankList(List<NameCodePair> list) {
        dataList = list;
        bankPicker.setRefreshView(list);
    }
}
