/*
 * Edit text that stores the plain text from each setText call and shows it with a non-breaking
 * space after every character but the last. Each inserted space is scaled horizontally by a
 * ScaleXSpan, and setSpacing reruns the same layout on the stored text.
 */
package com.jalberen.jft.widget.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

/**
 * {@link AppCompatEditText} that spaces its characters apart by inserting scaled
 * non-breaking spaces between them.
 */
public class NameEditText extends AppCompatEditText {

    private float spacing = 0;
    /**
     * Last text passed to setText, without the inserted spaces. Only setText updates it, so text
     * the user types directly is not respaced.
     */
    private CharSequence rawText;

    public NameEditText(Context context) {
        super(context);
    }

    public NameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.rawText = text;
        applySpacing();
    }

    private void applySpacing() {
        if (rawText == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < rawText.length(); i++) {
            builder.append(rawText.charAt(i));
            if (i + 1 < rawText.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                // The scale factor is (spacing + 1) / 10, so spacing 0 gives 0.1 of a normal space
                // and 9 gives full width. Odd indices are exactly the inserted spaces: "ABC"
                // becomes "A B C", with spans on indices 1 and 3.
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

}
