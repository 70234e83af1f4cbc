/*
 * Stand-in for com.eiozzgh.barcode.core.BarcodeScannerView (a camera barcode-scanner view, not
 * served by any registry). The camera is a device: while started, each preview frame it delivers
 * (onPreviewFrame, luminance bytes first as in the camera's NV21 frames) is decoded with zxing, and
 * the first code found goes to the result handler.
 */
package com.eiozzgh.barcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class BarcodeScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean cameraOn;

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** cameraId -1: the default (back) camera. */
    public void startCamera(int cameraId) {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
    }

    /** A frame from the camera: width x height luminance bytes, then any colour planes. */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!cameraOn || resultHandler == null) return;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            resultHandler.handleResult(result);
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next
        }
    }
}
