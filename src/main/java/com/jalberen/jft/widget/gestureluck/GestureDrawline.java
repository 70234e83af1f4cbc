package com.jalberen.jft.widget.gestureluck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势连线层：3x3 个点，按下拖动连点，抬起时交出点序号串（1-9）
 */
public class GestureDrawline extends View {

    public interface GestureListener {
        void onGestureInput(String input);

        void onVerifySuccess();

        void onVerifyFailed();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> path = new ArrayList<>();
    private final boolean verify;
    private final String password;
    private final GestureListener listener;
    private float touchX = -1, touchY = -1;
    private boolean locked;

    public GestureDrawline(Context context, boolean verify, String password, GestureListener listener) {
        super(context);
        this.verify = verify;
        this.password = password;
        this.listener = listener;
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        return (point % 3 + 0.5f) * cell();
    }

    private float centerY(int point) {
        return (point / 3 + 0.5f) * cell();
    }

    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) < cell() / 3) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return true;
        touchX = event.getX();
        touchY = event.getY();
        int point = pointAt(touchX, touchY);
        if (point >= 0 && !path.contains(point)) {
            path.add(point);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !path.isEmpty()) {
            touchX = touchY = -1;
            locked = true;
            StringBuilder input = new StringBuilder();
            for (int p : path) input.append(p + 1);
            if (!verify) {
                listener.onGestureInput(input.toString());
            } else if (input.toString().equals(password)) {
                listener.onVerifySuccess();
            } else {
                listener.onVerifyFailed();
            }
        }
        invalidate();
        return true;
    }

    /**
     * Clears the drawn line after the delay and accepts input again.
     */
    public void clearDrawLine(long delayMillis) {
        postDelayed(() -> {
            path.clear();
            locked = false;
            invalidate();
        }, delayMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 9; i++) {
            paint.setColor(path.contains(i) ? 0xFF1E88E5 : 0xFFBDBDBD);
            canvas.drawCircle(centerX(i), centerY(i), cell() / 6, paint);
        }
        paint.setColor(0xFF1E88E5);
        paint.setStrokeWidth(cell() / 20);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)), centerY(path.get(i)), paint);
        }
        if (!path.isEmpty() && touchX >= 0) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
