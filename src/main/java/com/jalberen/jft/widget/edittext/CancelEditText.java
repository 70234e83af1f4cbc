/*
 * Edit text with a clear icon at its right edge that empties the field when tapped. It registers
 * itself as its own text watcher at the end of initClearIcon. After each change it reapplies the
 * special-character filter from CommonUtils and refreshes the icon.
 */
package com.jalberen.jft.widget.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jalberen.jft.R;
import com.jalberen.jft.utils.CommonUtils;

@SuppressLint("AppCompatCustomView")
public class CancelEditText extends EditText implements TextWatcher {

    private Drawable clearIcon;

    public CancelEditText(Context context) {
        super(context);
        initClearIcon();
    }

    public CancelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon();
    }

    public CancelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }


    @Override
    public void afterTextChanged(Editable s) {
        updateClearIconVisibility();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * This one public method both overrides the view's own onTextChanged hook and implements the
     * watcher callback, so it runs both ways on a change; the super call keeps the view's default
     * handling.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Runs on every text change, not once at setup, always passing false.
        CommonUtils.addSpecialCharFilter(this, false);
        updateClearIconVisibility();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release between getWidth minus the total right padding, which includes the right
        // drawable, and getWidth minus the plain right padding lands on the icon and clears the
        // text. Any release then restores focusability and requests focus.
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


    private void initClearIcon() {

        /**
         * 拿到drawableRight，然后初始化该drawable的位置。
         *
         * 这句代码Drawable[]
         * drawables:这个数组保存EditText的四个drawable(按left top right bottom 的顺序依次放着)
         *                           
         */
        clearIcon = getCompoundDrawables()[2];
        // Scaled to 19% of its intrinsic size. setCompoundDrawables uses the bounds already set on
        // a drawable, so the bounds are set before the icon is shown.
        clearIcon = ContextCompat.getDrawable(getContext(),R.drawable.icon_clear);
        clearIcon.setBounds(0, 0, (int) (clearIcon.getIntrinsicWidth() * 0.19),
                (int) (clearIcon.getIntrinsicHeight() * 0.19));

        updateClearIconVisibility();

        // Registered last, after the icon exists, so the watcher callbacks always find clearIcon
        // set.
        this.addTextChangedListener(this);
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
