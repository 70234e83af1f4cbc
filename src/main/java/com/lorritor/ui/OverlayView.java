/*
 * Draws the guide frame for a camera scan: in mask mode a translucent gradient over the guide, a
 * rounded outline, highlighted strokes for each edge the latest DetectionInfo reports, and
 * optionally an animated scan line; in guide mode only the scan line. onDraw returns until both
 * setCameraPreviewRect and setGuideAndRotation have supplied rectangles. The scan line moves
 * through two paths: a background MoveThread started by the constructor and stopped through
 * release advances scanY about every 16ms, while onDraw draws the line and scheduleNextFrame posts
 * a delayed invalidate of the guide area. Frames keep coming only while laserLine and scanning are
 * both true, and the thread's running flag and reference are static, shared by every instance.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorritor.R;
import com.lianlian.face.DetectionInfo;

import java.lang.ref.WeakReference;

public class OverlayView extends View {
    private final static String TAG = "OverlayView";
    public static final int VERSION_MASK = 1001;   //1001 蒙层版本
    public static final int VERSION_GUIDE = 1002;  //1002 边角版本

    private static final int STROKE_WIDTH = 4;  //四条直线宽度
    private static final int SCAN_LINE_DP = 5;
    /**
     * Pixels added on each side of guideRect in the delayed invalidate, so the 4px strokes centred
     * on its edges, which reach 2px outside, are redrawn too.
     */
    private static final int INVALIDATE_MARGIN = 6;
    /**
     * Indexed by rotation in quarter turns: 0 gives TOP_BOTTOM, 90 LEFT_RIGHT, 180 BOTTOM_TOP and
     * 270 RIGHT_LEFT for the white-to-black guide gradient.
     */
    private static final  GradientDrawable.Orientation[] ARC_ORIENTATIONS = {
            GradientDrawable.Orientation.TOP_BOTTOM,
            GradientDrawable.Orientation.LEFT_RIGHT,
            GradientDrawable.Orientation.BOTTOM_TOP,
            GradientDrawable.Orientation.RIGHT_LEFT};

    private int guideColor; //识别框的圆角框颜色
    private int highlightColor; //检测到的边的高亮颜色
    private final Paint filledPaint; //Fill的特性画笔
    private final Paint clearPaint; //clear的特性画笔
    private final Paint strokePaint; //stroke的特性画笔
    private LinearGradient lineGradient; //动态线 线性渐变画笔
    private int laserLineResId; //动态线 自定义图片资源
    private long scanSpeed;   //动态线 每帧移动的距离
    /**
     * Computed lazily in scheduleNextFrame from scanSpeed and the guide height; 0 means not yet
     * computed, and once set it is kept.
     */
    private long scanDelay;   //动态线 刷新间隔
    /**
     * Starts at 5dp and is replaced by 1.3 times the scan bitmap height on the first scanning
     * draw; the wrap test in scheduleNextFrame uses whichever value is current.
     */
    private int scanLineThickness; //scanLine的厚度
    private Rect scanRect;
    private Bitmap scanBitmap;
    /**
     * Written by MoveThread and by scheduleNextFrame on the UI thread without synchronisation; 0
     * is treated as not yet placed.
     */
    private int scanY; //scanLine的y坐标
    private boolean laserLine = false; //判断光影变幻是否开启
    private boolean scanning = false;  //判断扫描动画是否启动
    private int version = VERSION_MASK; //当前版本使用的样式
    /**
     * Edge order is top, right, bottom, left; corner order is top-left, top-right, bottom-right,
     * bottom-left, each corner true only when both of its edges are.
     */
    private boolean[] edgeFlags;   //四边
    private boolean[] cornerFlags; //合成的四角
    private GradientDrawable backgroundDrawable; //识别框的渐变背景
    private float cornerRadius; // 圆角半径
    private Path clipPath; //path的裁切区域
    private Rect previewRect; //previewRect的显示区域
    private Rect guideRect;
    private RectF guideRectF; //guideRect的圆角参数
    private DetectionInfo detectionInfo; //识别出的四边状态
    /**
     * When true while detectionInfo is set, the next mask-mode frame fills clipPath with
     * filledPaint once and clears the flag.
     */
    private boolean fillPending;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType( View.LAYER_TYPE_SOFTWARE, null );//硬件加速，不使用。
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        guideColor = ActivityCompat.getColor(context, R.color.ocr_guideLayer_color); //识别框圆角框
        highlightColor = ActivityCompat.getColor(context, R.color.ocr_guideLayer_highlight_color); //四边框绘制
        int maskColor = ActivityCompat.getColor(context,R.color.ocr_video_backgroundColor);

        filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //四边形填充
        filledPaint.clearShadowLayer();
        filledPaint.setStyle(Paint.Style.FILL); //FILL的风格
        filledPaint.setColor(maskColor);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.clearShadowLayer();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(maskColor);

        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()); //圆角半径
        scanSpeed = dpToPx(context, 3.5f);//扫描线每帧移动的距离
        scanLineThickness = dpToPx(context, 5.0f);
        scanRect = new Rect();

        //扫描线位置由后台线程推进
        running = true;
        moveThread = new MoveThread(this);
        moveThread.setName("MoveThread");
        moveThread.start();
    }

    /**
     * The cast truncates toward zero, e.g. 3.5dp at density 3 is 10.5px and returns 10.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * A null argument is ignored and leaves the previous state in place; both flag arrays are
     * allocated on first use and then overwritten on each call.
     */
    public void setDetectionInfo(DetectionInfo detectionInfo) {
        if (detectionInfo != null) {
            this.detectionInfo = detectionInfo;
            if (cornerFlags == null) {
                cornerFlags = new boolean[4];
            }
            cornerFlags[0] = this.detectionInfo.leftEdge && this.detectionInfo.topEdge; //左上
            cornerFlags[1] = this.detectionInfo.topEdge && this.detectionInfo.rightEdge; //右上
            cornerFlags[2] = this.detectionInfo.rightEdge && this.detectionInfo.bottomEdge; //右下
            cornerFlags[3] = this.detectionInfo.bottomEdge && this.detectionInfo.leftEdge; //左下

            if (edgeFlags == null) {
                edgeFlags = new boolean[4];
            }
            edgeFlags[0] = this.detectionInfo.topEdge;
            edgeFlags[1] = this.detectionInfo.rightEdge;
            edgeFlags[2] = this.detectionInfo.bottomEdge;
            edgeFlags[3] = this.detectionInfo.leftEdge;
            invalidate();
        }
    }

    /**
     * Stores the rect without invalidate; in onDraw it only serves as the non-null gate, so the
     * next redraw picks it up.
     */
    public void setCameraPreviewRect(Rect cameraPreviewRect) {
        previewRect = cameraPreviewRect;
    }

    /**
     * Builds the gradient and the clipPath onDraw depends on, whether or not setCameraPreviewRect
     * ran first; onDraw draws once both rects are set.
     */
    public void setGuideAndRotation(Rect rect, int degrees) { // 设置识别框的显示区域
        this.guideRect = rect;
        this.guideRectF = new RectF(guideRect.left, guideRect.top,guideRect.right, guideRect.bottom);
        // degrees must be non-negative: 270 / 90 % 4 = 3 picks RIGHT_LEFT and 450 wraps to 1, but
        // -90 gives index -1 and throws ArrayIndexOutOfBoundsException.
        GradientDrawable.Orientation orientation = ARC_ORIENTATIONS[degrees / 90 % 4];
        backgroundDrawable = new GradientDrawable(orientation,new int[]{Color.WHITE,Color.BLACK});
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backgroundDrawable.setBounds(guideRect); //渐变范围为识别框
        backgroundDrawable.setCornerRadius(cornerRadius);
        // Alpha 80 of 255 keeps the gradient translucent over whatever lies beneath the view.
        backgroundDrawable.setAlpha(80);
        // A fresh empty path on each call; onDraw fills whatever it holds every mask-mode frame.
        clipPath = new Path();
        // Built only on the first call, so its 0-to-width span follows the first guide width even
        // if a later rect differs.
        if(lineGradient == null ){
            lineGradient = new LinearGradient(0,0,guideRect.width(),0,
                    new int[]{Color.parseColor("#b4b4b6"),Color.parseColor("#ffffff"),Color.parseColor("#b4b4b6")},
                    new float[]{0f,0.5f,1.0f},
                    Shader.TileMode.CLAMP); //动态变化线的渐变颜色
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both rects are required, set in either order.
        if (guideRect == null || previewRect == null) {
            return;
        }
        if (version == VERSION_MASK) {
            backgroundDrawable.draw(canvas);
            // filledPaint and clearPaint share the same colour and fill style, so both branches
            // paint clipPath alike; fillPending only lasts one frame.
            if(detectionInfo!=null && fillPending){
                canvas.drawPath(clipPath,filledPaint);  //矩形剪切path的绘制，调用Fill特性
                fillPending = false;
            }
            else{
                canvas.drawPath(clipPath, clearPaint);
            }
            strokePaint.clearShadowLayer();  //改为stroke作画
            strokePaint.setStrokeWidth(STROKE_WIDTH);
            strokePaint.setColor(guideColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The full outline is drawn in guideColor first; detected edges are then stroked over
            // it in highlightColor.
            canvas.drawRoundRect(guideRectF , cornerRadius , cornerRadius , strokePaint);

            strokePaint.clearShadowLayer();
            strokePaint.setStrokeWidth(STROKE_WIDTH);
            strokePaint.setColor(highlightColor); // 高亮已检测到的边
            // Each detected edge draws its straight part between the corner arcs plus the 45° half
            // of each adjacent corner arc, so a corner is fully lit only when both its edges are
            // detected: top contributes 225–270° at the top-left and left adds 180–225°, together
            // the whole 180–270° quarter. Angles start at 3 o'clock and grow clockwise.
            if(detectionInfo!=null){
                if(detectionInfo.topEdge){ //上边
                    // (int)cornerRadius*2 truncates the radius before doubling, so with a 31.5px
                    // radius (12dp at density 2.625) the arc box is 62px while the straight line
                    // ends 31.5px in.
                    canvas.drawLine(guideRect.left + cornerRadius,guideRect.top ,
                            guideRect.right-cornerRadius ,guideRect.top,strokePaint); //drawLine
                    //绘两端的圆弧
                    canvas.drawArc(toRectF(guideRect.left,guideRect.top,
                            guideRect.left+(int)cornerRadius*2 ,guideRect.top+(int)cornerRadius*2 ),
                            225f,45f,false,strokePaint);
                    canvas.drawArc(toRectF(guideRect.right-(int)cornerRadius*2,guideRect.top,
                            guideRect.right,guideRect.top+(int)cornerRadius*2),
                            270f,45f ,false,strokePaint);
                }
                if(detectionInfo.bottomEdge){ //下边
                    canvas.drawLine(guideRect.left + cornerRadius,guideRect.bottom,
                            guideRect.right-cornerRadius,guideRect.bottom,strokePaint);
                    canvas.drawArc(toRectF(guideRect.left,guideRect.bottom-(int)cornerRadius*2,
                            guideRect.left + (int)cornerRadius*2,guideRect.bottom),
                            90f , 45f,false,strokePaint); //左下角
                    canvas.drawArc(toRectF(guideRect.right-(int)cornerRadius*2,guideRect.bottom-(int)cornerRadius*2 ,
                            guideRect.right,guideRect.bottom),45f , 45f,false,strokePaint);
                }
                if(detectionInfo.leftEdge){ //左边
                    canvas.drawLine(guideRect.left,guideRect.top+cornerRadius,
                            guideRect.left,guideRect.bottom-cornerRadius,strokePaint);
                    canvas.drawArc(toRectF(guideRect.left,guideRect.top,guideRect.left + (int)cornerRadius*2 ,
                            guideRect.top + (int)cornerRadius*2),180f , 45f,false,strokePaint);
                    canvas.drawArc(toRectF(guideRect.left,guideRect.bottom-(int)cornerRadius*2,
                            guideRect.left + (int)cornerRadius*2,guideRect.bottom),135f , 45f,false,strokePaint);
                }
                if(detectionInfo.rightEdge){ //右边
                    canvas.drawLine(guideRect.right,guideRect.top+cornerRadius,
                            guideRect.right,guideRect.bottom-cornerRadius,strokePaint);
                    canvas.drawArc(toRectF(guideRect.right-(int)cornerRadius*2,guideRect.top,
                            guideRect.right,guideRect.top + (int)cornerRadius*2),315f , 45f,false,strokePaint);
                    //右下的绘制
                    canvas.drawArc(toRectF(guideRect.right-(int)cornerRadius*2,guideRect.bottom-(int)cornerRadius*2,
                            guideRect.right,guideRect.bottom),0f,45f,false,strokePaint);
                }
            }
            // scheduleNextFrame posts the next redraw, so this draw-and-post pair repeats each
            // frame until laserLine or scanning becomes false.
            if (laserLine){
                drawScanLine(canvas);
                scheduleNextFrame();
            }
        }
        // Guide mode draws no background or outline; the white stroke settings only feed
        // drawScanLine's paint.
        if(version == VERSION_GUIDE){
            strokePaint.setStrokeWidth(STROKE_WIDTH);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.WHITE);
            if (laserLine){
                drawScanLine(canvas);
                scheduleNextFrame();
            }
        }
    }

    private static boolean running;
    private static MoveThread moveThread; // 光影浮动的动画
    /**
     * Holds the view weakly so the thread does not keep it alive; once the view is collected the
     * loop keeps sleeping until running is cleared. It only changes scanY and never invalidates,
     * so movement shows only while onDraw's own frame loop runs.
     */
    static class MoveThread extends Thread{
        private WeakReference<OverlayView> viewRef;

        MoveThread(OverlayView view){
            viewRef = new WeakReference<>(view);
        }
        @Override
        public void run() {
            super.run();
            while (running){
                try {
                    // About one 60Hz frame; each tick adds scanSpeed pixels to scanY.
                    Thread.sleep(16);
                    if (viewRef!= null&&viewRef.get()!=null){
                        OverlayView view = viewRef.get();
                        view.scanY += view.scanSpeed; //scanline的移动速度
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Places the line at the guide's top while scanY is still 0, and wraps it back there once its
     * bottom would pass the guide's bottom, e.g. top 200, bottom 700 and thickness 30 reset scanY
     * 670 to 200.
     */
    private void scheduleNextFrame() {
        if (scanY == 0)
            scanY = guideRect.top;
        if (scanY >= guideRect.bottom - scanLineThickness)
            scanY = guideRect.top;
        // Computed once: scanSpeed 10px over a 500px guide gives 10*1000/500 = 20ms; a zero-height
        // guide yields Infinity, which the int cast turns into Integer.MAX_VALUE.
        if (scanDelay == 0)
            scanDelay = (int) (scanSpeed * 1000f / (guideRect.bottom - guideRect.top));
        // Posts only while scanning, and only the inflated guide area is invalidated rather than
        // the whole view.
        if (scanning)
            postInvalidateDelayed(scanDelay, guideRect.left - INVALIDATE_MARGIN, guideRect.top - INVALIDATE_MARGIN, guideRect.right + INVALIDATE_MARGIN, guideRect.bottom + INVALIDATE_MARGIN);
    }

    /*
     *     绘制扫描线
     */
    private void drawScanLine(Canvas canvas) {
        if (scanning) {
            // The line is inset horizontally by 1/25 of the guide height on each side, e.g. 20px
            // for a 500px guide.
            int inset = guideRect.height() / 25;
            //光影变幻线的替代资源
            if(laserLineResId != 0){
                scanBitmap = BitmapFactory.decodeResource(getResources(),laserLineResId);
            }
            if (scanBitmap == null){
                scanBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.udcredit_scan_line);
            }
            if (scanBitmap != null){
                // Thickness becomes 1.3 times the bitmap height, and the bitmap is stretched into
                // scanRect because a null source means the whole bitmap.
                scanLineThickness = (int) (scanBitmap.getHeight()*1.3f);
                scanRect.left = guideRect.left+inset ;
                scanRect.top = scanY;
                scanRect.right = guideRect.right-inset;
                scanRect.bottom = scanY + scanLineThickness;
                canvas.drawBitmap(scanBitmap,null,scanRect,strokePaint);
            }
        } else {
            // When not scanning, the rectangle is stroked in a fully transparent colour under the
            // default paint mode, which leaves the pixels as they are.
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.TRANSPARENT);
            canvas.drawRect(guideRect.left, scanY, guideRect.right, scanY + scanLineThickness, strokePaint);
        }
    }

    /**
     * No invalidate here; the flag takes effect at the next draw, such as the one setScanning
     * triggers.
     */
    public void setLaserLine(boolean laserLine) {
        this.laserLine = laserLine;
    }

    /**
     * invalidate starts the frame loop again: onDraw draws the line and scheduleNextFrame keeps
     * posting frames while this stays true.
     */
    public void setScanning(boolean scanning){
        this.scanning = scanning;
        invalidate();
    }

    public void setLaserLineResId(int laserLineResId){
        this.laserLineResId = laserLineResId;
    }

    /**
     * Clears the static flag that every MoveThread loop checks and drops the static reference; the
     * thread is neither interrupted nor joined.
     */
    public void release() {
        running = false;
        if (moveThread!=null){
            moveThread = null;
        }
    }//手动停止

    /**
     * Unlike OverlayMaskView.setVersion, this does not invalidate, so the style changes on the
     * next redraw.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Allocates a new RectF per call, so a mask-mode frame with all four edges detected creates
     * eight of them.
     */
    private RectF toRectF(int l, int t, int r, int b) { //四边角的绘制
        RectF rectF = new RectF();
        rectF.left = l;
        rectF.top = t;
        rectF.right = r;
        rectF.bottom = b;
        return rectF;
    }
}
