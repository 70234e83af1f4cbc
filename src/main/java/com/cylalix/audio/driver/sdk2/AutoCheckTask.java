/*
 * Runs one connection check on a worker thread. call sleeps 1.5 seconds, releases and
 * re-initializes audio, then turns the command prefix off and shortens the timeout. It then asks
 * DovilaSDKInterface.autoCheck5 to probe the device and turns its result code into a Boolean.
 */
package com.cylalix.audio.driver.sdk2;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.V.AudioApi;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AutoCheckTask extends Activity
  implements Callable<Boolean>
{
  private Context context;

  public AutoCheckTask(Context paramContext)
  {
    this.context = paramContext;
  }

  public Boolean runAutoCheck()
    throws IOException, InterruptedException, ParserConfigurationException, SAXException
  {
    Thread.sleep(1500);
    DovilaSDKInterface.releaseSdk();
    DovilaSDKInterface.resetSdk();
    AudioApi.setCmdPrefix7(false);
    AudioApi.setTimeOut6(1000);

    int result;
    try
    {
      // autoCheck5 runs with the prefix off and a 1000 ms timeout. The finally block restores 3000
      // ms and the prefix even when autoCheck5 throws, so later commands never inherit the check
      // settings.
      result = DovilaSDKInterface.autoCheck5(this.context);
    }
    finally
    {
      AudioApi.setTimeOut6(3000);
      AudioApi.setCmdPrefix7(true);
    }

    // Only 1002 (RESULT_SUCCESS) gives true. 1000 (auto check disabled), 1001 (failure) and any
    // other code give false.
    switch (result)
    {
    case 1000:        
    case 1001:
      return false;
    case 1002:
      return true;
    }
    return false;
    
  }

  @Override
  public Boolean call() throws IOException, InterruptedException, ParserConfigurationException, SAXException {
    return runAutoCheck();
  }
}
