/*
 * Draws a camera-frame overlay for ID-card capture in one of two styles chosen by setVersion: a
 * dimmed mask with a rounded-rectangle guide cut out of it, or four white rounded corner brackets
 * around the guide. setGuideAndRotation must run before anything is drawn, because onDraw returns
 * early until the guide rectangle is set; that call also fixes where the front or back sample card
 * image is placed. The highlighted flag switches the guide between a solid highlight fill with a
 * centred prompt string and an area left open for the camera stream. cardType picks which sample
 * image, if any, is drawn on top, and each setter calls invalidate so the next onDraw reflects it.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorritor.R;

public class OverlayMaskView extends View {
    private final static String TAG = "OverlayMaskView";
    private boolean highlighted = false ;
    private Paint maskPaint , bgPaint, highlightPaint ,textPaint; //镂空框画笔，背景画笔，高亮背景画笔，提示文字画笔
    private int maskColor; //蒙层颜色
    private int highlightColor; //高亮背景颜色
    private float cornerRadius; // 圆角半径
    private Rect guideRect , viewRect;    //识别框区域，整个视图区域
    private String noAgreeText;//未开启尺寸手势的文字提示
    private RectF guideRectF;   //识别框的圆角区域
    private int frontX ,frontY,backX,backY; //身份证正反面示例图的绘制位置
    private boolean maskVisible; //是否开启蒙层
    private Rect textBounds; //提示文字的边界

    public static final int VERSION_MASK = 1001;   //1001 蒙层版本
    public static final  int VERSION_GUIDE = 1002;  //1002 边角版本
    private int version = VERSION_MASK; //当前版本使用的样式
    public static final int  CARD_TYPE_NONE = -1; //证件类型-1未选择
    public static final int CARD_FRONT = 0;  // 0：证件正面
    public static final int CARD_BACK = 1;    // 1：证件反面
    /**
     * Public field: writing it directly skips the invalidate that setCardType performs, and any
     * value other than CARD_FRONT or CARD_BACK draws no sample image.
     */
    public int cardType = -1; //当前证件类型
    private Bitmap backBitmap, frontBitmap;   //身份证正反面示例图

    private float cornerSize;  // 圆角直径
    private float cornerInset; // 边角线沿边的长度
    private RectF arcRect;     // 圆弧的外接矩形
    private Path cornerPath;      // 四个边角的路径
    /**
     * Turns on the offscreen cut-out layer drawn in mask mode; nothing in this class sets
     * maskVisible back to false.
     */
    public void showMask() {
        maskVisible = true;
        invalidate();
    }

    /*
     *     控制识别框的显示：
     *     未开启尺寸手势时，镂空区域填充高亮背景并显示提示文字；
     *     开启尺寸手势后，镂空区域显示视频流
     */
    public void setHighlighted(boolean highlighted){
        this.highlighted = highlighted;
        invalidate();
    }

    public void setVersion(int version) {
        this.version = version;
        invalidate();
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
        invalidate();
    }

    /**
     * Needs a non-null rect after layout: viewRect takes the view's current size, which is 0×0
     * before layout, and the sample-image positions are computed only here, so a size change needs
     * another call. The back image is offset by a third of its own size from the guide's top-left;
     * the front image's left edge sits 1.15 image widths in from the guide's right edge, e.g.
     * right 1000 and width 200 give frontX 770.
     */
    public void setGuideAndRotation(Rect rect){

        this.guideRect = rect;
        this.guideRectF = new RectF(guideRect.left, guideRect.top,guideRect.right, guideRect.bottom);

        //初始化viewRect参数
        viewRect.left = 0;
        viewRect.top = 0;
        viewRect.right = getWidth();
        viewRect.bottom = getHeight();

        backY = guideRect.top+backBitmap.getHeight()/3;
        backX = guideRect.left+backBitmap.getWidth()/3;

        frontY = guideRect.top +frontBitmap.getHeight()/3;
        frontX  = (int)(guideRect.right-frontBitmap.getWidth()*1.15);
        invalidate();
    }

    public OverlayMaskView(Context context, AttributeSet attrs) {
        super( context, attrs );
        setLayerType( View.LAYER_TYPE_SOFTWARE, null );//硬件加速，不使用。
        noAgreeText = getResources().getString(R.string.super_no_agree);
        int guideLeyerColor = ActivityCompat.getColor( context, R.color.ocr_guideLayer_color ); //识别框颜色
        maskColor = ActivityCompat.getColor( context, R.color.ocr_video_backgroundColor );
        highlightColor = ActivityCompat.getColor( context, R.color.ocr_videoStream_backgroundColor );
        // 12dp converted to pixels for the current density, e.g. 24px at density 2; cornerSize and
        // cornerInset are both derived from it below.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()); //圆角半径

        viewRect = new Rect(); //view区域Rect的初始化区域
        maskPaint = new Paint(); //镂空框画笔
        maskPaint.setAntiAlias( true );
        maskPaint.setColor( guideLeyerColor ); //设置画笔的颜色并绘制相应的形状时，实际上会与背后的bitmap做混合运算
        maskPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.XOR ) ); // 与背景相交的部分被镂空

        bgPaint = new Paint(); //背景画笔
        bgPaint.setAntiAlias( true );
        bgPaint.setColor( maskColor ); //背景画笔的颜色
        bgPaint.setStyle( Paint.Style.FILL ); //背景画笔的风格

        highlightPaint = new Paint(); //高亮背景画笔
        highlightPaint.setAntiAlias( true );
        highlightPaint.setColor( highlightColor );

        textPaint = new Paint(); //提示文字画笔
        textPaint.setAntiAlias( true );
        textPaint.setColor( ActivityCompat.getColor( context, R.color.ocr_needtoagree_titleColor ) );
        textPaint.setTextSize( context.getResources().getDimension( R.dimen.ocr_needtoagree_fontSize ) );
        textBounds = new Rect(); //提示文字的边界
        arcRect =  new RectF();  //绘弧的外接矩形
        cornerPath = new Path(); //边角路径
        cornerSize = cornerRadius * 2; // 圆角直径

        // The straight part of each bracket reaches 1.5 radii from the corner, half a radius past
        // where the arc ends; with a 24px radius that is 36px.
        cornerInset = cornerRadius * 1.5f;

        // Decoded once here; setGuideAndRotation reads their sizes, so both must decode
        // successfully before it is called.
        backBitmap  = BitmapFactory.decodeResource(this.getResources(), R.drawable.udcredit_img_idcard_back);
        frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.udcredit_img_idcard_front);//识别图片
    }

    @Override
    public void onDraw(Canvas canvas){
        if (guideRect == null)
            return;
        // The whole view is first filled with maskColor, so everything that follows in mask mode
        // paints over this base.
        if (version==VERSION_MASK){ //蒙层模式
            canvas.drawColor( maskColor );
            if (maskVisible){
                // 在单独的图层上先画满背景矩形，
                // 再用XOR画笔画出圆角的识别框区域，
                // 就得到了镂空的蒙层。
                int saved = canvas.saveLayer( 0, 0, this.getWidth(), this.getHeight(), null, Canvas.ALL_SAVE_FLAG );
                canvas.drawRect( viewRect, bgPaint );
                canvas.drawRoundRect( guideRectF, cornerRadius,cornerRadius, maskPaint );
                canvas.restoreToCount( saved );
            }
            if (!highlighted) //未开启尺寸手势,采用此视图
            {// 高亮背景以及文字
                highlightPaint.setColor( highlightColor );
                highlightPaint.setStyle( Paint.Style.FILL );
                canvas.drawRoundRect( guideRectF, cornerRadius,cornerRadius, highlightPaint );  //色彩背景
                // drawText's y is the baseline, so subtracting half the text height puts the
                // baseline above the guide's centre; x centres the measured bounds, e.g. a 600px
                // guide at left 100 with 200px text gives textX 300.
                textPaint.getTextBounds( noAgreeText,0, noAgreeText.length(),textBounds );
                int textX = guideRect.left + guideRect.width() / 2 - textBounds.width() / 2;
                int textY = guideRect.top + guideRect.height() / 2 - textBounds.height() / 2;
                canvas.drawText( noAgreeText, textX, textY, textPaint ); //起始位置
            }
            else{ //开启尺寸手势后的识别图
                // XOR is applied straight onto the pixels already drawn in the view's software
                // layer, so the guide area is cut out of the mask fill.
                canvas.drawRoundRect( guideRectF, cornerRadius,cornerRadius, maskPaint );
            }
        }
        // Guide mode draws no mask: with highlighted false the whole view is flooded with
        // highlightColor, otherwise drawColor is given a transparent colour.
        if (version == VERSION_GUIDE){//边角版本
            if (!highlighted)  { //未开启尺寸手势时使用高亮纯色背景
                canvas.drawColor( highlightColor );
            }else{ //开启后则全部透明
                canvas.drawColor( Color.TRANSPARENT );
            }

            //初始化，设置绘图风格--画边角的cornerPath
            maskPaint.reset();
            maskPaint.setAntiAlias(true); //抗锯齿
            maskPaint.setColor(Color.WHITE);
            maskPaint.setStyle(Paint.Style.STROKE);
            maskPaint.setStrokeCap(Paint.Cap.ROUND);
            maskPaint.setStrokeWidth(5);

            // 每个边角由一段圆弧和两端的短线组成，arcRect定位圆弧的范围
            cornerPath.reset();
            arcRect.left = guideRect.left;
            arcRect.top = guideRect.top;
            arcRect.right = guideRect.left+cornerSize;
            arcRect.bottom = guideRect.top+cornerSize;

            cornerPath.moveTo(guideRect.left, guideRect.top+cornerInset);   //左上
            cornerPath.arcTo(arcRect,180,90,false);
            cornerPath.lineTo(guideRect.left+cornerInset,guideRect.top);

            arcRect.left = guideRect.right-cornerSize;
            arcRect.top = guideRect.top;
            arcRect.right = guideRect.right;
            arcRect.bottom = guideRect.top+cornerSize;
            // Same pattern clockwise, with the arcs starting at 270°, 0° and 90°; each moveTo
            // opens a separate contour, so the four brackets are not joined to one another.
            cornerPath.moveTo(guideRect.right-cornerInset,guideRect.top);//右上
            cornerPath.arcTo(arcRect,270,90,false);
            cornerPath.lineTo(guideRect.right,guideRect.top+cornerInset);


            arcRect.left = guideRect.right-cornerSize;
            arcRect.top = guideRect.bottom -cornerSize;
            arcRect.right = guideRect.right;
            arcRect.bottom = guideRect.bottom;
            cornerPath.moveTo(guideRect.right,guideRect.bottom-cornerInset);//右下
            cornerPath.arcTo(arcRect,0,90,false);
            cornerPath.lineTo(guideRect.right-cornerInset,guideRect.bottom);

            arcRect.left = guideRect.left;
            arcRect.top = guideRect.bottom -cornerSize;
            arcRect.right = guideRect.left+cornerSize;
            arcRect.bottom = guideRect.bottom;
            cornerPath.moveTo(guideRect.left+cornerInset,guideRect.bottom); //左下
            cornerPath.arcTo(arcRect,90,90,false);
            cornerPath.lineTo(guideRect.left,guideRect.bottom-cornerInset);

            canvas.drawPath(cornerPath, maskPaint);
            if (!highlighted){
                //定位文字绘制的位置
                textPaint.getTextBounds( noAgreeText,0, noAgreeText.length(),textBounds );
                int textX = guideRect.left + guideRect.width()/2 - textBounds.width() / 2;
                // Unlike mask mode, the baseline sits exactly on the guide's vertical centre.
                int textY = guideRect.top + guideRect.height()/2;
                canvas.drawText(noAgreeText, textX, textY, textPaint ); //起始位置
            }
        }
        // Drawn last in either mode so the sample card sits above the mask or brackets;
        // highlightPaint's alpha applies to the bitmap, and positions come from the last
        // setGuideAndRotation.
        if (cardType == CARD_BACK){
            canvas.drawBitmap( backBitmap, backX, backY, highlightPaint );
        } else if(cardType == CARD_FRONT){
            canvas.drawBitmap( frontBitmap, frontX, frontY, highlightPaint );
        }
    }
}
