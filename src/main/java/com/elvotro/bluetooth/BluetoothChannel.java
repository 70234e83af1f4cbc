/*
 * Keeps one shared link object that asks BluetoothIo to connect, write and reset, and rebuilds
 * framed packets from the chunks BluetoothIo reports through MessageHandler. Outgoing packets are
 * framed as a 0x4D header, a two-byte length, the payload and an XOR checksum. Incoming frames
 * start with 0x6D, are reassembled across chunks and checked, then go to DataCallback, to
 * responseData for the blocking receive calls, and to pendingData for readData. Callers and the
 * handler share the flags connected, connectResult, waitingResponse and receiving: the handler
 * sets or clears them to release callers that poll in sleep loops. The expected order is
 * getInstance, then connectBth, then sends and receives, then stopReading or disconnect.
 */
package com.elvotro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.elvotro.bluetooth2.DataCallback;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.fsk.util.ByteUtils;
import com.elvotro.prefs.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class BluetoothChannel
{
	Logger log = Logger.getInstance(BluetoothChannel.class);
	private boolean connected = false;
	private static BluetoothChannel instance = null;
	private int maxRetries = 10;
	private int retryIndex = 0;
	Context context;
	public BluetoothSocket socket = null;
	public Thread readThread = null;
	public InputStream inputStream = null;
	public OutputStream outputStream = null;  

	private static MessageHandler messageHandler;

	BluetoothDevice device = null; 

	private BluetoothIo io = null;
	private BluetoothDevice connectedDevice = null;
	
	/**
	 * Monitor used only by readData, so at most one readData runs at a time; it is not the object
	 * monitor that the synchronized send and receive methods take.
	 */
	private Byte lock = new Byte((byte)0);
	/**
	 * Last complete incoming frame, with header, length bytes and checksum; the handler sets it
	 * and readData takes and clears it, so a newer frame replaces one not yet read.
	 */
	private  byte[] pendingData = null;
	
	DataCallback callback;
	String deviceAddress;
	
	String pin = "1234";  
	String uuid = "00001101-0000-1000-8000-00805F9B34FB";
	private ReadExceptionReceiver readReceiver;
	//是否正在接收数据
	private boolean receiving=false;
	/**
	 * Frame being assembled across MSG_READ chunks; receiving is true while it holds a partial
	 * frame.
	 */
	private byte[] acceptBuffer;
	/**
	 * Holds only the payload of the last verified frame, without header, length bytes or checksum;
	 * it stays null when no frame arrived or the frame was rejected.
	 */
	private byte[] responseData;//接收数据返回变量
	private boolean connectResult = false;
	/**
	 * True while receiveData or sendAndReceive waits; the handler clears it on a complete frame or
	 * on any error, which ends the wait.
	 */
	private boolean waitingResponse=false;
	private boolean secureMode=false;
	
	/**
	 * 单例
	 */
	private BluetoothChannel(Context con ,DataCallback callback)
	{
		this.context = con;
		this.callback = callback;
		// Instance fields start null, so this block always runs; the Android Handler binds to the
		// constructing thread's Looper, so that thread must have one, and handleMessage runs on
		// it.
		if (io ==null) {
			messageHandler = new MessageHandler();
			io = new BluetoothIo(context, messageHandler);
			io.start();
		}
	}

	public static BluetoothChannel getInstance(Context con,DataCallback callback)
	{
		// Only the first call's context and callback are kept; arguments to later calls are
		// ignored.
		if (instance == null)
			instance = new BluetoothChannel(con,callback);
		return instance;
	}
	
	public boolean isConnected() {
		return connected;
	}

	public synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public boolean connect(String name)
	{
		// The argument is passed to getRemoteDevice, so it must be a device address, not a display
		// name.
		return connectBth(name);
	}

	/**
	 * @return the secureMode
	 */
	public boolean isSecureMode() {
		return secureMode;
	}

	/**
	 * @param secureMode the secureMode to set
	 */
	public void setSecureMode(boolean secureMode) {
		this.secureMode = secureMode;
	}

	public boolean connectBth(String address)
	{
		log.error("sparrow beginConnectBth");
		// When already connected this returns true at once without touching io.
		if(!isConnected()) {
			log.error("sparrow 开始连接蓝牙设备");
			deviceAddress = address;
			BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			//安全模式
			io.setSecure(secureMode);
			connectResult = false;
			io.connect(bluetoothDevice);
			// The receiver is registered once and stays until stopReading, unregisterReadReceiver
			// or disconnect removes it.
			if(readReceiver==null){
				readReceiver = new ReadExceptionReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.elvotro.android.aishua.BT_READ_EXCEPTION");//接收数据异常通知
				context.registerReceiver(readReceiver, filter);
			}
		}else{
			return isConnected();
		}
		// connectResult is set true only by MSG_COMMAND_STATE. Resetting it before io.connect makes
		// the loop wait for a fresh report.
		while(!connectResult){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return isConnected();
	}

	public void stopReading() {
		log.debug("先停止sdk读取");
		// abortRead and clearing waitingResponse release any readData, receiveData or
		// sendAndReceive wait before the link is reset.
		abortRead();
		waitingResponse=false;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Only a live link is reset; connected is cleared here directly instead of through
		// setConnected.
		if(isConnected()){
			connected=false;
			io.reset(deviceAddress);
		}
		if (readReceiver!=null) {
			context.unregisterReceiver(readReceiver);
			readReceiver=null;
		}
	}
	
	public void reconnect(String address) {
		// Resets using the address stored by the last connectBth call.
		io.reset(deviceAddress);
	}

	public void unregisterReadReceiver() {
		if (readReceiver != null) {
			context.unregisterReceiver(readReceiver);
			readReceiver = null;
		}
	}
	
	public void release(){
		stopReading();
	}


	/**
	 * 读取蓝牙读取数据异常广播
	 *
	 */
	private class ReadExceptionReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			// Clearing waitingResponse ends a blocking receive, and clearing connected makes a
			// running readData leave its loop and throw.
			if("com.elvotro.android.aishua.BT_READ_EXCEPTION".equals(action)){
				log.debug("sparrow蓝牙读取数据异常");
				//结束接收数据
				waitingResponse = false;
				//结束接收后断开连接
				connected = false;
				log.debug("Sparrow,蓝牙读取数据异常");
				acceptBuffer = null;//接收缓冲
				receiving = false;
			}
		}
	}

	long remainingTimeout = 0;
	long readTimeout = 3000;
	public void setReadTimeout(long timeout) {
		this.readTimeout = timeout;
		log.debug("停止柱塞");
		// Besides setting the timeout, this ends any current receiveData or sendAndReceive wait;
		// readData copies readTimeout only when it starts, so the new value applies from the next
		// call.
		this.waitingResponse = false;
	}
	
	/**
	 * readData throws "read time out" at the top of any pass where this is at most zero; a call
	 * made before readData starts is overwritten by readData's own reset.
	 */
	public void abortRead() {
		//低于 -1000 时 readData 按用户停止结束
		remainingTimeout = -2000;
	}
	
	
	/**
	 * Polls pendingData in 200 ms steps until a valid frame arrives, then copies frame bytes 1 to
	 * length-2 (length field plus payload) into data and returns that count, which data must have
	 * room for. Example: frame 6D 00 02 AA BB cs, if the length field reads 2, gives 00 02 AA BB
	 * and returns 4. It throws on timeout or a closed link, and returns -1 if a sleep is
	 * interrupted or a BufferOverflowException is caught.
	 */
	public int readData(byte[] data) throws IOException {
		if (!isConnected()) {
			throw new IOException("Bluetooth is close");
		}
		int length = 0;
		synchronized (lock) {
			// Reset on every call, so each read gets the full timeout.
			remainingTimeout = readTimeout;
			while (isConnected()) {
				try {
					if (remainingTimeout <= 0) {
						throw new IOException("read time out");
					}
					length = 0;
					if (pendingData != null) {
						length = pendingData.length;
					}

					if (length > 0) {
						log.debug(" Bluetooth read Data: "
								+ HexUtil.toHexString(pendingData, 0, length));
						byte[] temp = new byte[pendingData.length];
						System.arraycopy(pendingData, 0, temp, 0, temp.length);
						pendingData = null;
						ByteUtils.toShort(
								new byte[] {temp[1], temp[2]}, 0);
						// A rejected frame is dropped; pendingData is already null, so the next
						// pass sleeps.
						if(checkFrame(temp,length)){
							byte[] temp2 = new byte[length-2];
							System.arraycopy(temp, 1, temp2, 0, temp2.length);
							length=length-2;
							System.arraycopy(temp2, 0, data, 0, length);
							return length;
						}else{
							continue;
						}
					}

					try {
						// With the default 3000 ms the counter reaches zero after 15 decrements,
						// and the next pass throws.
						remainingTimeout -= 200;
						Thread.sleep(200);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (BufferUnderflowException ex) {
					// Only this path reports "user stop"; it needs the counter below -1000, as
					// abortRead leaves it.
					if(remainingTimeout < -1000) {
						throw new IOException("user stop");
					}else if(remainingTimeout < 0){
						throw new IOException("read time out");
					}
					try {
						remainingTimeout -= 200;
						Thread.sleep(200);
						continue;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} catch (BufferOverflowException e) {
				}
				return -1;
			}
			// Reached when the link drops during the wait.
			throw new IOException("FskInputStream is close");
		}
	}

	private boolean checkFrame(byte[] data,int readDataLen) {
		// A frame is valid when the length field plus 4 (header, two length bytes, checksum)
		// equals the bytes received and its last byte equals the XOR of all earlier bytes.
		int dataLen = ByteUtils.toShort(
				new byte[] {data[1], data[2]}, 0);
		log.debug("datalength:"+dataLen+"readdata "+readDataLen);
		if (dataLen+4 ==readDataLen ) {
			if (data[readDataLen-1]==(byte) xorChecksum(data, 0, readDataLen - 1)) {
				return true;
			}
			log.debug( "data xor error ");
			return false;
		}
		log.debug( "datalen error"); 
		return false;
	}

	private int xorChecksum(byte[] data, int offset, int length) {
		// XOR of the bytes from offset up to offset+length-1, returning 0 for zero length; bytes
		// are sign-extended to int, so callers cast back to byte. Example: 4D 00 01 05 gives 0x49.
		int checkSum = 0;
		for (int i = offset; i < offset + length; i++) {
			checkSum ^= data[i];
		}
		return checkSum;
	}

	/**
	 * 等待接收数据
	 * @param time
	 * @return
	 */
	public synchronized byte[] receiveData(int time){
		// Discards any partial frame, then waits up to time ms in 10 ms steps for the handler to
		// finish a frame; it returns the payload, or null on timeout, on a rejected frame, or when
		// not connected.
		byte[] data = null;
		if(isConnected()){
			responseData = null;
			waitingResponse=true;//可接收后续数据
			acceptBuffer = null;//接收缓冲
			receiving =false;
			// Runs once: after the inner loop waitingResponse is false, either cleared by the
			// handler or by the timeout branch.
			while(waitingResponse){
				// time 3000 allows 300 sleeps; any time below 10 allows none and goes straight to
				// the timeout branch.
				for (int i = 0; i < time / 10; i++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(!waitingResponse){//接收到数据
						log.debug("接受到數據");
						break;
					}
				}
				if(waitingResponse)//接收数据超时
				{
					log.debug("蓝牙接收数据超时");
					// A timeout is reported through callback.onOpen.
					callback.onOpen();
					waitingResponse= false;
					acceptBuffer = null;//接收缓冲
					responseData= null;
					receiving=false;
				}
			}
			if(responseData!=null){
				log.debug("bluetooth read data:"+ HexUtil.toHexString(responseData, 0, responseData.length));
			}
			data = responseData;
		}else{
			log.debug("蓝牙设备未连接");
		}
		return data;
	}
	
	public synchronized void sendData(byte[] senddata) {
		if (isConnected()) {
			// Sends the bytes as given, without a frame.
			log.debug("bluetooth senddata:"+ HexUtil.toHexString(senddata, 0, senddata.length));
			io.write(senddata);
		}else{
			log.debug("蓝牙未连接");
		}
	}


	public synchronized void sendPacket(byte[] senddata) {
		if (isConnected()) {
			// Frame is 0x4D, length high byte, length low byte, payload, XOR of all earlier bytes;
			// payload {05} becomes 4D 00 01 05 49.
			byte[] temp = new byte[senddata.length+4];
			temp[0] = (byte)(0x4D);
			// Each length byte keeps only its low 8 bits, so payloads over 65535 bytes do not fit
			// the field.
			temp[1] = (byte)(senddata.length/256);
			temp[2] = (byte)(senddata.length%256);
			System.arraycopy(senddata,0,temp,3,senddata.length);
			temp[temp.length-1]= (byte) xorChecksum(temp, 0, temp.length - 1);
			log.debug("bluetooth senddata:"+ HexUtil.toHexString(temp, 0, temp.length));
			io.write(temp);
		}else{
			log.debug("蓝牙未连接");
		}
	}

	public synchronized void sendPacket(byte[] senddata, String packageName) {
		if (isConnected()) {
			byte[] temp = new byte[senddata.length+4];
			temp[0] = (byte)(0x4D);
			temp[1] = (byte)(senddata.length/256);
			temp[2] = (byte)(senddata.length%256);
			System.arraycopy(senddata,0,temp,3,senddata.length);
			temp[temp.length-1]= (byte) xorChecksum(temp, 0, temp.length - 1);
			log.debug("bluetooth senddata:"+ HexUtil.toHexString(temp, 0, temp.length));
			// Same frame as sendPacket, passed to io.send with the package name instead of
			// io.write.
			io.send(temp,packageName);
		}else{
			log.debug("蓝牙未连接");
		}
	}

	public byte[] sendAndReceive(byte[] senddata, int time) {
		// Frames and writes like sendPacket, then waits as receiveData does, but it is not
		// synchronized and keeps any partial frame already in acceptBuffer.
		byte[] data = null;
		if (isConnected()) {
			responseData=null;
			byte[] temp = new byte[senddata.length + 4];
			temp[0] = (byte) (0x4D);
			temp[1] = (byte) (senddata.length / 256);
			temp[2] = (byte) (senddata.length % 256);
			System.arraycopy(senddata, 0, temp, 3, senddata.length);
			temp[temp.length - 1] = (byte) xorChecksum(temp, 0, temp.length - 1);
			log.debug("bluetooth senddata:"
					+ HexUtil.toHexString(temp, 0, temp.length));
			io.write(temp);
			// Set only after the write, so a reply finished before this line is waited on again
			// until the timeout.
			waitingResponse=true;
			while(waitingResponse){//可接收后续数据
				for (int i = 0; i < time / 10; i++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(!waitingResponse){
						log.debug("接受到數據");
						break;
					}
				}
				if(waitingResponse)
				{
					log.debug("蓝牙接收数据超时");
					callback.onOpen();
					// Unlike receiveData, a timeout here keeps responseData, so a payload the
					// handler stored earlier is still returned.
					waitingResponse= false;
				}
			}
			if (responseData != null) {
				log.debug("返回數據:"
						+ HexUtil.toHexString(responseData, 0, responseData.length));
			}
			data = responseData;
		}else{
			log.debug("蓝牙设备未连接");
		}
		return data;
	}
	 
	public synchronized void disconnect(){
		log.debug("蓝牙断开");
		// connected is not cleared here; it changes only through setConnected, stopReading, the
		// read-exception receiver or handler messages.
		io.stop();
		if (readReceiver != null) {
			context.unregisterReceiver(readReceiver);
			readReceiver = null;
		}
	}

	/**
	 * Runs on the Looper of the thread that built the channel and is the only writer of
	 * responseData, pendingData and connectResult.
	 */
	private class MessageHandler extends Handler{
		public String deviceName = null; 
		
		@Override
		public void handleMessage(Message msg) {
			log.debug("收到消息通知 handleMessage "+msg.what);
			switch (msg.what) {
				case MSG_READ:
					if (msg.obj != null) {
						// Each chunk arrives as a hex string in obj and is turned back into bytes.
						String data = (String) msg.obj;
						log.debug("长度"+msg.arg1+" 数据:"+data);
						byte[] tempData = HexUtil.hexStringToBytes(data);

						// Continuation: the chunk is appended and the length rechecked, so 6D 00
						// 03 01 02 followed by 03 cs reaches the 7 bytes that length 3 needs.
						if(receiving){//继续接收数据
							byte[] sumData = new byte[tempData.length+acceptBuffer.length];
							System.arraycopy(acceptBuffer,0,sumData,0,acceptBuffer.length);
							System.arraycopy(tempData,0,sumData,acceptBuffer.length,tempData.length);
							acceptBuffer = new byte[sumData.length];
							System.arraycopy(sumData,0,acceptBuffer,0,sumData.length);
							//再根据接收对的数据判断是是否接收完毕
							//判断头部是否出错
							int acceptDataSumLen=0;
							if(acceptBuffer[0]==0x6d){
								acceptDataSumLen=HexUtil.unsignedByte(acceptBuffer[1])*256+HexUtil.unsignedByte(acceptBuffer[2]);
								log.debug("重新计算长度 "+acceptDataSumLen);
								log.debug("Sparrow，acceptData.length = "+acceptBuffer.length);
								log.debug("Sparrow，acceptDataSumLen + 4 = "+(acceptDataSumLen + 4));
							}else{
								log.debug("Sparrow，连续接收数据过程中");
								log.debug("Sparrow，包头出错，丢弃数据");
								//销毁返回数据，等待下一次接收
								callback.onError(-1,"包头出错，丢弃数据");
								acceptBuffer = null;//接收缓冲
								receiving=false;
								waitingResponse= false;
							}
							// Equal means the frame is complete and is checksummed; fewer bytes
							// keep receiving set; more bytes reject the frame.
							if((acceptDataSumLen+4)==acceptBuffer.length){
								byte temp1 = (byte) xorChecksum(acceptBuffer, 0, acceptBuffer.length - 1);
								if(temp1==acceptBuffer[acceptBuffer.length-1]){
									byte[] temp2 = new byte[acceptBuffer.length-4];
									System.arraycopy(acceptBuffer,3,temp2,0,temp2.length);
									callback.onData(temp2);
									responseData = new byte[temp2.length];
									System.arraycopy(temp2,0,responseData,0,temp2.length);
									// The whole frame, not the payload, is kept for readData,
									// which checks it again.
									pendingData = acceptBuffer;
									acceptBuffer = null;//接收缓冲
									waitingResponse= false;
									receiving=false;
								}else{
									//销毁返回数据，等待下一次接收
									log.debug("数据校验出错");
									callback.onError(-1,"数据校验失败");
									receiving=false;
									acceptBuffer = null;//接收缓冲
									waitingResponse= false;
								}
									
							}else if((acceptDataSumLen+4)>acceptBuffer.length){
								log.debug("继续接收");
								receiving=true;
							}else{
								//销毁返回数据，等待下一次接收
								log.debug("Sparrow，连续接收数据过程中");
								log.debug("Sparrow，数据长度错误");
								log.debug("Sparrow，数据长度错误acceptData.length = "+acceptBuffer.length);
								log.debug("Sparrow，数据长度错误acceptDataSumLen + 4 = "+(acceptDataSumLen + 4));
								callback.onError(-1,"数据长度错误");
								acceptBuffer = null;//接收缓冲
								receiving=false;
								waitingResponse= false;
							}
									
						}else{
							//首次进入接收数据
							acceptBuffer = new byte[tempData.length];
							System.arraycopy(tempData,0,acceptBuffer,0,tempData.length);
							//判断头部是否出错
							int acceptDataSumLen=0;
							if(acceptBuffer[0]==0x6d){
								if((acceptBuffer.length>=3)){
									// Length is read big-endian and unsigned, so 00 03 means a
									// 3-byte payload and a 7-byte frame.
									acceptDataSumLen=HexUtil.unsignedByte(acceptBuffer[1])*256+HexUtil.unsignedByte(acceptBuffer[2]);
									log.debug("收到数据长度"+acceptBuffer.length);
									log.debug("数据总长度"+acceptDataSumLen);
									if(tempData.length==(acceptDataSumLen+4)){
										//接收完毕
										//检验数据和返回数据
										byte temp1 = (byte) xorChecksum(acceptBuffer, 0, acceptBuffer.length - 1);
										if(temp1==acceptBuffer[acceptBuffer.length-1]){
											byte[] temp2 = new byte[acceptBuffer.length-4];
											System.arraycopy(acceptBuffer,3,temp2,0,temp2.length);
											callback.onData(temp2);
											responseData = new byte[temp2.length];
											System.arraycopy(temp2,0,responseData,0,temp2.length);
											pendingData = acceptBuffer;
											acceptBuffer = null;//接收缓冲
											waitingResponse= false;
											receiving=false;
										}else{
											log.debug("数据校验出错");
											callback.onError(-1,"数据校验失败");
											receiving=false;
											acceptBuffer = null;//接收缓冲
											waitingResponse= false;
										}
										
									}else if(tempData.length<(acceptDataSumLen+4)){
										log.debug("数据长度不够,继续等待");
										receiving=true;
									}else{
										log.debug("Sparrow，数据长度错误");
										log.debug("Sparrow，数据长度错误acceptData.length = "+acceptBuffer.length);
										log.debug("Sparrow，数据长度错误acceptDataSumLen + 4 = "+(acceptDataSumLen + 4));
										callback.onError(-1,"数据长度错误");
										acceptBuffer = null;//接收缓冲
										receiving=false;
										waitingResponse= false;
									}
								}else{
									log.debug("数据长度不够,继续等待");
									receiving=true;
								}
							}else{
								log.debug("Sparrow，包头出错，丢弃数据");
								//销毁返回数据，等待下一次接收
								callback.onError(-1,"包头出错，丢弃数据");
								acceptBuffer = null;//接收缓冲
								receiving=false;
								waitingResponse= false;
							}
						}
						// Cleared after every chunk, so broadcastMessage sees a name only between
						// MSG_DEVICE_NAME and the next read.
						deviceName = null;
					}

					break;

				case MSG_DISCONNECTED:
					log.debug("蓝牙连接断开 sparrow2");
					// Code -2 marks a lost link for the callback.
					callback.onError(-2,"蓝牙连接断开");
					//结束接收数据
					waitingResponse= false;
					//结束接收后断开连接
					connected=false;
					break;

				case MSG_DEVICE_NAME:
					connectedDevice = (BluetoothDevice) msg.obj;
					deviceName = connectedDevice.getName();

					break;

				case MSG_TOAST:
					break;
				case MSG_STATE_CHANGE:
					break;
				case MSG_COMMAND_STATE:
					// Sets the link state and sets connectResult, which releases the wait in
					// connectBth whether the attempt succeeded or not.
					setConnected(msg.getData().getBoolean(EXTRA_COMMAND_STATE));	
					log.debug("连接状态:"+msg.getData().getBoolean(EXTRA_COMMAND_STATE));
					if(!msg.getData().getBoolean(EXTRA_COMMAND_STATE)){
						callback.onError(-2, "蓝牙断开连接");
					}
					connectResult = true;
					break;
				case 2001:// 连接成功
					// Code 0 through onError is used to report success; the assembly state is
					// reset so no old partial frame is joined to new data.
					callback.onError(0, "蓝牙连接成功");
					log.debug("Sparrow,蓝牙连接成功");
					acceptBuffer = null;//接收缓冲
					receiving=false;
					break;
			}

		}

		/**
		 * Prefixes outgoing text with "Me" and incoming text with deviceName, then broadcasts it
		 * under the msgCase action with the text in the "STR" extra.
		 */
		private void broadcastMessage(String message, String msgCase){
			Intent newIntent;
			if(msgCase.equals("OUTGOING_MSG")){
				message = "Me : " + message;	
			}
			else if(msgCase.equals("INCOMING_MSG")){
				message = deviceName + " : "  + message; 
			}
			newIntent = new Intent(msgCase);
			newIntent.putExtra("STR", message);
			context.sendBroadcast(newIntent);
		}
	
	}

	// Message types sent to the handler
	public static final int MSG_STATE_CHANGE = 1;

	public static final int MSG_WRITE = 3;
	public static final int MSG_DEVICE_NAME = 4;
	public static final int MSG_TOAST = 5;
	public static final int MSG_COMMAND_STATE = 6;
	public static final int MSG_DISCONNECTED = 7;
	/**
	 * what value carried by each incoming data chunk from BluetoothIo.
	 */
	public static final int MSG_READ = 0xFA;
	
	// Intent actions
	public static final String ACTION_SEND_MSG_FROM_BT="SEND_MSG_FROM_BT_ACTION";
	public static final String ACTION_CONNECT_REQUEST = "CONNECT_REQUEST_ACTION";
	public static final String ACTION_DISCONNECT_REQUEST="DISCONNECT_REQUEST_ACTION";
	public static final String ACTION_REQUEST_ECHO = "REQUEST_ECHO_ACTION";
						
	// Message data keys
	public static final String EXTRA_TOAST = "toast";
	/**
	 * Bundle key for the boolean connection result read in MSG_COMMAND_STATE.
	 */
	public static final String EXTRA_COMMAND_STATE = "REQUEST_COMMAND_STATE";
	
}
