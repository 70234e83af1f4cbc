/*
 * Compresses a bitmap to JPEG and uploads the bytes through ApiClient with two form values: a
 * header JSON copied from AuthBuilder's static fields, and the device fingerprint. uploadBitmap
 * blocks the caller. uploadBitmapAsync hands the same work to a static ten-thread pool shared by
 * every instance, where UploadTask runs it and logs the response.
 */
package com.lorritor;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorritor.common.DebugLog;
import com.lorritor.common.DeviceFingerprint;
import com.lorritor.config.AuthBuilder;
import com.lorritor.model.BaseResponse;

class BaseDetector {
	private static final String TAG = "f";

	private static ExecutorService executor = Executors.newFixedThreadPool(10);


	BaseResponse uploadBitmap(Context context, Bitmap bitmap, int quality) {


		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// quality follows Bitmap.compress, on a scale from 0 to 100, and the JPEG output drops any
		// alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		byte[] image = stream.toByteArray();

		Map<String ,String> maps=new HashMap<>();

		JSONObject header=new JSONObject();
	// A JSONException stops the remaining puts, so later header keys and fp_info are left out
	// while the upload still goes ahead.
	try {
		header.put("sign_time", AuthBuilder.merchantKey);
		header.put("sign", AuthBuilder.extraParam);
		header.put("partner_order_id", AuthBuilder.partnerOrderNo);
		header.put("session_id", AuthBuilder.bizId);
		header.put("notify_url", AuthBuilder.notifyUrl);
		maps.put("fp_info", DeviceFingerprint.INSTANCE.getFingerprint(context).toString());
	} catch (JSONException e) {
		e.printStackTrace();
	}

		// Sits outside the try, so the header is sent even when it was only partly filled.
		maps.put("header", header.toString());


		return ApiClient.INSTANCE.upload(image, maps);

	}

	Future<BaseResponse> uploadBitmapAsync(final Context context, final Bitmap bitmap, final int quality) {

		// Returns at once; Future.get then yields the BaseResponse, or throws an
		// ExecutionException if the task threw.
		return executor.submit(new UploadTask(context, bitmap, quality));

	}


	/**
	 * Inner class so execute can call the enclosing detector's uploadBitmap; call returns a
	 * BaseResponse despite the raw Callable.
	 */
	class UploadTask implements Callable {
		private Context context;
		private Bitmap bitmap;
		private int quality;

		@Override
		public Object call() {
			return execute();
		}

		UploadTask(Context context, Bitmap bitmap, int quality) {
			this.context = context;
			this.bitmap = bitmap;
			this.quality = quality;
		}

		public BaseResponse execute() {
			BaseResponse response = uploadBitmap(context, bitmap, quality);
			DebugLog.debug(TAG, " -----------------------------------\n   ");
			// Creating a formatter on each call keeps pool threads from sharing a
			// SimpleDateFormat, which is not thread-safe.
			DebugLog.debug(TAG, " time " + new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault()).format(new Date()));
			DebugLog.debug(TAG, response.getJsonString());
			DebugLog.debug(TAG, " -----------------------------------\n   ");
			return response;
		}

	}
}
