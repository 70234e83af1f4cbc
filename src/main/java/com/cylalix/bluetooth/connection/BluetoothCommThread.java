/*
 * Keeps one Bluetooth socket open and splits its traffic into frames on two helper threads that
 * the constructor starts. ReceiveThread reads raw chunks from the socket into the static
 * receiveBuffer and notifies waiters. DecodeThread repeatedly calls readFrame, which joins those
 * chunks, drops 10-byte frames whose bytes 0 and 7 are both -128, strips the 10-byte header and
 * puts each payload on decodedQueue. Callers send through sendAndWaitResponse, which clears both
 * queues, writes the command in 106-byte chunks and then polls waitForResponse until
 * CommandFrames.parseLength reports a positive length for the caller's buffer or the timeout
 * passes. The queues and timeout are static, so every instance shares them, and close ends the
 * helper loops by clearing connected.
 */
package com.cylalix.bluetooth.connection;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.bluetooth.util.ByteUtils2;
import com.cylalix.bluetooth2.util.CommandFrames;
import com.cylalix.usb.ccid.CcidPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothCommThread extends Thread {
	private final static String TAG = "CommThread";
	
	/**
	 * Milliseconds waitForResponse polls before returning -3; being static, a value set by
	 * sendAndWaitResponseTimeout or BluetoothManager.resetTimeout stays in force for every later
	 * call on any instance.
	 */
	public static long timeout = 3000L;
	public static final long SHORT_DELAY = 10L;
	public static final long LONG_DELAY = 1000L;
	/**
	 * Pause in milliseconds after each socket read in ReceiveThread.
	 */
	private static long receiveSleepMs = 10L;
	/**
	 * Time of the last data arrival or wait start; waitForResponse, drainReceivedAt and wait-frame
	 * skipping update it, and readFrame's inner loop gives up 3000 ms after it.
	 */
	private long lastActivity;

	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	
	public static Handler handler = null;

	private boolean running = true;
	/**
	 * Becomes true only once both socket streams are obtained; the receive and decode loops run
	 * while it is true, and close clears it.
	 */
	private boolean connected = false;

	// 发送数据队列
	private static LinkedList<byte[]> outgoingQueue = new LinkedList<byte[]>();
	// receiveThread读取数据放入receiveBuffer
	private static LinkedBlockingQueue<byte[]> receiveBuffer = new LinkedBlockingQueue<byte[]>();
	// decodeThread读完一个完成的帧后将拷出去的数据放入decodedQueue队列
	public static LinkedBlockingQueue<byte[]> decodedQueue = new LinkedBlockingQueue<byte[]>();

	/**
	 * If either stream cannot be obtained, the IOException is printed, connected stays false and
	 * neither helper thread starts; the decoder blocks on receiveBuffer until the receiver queues
	 * its first chunk.
	 */
	public BluetoothCommThread(BluetoothSocket bsocket) {
		this.socket = bsocket;
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			connected = true;
			
			DecodeThread decodeThread = new DecodeThread();
			decodeThread.start();
			
			ReceiveThread receiveThread = new ReceiveThread();
			receiveThread.start();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
   * Polls for a response length until one is available or the timeout elapses (-3).
   */
	private int waitForResponse(byte[] data){
		
		this.lastActivity = SystemClock.elapsedRealtime();
		while ( true ) {
			if (SystemClock.elapsedRealtime() - this.lastActivity > timeout) {
        return -3;
			}
			// Polls with no pause between checks; only a positive parseLength result or the
			// timeout ends the loop.
			int len = CommandFrames.parseLength(data);
			if (len > 0) {
				return len;
			}
		}
	}

	  /**
	   * Copies src from index "from" up to "max" into a new array of length max - from;
	   * bytes past the end of src stay zero.
	   */
	  private static byte[] copyRange(byte[] src, int from, int max)
	  {
	    if (from > max) {
	      throw new IllegalArgumentException();
	    }

	    int elementLength = src.length;
	    if ((from < 0) || (from > elementLength)) {
	      throw new ArrayIndexOutOfBoundsException();
	    }

	    int resultLength = max - from;
	    // Example: a 5-byte src with from 0 and max 8 gives an 8-byte result holding the 5 bytes,
	    // then 3 zeros; from equal to src.length copies nothing.
	    int copyLength = Math.min(resultLength, elementLength - from);

	    byte[] result = new byte[resultLength];
	    System.arraycopy(src, from, result, 0, copyLength);
	    return result;
	  }
	

  
	/**
	 * readFrame fetch Frame From receiveBuffer
	 * 1,decode the full frames
	 * 2,waiting frame
	 * 3,stop frame
	 * 4,timeout frame
	 */
	  private int readFrame(byte[] sourceBytes)
	  {
	    int length = 1024;
	    byte[] targetBytes = new byte[length];

	    int index = 0;
	    // Blocks until ReceiveThread adds a chunk and calls notifyAll; an interrupt just falls
	    // through.
	    synchronized (receiveBuffer) {
	      if (receiveBuffer.size() == 0) {
	        try {
	          receiveBuffer.wait();
	        } catch (InterruptedException e) {
	          e.printStackTrace();
	        }
	      }
	    }

	    // After close, ReceiveThread's final {1, 1} chunk wakes the wait above; it is discarded,
	    // and -1 tells DecodeThread nothing was decoded.
	    if (!connected) {
	      if (!receiveBuffer.isEmpty()) {
	        receiveBuffer.remove();
	      }
	      return -1;
	    }

	    Long startTime = Long.valueOf(SystemClock.elapsedRealtime());
	    // 读取完整帧数据
	    while (true) {
	      long interval = SystemClock.elapsedRealtime() - startTime.longValue();
	      // This 3000 ms budget is fixed and independent of the static timeout; while fewer than
	      // 10 bytes are held, the loop spins here without waiting.
	      if (interval > 3000L)
	      {
	        return -3;
	      }

	      // Appends every queued chunk after the bytes already held; a chunk that would overrun
	      // sourceBytes stays queued for a later pass.
	      index = drainReceivedAt(sourceBytes, index, false);
	      // 判断是等待帧
	      while ((index >= 10) && (sourceBytes[0] == -128) && (sourceBytes[7] == -128)) {
	        Log.d(TAG, "处理等待帧!");
	        index -= 10;
	        System.arraycopy(sourceBytes, 10, sourceBytes, 0, index);
	        lastActivity = SystemClock.elapsedRealtime();
	      }
	      // Reached only once at least 10 bytes, enough for the header, are held.
	      if ((index >= 10) || 
	        ((index == 10) && (sourceBytes[0] == -128) && (sourceBytes[7] == -128)) || 
	        ((index == 10) && (sourceBytes[0] == -127))) {
	        // Exactly 10 bytes starting with -127 are returned as length 10 with the header still
	        // in place; other frames go to the length parse below.
	        if ((index == 10) && (sourceBytes[0] == -128) && (sourceBytes[7] == -128)) {
	          Log.d(TAG, "comeWaitData length:" + index);
	          Log.d(TAG, "处理等待帧!");
	        } else if ((index == 10) && (sourceBytes[0] == -127)) {
	          Log.d(TAG, "comeStopData length:" + index);
	          Log.d(TAG, "处理停止帧!");
	        }
	        else
	        {
	          // 解帧
	          int responseDL = CcidPacket.parseDataLength(index, targetBytes, sourceBytes);
	          // 计算尚未接收到的数据长度
	          int dataRemain = responseDL - (index - 10);
	          // dataRemain counts payload bytes still missing: with responseDL 20 and index 14 it
	          // is 20 - 4 = 16, so the loop below waits until index reaches 30.
	          Log.d(TAG, "responseDL:" + responseDL + "   dataRemain:" + dataRemain + "  index:" + index);
	          while (dataRemain > 0) {
	            synchronized (receiveBuffer) {
	              try {
	                if (receiveBuffer.size() == 0) {
	                  // Each wait lasts at most 3000 ms; the loop ends through the lastActivity
	                  // check below, not through this wait.
	                  receiveBuffer.wait(3000L);
	                }
	              }
	              catch (InterruptedException e) {
	                e.printStackTrace();
	              }
	            }
	            // 读取后续帧数据
	            index = drainReceivedAt(sourceBytes, index, true);
	            dataRemain = responseDL - (index - 10);
	            Log.d(TAG, "responseDL:" + responseDL + "   dataRemain:" + dataRemain + "  index:" + index);
	            // lastActivity moves only when a chunk is drained, so 3000 ms with no new data
	            // returns -3 and drops the partial frame.
	            long time = SystemClock.elapsedRealtime() - lastActivity;
	            if (time >= 3000L) {
	              Log.d(TAG, "接收数据3S超时");
	              return -3;
	            }
	          }

	          // More bytes than the declared length were gathered, e.g. responseDL 4 with index 16
	          // gives -2, and the whole buffer is abandoned with -1.
	          if (dataRemain < 0) {
	            Log.e(TAG, "Calculate dataRemain error!");
	            return -1;
	          }

	          Log.d(TAG, "comeData length:" + index);
	          // 去掉10字节头
	          index -= 10;
	          System.arraycopy(sourceBytes, 10, sourceBytes, 0, index);
	          Log.d(TAG, "RecvData3 Len: " + index);
	        }

	        return index;
	      }
	    }
	  }
	  
	  
	  //用api接收数据
	  public int readBytes(byte[] buffer) throws IOException {
		  int len = inputStream.read(buffer);
		  // End of stream throws so the receive thread stops; a read of 0 returns 0.
		  if (len < 0) {
			  throw new IOException("end of stream");
		  }
		  if (len <= 0) {
			  return 0;
		  }
		  Log.d(TAG, "receive length:" + len);
		  return len;
	  }
	  
	  //用api发送数据
	  public int writeChunks(byte[] data, int offset, int length) {
			try {
				// Writes at most 106 bytes per call and flushes each one, so 250 bytes go out as
				// 106, 106 and 38; an IOException is only printed, and 0 is returned either way.
				while (length >= 106) {
					outputStream.write(data, offset, 106);
					outputStream.flush();
					length -= 106;
					offset += 106;
				}

				if (length > 0) {
					outputStream.write(data, offset, length);
					outputStream.flush();
				}
				Log.d(TAG, "data send over");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}
		
	
	/**
	 * Runs once: the connected check makes later calls return at once, and clearing connected
	 * stops both helper loops.
	 */
	public void close() {
		if (!this.connected) {
			return;
		}
		
		this.connected = false;
		
		if (socket == null) {
			return;
		}
		
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			
			Log.d(TAG, "bluetooth socket closed!");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * Copies queued chunks into target from index 0 in arrival order, stopping at the first chunk
	 * that will not fit, and returns the bytes copied; unlike drainReceivedAt it leaves
	 * lastActivity alone.
	 */
	public int drainReceived(byte[] target) {
		int offset = 0;
		synchronized (receiveBuffer) {
			while (receiveBuffer.size() > 0) {
				
				byte[] recv = receiveBuffer.peek();
				if (recv == null || recv.length + offset > target.length) {
					break;
				}
				System.arraycopy(recv, 0, target, offset, recv.length);
				offset += recv.length;
				receiveBuffer.remove();
			}
		}
		return offset;
	}
	
	/**
	 * Same as drainReceived but starts at offset and stamps lastActivity per chunk, which
	 * readFrame's 3000 ms inactivity limit relies on.
	 */
	public int drainReceivedAt(byte[] target, int offset, boolean control) {
		synchronized (receiveBuffer) {
			while (receiveBuffer.size() > 0) {
				byte[] recv = receiveBuffer.peek();
				if ((recv == null) || (recv.length + offset > target.length)) {
					break;
				}
				System.arraycopy(recv, 0, target, offset, recv.length);
				offset += recv.length;
				receiveBuffer.remove();
				lastActivity = SystemClock.elapsedRealtime();
			}
		}
		return offset;
	}
	
	/**
	   * waiting data
	   * sending command, reading feedBack data
	   */
	  public synchronized int sendAndWaitResponse(byte[] sourceBytes, int length, byte[] targetBytes)
	  {
	    this.receiveBuffer.clear();
	    this.decodedQueue.clear();
	  
	    Log.d(TAG, "sendData length:" + length);
	    writeChunks(sourceBytes, 0, length);
	    return waitForResponse(targetBytes);
    
	}
	  
	  /**
	   * waiting data time out
	   * sending command, reading feedBack data
	   */
	  public synchronized int sendAndWaitResponseTimeout(byte[] sourceBytes, int length, byte[] targetBytes,long tTimeout) {
		  timeout = tTimeout;
			return sendAndWaitResponse(sourceBytes, length, targetBytes);
		}
	  
	/**
	 * Drains outgoingQueue while running holds: it sends one entry, then clears the queue,
	 * dropping any others queued with it, and pauses 1 ms between passes.
	 */
	private class WriteThread extends Thread {
		@Override
		public void run() {
			
			while (running) {
				
				synchronized (outgoingQueue) {
					
					if (outgoingQueue != null) {
						while (outgoingQueue.size() > 0) {
							byte[] poll = outgoingQueue.poll();
							if (poll == null) {
								continue;
							}
							
							byte[] data = ByteUtils2.trimTo(poll, poll.length);
							writeChunks(data, 0, data.length);
							
							//clear the outgoingQueue,only send message
							outgoingQueue.clear();
						}
					}
				}
				
				try {
					sleep(1000 / 1000);
				} catch (InterruptedException e1) {
				}
			}
		}
	}
	
	private class ReceiveThread extends Thread {
		public ReceiveThread() {
			setName("receiveThread");
		}
		/**
		 * Each read fills a new 2048-byte array, and only the bytes read are queued; end of stream
		 * or any other exception closes the connection, and finally always queues a {1, 1} chunk
		 * and notifies so a readFrame blocked on receiveBuffer wakes and sees connected false.
		 */
		public void run() {
			try {
				while (connected) {
					byte[] packet = new byte[2048];
					int len = readBytes(packet);

					synchronized (receiveBuffer) {
						receiveBuffer.add(copyRange(packet, 0, len));
						receiveBuffer.notifyAll();
					}
					try {
						sleep(BluetoothCommThread.receiveSleepMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.d(TAG, "receive thread died.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				close();
			} finally {
				try {
					synchronized (receiveBuffer) {
						receiveBuffer.add(new byte[] { 1, 1 });
						receiveBuffer.notifyAll();
					}
					if (!receiveBuffer.isEmpty()) {
						receiveBuffer.remove();
					}
				} catch (Exception localException1) {
				}
			}
		}
	}

	

	
	private class DecodeThread extends Thread {

	    public DecodeThread()
	    {
	      setName("CCIDThread");
	    }

	    /**
	     * Loops while connected, passing a fresh 2048-byte buffer to readFrame and queueing a copy
	     * of each positive-length result on decodedQueue; an exception closes the connection,
	     * which ends the loop.
	     */
	    public void run() {
	      while (BluetoothCommThread.this.connected) {
	        try {
	          byte[] targetBytes = new byte[2048];
	          int responseLen = BluetoothCommThread.this.readFrame(targetBytes);
	          if (responseLen > 0) {
	            BluetoothCommThread.decodedQueue.add(BluetoothCommThread.copyRange(targetBytes, 0, responseLen));
	          }
	          try {
	            BluetoothCommThread.sleep(10L);
	          }
	          catch (InterruptedException e) {
	            e.printStackTrace();
	          }
	        }
	        catch (Exception e)
	        {
	          e.printStackTrace();
	          BluetoothCommThread.this.close();
	        }
	      }
	    }
}

	/**
	 * Empty: the work runs on the helper threads started in the constructor.
	 */
	@Override
	public void run() {

	}

}
