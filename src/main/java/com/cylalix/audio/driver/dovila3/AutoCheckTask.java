/*
 * Runs one device-detection pass as a Callable, so DovilaInterface.handleHeadSet3 can run it on
 * its one-thread executor and wait for a Boolean. It waits 1.5 s and restarts audio with
 * clearBuffers then flushBuffers. It then turns off the command prefix and runs
 * DovilaInterface.runAutoCheck. Afterwards it restores the prefix and a 3000 ms timeout.
 */
package com.cylalix.audio.driver.dovila3;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.II.DovilaApi;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AutoCheckTask extends Activity implements Callable<Boolean> {

	private Context context;

	public AutoCheckTask(Context context) {
		super();
		this.context = context;
	}

	public Boolean runCheck() throws IOException, InterruptedException, ParserConfigurationException, SAXException {
		Thread.sleep(1500);
		DovilaInterface.clearBuffers();
		DovilaInterface.flushBuffers();

		DovilaApi.setCmdPrefix4(false); // 检测期间关闭GP CMD 前缀
		DovilaApi.setTimeOut3(1000);
		int result;
		try {
			result = DovilaInterface.runAutoCheck(context);
		} finally {
			// Restores a 3 s timeout for normal commands and the prefix, also when
			// runAutoCheck throws.
			DovilaApi.setTimeOut3(3000);

			DovilaApi.setCmdPrefix4(true); // 检测结束后，恢复GP CMD 前缀
		}
		// Skipped, failed and any other code all give false; only RESULT_SUCCESS gives true.
		switch (result) {
		case DovilaInterface.RESULT_FAILED:
			return false;
		case DovilaInterface.RESULT_SKIPPED:
			return false;
		case DovilaInterface.RESULT_SUCCESS:
			return true;
		}
		return false;
	}

	@Override
	public Boolean call() throws IOException, InterruptedException, ParserConfigurationException, SAXException {
		return runCheck();
	}

}
