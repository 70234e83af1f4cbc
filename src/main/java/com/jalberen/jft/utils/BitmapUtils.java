/*
 * Static helpers that move images between files, content URIs, Base64 text, JPEG bytes and Bitmap
 * objects, and reshape them by scaling, cropping, circular masking or background fill. Decoding
 * helpers first read only the bounds to pick an inSampleSize and then decode; decodeScaledBitmap
 * hands its result on to shrinkBitmap, and loadBitmapFromUri hands its result on to
 * compressBitmapToLimit. The scaling helpers treat the requested box as having no fixed
 * orientation, swapping its width and height to match the source. Methods with a recycle flag call
 * recycle() on the input when they return a different bitmap, so callers must stop using that
 * input afterwards. All encoding goes through Bitmap.compress with JPEG.
 */
package com.jalberen.jft.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * Compared against the JPEG length after integer division by 1024, so a result of up to
     * 308,223 bytes (300 KB after truncation) already passes.
     */
    public static final int maxSizeKb = 300; //最大300kb

    /**
     * 压缩图片到小于300K
     */
    public static Bitmap compressBitmapToLimit(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // The first pass inside the loop repeats quality 100, because options is lowered only
        // after each compress; a 400 KB result then tries 100, 90, 80 and so on, and stops at the
        // first quality whose output fits. After the pass at quality 0, options becomes -10 and
        // the loop ends even if the size is still over the limit.
        while ( (baos.toByteArray().length / 1024)>maxSizeKb && options >= 0) {	//循环判断如果压缩后图片是否大于300kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;//每次都减少10
        }
        // The returned Bitmap is a fresh decode of the final JPEG bytes rather than the input; bmp
        // itself is left as it was and is not recycled.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(bais, null, null);//把ByteArrayInputStream数据生成图片
    }

    /**
     * Decodes the file at path and returns its pixels re-encoded as JPEG at quality 50, in Base64.
     * A null or empty path, or a file that does not decode, leaves bitmap null; the
     * NullPointerException this causes is caught and null is returned.
     */
    public static String encodeImageToBase64(String path) {
        Bitmap bitmap = null;
        if (path != null && path.length() > 0) {
            bitmap = decodeBitmapFile(path);
        }
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            stream.flush();
            stream.close();
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
             return null;
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so flushing and closing it a second
            // time here does no harm after the try block already closed it.
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the file's raw bytes, not a re-encoded image, with Base64.DEFAULT, which inserts
     * line breaks into long output.
     */
    public static String fileToBase64(String paht) {
        String base64 = null;
        InputStream in = null;
        byte[] data = null;
        try {
            in = new FileInputStream(paht);
            // available() is used as the whole file length. If the open fails, null is returned.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        base64 = new String(Base64.encodeToString(data, Base64.DEFAULT));
        return base64;
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file, and any Exception
     * (not Error) is swallowed, so failure shows up as null.
     */
    public static Bitmap decodeBitmapFile(String filePath) {
        Bitmap btm = null;
        try {
            btm = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
        }
        return btm;
    }

    /**
     * Encodes at JPEG quality 100 into memory; closing a ByteArrayOutputStream keeps its buffer,
     * so toByteArray after close still returns the data.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bmp) {
        byte[] result = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        result = outputStream.toByteArray();
        return result;
    }


    /**
     * Returns a new ARGB_8888 bitmap of the same size in which only a centred circle of the source
     * stays visible and the corners are transparent; the input is not recycled. The diameter is
     * the shorter side: 200x100 gives radius 50 centred at (100, 50), so only the middle 100x100
     * square of a wide image is kept.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, boolean needBorder, int borderColor, float borderWidth) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        final int color = 0xff000000;
        final Rect src = new Rect(0, 0, w, h);
        final float radius = Math.min(w, h) / 2f;// 默认半径=min/2
        final Rect dst = src;// 裁剪与原始位置相同
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Starts from fully transparent pixels so that everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);// 透明画布
        paint.setColor(color);
        canvas.drawCircle(w / 2, h / 2, radius, paint);//画圆，其实是一个圆形载体，即用来承载bitmap的载体
        // SRC_IN keeps the bitmap's pixels only where the opaque circle was drawn, so the circle
        // works as a mask and its own black colour never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);//把bitmap画到圆形载体中

        // 绘制边框
        if (needBorder) {
            paint.reset();// 重置画笔
            paint.setColor(borderColor);// 设置边框色
            paint.setStyle(Paint.Style.STROKE);// 中空填充
            paint.setStrokeWidth(borderWidth);// 设置边框宽度
            paint.setAntiAlias(true);
            // A stroke is centred on its path, so shrinking the radius by half the width keeps the
            // whole border inside the mask edge; radius 50 and width 4 stroke from 46 to 50.
            canvas.drawCircle(w / 2, h / 2, radius - borderWidth / 2, paint);
        }
        return output;
    }

    /**
     * 从指定路径解码图片为bitmap，按照指定尺寸缩放bitmap
     *
     * @param pathName  图片路径
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 指定宽度和高度范围内的bitmap
     */
    public static Bitmap decodeScaledBitmap(String pathName, int maxWidth, int maxHeight) {
        Bitmap bitmap;
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // 第二次解析将计算inSampleSize参数
        options.inJustDecodeBounds = false;
        // 计算inSampleSize
        boolean b1 = options.outWidth <= options.outHeight && maxWidth > maxHeight;
        boolean b2 = options.outWidth >= options.outHeight && maxWidth < maxHeight;
        // When the image orientation differs from the requested box, the requested width and
        // height are swapped to form the limits.
        int limitWidth = b1 || b2 ? maxHeight : maxWidth;
        int limitHeight = b1 || b2 ? maxWidth : maxHeight;
        // Only the longer side is divided, with integer truncation: a 4000x3000 file with an
        // 800x600 box gives 4000 / 800 = 5. A square image matches neither branch and keeps 1, as
        // does an image already inside the limits.
        int inSampleSize = options.outWidth > options.outHeight && options.outWidth > limitWidth ? options.outWidth
                / limitWidth : options.outWidth < options.outHeight && options.outHeight > limitHeight ? options.outHeight
                / limitHeight : 1;
        // Keeps the sample size at least 1; the decoder rounds it down to a power of two, so the
        // final fit to the box is left to shrinkBitmap.
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        // 解析图片
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        bitmap = BitmapFactory.decodeFile(pathName, options);
        // With recycle set to true, the sampled decode is freed once a smaller copy exists; if no
        // shrinking is needed, the decoded bitmap itself is returned.
        bitmap = shrinkBitmap(bitmap, maxWidth, maxHeight, true);
        return bitmap;
    }

    /**
     * 按照一定的宽高比例生成新的Bitmap
     *
     * @param source        原始的bitmap
     * @param maxWidth      最大宽度
     * @param maxHeight     最大高度
     * @param needResetSize 是否需要回收原始的bitmap
     * @return 指定大小的bitmap
     */
    public static Bitmap shrinkBitmap(Bitmap source, int maxWidth, int maxHeight, boolean needResetSize) {
        // Scales down to fit the box while keeping the aspect ratio, using the smaller of the two
        // side ratios, and never enlarges. For example, a 1000x500 source with a 600x800 box swaps
        // the box to 800x600, giving ratios 0.8 and 1.2; 0.8 is used and the result is 800x400.
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        // 图片方向与指定宽高方向不一致时交换最大宽高
        if (srcWidth <= srcHeight && maxWidth > maxHeight || srcWidth >= srcHeight && maxWidth < maxHeight) {
            int temp = maxHeight;
            maxHeight = maxWidth;
            maxWidth = temp;
        }
        float widthScale = (float) maxWidth / srcWidth;
        float heightScale = (float) maxHeight / srcHeight;
        widthScale = Float.compare(widthScale, heightScale) > 0 ? heightScale : widthScale;
        // 如果原来的宽高不大于指定的宽高，直接返回
        if (Float.compare(widthScale, 1.0f) >= 0) {
            return source;
        }
        // Both sides are truncated to int, so a 333x333 source at 0.5 becomes 166x166.
        int newW = (int) (source.getWidth() * widthScale);
        int newH = (int) (source.getHeight() * widthScale);
        Bitmap target = null;
        try {
            target = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            RectF dst = new RectF(0, 0, newW, newH);
            // A null source rect draws the whole bitmap stretched into dst, which is where the
            // actual scaling happens.
            canvas.drawBitmap(source, null, dst, null);
            // 回收原始的bitmap
            if (needResetSize) {
                // Recycling only after the draw means an OutOfMemoryError above still leaves the
                // source usable as the fallback return value.
                source.recycle();
            }
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            return source;
        }
        return target;
    }

    /**
     * 将生成的bitmap剪裁为制定的大小
     *
     * @param m        用于缩放的矩阵
     * @param source   原始的bitmap
     * @param newWidth 目标bitmap宽度
     * @param newHeight 目标bitmap高度
     * @param canClip  原图小于目标尺寸时是否允许缩放剪裁
     * @param recycle  是否回收原始的bitmap
     * @return 指定大小剪裁后的bitmap
     */
    public static Bitmap scaleAndCropBitmap(Matrix m, Bitmap source, int newWidth, int newHeight, boolean canClip,
                                            boolean recycle) {
        // Always produces newWidth x newHeight. If canClip is false and the source is smaller on
        // either side, the source is centred without scaling. Otherwise it is scaled to cover the
        // target and the overflow is cropped equally from both sides. setScale overwrites the
        // caller's Matrix, and m must be non-null whenever the factor falls outside 0.9 to 1.0.
        Bitmap b1;
        int dw = source.getWidth() - newWidth;
        int dh = source.getHeight() - newHeight;
        // 原图小于目标尺寸且不允许缩放时，居中绘制
        if (!canClip && (dw < 0 || dh < 0)) {
            Bitmap target = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            int left = Math.max(0, dw / 2);
            int top = Math.max(0, dh / 2);
            int right = left + Math.min(newWidth, source.getWidth());
            int bottom = top + Math.min(newHeight, source.getHeight());
            Rect scaleRect = new Rect(left, top, right, bottom);
            // Example: a 100x300 source into a 200x200 target gives dw -100 and dh 100, so
            // scaleRect is (0,50)-(100,250), the middle 200 rows. leftRect 50 and topRect 0 place
            // it at (50,0)-(150,200), leaving transparent bands on the left and right.
            int leftRect = (newWidth - scaleRect.width()) / 2;
            int topRect = (newHeight - scaleRect.height()) / 2;
            Rect correctRect = new Rect(leftRect, topRect, newWidth - leftRect, newHeight - topRect);
            canvas.drawBitmap(source, scaleRect, correctRect, null);
            // 回收原始的bitmap
            if (recycle) {
                source.recycle();
            }
            return target;
        }
        float source_proportion = (float) source.getWidth() / (float) source.getHeight();
        float new_proportion = (float) newWidth / newHeight;
        // A source wider than the target is matched on height so that its width overflows;
        // otherwise it is matched on width. For example, 400x200 into 100x100 has ratio 2 > 1, so
        // the factor is 100 / 200 = 0.5.
        if (source_proportion > new_proportion) {
            float calc_proportion = (float) newHeight / (float) source.getHeight();
            // Factors from 0.9 to 1.0 inclusive skip the Matrix, so a reduction of up to 10% is
            // done by cropping the unscaled source alone.
            if (calc_proportion < 0.9f || calc_proportion > 1.0f) {
                m.setScale(calc_proportion, calc_proportion);
            } else {
                m = null;
            }
        } else {
            float calc_proportion = (float) newWidth / (float) source.getWidth();
            if (calc_proportion < 0.9f || calc_proportion > 1.0f) {
                m.setScale(calc_proportion, calc_proportion);
            } else {
                m = null;
            }
        }
        if (m == null) {
            b1 = source;
        } else {
            // Applies the scale with filtering to the whole source, producing a separate scaled
            // copy.
            b1 = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        }
        // Once a scaled copy exists, the source is no longer needed; when no copy was made, b1 is
        // still the source and is handled after the crop.
        if (recycle && b1 != source) {
            source.recycle();
        }
        int dx1 = Math.max(0, b1.getWidth() - newWidth);
        int dy1 = Math.max(0, b1.getHeight() - newHeight);
        // Crops from the centre: continuing the example, b1 is 200x100 and dx1 is 100, so columns
        // 50 to 149 are kept.
        Bitmap b2 = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, newWidth, newHeight);
        // b1 is freed only when it is an intermediate copy, or when it is the source and the
        // caller allowed recycling.
        if (b2 != b1 && (recycle || b1 != source)) {
            b1.recycle();
        }
        return b2;
    }

    /**
     * Stretches to exactly width x height with independent x and y factors, so the aspect ratio is
     * not kept; note that height comes before width in the parameters. For example, 400x200
     * resized to width 100 and height 100 uses sx 0.25 and sy 0.5.
     */
    public static Bitmap resizeBitmap(Bitmap originBitmap, int height, int width, boolean isRecycledSource) {
        int simpleWidth = originBitmap.getWidth();
        int simpleHeight = originBitmap.getHeight();
        float sx = ((float) width) / simpleWidth;
        float sy = ((float) height) / simpleHeight;
        Matrix matrix = new Matrix();
        // 根据比例设置缩放矩阵
        matrix.postScale(sx, sy);
        Bitmap newBitmap = Bitmap.createBitmap(originBitmap, 0, 0, simpleWidth, simpleHeight, matrix, true);
        if (newBitmap != null) {
            // The origin is recycled when requested and a distinct new bitmap is returned.
            if (isRecycledSource && newBitmap != originBitmap) {
                originBitmap.recycle();
            }
            return newBitmap;
        }
        return originBitmap;
    }


    /**
     * Unlike shrinkBitmap, this also enlarges: a 100x50 source with an 800x600 box gets ratios 8
     * and 12, takes 8 and becomes 800x400. Sizes are truncated to int, and the arguments follow
     * resizeBitmap's height-then-width order.
     */
    public static Bitmap scaleBitmapKeepAspect(Bitmap source, int maxWidth, int maxHeight, boolean needResetSize) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        // 图片方向与指定宽高方向不一致时交换最大宽高
        if (srcWidth <= srcHeight && maxWidth > maxHeight || srcWidth >= srcHeight && maxWidth < maxHeight) {
            int temp = maxHeight;
            maxHeight = maxWidth;
            maxWidth = temp;
        }
        float widthScale = (float) maxWidth / srcWidth;
        float heightScale = (float) maxHeight / srcHeight;
        widthScale = Float.compare(widthScale, heightScale) > 0 ? heightScale : widthScale;
        // The aspect-preserving scale is applied to both sides and then handed to resizeBitmap,
        // which recycles the source when needResetSize is set.
        return resizeBitmap(source, (int) (srcHeight * widthScale), (int) (srcWidth * widthScale), needResetSize);
    }

    /**
     * Saves as JPEG at quality 100 through saveBitmapWithQuality.
     */
    public static boolean saveBitmap(Bitmap b, String strFileName) {
        if (null == b || null == strFileName)
            return false;
        return saveBitmapWithQuality(b, strFileName, 100);
    }

    /**
     * Returns true only when the parent directory exists or is created, a new file is created, and
     * compress succeeds. createNewFile returns false for an existing file, so an existing path is
     * never overwritten and the call gives false. A name with no parent path makes getParent
     * return null; the exception from new File(null) is caught and reported as false.
     */
    public static boolean saveBitmapWithQuality(Bitmap b, String strFileName, int quality) {
        if (null == b || null == strFileName)
            return false;

        boolean isSuccess = true;
        try {
            File fileTarget = new File(strFileName);
            String parentPath = fileTarget.getParent();
            File parentDirectory = new File(parentPath);
            if (!(parentDirectory.exists())) {
                isSuccess = parentDirectory.mkdirs();
            }
            if (isSuccess) {
                isSuccess = fileTarget.createNewFile();
                if (isSuccess) {
                    FileOutputStream fileOutputStream = new FileOutputStream(fileTarget);
                    // The 16 KB buffer batches compress's writes; closing bos also closes
                    // fileOutputStream, so the later close does nothing further.
                    BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream, 16 * 1024);
                    isSuccess = b.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                    bos.flush();
                    bos.close();
                    fileOutputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Scales both axes by the same factor, so 0.5 turns 800x600 into 400x300; the source is kept
     * and not recycled.
     */
    public static Bitmap scaleBitmapByFactor(Bitmap srcBitmap, float factor) {
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
    }

    /**
     * Samples so the longer side lands near 240 pixels: 4000x3000 gives 4000 / 240 = 16.67,
     * truncated to 16, for about 250x188. A longer side under 240, or an unreadable file whose
     * bounds come back as -1, gives sample size 1; for an unreadable file the second decode
     * returns null.
     */
    public static Bitmap decodeThumbnail(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        float factor = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
        int sizeType = (int) (factor / 240.0f);
        options.inSampleSize = sizeType > 0 ? sizeType : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * 将Bitmap保存到本地
     *
     * @param photo    图片bitmap
     * @param fileName 保存的名称
     * @param subDir   保存的文件夹
     * @return 保存的File
     */
    public static File saveBitmapToStorage(Bitmap photo, String fileName, String subDir) throws IOException {
        // Writes a JPEG at quality 80 under subDir, on external storage when it is mounted and
        // otherwise under the download cache directory. An existing file with the same name is
        // truncated and replaced, and IOExceptions from creating or writing the file reach the
        // caller.
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), subDir);
        } else {
            dir = new File(Environment.getDownloadCacheDirectory(), subDir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File outputFile = new File(dir, fileName);

        if (!outputFile.exists()) {
            outputFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile));
        photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        return outputFile;
    }

    /**
     * 获取存储空间的File，自动创建文件夹和文件
     */
    public static File getStorageFile(String fileName, String subDir) {
        // Chooses the directory the same way as saveBitmapToStorage. A null or empty fileName
        // returns the directory itself; otherwise the file is created empty if absent, and null is
        // returned if creating it throws.
        File mediaStorageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), subDir);
        } else {
            mediaStorageDir = new File(Environment.getDownloadCacheDirectory(), subDir);
        }

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        File mediaFile;
        if (!TextUtils.isEmpty(fileName)) {
            mediaFile = new File(mediaStorageDir, fileName);
            if (!mediaFile.exists()) {
                try {
                    mediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            return mediaStorageDir;
        }
        return mediaFile;
    }

    /**
     * 将Base64转换成Bitmap
     */
    public static Bitmap decodeBase64ToBitmap(String src) {
        // Base64.decode throws IllegalArgumentException on malformed input; bytes that are not an
        // image make decodeByteArray return null.
        byte[] decode = Base64.decode(src, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 读采集到的图像
     */
    public static Bitmap loadBitmapFromUri(Activity mContext, Uri photoUri) throws IOException {
        // Opens the URI twice, because the bounds-only decode consumes the first stream and the
        // pixels must be read from a fresh one. The sampled result is passed through
        // compressBitmapToLimit, so what comes back is a re-decoded JPEG of about 300 KB at most.
        InputStream inputStream;
        inputStream = mContext.getContentResolver().openInputStream(photoUri);
        // 先只解析图片尺寸
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.valueOf("ARGB_8888");

        BitmapFactory.decodeStream(inputStream, null, opts);
        // 获取图片的宽和高
        int screenWidth = opts.outWidth;
        int screenHeight = opts.outHeight;
        inputStream.close();

        // 无法解析图片尺寸
        if (screenWidth == -1 || screenHeight == -1) {
            return null;
        }

        int inSampleSize = 1;
        // Landscape images are sampled toward 480 wide and portrait images toward 800 tall, with
        // truncation: 4032x3024 gives 8 (from 8.4), about 504x378. Square images and images within
        // the limits keep 1.
        if (screenWidth > screenHeight && screenWidth > 480) {	//如果是宽屏照片
            inSampleSize = (int) (screenWidth / 480.0f);
        } else if (screenWidth < screenHeight && screenHeight > 800) {//如果是竖屏照片
            inSampleSize = (int) (screenHeight / 800.0f);
        }else  {
            inSampleSize = 1;  //最终size 小于指定尺寸
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        // Decode it as an Input Stream
        // 加载缩放图片
        opts = new BitmapFactory.Options();
        opts.inSampleSize = inSampleSize;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.valueOf("ARGB_8888");

        InputStream in = mContext.getContentResolver().openInputStream(photoUri);
        Bitmap scaleBmp = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        return compressBitmapToLimit(scaleBmp);
    }

    /**
     * 存储bitmap到file
     */
    public static File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        // Writes a JPEG at quality 80 and replaces any existing contents; if the parent directory
        // is missing, an IOException reaches the caller.
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        return file;
    }


    /**
     * Bitmap添加背景底色
     */
    public static Bitmap addBackgroundColor(int color,Bitmap src){
        // Returns a new bitmap with src's size and config, where color shows through wherever src
        // is transparent or translucent. The same Paint also draws src, so the alpha of color
        // applies to the drawn image too.
        Paint p = new Paint();
        // 设置你想要的背景颜色
        p.setColor(color);
        // 创建一个和原图一样大小的图片
        Bitmap result = Bitmap.createBitmap(src.getWidth(),src.getHeight(), src.getConfig());
        // 创建一个以该图片为背景的画布
        Canvas canvas = new Canvas(result);
        // 在指定区域内画个矩形，填充背景色
        canvas.drawRect(0, 0, src.getWidth(), src.getHeight(), p);
        // 在背景上绘制原图像
        canvas.drawBitmap(src, 0, 0, p);
        return result;
    }

    public static void compressFileToTargetSize(File file, long maxSize) {
        Log.d("文件压缩", String.format("compressBmpFileToTargetSize start file.length():%d", file.length()));
        // Each pass halves both sides and rewrites the file at quality 100 until it is at or below
        // maxSize or a write fails.
        while (file.length() > maxSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Default options fill outWidth and outHeight with the full decoded size, so halving
            // gives 4000x3000 to 2000x1500 on the first pass and 1000x750 on the next.
            Bitmap bitmap = BitmapFactory.decodeFile(
                    file.getAbsolutePath(), options);
            int width = options.outWidth / 2;
            int height = options.outHeight / 2;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // scaleAndCompressToStream recycles the decoded bitmap and leaves the JPEG bytes in
            // baos; the file is opened for rewriting only after encoding has finished.
            scaleAndCompressToStream(bitmap, width, height, baos, 100);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                Log.d("文件压缩", "新文件保存完成");
            } catch (Exception e) {
                e.printStackTrace();
                // Without this break, a failing write would leave the length unchanged and the
                // loop would repeat the same write forever.
                break;
            }
        }
        Log.d("文件压缩", String.format("compressBmpFileToTargetSize end file.length():%d", file.length()));
    }

    /**
     * Stretches bitmap into a new ARGB_8888 bitmap of exactly destWidth x destHeight, recycles the
     * input, and appends the JPEG encoding to baos. The scaled bitmap is returned unrecycled, and
     * compressFileToTargetSize does not use it.
     */
    private static Bitmap scaleAndCompressToStream(Bitmap bitmap, int destWidth, int destHeight,
                                                   ByteArrayOutputStream baos, int quality) {
        Bitmap result = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Rect src = null;
        if (bitmap != null) {
            src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        Rect dest = new Rect(0, 0, result.getWidth(), result.getHeight());
        canvas.drawBitmap(bitmap, src, dest, null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        result.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return result;
    }



}
