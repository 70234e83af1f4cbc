/*
 * Wraps the device probe as a Callable so DovilaSdk.handleHeadSet can run it on its single worker
 * thread and wait for the answer. call delegates to runCheck, which waits 1500 ms and restarts
 * audio through resetCore then resumeCore. It then maps the result code of DovilaSdk.autoCheck3 to
 * a boolean.
 */
package com.cylalix.audio.driver.sdk;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AutoCheckTask extends Activity implements Callable
{
    /**
     * Passed to autoCheck3, which hands it on to the configuration step for each baud code it
     * tries.
     */
    private Context context;
    
    public AutoCheckTask(final Context context) {
        this.context = context;
    }
    
    /**
     * Restarts audio, then probes the device with the command prefix off and a 1000 ms timeout. It
     * restores the prefix and the 3000 ms timeout afterwards, also when autoCheck3 throws.
     */
    public Boolean runCheck() throws IOException, InterruptedException, ParserConfigurationException, SAXException {
        Thread.sleep(1500);
        DovilaSdk.resetCore();
        DovilaSdk.resumeCore();
        com.cylalix.audio.driver.core.dovila2.DovilaApi.setCmdPrefix5(false);
        com.cylalix.audio.driver.core.dovila2.DovilaApi.setTimeOut4(1000);
        final int n;
        try {
            n = DovilaSdk.autoCheck3(this.context);
        } finally {
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setTimeOut4(3000);
            com.cylalix.audio.driver.core.dovila2.DovilaApi.setCmdPrefix5(true);
        }
        // Only 1002 means the device answered; 1000 (auto check disabled), 1001 (no valid reply)
        // and any other code all yield false.
        switch (n) {
            default: {
                return false;
            }
            case 1000: {
                return false;
            }
            case 1001: {
                return false;
            }
            case 1002: {
                return true;
            }
        }
    }
    
    @Override
    public Object call() throws IOException, InterruptedException, ParserConfigurationException, SAXException {
        return runCheck();
    }
}
