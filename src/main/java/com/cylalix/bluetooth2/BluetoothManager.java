/*
 * Static front end that connects to a device on a one-thread executor and passes commands to the
 * resulting BluetoothCommThread. connect or connectWithMode must succeed before any send method,
 * since commThread is assigned only there; each send returns the length, or -3, from the comm
 * thread's wait.
 */
package com.cylalix.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cylalix.bluetooth.connection.BluetoothCommThread;
import com.cylalix.bluetooth.connection.ConnectTask;
import com.cylalix.bluetooth2.util.CommandFrames;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothManager {
	
	private static BluetoothCommThread commThread;
	/**
	 * Single worker thread; submit(...).get() makes connect wait for the whole ConnectTask
	 * sequence.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	
	public static int sendCommand(int dataFmt, byte[] data) {
		
		byte[] frame = null;
		// dataFmt 0 sends FRAME_C, 1 sends FRAME_B and any other value FRAME_D; data is only the
		// reply buffer, and the 3000 ms timeout stays set for later sends.
		if( dataFmt == 0 ) {
			frame = CommandFrames.FRAME_C;
		} else if( dataFmt == 1 ) {
			frame = CommandFrames.FRAME_B;
		} else {
			frame = CommandFrames.FRAME_D;
		}
		return commThread.sendAndWaitResponseTimeout(frame, frame.length, data, 3000);
	}

	public static int sendAndReceive(byte[] sendBytes, int len, byte[] recvBytes) {
		// Uses whatever static timeout the last call left.
		return commThread.sendAndWaitResponse(sendBytes, len, recvBytes);
	}
	
	public static int sendWithTimeout(byte[] tmpCmdbuf, int len, byte[] recvBytes, long timeout, boolean isDiv){
		byte[] frame = null;
	       // When isDiv is true, the fixed FRAME_A is sent and tmpCmdbuf is ignored.
	       if (isDiv) {
	         frame = CommandFrames.FRAME_A;
	       }
	       else {
	         frame = CommandFrames.buildFrame(tmpCmdbuf, len);
	       }
	       return commThread.sendAndWaitResponseTimeout(frame, frame.length, recvBytes, timeout);
	}
	
	public synchronized static boolean disconnect() {
		if( commThread != null ) {
			commThread.close();
			return true;
		}
		return false;
	}

	public static boolean connect(BluetoothDevice dev) {
		
		 // Recreates the executor if it was shut down.
		 if (executor.isShutdown()) {
			 executor =  Executors.newFixedThreadPool(1);
	       }
	       try {
	         // A null socket or an exception returns false and leaves commThread unchanged.
	         BluetoothSocket socket = (BluetoothSocket)executor.submit(new ConnectTask(dev)).get();
	         if (socket != null)
	         {
	           commThread = new BluetoothCommThread(socket);
	           return true;
	         }
	       }
	       catch (InterruptedException e)
	       {
	         e.printStackTrace();
	       }
	       catch (ExecutionException e)
	       {
	         e.printStackTrace();
	       }
	       return false;
	}
	
	public static boolean connectWithMode(BluetoothDevice dev, int way) {
		System.out.println("连接方式way:"+way);
		 if (executor.isShutdown()) {
			 executor =  Executors.newFixedThreadPool(1);
	       }
	       try {
	         BluetoothSocket socket = (BluetoothSocket)executor.submit(new ConnectTask(dev, way)).get();
	         if (socket != null)
	         {
	           commThread = new BluetoothCommThread(socket);
	           return true;
	         }
	       }
	       catch (InterruptedException e)
	       {
	         e.printStackTrace();
	       }
	       catch (ExecutionException e)
	       {
	         e.printStackTrace();
	       }
	       return false;
	}
	public static void resetTimeout(){

		// With timeout 0, later waits give up with -3 as soon as a millisecond passes without a
		// positive length.
		BluetoothCommThread.timeout = 0L;
		}

}
