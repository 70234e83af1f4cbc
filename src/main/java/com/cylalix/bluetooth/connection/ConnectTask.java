/*
 * Opens an RFCOMM socket to one device by trying up to four methods in turn until one connects:
 * insecure and secure sockets addressed by the SPP service UUID, and insecure and secure sockets
 * on a fixed channel, created by reflection. call runs connectAuto, so the task can be submitted
 * to an executor and the connected socket, or null, read from the Future. The order depends on the
 * static connectWay, and after a success connectWay is set to the method that worked (1 to 4), so
 * the next task starts with it. Each method cancels discovery before connecting and closes its
 * socket on failure.
 */
package com.cylalix.bluetooth.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ConnectTask
  implements Callable
{
  private static final String TAG = "ConnectCallable";
  /**
   * Standard Serial Port Profile UUID used by both UUID-based methods.
   */
  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  /**
   * RFCOMM channel for the reflection methods; being static, a value set by one constructor stays
   * in force for later tasks.
   */
  private static int channel = 5;
  /**
   * 0 means the default order; 1 to 4 name the method tried first, and the field is overwritten
   * with the method that succeeds. Static, so all tasks share it.
   */
  private static int connectWay = 0;
  private BluetoothDevice device = null;
  /**
   * Holds the socket from the most recent attempt; each method replaces it.
   */
  private BluetoothSocket socket = null;
  private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

  /**
   * Leaves connectWay and channel as they are, so the order remembered from earlier tasks is used.
   */
  public ConnectTask(BluetoothDevice dev)
  {
    this.device = dev;
  }

  public ConnectTask(BluetoothDevice dev, int way)
  {
    this.device = dev;
    // The low 4 bits pick the connect order and the rest pick the channel, so way 0x32 gives
    // connectWay 2 and channel 3; a channel outside 1 to 12, such as 0 from way 2, keeps the
    // previous channel.
    connectWay = way & 0xF;
    int wayChannel = way >> 4;
    if ((wayChannel <= 12) && (wayChannel > 0)) {
      channel = wayChannel;
    } else {
       Log.d(TAG, "信道超出正常范围:" + wayChannel + "采用默认信道:" + channel);
    }

     Log.d(TAG, "初始化连接方式:" + connectWay + " 信道:" + channel);
  }

  /**
   * Returns the first connected socket, or null when all methods fail, when connectWay is above 4,
   * or when CancelFlag is set after the first method fails; cancellation is checked only at that
   * point.
   */
  public BluetoothSocket connectAuto() throws IOException, IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException {
    BluetoothSocket socket = null;
    // Default order: insecure UUID, secure UUID, insecure channel, secure channel.
    if (connectWay == 0) {
      socket = connectInsecureUuid();
      if (socket != null) {
        Log.d(TAG, "way 1");
        connectWay = 1;
        return socket;
      }
      if (CancelFlag.isCancelled()) {
        return socket;
      }

      socket = connectSecureUuid();
      if (socket != null) {
        Log.d(TAG, "way 2");
        connectWay = 2;
        return socket;
      }
      // A success here skips the inner block and falls through to the end, which records way 3.
      socket = connectInsecureChannel();
      if (socket == null) {
        socket = connectSecureChannel();
        if (socket == null) {
          return null;
        }
        Log.d(TAG, "way 4");
        connectWay = 4;
        return socket;
      }
    }
    else if (connectWay == 1) {
      // Order 1 repeats the default order.
      Log.d(TAG, "way 1 type 1");
      socket = connectInsecureUuid();
      if (socket != null) {
        Log.d(TAG, "way 1");
        connectWay = 1;
        return socket;
      }
      if (CancelFlag.isCancelled()) {
        return socket;
      }

      socket = connectSecureUuid();
      if (socket != null) {
        Log.d(TAG, "way 2");
        connectWay = 2;
        return socket;
      }
      socket = connectInsecureChannel();
      if (socket == null) {
        socket = connectSecureChannel();
        if (socket == null) {
          return null;
        }
        Log.d(TAG, "way 4");
        connectWay = 4;
        return socket;
      }
    }
    else if (connectWay == 2) {
      // Order 2 tries secure UUID first, then insecure UUID, then the two channel methods.
      Log.d(TAG, "way 2 type 2");
      socket = connectSecureUuid();
      if (socket != null) {
        Log.d(TAG, "way 2");
        connectWay = 2;
        return socket;
      }
      if (CancelFlag.isCancelled()) {
        return socket;
      }

      socket = connectInsecureUuid();
      if (socket != null) {
        Log.d(TAG, "way 1");
        connectWay = 1;
        return socket;
      }
      socket = connectInsecureChannel();
      if (socket == null) {
        socket = connectSecureChannel();
        if (socket == null) {
          return null;
        }
        Log.d(TAG, "way 4");
        connectWay = 4;
        return socket;
      }
    }
    else if (connectWay == 3) {
      // Order 3 tries insecure channel first, and if that connects, way 3 is recorded at the end;
      // otherwise insecure UUID, secure UUID and secure channel follow.
      Log.d(TAG, "way 3 type 3");
      socket = connectInsecureChannel();
      if (socket == null) {
        if (CancelFlag.isCancelled()) {
          return socket;
        }

        socket = connectInsecureUuid();
        if (socket != null) {
           Log.d(TAG, "way 1");
          connectWay = 1;
          return socket;
        }
        socket = connectSecureUuid();
        if (socket == null) {
          socket = connectSecureChannel();
          if (socket == null) {
            return null;
          }
          Log.d(TAG, "way 4");
          connectWay = 4;
          return socket;
        }
    	   Log.d(TAG, "way 2");
        connectWay = 2;
        return socket;
      }
    }
    else if (connectWay == 4) {
      // Order 4 tries secure channel, insecure UUID and secure UUID, then insecure channel, whose
      // success falls through to way 3.
      Log.d(TAG, "way 4 type 4");
      socket = connectSecureChannel();
      if (socket != null) {
        Log.d(TAG, "way 4");
        connectWay = 4;
        return socket;
      }
      if (CancelFlag.isCancelled()) {
        return socket;
      }

      socket = connectInsecureUuid();
      if (socket != null) {
   	   Log.d(TAG, "way 1");
        connectWay = 1;
        return socket;
      }
      socket = connectSecureUuid();
      if (socket != null) {
   	   Log.d(TAG, "way 2");
        connectWay = 2;
        return socket;
      }
      socket = connectInsecureChannel();
      if (socket == null) {
        return null;
      }
    } else {
      return null;
    }
    // Reached only when connectInsecureChannel succeeds, in any of the orders 0 to 4.
    Log.d(TAG, "way 3");
    connectWay = 3;
    return socket;
  }

  /**
   * Calls BluetoothDevice.createInsecureRfcommSocket(int) by reflection with the static channel;
   * on a failed connect it closes the socket and sleeps 5 s before returning null, and any
   * exception there is only logged.
   */
  public BluetoothSocket connectInsecureChannel() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    this.adapter.cancelDiscovery();
    Method m = this.device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { Integer.TYPE });
    this.socket = ((BluetoothSocket)m.invoke(this.device, new Object[] { Integer.valueOf(channel) }));

     Log.e(TAG, "new method for creating socket");

    if (this.socket == null) {
       Log.e(TAG, "Bluetooth Socket is null!");
      return null;
    }
    try {
      this.adapter.cancelDiscovery();
      this.socket.connect();
      return this.socket;
    } catch (Exception e) {
       Log.e(TAG, "connect to " + this.device + " failed using Insure bonding port.");
      e.printStackTrace();
      try {
        this.socket.close();
        Thread.sleep(5000L);
      } catch (Exception e1) {
         Log.d(TAG, "unable close socket during connect failed, " + e1);
      }
    }
    return null;
  }

  /**
   * Like connectInsecureChannel but calls createRfcommSocket; an interruption of the 5 s pause
   * after a failure is thrown to the caller.
   */
  public BluetoothSocket connectSecureChannel() throws IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException
  {
    this.adapter.cancelDiscovery();
    Method m = this.device.getClass().getMethod("createRfcommSocket", new Class[] { Integer.TYPE });
    this.socket = ((BluetoothSocket)m.invoke(this.device, new Object[] { Integer.valueOf(channel) }));

     Log.e(TAG, "new method for creating socket");

    if (this.socket == null) {
       Log.e(TAG, "Bluetooth Socket is null!");
      return null;
    }
    try {
      this.adapter.cancelDiscovery();
      this.socket.connect();
      return this.socket;
    } catch (IOException e) {
       Log.d(TAG, "connect to " + this.device + " failed using secure bonding port");
      e.printStackTrace();
      try {
        this.socket.close();
        Thread.sleep(5000L);
      } catch (IOException e1) {
         Log.d(TAG, "unable close socket during connect failed, " + e1);
      }
    }
    return null;
  }

  @Override
  public Object call()
    throws IOException, IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException
  {
    // Blocks the calling thread for the whole connect sequence.
    return connectAuto();
  }

  @TargetApi(11)
  public BluetoothSocket connectInsecureUuid() throws IOException {
    if (Build.VERSION.SDK_INT < 10) {
      return null;
    }
    this.adapter.cancelDiscovery();
    this.socket = this.device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);

     Log.e(TAG, "new method for creating socket");

    if (this.socket == null) {
       Log.e(TAG, "Bluetooth Socket is null!");
      return null;
    }
    try {
      this.adapter.cancelDiscovery();
      this.socket.connect();
      return this.socket;
    } catch (IOException e) {
       Log.d(TAG, "connect to " + this.device + "failed" + "using insecure bonding UUID");
      e.printStackTrace();
      try {
        this.socket.close();
      } catch (IOException e1) {
         Log.d(TAG, "unable close socket during connect failed, " + e1);
        return null;
      }
    }

    return null;
  }

  /**
   * Secure counterpart of connectInsecureUuid, using createRfcommSocketToServiceRecord with no API
   * level check.
   */
  public BluetoothSocket connectSecureUuid()
    throws IOException
  {
    this.adapter.cancelDiscovery();
    this.socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID);

     Log.e(TAG, "new method for creating socket");

    if (this.socket == null) {
       Log.e(TAG, "Bluetooth Socket is null!");
      return null;
    }
    try {
      this.adapter.cancelDiscovery();
      this.socket.connect();
      return this.socket;
    } catch (IOException e) {
       Log.d(TAG, "connect to " + this.device + "failed" + "using secure bonding UUID");
      e.printStackTrace();
      try {
        this.socket.close();
      } catch (IOException e1) {
         Log.d(TAG, "unable close socket during connect failed, " + e1);
        return null;
      }
    }

    return null;
  }
}
