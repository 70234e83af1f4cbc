package com.jalberen.jft.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.jalberen.jft.R;

/**
 * 数字密码键盘：0-9 与删除键
 */
public class JKNumberKeyBoard extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    /**
     * Reports each digit key and the delete key.
     */
    public interface KeyboardListener {
        void onInput(String number);

        void onDelete();
    }

    private KeyboardListener listener;

    public JKNumberKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyboard(new Keyboard(context, R.xml.keyboard_number));
        setOnKeyboardActionListener(this);
    }

    public void setIOnKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (listener == null) return;
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            listener.onDelete();
        } else if (primaryCode >= '0' && primaryCode <= '9') {
            listener.onInput(String.valueOf((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
