/*
 * Runs one device auto-check as a Callable. After a 1500 ms pause it restarts the audio core and
 * runs DovilaSdk.autoCheck4 with the command prefix off and a 1000 ms timeout, then restores 3000
 * ms and the prefix. DovilaSdk.handleHeadSet submits it to its executor and waits for the boolean.
 */
package com.cylalix.audio.driver.dovila4;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.cylalix.audio.driver.core.IV.DovilaApi;

class AutoCheckTask extends Activity implements Callable {

	private Context context;

	public AutoCheckTask(Context context) {
		this.context = context;
	}

	// 重启音频后以1秒超时做一次自动认证
	public Boolean runAutoCheck() throws IOException, InterruptedException, ParserConfigurationException,
			SAXException {
		Thread.sleep(1500);
		DovilaSdk.stopCore();
		DovilaSdk.startCore();
		// Prefix off and a 1000 ms timeout apply only during the probe; both are restored in a
		// finally block, since autoCheck4 may throw.
		int result;
		try {
			DovilaApi.setCmdPrefix6(false);
			DovilaApi.setTimeOut5(1000);

			result = DovilaSdk.autoCheck4(this.context);
		} finally {
			DovilaApi.setTimeOut5(3000);
			DovilaApi.setCmdPrefix6(true);
		}
		// Only RESULT_SUCCESS yields true; failure, disabled and any other code all map to false.
		switch (result) {
		case DovilaSdk.RESULT_SUCCESS:
			return true;

		case DovilaSdk.RESULT_FAILED:
			return false;

		case DovilaSdk.RESULT_DISABLED:
			return false;
		default:
			return false;
		}
	}

	@Override
	public Object call() throws IOException, InterruptedException, ParserConfigurationException, SAXException {
		return runAutoCheck();
	}

}
