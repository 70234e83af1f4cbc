/*
 * Runs one device check as a Callable that an executor can run and await. call delegates to
 * runCheck, which waits 1.5 s, uninitialises and reinitialises audio, and then runs
 * DovilaSdkInterface.autoCheck2 with the command prefix off and timeout 1000. Only CHECK_SUCCESS
 * maps to true.
 */
package com.cylalix.audio.driver.dovila2;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.api.DovilaApi;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AutoCheckTask extends Activity implements Callable {
    private Context context;

    public AutoCheckTask(Context paramContext) {

        context = paramContext;
    }

    public Boolean runCheck() throws IOException, InterruptedException,
            ParserConfigurationException, SAXException {

        Thread.sleep(1500L);
        DovilaSdkInterface.closeDevice();
        DovilaSdkInterface.resetDevice();
        int result;
        try {
            DovilaApi.setCmdPrefix3(false);
            DovilaApi.setTimeOut2(1000);

            result = DovilaSdkInterface.autoCheck2(context);
        } finally {
            // The finally block restores timeout 3000 and the command prefix even when autoCheck2
            // throws, so later commands do not keep the settings used for the check.
            DovilaApi.setTimeOut2(3000);
            DovilaApi.setCmdPrefix3(true);
        }
        switch (result) {
            case DovilaSdkInterface.CHECK_SUCCESS:
                return true;
            case DovilaSdkInterface.CHECK_FAILED:
                return false;
            case DovilaSdkInterface.CHECK_DISABLED:
                return false;
        }


        return false;
    }

    @Override
    public Object call() throws IOException, InterruptedException,
            ParserConfigurationException, SAXException {
        return runCheck();
    }
}
