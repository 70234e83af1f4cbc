/*
 * Draws a circular track and a progress arc that grows around it, driven by a linear animator
 * running from 0 to 1. onMeasure builds a full-circle path inset by the stroke width and records
 * its length. Each animator tick stores the fraction in progress and invalidates. onDraw then
 * paints the track circle and extracts the matching leading segment of the measured circle into
 * path.
 */
package com.lorritor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorritor.R;
import com.lorritor.common.DebugLog;

public class CircleAnimationView extends View {
    private static final String TAG = "CircleAnimationView";
    /**
     * 沿着路径移动的进度条的颜色
     */
    private int progressColor;
    /**
     * 底层圆的颜色
     */
    private int trackColor;


    private int strokeWidth;
    private int size;

    //路径
    private Path path;
    //进度条画笔
    private Paint paint;
    //圆形进度
    private float progress;
    //路径测量
    private PathMeasure pathMeasure;
    //路径总长度
    private float pathLength;
    //进度动画
    private ValueAnimator animator;

    private RectF bounds;



    public CircleAnimationView(Context context) {
        this(context, null);
    }

    public CircleAnimationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Colours are loaded from resources only at run time; in the layout editor both stay 0,
        // which is fully transparent.
        if (!isInEditMode()) {

            progressColor = ActivityCompat.getColor(context, R.color.live_lipNumberColor);
            trackColor = ActivityCompat.getColor(context, R.color.live_lipCircleFrameColor);
        }
        // This value is in pixels, not dp, and it also insets the arc rectangle in onMeasure.
        strokeWidth = 12;
        //路径初始化
        path = new Path();
        pathMeasure = new PathMeasure();
        bounds = new RectF();

        //画笔初始化
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        //进度动画初始化
        animator = ValueAnimator.ofFloat(0, 1);
        // No duration is set here, so the ValueAnimator default applies until setDuration is
        // called.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                //path的变化要通过invalidate()触发重绘
                invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is drawn as a square from the smaller dimension. For example, a 200x300 measure
        // gives size 200 and an arc rectangle from 12 to 188.
        size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        DebugLog.debug(TAG, "onMeasure: mWidth " + size);

        //确定好目标矩形的大小,并创建路径
        bounds.top = strokeWidth;
        bounds.left = strokeWidth;
        bounds.right = size - strokeWidth;
        bounds.bottom = size - strokeWidth;


        path.reset();
        // The arc starts at 0 degrees, the three o'clock point, and sweeps 360 degrees clockwise,
        // so progress grows from the right-hand side.
        path.addArc(bounds, 0, 360);
        /* 把路径指定给PathMeasure*/
        pathMeasure.setPath(path, false);
        // The full circumference. With a 176 px diameter it is about 553 px, and progress 0.5
        // draws about 276 px of it.
        pathLength = pathMeasure.getLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*************画圆************/
        //底层的圆和外部圆
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(trackColor);
        // size/2 uses integer division. With size 200 the centre is 100 and the radius is 88,
        // which is the same circle as the arc path.
        canvas.drawCircle(size/2, size/2, size/2-strokeWidth, paint);
        /***************画进度弧************************/
        path.reset();
        paint.setColor(progressColor);
        pathMeasure.getSegment(0f, progress * pathLength, path, true);
        canvas.drawPath(path, paint);
    }

    public void setDuration(long duration){
        animator.setDuration(duration);
    }

    /**
     * 控制进度动画的启动
     */
    public void start() {
        // Starting again restarts from 0, so the arc resets before it grows.
        if (animator != null) animator.start();
    }

    public void cancel(){
        // Cancelling leaves progress at its last value, so the partial arc stays visible.
        if (animator != null) animator.cancel();
    }

}
