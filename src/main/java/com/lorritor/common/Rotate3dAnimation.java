/*
 * Animates a view by rotating it around the X, Y or Z axis with a graphics Camera while moving it
 * along the Z axis to give depth. The angle is interpolated linearly from fromDegrees to
 * toDegrees, and the rotation pivots on (centerX, centerY). The camera is created in initialize,
 * which the animation framework calls before applyTransformation.
 */
package com.lorritor.common;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3d 旋转
 *
 */
public class Rotate3dAnimation extends Animation {
    //旋转类型
    public static final Byte AXIS_Z = 2;
    /**
     * Axes are boxed Byte values compared with equals; any other axis, including null, rotates
     * around Z.
     */
    public static final Byte AXIS_Y = 1;
    public static final Byte AXIS_X = 0;
    //旋转角度
    private final float fromDegrees;
    private final float toDegrees;
    //旋转中心坐标
    private final float centerX;
    private final float centerY;
    private final float depth;
    // 反转 z 轴位移方向
    private final boolean reverse;
    private Byte axis;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depth, Byte axis,
                             boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.axis = axis;
        this.reverse = reverse;
    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // One Camera per animation; applyTransformation would fail if it ran before initialize.
        camera = new Camera();
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        //旋转角度计算
        final float fromDegrees = this.fromDegrees;
        // Example: from 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        // save and restore keep translation and rotation from building up across frames.
        camera.save();
        // Without reverse, the view starts depth units away and comes forward to 0; with reverse,
        // it starts at 0 and moves out to depth.
        if (reverse) {
            camera.translate(0, 0, depth * interpolatedTime);
        } else {
            camera.translate(0, 0, depth * (1.0f - interpolatedTime));
        }
        if (AXIS_X.equals(this.axis)) {
            camera.rotateX(degrees);
        } else if (AXIS_Y.equals(this.axis)) {
            camera.rotateY(degrees);
        } else {
            camera.rotateZ(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by −center before and +center after makes the rotation pivot on (centerX,
        // centerY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
