package com.cylalix.audio.driver.dovila;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.dovila.DovilaApi;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Runs the auto check for handleHeadSet2 on the executor thread and returns a Boolean.
 */
class AutoCheckTask extends Activity implements Callable {

	private Context context = null;

	public AutoCheckTask(Context context) {
		this.context = context;
	}

	@Override
	public Object call() throws IOException, InterruptedException,
			ParserConfigurationException, SAXException {
		return runCheck();
	}

	public  Boolean runCheck() throws IOException, InterruptedException,
			ParserConfigurationException, SAXException {
		// Waits 1.5 s after plug-in, then reopens audio before probing.
		Thread.sleep(1500);
		DovilaSDKInterface.reset();
		DovilaSDKInterface.resume();
		// The probe runs with the prefix off and a 300 ms timeout; afterwards the timeout is set
		// to 3000 ms and the prefix is turned back on, whatever the result, also when it throws.
		DovilaApi.setCmdPrefix(false);
		DovilaApi.setTimeout(300);
		int checkResult;
		try {
			checkResult = DovilaSDKInterface.runAutoCheck(context);
		} finally {
			DovilaApi.setTimeout(3000);
			DovilaApi.setCmdPrefix(true);
		}
		// Only CHECK_SUCCESS gives true.
		switch (checkResult) {
		case DovilaSDKInterface.CHECK_SUCCESS:
			return true;
		case DovilaSDKInterface.CHECK_FAILED:
			return false;
		case DovilaSDKInterface.CHECK_DISABLED:
			return false;
		default:
			return false;
		}
	}

}
