/*
 * Holds one static flag that ConnectTask checks to stop trying further connection methods.
 */
package com.cylalix.bluetooth.connection;

public class CancelFlag {
  private static boolean cancelled = false;

  public static void setCancelled(boolean flag)
  {
    cancelled = flag;
  }

  public static boolean isCancelled() {
    return cancelled;
  }
}
