/*
 * Wraps android.util.Log behind one static flag. The three log methods write only while it is set,
 * and enableLog and disableLog flip it for every caller in the process.
 */
package com.cylalix.audio.driver.sdk2;

import android.util.Log;

public class SdkLog
{
  /**
   * Starts true, so messages appear before setLogEnabled is ever called.
   */
  private static boolean enabled = true;

  protected static void disableLog()
  {
    enabled = false;
  }

  protected static void logVerbose(String paramString1, String paramString2)
  {
    if (enabled)
      Log.v(paramString1, paramString2);
  }

  public static void printZero(String[] paramArrayOfString)
  {
    System.out.print(0);
  }

  protected static void enableLog()
  {
    enabled = true;
  }

  protected static void logDebug(String paramString1, String paramString2)
  {
    if (enabled)
      Log.d(paramString1, paramString2);
  }

  protected static void logError(String paramString1, String paramString2)
  {
    if (enabled)
      Log.e(paramString1, paramString2);
  }
}
