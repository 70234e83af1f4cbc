/*
 * Holds shadow settings with fluent setters that return this, so calls can be chained. The side
 * flags each sit in their own hex digit, and SIDE_ALL is their OR (0x1 | 0x10 | 0x100 | 0x1000 =
 * 0x1111). getExtent and getTotalSize derive the space the shadow needs from the blur and offsets.
 */
package com.lorritor.widget.shadow;

import java.io.Serializable;

public class ShadowConfig implements Serializable {
    /**
     * 周边
     */
    public static final int SIDE_ALL = 0x1111;
    /**
     * 左边
     */
    public static final int SIDE_LEFT = 1 << 0;
    /**
     * 上边
     */
    public static final int SIDE_TOP = 1 << 4;
    /**
     * 右边
     */
    public static final int SIDE_RIGHT = 1 << 8;
    /**
     * 下边
     */
    public static final int SIDE_BOTTOM = 1 << 12;

    // 有哪些边
    private int sides = SIDE_ALL;

    /**
     * X偏移
     */
    private int offsetX;
    /**
     * Y偏移
     */
    private int offsetY;
    /**
     * 阴影颜色
     */
    private int shadowColor;
    /**
     * 阴影半径
     */
    private int blurRadius;

    public int getSides() {
        return sides;
    }

    public ShadowConfig setSides(int sides) {
        this.sides = sides;
        return this;
    }

    public int getTotalSize() {
        return 2 * getExtent();
    }

    public int getExtent() {
        // With no positive blur the extent is 0, whatever the offsets. Otherwise it is the blur
        // plus the larger offset: blur 8 with offsets 3 and 5 gives 13, so getTotalSize returns
        // 26. Negative offsets can shrink the sum.
        return blurRadius <= 0 ? 0 : blurRadius + Math.max(offsetX, offsetY);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowConfig setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public ShadowConfig setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public ShadowConfig setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public ShadowConfig setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
