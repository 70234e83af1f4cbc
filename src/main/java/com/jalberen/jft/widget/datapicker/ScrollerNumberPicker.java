package com.jalberen.jft.widget.datapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择，松手后停在最近一项并回调 endSelect
 */
public class ScrollerNumberPicker extends View {

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private static final int VISIBLE_ITEMS = 5;
    private static final int ROW_HEIGHT_DP = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> data = new ArrayList<>();
    private int selected = 0;
    private float dragOffset;
    private float lastY;
    private OnSelectListener listener;

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        invalidate();
    }

    /**
     * Moves the selection without calling the listener.
     */
    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * -1 when the list is empty.
     */
    public int getSelected() {
        return data.isEmpty() ? -1 : selected;
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public String getItemText(int index) {
        return index >= 0 && index < data.size() ? data.get(index) : "";
    }

    public int getListSize() {
        return data.size();
    }

    /** As tall as the rows it shows (unless the layout fixes the height); as wide as the layout gives. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = Math.round(VISIBLE_ITEMS * ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(rows, heightMeasureSpec));
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                int steps = Math.round(dragOffset / itemHeight());
                if (steps != 0) {
                    int moved = Math.max(0, Math.min(data.size() - 1, selected - steps));
                    dragOffset -= (selected - moved) * itemHeight();
                    if (moved != selected) {
                        selected = moved;
                        if (listener != null) listener.selecting(selected, getSelectedText());
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (listener != null) listener.endSelect(selected, getSelectedText());
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        paint.setTextSize(h * 0.45f);
        int half = VISIBLE_ITEMS / 2;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) continue;
            paint.setColor(i == 0 ? 0xFF212121 : 0xFF9E9E9E);
            float y = getHeight() / 2f + i * h + dragOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(index), getWidth() / 2f, y, paint);
        }
    }
}
