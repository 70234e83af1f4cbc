/*
 * Turns microphone audio into a blocking byte stream of demodulated FSK data. The constructor
 * claims the AudioChannel and routes each captured chunk through AudioDataForwarder into a PCM
 * queue, and optionally to a WAV recorder and a PcmListener. It also starts a decode thread that
 * demodulates that queue into frames on a FrameReceiver. A feed thread calls available() every 10
 * ms, moving decoded frames into a 2048-byte ByteBuffer guarded by readLock. read() takes bytes
 * from that buffer one at a time with a timeout, and close() stops capture, demodulation,
 * recording and both loops.
 */
package com.elvotro.fsk;

import android.os.Environment;

import com.elvotro.audio.AudioChannel;
import com.elvotro.database.PhoneParameterLite;
import com.elvotro.modem.ByteQueue;
import com.elvotro.modem.FrameReceiver;
import com.elvotro.modem.FskCodeParams;
import com.elvotro.modem.FskDemodulator;
import com.elvotro.prefs.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FskInputStream extends InputStream {
	static Logger log = Logger.getInstance(FskInputStream.class);
	/**
	 * Shared by all instances, so only one constructor at a time checks and claims the capture
	 * device.
	 */
	private static Byte constructLock = new Byte((byte) 0);
	// 音频设备
	private AudioChannel audioDevice = null;
	// 音频数据源
	private ByteQueue pcmSource = null;
	// 解码模块
	private FrameReceiver frameSource = null;
	private FskDemodulator decodeTask = null;
	/**
	 * Unread decoded bytes lie between position and limit, and every refill compacts them to index
	 * 0.
	 */
	private ByteBuffer buffer = null;//readbyte用于数据存放
	private volatile boolean open = true;
	private PauseFlag pauseState = new PauseFlag();
	private FskFileRecorder recorder = null;
	private PcmListener dataListener = null;
    /**
     * Read timeout in milliseconds, which read() counts down in 50 ms steps.
     */
    private long timeout =10000;//10s超时
    private Byte readLock = new Byte((byte) 0);
    private Thread decodeThread = null;
    private Thread feedThread = null;
    private volatile Boolean running = true;
       
	public interface PcmListener
	{
		public void receive(byte[] audio, int size);
	}
	public FskInputStream(AudioChannel audioChannel, boolean correlating,
			Boolean decodeAb, PhoneParameterLite params )
			throws FskStreamException {
		// Holding the class-wide lock makes the isRecording check and beginRecording a single step
		// with respect to other constructors.
		synchronized (constructLock) {
			running = true;
			buffer = ByteBuffer.allocate(2048);
			// A limit of 0 makes the buffer empty, so the first read underflows and waits for
			// decoded data.
			buffer.limit(0);//解码前limit 为0
			audioDevice = audioChannel;
			if (audioDevice.isRecording()) {// 是否正在录音
				throw (new FskStreamException("Capture Audio is opened"));
			}
			audioDevice.setRecording(false);

			pcmSource = new ByteQueue();//解码前数据
			audioDevice.setListener(new AudioDataForwarder(pcmSource));//设置AudioChannel线程的数据监听器
			recorder = new FskFileRecorder(audioDevice);// 生成文件保存对象
			// Passes true only when the pause type setting is "1". A false result means the device
			// could not be acquired.
			if (audioDevice.beginRecording(Boolean.valueOf(params.getPausestype().equals("1")))) {// acquire时出错，返回失败
				try {
					frameSource = new FrameReceiver(correlating);//解码后数据
					decodeTask = new FskDemodulator(audioChannel.getInputChannel(),
							pcmSource, frameSource, decodeAb , params);
				} catch (Exception e) {
					running = false;
					open = false;
					throw (new FskStreamException("FskDecode init failed"));
				}
			} else {
				throw (new FskStreamException("Capture Audio device open failed"));
			}

			decodeThread = new Thread(){
				public void run() {
					// demodulate is called once, and the thread ends when it returns.
					if (running) {
						decodeTask.demodulate();
					}
				}
			}	;	
			decodeThread.setName("decode thread") ;
			decodeThread.start();
			
			//feed byte to buffer
			feedThread = new Thread(){
				public void run() {
					while (running)
						try {
							// Errors are swallowed so that the loop keeps polling until close
							// clears running.
							if (open) {
								available();
								sleep(10);
			        		}
						} catch (Exception e) {
						}
        			
				}
			}	;	
			feedThread.start();
			
			
			log.debug("FskInputStream is inited.....");
		}
	}
	
	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}
	
	int lostBytes = 0;//音频解码后数据丢失条数
	/**
	 * Moves every pending frame from the FrameReceiver into the buffer and returns the unread
	 * count, or -1 on any exception, including a closed stream. Both the feed thread and read()
	 * call it under readLock, so frames reach the buffer in order.
	 */
	public int available()
	{
		try
		{
			int redByteLength = 0;
			if (!open) {
				throw (new IOException("FskInputStream is close"));
			}
			synchronized (readLock) {
				while(true)
				{
					byte[] newReadByte = frameSource.takePacket();// 通过消息队列进行传递解码的数据
					if (null == newReadByte) {
						break;//直到帧队列为空
					}
					
					redByteLength = buffer.limit() - buffer.position();//解码数据结束limit=position
					int position = buffer.position();
					int le = buffer.limit();
					byte[] oldBuffer = buffer.array();
					buffer.position(0);//为获得数据重置position
					// When the unread bytes plus the new packet exceed the 2048-byte capacity, the
					// oldest unread bytes are dropped so that the newest ones fit.
					if (buffer.capacity() < (newReadByte.length + redByteLength))// 判断之前的数据加新解码的数据放到最大的容量容器中是否可行
					{
						//直接丢弃保留最新的数据
						buffer.limit(buffer.capacity());
						if (newReadByte.length >= buffer.capacity()) 
						{
							// A packet at least as large as the capacity keeps only its last 2048
							// bytes, and all earlier data is discarded.
							buffer.put(newReadByte, newReadByte.length - buffer.capacity(), buffer.capacity());
						} 
						else 
						{
							//保留之前的位置为末尾保留新的数据，
							log.info("newReadByte.length:"+newReadByte.length+":leastLength:"+redByteLength);
							// Example: position 100, limit 2000 (1900 unread) and a 300-byte
							// packet exceed 2048 by 152. Copying therefore starts at 252, 1748 old
							// bytes plus 300 new bytes fill the buffer, and lostBytes grows by
							// 152.
							int offset = newReadByte.length + redByteLength
									- buffer.capacity() + position;
							lostBytes += newReadByte.length + redByteLength
									- buffer.capacity() ;
							buffer.put(oldBuffer, offset, le - offset);
							log.info("lose:"+lostBytes+"");
							buffer.put(newReadByte, 0, newReadByte.length);
						}
					} else {
						// Example: position 1500, limit 1600 and a 50-byte packet give limit 150,
						// holding 100 old bytes followed by 50 new ones.
						buffer.limit(newReadByte.length + redByteLength);
						buffer.put(oldBuffer, position, redByteLength);
						buffer.put(newReadByte, 0,newReadByte.length);
					}
					buffer.position(0);
				}
			}
			return buffer.limit() - buffer.position();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	public class ReadTimeoutException extends IOException
	{
        public ReadTimeoutException(String string) {
			super(string);
		}		
	}
	
	public class ReadAbortedException extends ReadTimeoutException
	{
        public ReadAbortedException(String string) {
			super(string);
		}		
	}
	/**
	 * Remaining wait in milliseconds for the current read. cancelRead sets it below -1000 to
	 * abort.
	 */
	long readDeadline = 0L;	
	@Override
	public int read() throws IOException 
	{
		byte value = 0;
		if (!open) {
			throw (new IOException("FskInputStream is close"));
		}
		synchronized (readLock)
		{
			// The deadline is reset on entry, so cancelRead only affects a read that is already
			// waiting.
			readDeadline = this.timeout;
			
			while (true)//持续读
			{				
				if (!open) {
					throw (new IOException("FskInputStream is close"));
				}
				try
				{
					value = buffer.get();//非阻塞当读不到一个byte直接抛出
					break;
				}catch(BufferUnderflowException e)
				{
					// A value below -1000 can only come from cancelRead, because the normal
					// countdown throws at its first negative value, -50.
					if(readDeadline < -1000)
					{
						throw new ReadAbortedException("user stop");						
					}
					if(readDeadline < 0)
					{
						throw new ReadTimeoutException("read time out");
					}
					else if(available()>0)
					{
						readDeadline = this.timeout;	
						continue;
				    }
					try {
						readDeadline -= 50;
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						return -1;
					}	
					
					
				}catch(BufferOverflowException e)
				{
					return -1;
				}
			}
			// Masking returns 0 to 255, as InputStream requires, keeping -1 free for failure.
			return value & 0xFF;
		}
		
	}
	
	/**
	 * 关闭，通过AudioChannel button关闭采样
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		// A second close throws.
		if (!open) {
			throw (new IOException("FskInputStream is close"));
		}
		if (audioDevice != null) {
			audioDevice.endRecording();
		}
		
		open = false;
		{
			if (decodeTask != null) {
				decodeTask.stop();
			}
		}
		// Closes the WAV file if one was open; otherwise setRecording does nothing.
		recorder.setRecording(false);
		running = false;
		// With running false the feed loop ends; the frame receiver is also told to stop.
		frameSource.setRunning(false);
		log.debug("FskInputStream is closeed.....");
	}

	public boolean isCapturing() {
		return audioDevice.isThreadDone();
	}

	// 设置关闭，打开捕获麦克风数据
	public void setEnabled(boolean enabled) {
		audioDevice.setCaptureEnabled(enabled);
	}

	public void setCodeParams(FskCodeParams codeParams) {
		decodeTask.setCodeParams(codeParams);
	}

	// 得到解码模块
	public FrameReceiver getDecoder() {
		return this.frameSource;
	}

	/**
	 * 暂停开始接收数据还是停止，
	 * 
	 * @param paused
	 */
	public void setPaused(boolean paused) {
		// Clearing the queue on pause discards audio captured before the pause so that it is not
		// decoded later. Capture is switched off in the same locked step.
		synchronized (this.pauseState) {
			this.pauseState.paused = paused;// 设置状态
			if (this.pauseState.paused) {
				pcmSource.clear();//暂停清除数据
			}
			// The capture flag is set to the inverse of the pause value.
			this.audioDevice.setCaptureEnabled(!this.pauseState.paused);
		}
	}

	// 是否暂停
	public boolean isPaused() {
		synchronized (this.pauseState) {
			return this.pauseState.paused;
		}
	}

	public boolean setRecording(boolean recording) {
		return recorder.setRecording(recording);
	}

	public boolean isRecording() {
		return recorder.isRecording();
	}

	public void recordToFile(String filePath, String fileName)
			throws IOException {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		// 判断是否有sd卡
		{
			recorder.openFile(filePath, fileName);
			log.debug("有SD卡。。。");
		} else {
			log.debug("没SD卡。。。"); 
		}
	}

	public void setDataListener(PcmListener listener) {
		this.dataListener = listener;
	}

	// audio data listener
	public class AudioDataForwarder implements AudioChannel.DataListener {
		ByteQueue sink = null;

		public AudioDataForwarder(ByteQueue sink) {
			super();
			this.sink = sink;
		}

		public void onData(byte[] data) {
			try {
				
				// Chunks that arrive while paused reach neither the decoder queue, the recorder
				// nor the listener.
				if( pauseState.paused ) //如果已经暂停 数据不放入
				{
					log.debug("已经设置暂停接受数据");
				}
				else
				{
					// The decoder queue is fed first, then the WAV file, then the listener. An
					// exception in any of them is printed and skips the rest for that chunk.
					sink.enqueue(data);//接收数据 对外接口存音频文件
					recorder.writeAudio(data, data.length);
					if (dataListener != null) {
						dataListener.receive(data, data.length);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class FskStreamException extends Exception {
		public FskStreamException(String string) {
			super(string);
		}
	}

	protected static class PauseFlag {
		public boolean paused = false;
	}

	/**
	 * Discards the decoded bytes that are available by reading them through
	 * InputStream.read(byte[]), which calls read() once per byte. readLock is reentrant, so the
	 * nested calls don't block.
	 */
	public void drain() {
		synchronized (readLock) {
			try {
				if (available() > 0) {
					byte[] tmp = new byte[available()];
			          super.read ( tmp );
				}
			} catch (IOException e) {
			}
		}
	}
	
	//用户停止检测
	public void cancelRead()
	{
		// Writes the shared deadline without taking readLock, so a read that is sleeping in its
		// wait loop sees it and throws ReadAbortedException at its next check.
		readDeadline = -2000;
	}
}
