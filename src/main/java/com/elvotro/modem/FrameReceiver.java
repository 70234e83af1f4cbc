package com.elvotro.modem;

import com.elvotro.prefs.ByteUtils2;
import com.elvotro.prefs.Logger;

/**
 * The FrameReceiver collects incoming bytes into frames, validates the length header and checksum
 * and queues the frame payloads in a ByteQueue for readers. In threaded mode a timeout thread
 * flushes a partial frame into the queue when no data arrives for a while.
 */
public class FrameReceiver {
	static Logger log = Logger.getInstance(FrameReceiver.class);
	public static final int FLAG_LOW_MASK  = 0xFFFF0000;
	public static final int FLAG_HIGH_MASK = 0x0000FFFE;
	public static final int STATE_IDLE	= 0;
	public static final int STATE_READY	= 1;
	public static final int STATE_BUSY 	= 2;
	protected int level;
	
	private boolean threaded = false;
	private boolean running = true;

	protected ByteQueue buffer = null;
	protected byte[] frame = null;
	protected Counter fill = new Counter(); //create a counter that we can syncronize on
	protected boolean syncEnabled = true;
	public static final int TIMEOUT_MS = 1000;
	public static final int TIMEOUT_STEP_MS = 100;
	private TimeoutThread timeoutThread = null;
	  
	private int headerLen = 4;
	private int expectedLen  = 0;
	private boolean skip = false;
	
	private byte[] window = new byte[5]; 
	private int windowPos = 0;
	private Integer timeout = TIMEOUT_MS;

	/**
	 * Sync detection stays on by default, so framed input is dropped until a valid sync run
	 * followed by 'M' is seen.
	 */
	public FrameReceiver(boolean useThread) {
		this(useThread, true);
	}

	public FrameReceiver(boolean useThread, boolean syncEnabled) {
		this.threaded = useThread;
		this.buffer = new ByteQueue();
		this.syncEnabled = syncEnabled;

		if (useThread) {
			timeoutThread = new TimeoutThread();
			timeoutThread.setName("input read timeout");
			timeoutThread.start();
		}
	}

	public int getLevel() {
		return level;
	}

	public void setRunning(boolean b) {
		this.running = b;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Threaded receivers parse and validate frames byte by byte; unthreaded ones queue each byte
	 * as its own entry with no framing.
	 */
	public void pushByte(byte b) {
		if (this.threaded) {
			receiveByte(b);
		} else {
			writeByte(b);
		}
	}
	
	public void pushBytes(byte[] bytes, int offset, int length) {
		if (this.threaded) {
			receiveBytes(bytes, offset, length);
		} else {
			writeBytes(bytes, offset, length);
		}
	}
	
	/**
	 * The one-byte frame array is reused, which relies on the queue copying the bytes when it
	 * stores them.
	 */
	public void writeByte(byte b) {
		synchronized (buffer) {
			if (frame == null) {
				frame = new byte[1];
			}
			frame[0] = b;
			buffer.enqueue(frame);
		}
	}
	
	public void writeBytes(byte[] bytes, int offset, int count) {
		// A null array or a range running past the end is dropped silently.
		if (bytes == null || bytes.length < offset + count) {
			return;
		}
		synchronized (fill) {
			buffer.enqueue(bytes, offset, count);
		}
	}

	public void receiveBytes(byte[] bytes, int offset, int length) {
		synchronized (fill) {
			if (bytes == null || bytes.length < length + offset) {
				return;
			}
			for (int i = offset; i < offset + length; i++) {
				pushByte(bytes[i]);
			}
		}
	}

	public void receiveByte(byte b) {
		synchronized (fill) {
			/**
			 * If we are synchronizing then we ignore data till an M arrives after a valid run of sync bytes
			 */
			if (fill.count == 0 && syncEnabled == true) {
				updateWindow(b);
				if (skip == true) {
					return;
				}
			}

			/**
			 * Accumulate the bytes in the frame array or if it is new then 
			 * instantiate it and in either case write a byte into it and increment the count.
			 * Reset the timeout because we are actively receiving data..
			 */
			if (this.frame == null) {
				this.frame = new byte[512];
				fill.count = 0; //reset
			}
			else if (fill.count >= this.frame.length) {
				//instead of resetting the count as above, just expand the frame such that we don't overrun
				byte[] old = this.frame;
				// The frame grows by 256 bytes past the current count, so long frames are kept
				// whole instead of being overwritten.
				this.frame = new byte[fill.count+256];
				System.arraycopy(old, 0, this.frame, 0, fill.count);
			}
			this.frame[fill.count] = b;
			fill.count++;
			// Every received byte restarts the one-second timeout, so the timeout thread flushes
			// only after a real gap in the input.
			synchronized (fill) {
				timeout = TIMEOUT_MS;
			}

			/**
			 * Once we have enough data for the expected header and we receive a count of the expected total length...
			 */
			int length = 0;
			// The two bytes after the leading byte hold the big-endian payload length, e.g. 00 05
			// gives expectedLen 9 with the 4 header bytes.
			if(fill.count == 3){
				length = ByteUtils2.readShortBigEndian(frame, 1);

				//the length field does not count the header bytes
				expectedLen =  length + headerLen;
			}

			// Until the third byte arrives expectedLen is 0, so this cannot match before the
			// length is known.
			if (fill.count >= headerLen && expectedLen == fill.count) {
				/**
				 * Validate the checksum, ensuring that we do not return the checksum in the payload.
				 * The checksum calculated over the whole data packet should always be 0 in a valid data packet.
				 */
				byte checksum = checksum(frame, 0, fill.count);
				if (checksum != 0) {
					fill.count = 0; //reset, we're angry at the input
					expectedLen = 0;
				} else {
					/**
					 * Once we know we have a valid frame, place it into the buffer to be consumed by
					 * our dequeue caller.  This allows the main thread to keep filling the buffer array
					 * while being able to pull from the queue asychronously on its own time.
					 * Do not include the header bytes in the payload and do NOT include the checksum
					 */
					if( fill.count > headerLen){
						synchronized (buffer) {
							// The payload starts after the 4 header bytes and stops before the
							// checksum byte, e.g. a 9-byte frame yields 4 bytes.
							buffer.enqueue(frame, 4, fill.count-5);
						}
					}

					/**
					 * This resets our packet.  Let the caller still access the data.
					 * Reset out counters so we will not reprocess these bytes.
					 */
					fill.count = 0;
					expectedLen = 0;
				}
			}
		}
	}

	/**
	 * Accepts 'M' only if the window before it holds 0x55 bytes, with 0xD5, 0xF5, 0xFD or 0xFF
	 * allowed only as the byte directly before 'M'; any other byte sets skip.
	 */
	public void updateWindow(byte b) {
		skip = false;

		if ((b & 0xFF) == 0x4D) {
			windowPos = 0;
			while (windowPos < window.length) {
				switch (window[windowPos]) {
				case (byte) 0xD5:
				case (byte) 0xF5:
				case (byte) 0xFD:
				case (byte) 0xFF:
					skip |= windowPos > 0;
					break;
				case 0x55:
					break;
				default:
					skip = true;
					break;
				}
				windowPos++;
			}
		}
		else {
			skip = true;
		}

		//shift bytes in from left to right
		windowPos = window.length;
		while (--windowPos > 0) {
			window[windowPos] = window[windowPos-1]; 
		}
		window[0] = b;
	}

	/**
	 * Plain XOR of the bytes; it catches single-bit errors but not reordered bytes.
	 */
	public byte checksum(byte[] bytes, int offset, int len) {
		int memberResult = 0;
		int result = 0x00;
		int first = offset;
		int last = first + len;

		for (int i = first; i < last; i++) {
			memberResult = bytes[i];
			result ^= memberResult;  
		}
		return (byte)result;
	}

	private class Counter {
		int count = 0;
	}

	/**
	 * Returns the number of bytes collected so far for the frame in progress.
	 */
	public int size() {
		synchronized (fill) {
			return fill.count;  
		}
	}

	/**
	 * Reads complete frames that are stored in the frame buffer.
	 * @param bytes Buffer to receive bytes
	 * @param offset starting offset
	 * @param length maximum length
	 * @return number of bytes copied if any, or -1 on error
	 */
	public int read(byte[] bytes, int offset, int length) {
		synchronized (buffer) {
			return buffer.dequeueInto(bytes, offset, length);
		}
	}

	/**
	 * Counts the timeout down in 100 ms steps; when it reaches zero the partial frame, header
	 * included, is queued as is.
	 */
	public class TimeoutThread extends Thread {
		@Override
		public void run() {
			while (running == true) {
				synchronized (fill) {
					timeout -= TIMEOUT_STEP_MS;
					if (timeout <= 0) {
						if (fill.count > 0) {
							buffer.enqueue(frame, 0, fill.count);
						}
						fill.count = 0;  // reset, we run out of time so start the accumulation again.
					}
				}

				try {
					sleep(TIMEOUT_STEP_MS);
				} catch (Exception e) {}
			}
		}
	}

	public byte[] takePacket() {
		synchronized (buffer) {
			return buffer.dequeue();
		}
	}
	
	public int pending() {
		return buffer.size();
	}

	public void setSyncEnabled(boolean b) {
		this.syncEnabled = b;
	}
	
	public boolean isThreaded() {
		return this.threaded;
	}
}
