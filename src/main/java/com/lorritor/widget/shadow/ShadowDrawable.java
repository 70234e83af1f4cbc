/*
 * Draws a filled rectangle with a paint shadow layer, leaving room for the shadow along the sides
 * chosen in a ShadowConfig. The constructor reads the config once, copying the inset and the blur,
 * offsets and colour into the paint. Only the side flags are read again, on each bounds change,
 * when innerRect is recomputed. draw paints innerRect twice: a plain pass, then a SRC_OUT pass.
 */
package com.lorritor.widget.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class ShadowDrawable extends Drawable {
    private RectF innerRect;
    private float cornerRadius;
    private float cornerOffset;
    private Paint paint;
    private RectF bounds = new RectF();
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private ShadowConfig config;
    private int width;
    private int height;
    private int shadowInset;

    public ShadowDrawable(ShadowConfig config, int bgColor, float cornerRadius, float cornerOffset) {
        this.config = config;
        // Fixed here as twice the extent; later changes to the config's blur or offsets do not
        // alter it.
        shadowInset = this.config.getTotalSize();
        this.cornerRadius = cornerRadius;
        this.cornerOffset = cornerOffset;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        paint.setShadowLayer(this.config.getBlurRadius(), this.config.getOffsetX(),
                this.config.getOffsetY(), this.config.getShadowColor());
        innerRect = new RectF();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty bounds are ignored, so the previous innerRect is kept.
        if (bounds.right - bounds.left <= 0 || bounds.bottom - bounds.top <= 0) {
            return;
        }
        this.bounds.left = bounds.left;
        this.bounds.right = bounds.right;
        this.bounds.top = bounds.top;
        this.bounds.bottom = bounds.bottom;
        width = (int) (this.bounds.right - this.bounds.left);
        height = (int) (this.bounds.bottom - this.bounds.top);
        // innerRect is in coordinates starting at 0, not offset by bounds.left or bounds.top. For
        // example, bounds 100 wide with inset 26 on all sides give an inner rectangle from 26 to
        // 74.
        int left = 0, top = 0, right = width, bottom = height;
        int sides = config.getSides();
        // Each side is shrunk only if its flag bit is set. With SIDE_LEFT | SIDE_TOP, right and
        // bottom stay at width and height.
        left = (sides & ShadowConfig.SIDE_LEFT) == ShadowConfig.SIDE_LEFT ? shadowInset : left;
        top = (sides & ShadowConfig.SIDE_TOP) == ShadowConfig.SIDE_TOP ? shadowInset : top;
        right -= (sides & ShadowConfig.SIDE_RIGHT) == ShadowConfig.SIDE_RIGHT ? shadowInset : 0;
        bottom -= (sides & ShadowConfig.SIDE_BOTTOM) == ShadowConfig.SIDE_BOTTOM ? shadowInset : 0;
        innerRect = new RectF(left, top, right, bottom);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        paint.setXfermode(null);
        // Both passes use a fixed corner of 10 px, whatever corner values were given to the
        // constructor.
        canvas.drawRoundRect(innerRect, 10f, 10f, paint);//绘制阴影
        // SRC_OUT keeps the source only where the destination is transparent, so the second pass
        // draws the same rectangle over what the first pass left.
        paint.setXfermode(clearXfermode);
        canvas.drawRoundRect(innerRect, 10f, 10f, paint);//绘制实际的区域
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Changes only the fill colour, not the shadow colour, and does not call invalidateSelf.
     */
    public ShadowDrawable setColor(int color) {
        paint.setColor(color);
        return this;
    }
}
