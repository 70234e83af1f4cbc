/*
 * Edit text for card numbers that regroups the characters into blocks of four, separated by
 * spaces, as the user types. It also shows a clear icon at its right edge that empties the field
 * when tapped. A private text watcher copies the new text in onTextChanged and decides whether to
 * reformat. In afterTextChanged it strips all spaces, reinserts them and writes the result back
 * with setText, moving the cursor past any added spaces. getTextWithoutSpace returns the plain
 * characters.
 */
package com.jalberen.jft.widget.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.AppLog;

@SuppressLint("AppCompatCustomView")
public class BankCardEditText extends EditText {
    private Drawable clearIcon;


    public BankCardEditText(Context context) {
        super(context);
        this.addTextChangedListener(new BankCardTextWatcher());
        initClearIcon();
    }

    public BankCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(new BankCardTextWatcher());
        initClearIcon();
    }

    /**
     * Strips every space, so "1234 5678" becomes "12345678"; empty text gives "".
     */
    public String getTextWithoutSpace() {
        String s = super.getText().toString();
        if (TextUtils.isEmpty(s))
            return "";
        return s.replace(" ", "");
    }


    /**
     * The three callbacks share state and rely on their order: beforeTextChanged clears buffer and
     * counts the spaces in the old text, onTextChanged fills buffer with the new text, and
     * afterTextChanged reformats it.
     */
    private class BankCardTextWatcher implements TextWatcher {
        private char[] charBuffer;
        int beforeTextLength = 0;
        int onTextLength = 0;
        /**
         * Set when a change needs reformatting. It is still true while afterTextChanged calls
         * setText, so the nested onTextChanged sees it, resets it and returns, and the nested
         * afterTextChanged does nothing; this keeps the watcher from reformatting its own output.
         */
        boolean isChanged = false;
        int location = 0;// 记录光标的位置
        private StringBuffer buffer = new StringBuffer();
        int spaceCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            AppLog.debug("beforeTextChanged: \n字符输入前的长度：" + s.length());
            beforeTextLength = s.length();
            AppLog.debug("Buffer的长度：" + buffer.length());
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Skips reformatting when the length is unchanged, when the new text has three or
            // fewer characters, or when the change comes from this watcher's own setText.
            if (onTextLength == beforeTextLength || onTextLength <= 3
                    || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                // Cursor position in the edited text, before any spaces are added.
                location = getSelectionEnd();
                String str = "";
                int index = location;
                // -----去掉空格
                int len = 0;
                while (len < buffer.length()) {
                    if (buffer.charAt(len) == ' ') {
                        buffer.deleteCharAt(len);
                    } else {
                        len++;
                    }
                }
                // ----对字符进行添加空格
                int newSpaceCount = 0;
                for (int i = 0; i < buffer.length(); i++) {
                    // Positions are checked against the growing buffer, so each insertion lands
                    // after four more characters: "123456789" becomes "1234 5678 9". After the
                    // fourth space, all remaining characters form a single block.
                    if (i == 4 || i == 9 || i == 14 || i == 19) {
                        buffer.insert(i, ' ');
                        newSpaceCount++;
                    }
                }
                // The cursor moves right by the number of spaces gained: typing "5" after "1234"
                // gives "1234 5" and moves the cursor from 5 to 6. When spaces are lost, the
                // cursor is not moved back and the clamp below keeps it in range: deleting the
                // last character of "1234 5" gives "1234", with the cursor clamped from 5 to 4.
                if (newSpaceCount > spaceCount) {
                    index += (newSpaceCount - spaceCount);
                }
                // ----设置新字符串
                charBuffer = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), charBuffer, 0);
                str = buffer.toString();
                if (index > str.length()) {
                    index = str.length();
                } else if (index < 0) {
                    index = 0;
                }

                //----设置光标位置，并显示最后输入信息
                setText(str);
                // getText returns the text just set, so the cursor is placed in the reformatted
                // string.
                Selection.setSelection(getText(), index);
                isChanged = false;
            }
        }
    }

    // ----------------------------------清空输入
    private void initClearIcon() {
        /**
         * 拿到drawableRight，然后初始化该drawable的位置。
         *
         * 这句代码Drawable[]
         * drawables:这个数组保存EditText的四个drawable(按left top right bottom 的顺序依次放着)
         *
         */
        clearIcon = getCompoundDrawables()[2];
        // Scaled to 19% of its intrinsic size. setCompoundDrawables draws a drawable at the bounds
        // already set on it, so the bounds must be set before the icon is shown.
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.icon_clear);
        clearIcon.setBounds(0, 0, (int) (clearIcon.getIntrinsicWidth() * 0.19),
                (int) (clearIcon.getIntrinsicHeight() * 0.19));

        updateClearIconVisibility();

    }

    private void updateClearIconVisibility() {
        /**
         * 如果文件的内容为空的话，则显示一个Drawable
         */
        if (length() < 1) {
            setClearIconVisible(true);
        } else {
            setClearIconVisible(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the right drawable and its gap, so an x position between
        // the two right-edge limits falls on the icon and clears the text. Any release then makes
        // the field focusable and requests focus before the normal handling runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 如果存在图标，而且点击了
            if (getCompoundDrawables()[2] != null) {
                boolean tappedX = event.getX() > getWidth() - getTotalPaddingRight()
                        && event.getX() < getWidth() - getPaddingRight();
                // 如果点中了这个图标的范围
                if (tappedX) {
                    setText("");
                }
            }
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.requestFocus();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows or hides the clear icon on the right side.
     *
     * @param visibile
     */
    protected void setClearIconVisible(boolean visibile) {
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], visibile ? clearIcon : null,
                getCompoundDrawables()[3]);
    }

}
