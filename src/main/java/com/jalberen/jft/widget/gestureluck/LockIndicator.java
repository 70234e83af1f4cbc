package com.jalberen.jft.widget.gestureluck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势缩略图：点亮路径里出现的点（序号 1-9）
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(path.indexOf((char) ('1' + i)) >= 0 ? 0xFF1E88E5 : 0xFFBDBDBD);
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell / 4, paint);
        }
    }
}
