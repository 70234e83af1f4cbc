/*
 * Edit text drawn as a row of six boxed cells, showing one filled dot per entered character
 * instead of the characters themselves. onDraw works out the cell width from the view width, then
 * draws the outer border, the dividers between cells and the dots, using one shared Paint that
 * each step reconfigures. The two-argument constructor reads sizes and colors from XML attributes.
 * The one-argument constructor keeps the field defaults, which are then used as raw pixels rather
 * than dp.
 */
package com.jalberen.jft.widget.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.jalberen.jft.R;

@SuppressLint("AppCompatCustomView")
public class PasswordEditText extends EditText {
    /**
     * 密码位数
     */
    private int mPasswordNumber = 6;
    /**
     * 外边框颜色
     */
    private int mOutSideColor = Color.parseColor("#d1d2d6");
    /**
     * 边框宽度
     */
    private int mOutSideStrokeWidth = 1;
    /**
     * 圆角弧度
     */
    private int mOutSideRadius = 0;
    /**
     * 分割线颜色
     */
    private int mLineColor = mOutSideColor;
    /**
     * 线条宽度
     */
    private int mPasswordStrokeWidth = 1;
    /**
     * 密码颜色
     */
    private int mPasswordColor = mLineColor;
    /**
     * 密码半径
     */
    private int mPasswordRadius = 4;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 每个框的宽度
     */
    private int mRectWidth;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        obtainStyledAttributes(context, attrs);
        // Set after the attributes, so it replaces any inputType given in XML; the cursor is
        // hidden because only dots are drawn.
        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setCursorVisible(false);
    }

    /**
     * 读取自定义属性
     *
     * @param context
     * @param attrs
     */
    private void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
        // The defaults for stroke widths and dot radius are the field values, read as dp and
        // converted to pixels; the outer radius defaults to 0 pixels.
        mPasswordStrokeWidth = (int) typedArray.getDimension(R.styleable.PasswordEditText_passwordStrokeWidth,
                dpToPx(mPasswordStrokeWidth));
        mPasswordRadius = (int) typedArray.getDimension(R.styleable.PasswordEditText_passwordRadius,
                dpToPx(mPasswordRadius));
        mOutSideStrokeWidth = (int) typedArray.getDimension(R.styleable.PasswordEditText_outSideStrokeWidth,
                dpToPx(mOutSideStrokeWidth));
        mOutSideRadius = (int) typedArray.getDimension(R.styleable.PasswordEditText_outSideRadius, 0);
        mOutSideColor = typedArray.getColor(R.styleable.PasswordEditText_outSideColor, mOutSideColor);
        mLineColor = typedArray.getColor(R.styleable.PasswordEditText_lineColor, mLineColor);
        mPasswordColor = typedArray.getColor(R.styleable.PasswordEditText_passwordColor, Color.BLACK);
        typedArray.recycle();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width left after the dividers is split into equal cells with integer division: a 600
        // px view with 1 px dividers gives (600 - 5) / 6 = 99 px per cell.
        mRectWidth = (getWidth() - (mPasswordNumber - 1) * mPasswordStrokeWidth) / mPasswordNumber;
        drawOutSide(canvas);
        drawLines(canvas);
        // super.onDraw is not called, so the typed characters themselves never appear.
        drawPasswordDot(canvas);

    }

    /**
     * 画矩形
     *
     * @param canvas
     */
    private void drawOutSide(Canvas canvas) {
        mPaint.setColor(mOutSideColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mOutSideStrokeWidth);
        // Inset by the stroke width on every side, so the border is drawn inside the view's edges.
        RectF borderRect = new RectF(mOutSideStrokeWidth, mOutSideStrokeWidth, getWidth() - mOutSideStrokeWidth, getHeight() - mOutSideStrokeWidth);
        // A radius of 0 draws square corners with drawRect.
        if (mOutSideRadius == 0) {
            canvas.drawRect(borderRect,mPaint);
        } else {
            canvas.drawRoundRect(borderRect, mOutSideRadius, mOutSideRadius, mPaint);
        }
    }

    private void drawPasswordDot(Canvas canvas) {
        int pwLength = getText().length();
        mPaint.setColor(mPasswordColor);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < pwLength; i++) {
            // Dot i is centred in cell i. With a 1 px border, 99 px cells and 1 px dividers, the
            // first dot is at x = 1 + 49 = 50 and the second at 1 + 99 + 1 + 49 = 150.
            canvas.drawCircle(mOutSideStrokeWidth + mRectWidth * i + mPasswordStrokeWidth * i + mRectWidth / 2,
                    getHeight() / 2, mPasswordRadius, mPaint);
        }
    }

    /**
     * 画分割线
     *
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        mPaint.setStrokeWidth(mPasswordStrokeWidth);
        mPaint.setColor(mLineColor);
        for (int i = 0; i < mPasswordNumber - 1; i++) {
            // Divider i follows cell i and the dividers before it: with the numbers above, the
            // first is at x = 1 + 99 + 1 = 101. Its top and bottom stop at the border's stroke
            // width.
            canvas.drawLine(mOutSideStrokeWidth + mRectWidth * (i + 1) + mPasswordStrokeWidth * (i + 1),
                    mOutSideStrokeWidth, mOutSideStrokeWidth + mRectWidth * (i + 1) + mPasswordStrokeWidth * (i + 1), getHeight() - mOutSideStrokeWidth, mPaint);
        }
    }

}
