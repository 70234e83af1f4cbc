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
     * PayPopWindow names the keys onInput/onDelete, SetPayPasswordActivity onNumberInput/onDeleteKey;
     * a listener overrides the pair it names.
     */
    public interface KeyboardListener {
        default void onInput(String number) {
            onNumberInput(number);
        }

        default void onDelete() {
            onDeleteKey();
        }

        default void onNumberInput(String number) {
        }

        default void onDeleteKey() {
        }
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
