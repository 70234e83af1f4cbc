/*
 * Holds file paths and image helpers. init derives cache, data and log paths from a Context, and
 * the frame path turns raw YUV frames into JPEG files. processFrame does nothing unless
 * UvcInputAPI.enabled is set; otherwise it converts a 640x480 frame into a four-byte-per-pixel
 * buffer. saveFrame copies that buffer into an ARGB_8888 bitmap and compresses it under a size cap
 * into the cache directory, named by frameCounter. It then records the path in a list capped at
 * LivenessConfig.getMaxPictures(). The path fields and appContext stay null until init or
 * setContext runs, and all state is static and shared.
 */
package com.garrador.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.dravelin.matching.UvcInputAPI;
import com.garrador.config.LivenessConfig;
import com.quanoto.sdk.util.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

    /**
     * Computed when the class loads, and again in init.
     */
    private static String storageDir = Environment.getExternalStorageDirectory().getPath();
    private static final String logTag = "c";
    private static String dravelinCacheDir;
    private static FrameCallback callback;
    private static String sdkDataDir;
    private static String bestPicCachePath;
    private static String bestPicPath;
    private static String bestPicSuoPath;
    private static String recordPath;
    private static String logDir;
    /**
     * Names each saved frame file. setFrameCounter can move it back, and a reused number
     * overwrites the earlier file.
     */
    private static int frameCounter = 0;
    /**
     * Holds the newest frame paths, oldest first; getSavedPicPaths hands out this same list.
     */
    private static List<String> savedPicPaths = new ArrayList<>();
    private static int frameIndex = 0;
    /**
     * Sized once from getMaxPictures() when the class is initialized.
     */
    private static float[] scores = new float[LivenessConfig.getMaxPictures()];
    private static int[] picNums = new int[LivenessConfig.getMaxPictures()];
    private static float[] picSort = new float[LivenessConfig.getMaxPictures()];
    private static float[] picScore = new float[LivenessConfig.getMaxPictures()];
    private static Context appContext;

    public static String getStorageDir() {
        return storageDir;
    }

    public static void setFrameIndex(int index) {
        frameIndex = index;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext(){
        return appContext;
    }

    public static void init(Context context) {
        setContext(context);
        storageDir = Environment.getExternalStorageDirectory().getPath();
        dravelinCacheDir = context.getCacheDir().getPath() + "/dravelin/";
        sdkDataDir = context.getFilesDir().getAbsolutePath() + File.separator + "sdkdata";
        // This path sits at the external storage root, unlike the other picture paths, which live
        // in the app cache.
        bestPicPath = storageDir + File.separator + "Best_pic.jpg";
        // dravelinCacheDir already ends with "/", so these paths hold a double separator, which the
        // file system accepts.
        bestPicCachePath = dravelinCacheDir + File.separator + "bestPic.jpg";
        recordPath = dravelinCacheDir + File.separator + "record.avi";
        bestPicSuoPath = dravelinCacheDir + File.separator + "bestPicsuo.jpg";
        // Ends with a separator, so a file name can be appended directly.
        logDir = storageDir + File.separator + "facelivedetection" + File.separator + "Log" + File.separator;
    }

    public static File ensureDir(String path) {
        File dir = new File(path);
        // The mkdirs result is not checked; the File is returned either way.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * maxSize is in kilobytes. Each pass lowers JPEG quality by 10 from 100; if even quality 0
     * stays too large, the quality 0 result is written.
     */
    public static void saveCompressed(Bitmap bitmap, int maxSize, String path) {
        try {
            // The file is opened before compressing, so any existing file at path is truncated
            // before anything is written.
            FileOutputStream fos = new FileOutputStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 100 is maximum quality
            int options = 100;
            // lower the quality until the JPEG fits into maxSize kilobytes
            while (baos.toByteArray().length / 1024 > maxSize && options > 0) {
                // Resetting drops the previous attempt, so only the latest encoding is measured
                // and written.
                baos.reset();
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            baos.writeTo(fos);
            baos.flush();
            baos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) return;
        if (path == null) return;
        File file = new File(path);
        // Deleting first means no old content remains if compression writes nothing.
        if (file.exists()) file.delete();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // A recycled bitmap is skipped, which leaves an empty file at path.
            if (!bitmap.isRecycled()) {
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                if (compressed) {
                    fOut.flush();
                    fOut.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes the stream when compression was skipped or failed. After the close above, a
        // second close has no effect.
        if (fOut != null) {
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the named file or directory. For a directory, only its direct entries are removed;
     * File.delete leaves a non-empty subdirectory in place, and in that case the directory itself
     * stays too.
     */
    public static void deleteRecursive(String path, String fileName) {
        if (!TextUtils.isNotEmpty(path)) return;
        File file;
        if (TextUtils.isNotEmpty(fileName)) {
            file = new File(path + File.separator + fileName);
        } else {
            file = new File(path);
        }
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                int count = files.length;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        files[i].delete();
                    }
                }
                file.delete();
            }
        }
    }

    public static void drawWatermarkAndSave(String pictureCenter, String imagePath, String itemStr, int[] position) {
        Bitmap picCenter = null;
        if (TextUtils.isNotEmpty(pictureCenter)) {
            // Both images are read from files, and the result is written back over pictureCenter.
            picCenter = loadBitmap(pictureCenter);
        }
        Bitmap watermark = null;
        if (TextUtils.isNotEmpty(imagePath)) { // 生成水印图片
            watermark = loadBitmap(imagePath);
        }
        LogUtils.log(logTag, " +++++ 922 +++++ ");
        // Without the base picture nothing is drawn or saved; a watermark alone is ignored.
        if (picCenter == null) return;
        int w = picCenter.getWidth();
        int h = picCenter.getHeight();
        int itemLength = itemStr != null ? itemStr.length() : 0;
        int fontSize = 32;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(picCenter, 0, 0, null);
        Paint paint = new Paint();
        if (watermark != null) {
            paint.setAlpha(50);
            // Alpha 50 of 255 makes the mark faint. The +5 offsets push it 5 px past the right and
            // bottom edges, so that strip is cut off.
            canvas.drawBitmap(watermark, w - watermark.getWidth() + 5, h - watermark.getHeight() + 5, paint);
        }
        if (itemStr != null) {
            LogUtils.log(logTag, " +++++ 943 +++++ ");
            paint.setColor(Color.RED);
            paint.setTextSize(fontSize);
            // position is checked in the order 0, 3, 1, 2, and only the first match draws. With no
            // match, the text goes in all four corners.
            if (TextUtils.contains(position, 0)) { // leftTopPos
                canvas.drawText(itemStr, 10, fontSize, paint);
            } else if (TextUtils.contains(position, 3)) { // leftButtomPos
                canvas.drawText(itemStr, 10, h - 10, paint);
            } else if (TextUtils.contains(position, 1)) { // rightTopPos
                // Text width is estimated as characters times fontSize. For example, 5 characters
                // on a 640-wide image start at x = 640-5*32-10 = 470.
                canvas.drawText(itemStr, w - itemLength * fontSize - 10, fontSize, paint);
            } else if (TextUtils.contains(position, 2)) { // rightButtomPos
                canvas.drawText(itemStr, w - itemLength * fontSize - 10, h - 10, paint);
            } else {
                canvas.drawText(itemStr, 10, fontSize, paint);
                canvas.drawText(itemStr, 10, h - 10, paint);
                canvas.drawText(itemStr, w - itemLength * fontSize - 10, fontSize, paint);
                canvas.drawText(itemStr, w - itemLength * fontSize - 10, h - 10, paint);
            }
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The base bitmap is recycled after drawing; result stays live for saveBitmap.
        picCenter.recycle();
        LogUtils.log(logTag, " +++++ 965 +++++ ");
        saveBitmap(result, pictureCenter);
    }

    public synchronized static void processFrame(byte[] yuvArray) {
        // When this flag is false the frame is dropped and frameCounter does not advance.
        if (UvcInputAPI.enabled == false) return;
        byte[] rgb = newFrameBuffer();
        int height = 480;
        int width = 640;
        // The conversion takes height before width, unlike createBitmap in saveFrame.
        UvcInputAPI.UVCYuvtoRgb(height, width, yuvArray, rgb);
        // The 20 passed as quality becomes saveCompressed's maxSize, a 20 KB cap, not a JPEG
        // quality.
        saveFrame(rgb, height, width, frameCounter, 20);
        ++frameCounter;
    }

    public static void saveFrame(byte[] rgb, int height, int width, int frameCounter, int quality) {
        ByteBuffer buffer = ByteBuffer.wrap(rgb);
        // createBitmap takes width then height, so 640 wide by 480 tall; the buffer must hold
        // 640*480*4 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        ImageUtils.ensureDir(dravelinCacheDir);
        String picPath = dravelinCacheDir + File.separator + frameCounter + ".jpg";
        saveCompressed(bitmap, quality, picPath);
        // At the cap, the oldest path leaves the list but its file stays on disk. With a cap of 5,
        // after frames 0 to 5 the list holds 1 to 5.
        if (savedPicPaths.size() >= LivenessConfig.getMaxPictures())
            savedPicPaths.remove(0); // removeFirst;
        savedPicPaths.add(picPath);
        LogUtils.log(logTag, " +++++ 344 +++++ picPath.size =  " + savedPicPaths.size() + "picPath.last = " + picPath);
    }

    public synchronized static void processFrame(byte[] Yuv, ImageUtils.FrameCallback callback) {
        // The callback is stored before the enabled check, so it is kept even when the frame is
        // dropped. This variant caps files at 100 KB.
        ImageUtils.callback = callback;
        if (UvcInputAPI.enabled == false) return;
        int height = 480;
        int width = 640;
        byte[] rgb = newFrameBuffer();
        UvcInputAPI.UVCYuvtoRgb(height, width, Yuv, rgb);
        saveFrame(rgb, height, width, frameCounter, 100);
        ++frameCounter;
    }


    public static void writeBytesToFile(byte[] bytes, String path) {
        if (bytes == null) return;
        if (path == null) return;
        // Copies in 8019-byte chunks; an empty array creates an empty file.
        int bufferSize = 8019;
        byte[] buffer = new byte[bufferSize];
        ByteArrayInputStream inputBuffer = null;
        FileOutputStream outputBuffer = null;
        try {
            inputBuffer = new ByteArrayInputStream(bytes);
            outputBuffer = new FileOutputStream(path);
            while (true) {
                int readed = inputBuffer.read(buffer);
                // ByteArrayInputStream.read returns -1 once all bytes are consumed.
                if (readed <= 0) {
                    break;
                }
                outputBuffer.write(buffer, 0, readed);
            }
            outputBuffer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputBuffer != null) {
                try {
                    inputBuffer.close();
                } catch (Exception e) {
                }
            }
            if (outputBuffer != null) {
                try {
                    outputBuffer.close();
                } catch (Exception e) {
                }
            }
        }
    }


    // 根据分辨率计算RGB帧缓冲区大小
    public static byte[] newFrameBuffer() {
        // 640*480*4 = 1,228,800 bytes, four bytes per pixel, which is what copyPixelsFromBuffer
        // needs for a 640x480 ARGB_8888 bitmap.
        return new byte[640 * 480 * 4];
    }

    /**
     * Declares no methods; processFrame only stores the instance in the static callback field.
     */
    public interface FrameCallback {

    }

    public static void setFrameCounter(int number) {
        frameCounter = number;
    }

    /**
     * Returns the whole file, or null if it can't be opened or read.
     */
    public static byte[] readFileBytes(String filePath) {
        byte[] result = null;
        try {
            FileInputStream input = new FileInputStream(new File(filePath));
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            while (true) {
                int c = input.read(bytes);
                if (c == -1) {
                    break;
                }
                arrayOutputStream.write(bytes, 0, c);
            }
            result = arrayOutputStream.toByteArray();
            arrayOutputStream.close();
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for a missing file; BitmapFactory also returns null when the data can't be
     * decoded.
     */
    public static Bitmap loadBitmap(String picPath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(picPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        BufferedInputStream bis = new BufferedInputStream(fis);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeStream(bis, null, options);
    }

    public static int getResourceId(String resourceType, String resourceName){
        // Needs init or setContext first. getIdentifier returns 0 when no resource of that name
        // and type exists.
        return getContext().getResources().getIdentifier(resourceName, resourceType, getContext().getPackageName());
    }

    public static String getCacheDirPath() {
        return dravelinCacheDir;
    }


    /**
     * Returns the live list, so callers see later frames, and any change they make affects
     * saveFrame's cap.
     */
    public static List<String> getSavedPicPaths() {
        return savedPicPaths;
    }

    public static String getLogDir() {
        return logDir;
    }


}
