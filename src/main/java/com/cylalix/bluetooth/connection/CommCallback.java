/*
 * Declares a completion callback plus SUCCESS (0) and FAILURE (-1) result codes.
 */
package com.cylalix.bluetooth.connection;

public abstract interface CommCallback
{
  public static final int SUCCESS = 0;
  public static final int FAILURE = -1;

  public abstract void onFinished();
}
