/*
 * Exchanges request and reply packets with a USB reader over the bulk endpoints of interface 0 of
 * an Android UsbDevice. queryStatus, sendXfrBlock and powerOn are thin wrappers over transceive or
 * transceiveMode. Those two choose the outgoing bytes, write them through bulkWrite in 128-byte
 * pieces and then wait on a queued UsbRequest for the reply. Replies are parsed with ByteUtil, and
 * a reply that reports zero length with byte 7 equal to 0x80 makes them keep reading until data
 * arrives or the timeout passes. Each call returns a byte count copied into the caller's buffer,
 * or a negative code.
 */
package com.cylalix.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usb.ccid.ByteUtil;
import com.cylalix.usb.ccid.CcidPacket;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class UsbApi{
	
	private static final String TAG = "USBApi";
	/**
	 * Capacity of the buffer queued for each reply, so a single read receives at most this many
	 * bytes.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Timeout in milliseconds for the exchange in progress. It is written from the lTimeout
	 * argument at the start of transceive and transceiveMode, then passed to bulkWrite's transfers
	 * and to requestWait, and also used by the wait loop. Being static, it keeps the last value
	 * used.
	 */
	public static long timeout;
	
	/**
	 * 查询当前状态,ccid查询命令
	 * @param mtimeout 超时时间
	 * @param usbDevice usb设备
	 * @param usbDeviceConnection usb数据链接
	 * @return 返回数据第7字节的低两位，失败返回-1
	 */
	public static synchronized int queryStatus(long mtimeout,UsbDevice usbDevice,UsbDeviceConnection usbDeviceConnection)
	{
		int recvLen =-1; 
		try{
			byte recvData[]=new byte[10];
			// Mode 1 sends only the ten-byte header from CcidPacket.buildEmptyPacket. When the
			// reply carries no data, it copies the reply's ten header bytes into recvData, which
			// is why the buffer holds exactly ten bytes.
			recvLen=transceiveMode(null, 0, recvData, mtimeout,usbDevice, usbDeviceConnection,false,1);
			if(recvLen<0)
				return -1;
			else
				return recvData[7] & 0x03;			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return recvLen;
	}
	
	/**
	 * 发送预定义的CCID命令
	 * @param resultCmd 返回数据
	 * @param timeout 超时时间
	 * @param usbDevice usb设备
	 * @param usbDeviceConnection usb数据链接
	 * @return 返回读取长度或错误信息
	 */
	public static synchronized int sendXfrBlock(byte resultCmd[] ,long timeout,UsbDevice usbDevice,UsbDeviceConnection usbDeviceConnection)
	{
		int recvLen = -1;
		try
		{
			// A complete packet that already includes its ten-byte header, so it is passed with
			// isDefine true and sent unchanged.
			byte apdu[] ={0x61, 0x05, 0x00, 0x00, 0x00, 0x00, 0x25, 0x00, 0x00, 0x00, 0x11, 0x00, 0x00, 0x0A, 0x00};
			// The reply's data field, taken after its ten-byte header, lands in resultCmd; if
			// resultCmd is shorter than the length the reply reports, the copy throws inside
			// transceive and -5 comes back.
			recvLen=transceive(apdu, apdu.length, resultCmd,timeout,usbDevice, usbDeviceConnection,false,true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return recvLen;
	}
	
	/**
	 * ccid上电命令
	 * @param resultCmd 返回数据
	 * @param timeout 超时时间
	 * @param usbDevice usb设备
	 * @param usbDeviceConnection usb数据链接
	 * @return 返回读取长度或错误信息
	 */
	public static synchronized int powerOn(byte[] resultCmd ,long timeout,UsbDevice usbDevice,UsbDeviceConnection usbDeviceConnection)
	{	
		int recvLen =-1;
		try{
			// Also a ready-made packet with its header, sent unchanged through transceive with
			// isDefine true.
			byte[] cmd = {0x62,0x00,0x00,0x00,0x00,0x00,0x24,0x00,0x00,0x00};
			recvLen=transceive(cmd, cmd.length, resultCmd,timeout,usbDevice, usbDeviceConnection,false,true);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return recvLen;
	}
	
	
	/**
	 * 数据发送接收方法
	 * @param precmd 带有CCID数据头的APDU命令
	 * @param iSize 数据长度
	 * @param pheSend 返回数据
	 * @param lTimeout 超时时间
	 * @param usbDevice usb设备
	 * @param usbDeviceConnection  usb数据链接
	 * @param control 发送control命令
	 * @param isDefine 数据为预定义，即CCID数据
	 * @return 返回读取长度或错误信息
	 */
	public static synchronized int transceive(byte precmd[], int iSize, byte pheSend[],long lTimeout,UsbDevice usbDevice,UsbDeviceConnection usbDeviceConnection,boolean control,boolean  isDefine) {
		// A missing connection is reported as -7 before the device or any endpoint is touched.
		if (usbDeviceConnection == null) {
			return -7;
		}
		// Default result: -5 is returned when an exception is caught below or no other code is
		// set.
		int err = -5;
		try {
			byte realSendData[];
			int realSendLen;
			
			// Stored in the shared static field; the class lock held by this synchronized method
			// keeps the other synchronized methods here from changing it mid-exchange.
			timeout = lTimeout;
			
			// Logging only; toHexString gives null for a null or empty precmd, which the log
			// prints as "null".
			String wantSendData = ByteUtil.toHexString(precmd, iSize);
			Log.d(TAG, "wantSendData : "+ wantSendData);
			
			// control takes precedence over isDefine: the fixed CcidPacket.controlCommand is sent
			// and precmd is ignored.
			if (control) {
				//处理control写
				realSendData = CcidPacket.controlCommand;
				realSendLen = CcidPacket.controlCommand.length;
			}else {
				if (isDefine) {
					//自定义指令,透传
					realSendData = precmd;
					realSendLen = iSize;
				}else {
					//组合成CCID数据包
					realSendData = CcidPacket.buildDataPacket(precmd,iSize);
					// buildDataPacket returns a 1024-byte array, so realSendLen (ten header bytes
					// plus the payload) decides how much of it goes out; a 5-byte APDU gives 15.
					realSendLen = iSize + 10;
				}
				
			}
			
			String realSendDataString = ByteUtil.toHexString(realSendData, realSendLen);
			Log.d(TAG, "realSendData : "+realSendDataString);
			
			//查找out和in端点
			UsbInterface usbInterface = usbDevice.getInterface(0);
			UsbEndpoint outEndpoint = null;
			UsbEndpoint inEndpoint = null;
			// When several bulk endpoints share a direction, the last one found is used; if one
			// direction has none, its null makes bulkWrite throw, and the exchange ends with -5.
			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				if(usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
				{
					if(usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN)
					{
						inEndpoint = usbInterface.getEndpoint(i);
						Log.d(TAG, "inEndpoint: " + i);
					}
					else
					{
						outEndpoint = usbInterface.getEndpoint(i);
						Log.d(TAG,"outEndpoint: "+i);
					}
				}
			}
			
			// The interface is claimed with force set, which detaches a kernel driver bound to it,
			// before any bulk transfer.
			usbDeviceConnection.claimInterface(usbInterface,true);
			//发送数据
			boolean bulkSendSuccess = bulkWrite(usbDeviceConnection, outEndpoint, realSendData, realSendLen, timeout);
			// bulkWrite reports success only if the byte counts of all pieces add up to
			// realSendLen; otherwise the result is -2.
			if (!bulkSendSuccess) {
				err= -2;
			}else{
				// 创建缓冲区
				ByteBuffer dataBuffer=ByteBuffer.allocate(BUFFER_SIZE);
				// 创建 usb异步请求
				final UsbRequest inRequest = new UsbRequest();
				// 关联
				inRequest.initialize(usbDeviceConnection, inEndpoint);
				// 接收数据
				inRequest.queue(dataBuffer, BUFFER_SIZE);
				//等待请求完成
				UsbRequest completedRequest;
				try {
					// A positive timeout bounds the first wait, and its expiry cancels the queued
					// read and returns -3; zero or less waits with no limit.
					completedRequest = timeout > 0 ? usbDeviceConnection.requestWait(timeout) : usbDeviceConnection.requestWait();
				} catch (TimeoutException e) {
					inRequest.cancel();
					return -3;
				}
				// requestWait returns whichever queued request finished, so any request other than
				// inRequest yields -6.
				if (completedRequest == inRequest) {
					// array() exposes the whole 1024-byte backing array, not just the bytes
					// received, so the length fields, not the array size, decide how much is
					// copied.
					byte receiveRealData[] = dataBuffer.array();   
					
					// Logs the first 100 bytes of the buffer whatever the reply length.
					String receiveStr = ByteUtil.toHexString(receiveRealData, 100);
					Log.d(TAG, "receiveRealData : "+receiveStr);
					
					// More than 4 bytes are needed because getDataLength reads bytes 1 to 3.
					if (receiveRealData != null && receiveRealData.length > 4) {
						//首字节为0x81时，按发送长度原样返回
						if(ByteUtil.toHexString(receiveRealData, 1).equals("81")) {
							System.arraycopy(receiveRealData, 0, pheSend, 0, realSendLen);
							return realSendLen;
						}
						
						// Bytes 1 to 3 form a little-endian length; bytes 05 00 00 give 5.
						int hasReadDataLength = ByteUtil.getDataLength(receiveRealData);
						Log.d(TAG, "receiveRealDataLength : " + hasReadDataLength);
						//长度为0且第7字节为0x80时，需等待后续数据
						if (hasReadDataLength == 0 && ByteUtil.toHexRange(receiveRealData, 7, 1).equals("80")) {
							int writeOrReadSuccess = 1;
							
							byte reciveWaittingData[] = new byte[BUFFER_SIZE];
							boolean continueFlag = true;
							long start = SystemClock.elapsedRealtime();
							while(continueFlag){
								//检测超时!
								writeOrReadSuccess = 0; 
								// Elapsed time is compared only here, before each new read,
								// against the same millisecond timeout.
								if (SystemClock.elapsedRealtime() - start > timeout) {
									writeOrReadSuccess = 1;
									break;
								}
								// clear resets position and limit so the next read fills the
								// buffer from the start.
								dataBuffer.clear(); 
								inRequest.queue(dataBuffer, BUFFER_SIZE);
								// A reply that matches none of the three cases below is dropped,
								// and the loop queues another read.
								if (usbDeviceConnection.requestWait() == inRequest) {
									reciveWaittingData = dataBuffer.array();   

									// Data has arrived when the reported length is positive and
									// byte 0 is 0x80; the loop then exits with writeOrReadSuccess
									// 0.
									if (reciveWaittingData != null &&ByteUtil.getDataLength(reciveWaittingData)>0 &&
											ByteUtil.toHexRange(reciveWaittingData,0,1).equals("80") ) {  //读取数据中
										writeOrReadSuccess = 0;
										break;
									}else if (reciveWaittingData != null && ByteUtil.getDataLength(reciveWaittingData) == 0 && ByteUtil.toHexRange(reciveWaittingData, 7, 1).equals("80")) {
										//继续等待，重新计时
										start = SystemClock.elapsedRealtime();
										// Another zero-length reply with 0x80 in byte 7 restarts
										// the clock, so the limit applies to the gap between
										// replies rather than to the whole exchange.
										continue;
									}else if (reciveWaittingData != null && ByteUtil.toHexString(reciveWaittingData, 1).equals("81")) {
										// Same raw copy of realSendLen bytes as for a first reply
										// starting with 0x81.
										System.arraycopy(reciveWaittingData, 0, pheSend, 0, realSendLen);
										return realSendLen;
									}
									
								}
							}
							// writeOrReadSuccess is 1 only when the loop broke on the elapsed-time
							// check, which gives -3.
							if (writeOrReadSuccess != 0) {
								return -3;
							}
							// Copies the final reply's data field from offset 10, for the length
							// that reply reports.
							System.arraycopy(reciveWaittingData, 10, pheSend, 0, ByteUtil.getDataLength(reciveWaittingData));
							Log.d(TAG, "receiveData(hasWait) : " + ByteUtil.toHexString(pheSend, ByteUtil.getDataLength(reciveWaittingData)));
							return ByteUtil.getDataLength(reciveWaittingData);
						}
						else{
							//正常模式准备data字段的数据
							
							System.arraycopy(receiveRealData, 10, pheSend, 0, hasReadDataLength);
							Log.d(TAG, "receiveData : " + ByteUtil.toHexString(pheSend, hasReadDataLength));
							return hasReadDataLength;
						}
					}
					else
					{
						err= -4;
					}
				}else {
					err= -6;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the code set on a failed path, or -5 if an exception was caught.
		return err;
	}
	

	/**
	 * 按128字节分包批量写出
	 */
	private static boolean bulkWrite(UsbDeviceConnection usbDeviceConnection,UsbEndpoint usbEndpoint,byte [] sendData,int dataLength,long timeout){
		// Sum of the byte counts returned by each bulkTransfer call; a failed call contributes a
		// negative value, so the sum falls short of dataLength.
		int length = 0;
		Log.d(TAG, "outEndpoint.getMaxPacketSize() : "+usbEndpoint.getMaxPacketSize());
		// Number of 128-byte pieces, rounded up: 300 bytes gives 3 pieces of 128, 128 and 44.
		int times = ByteUtil.ceilDiv(dataLength, 128);
		if (times > 1) {
			for (int i = 0; i < times; i++) {
				// The last piece takes whatever remains after the full 128-byte pieces.
				if (i == times - 1) {
					byte sendByte[] = new byte[dataLength - 128*i];
					System.arraycopy(sendData, 128*i, sendByte, 0, sendByte.length);
					length += usbDeviceConnection.bulkTransfer(usbEndpoint, sendByte, sendByte.length, (int)timeout);
				}else {
					byte sendByte[] = new byte[128];
					System.arraycopy(sendData, 128*i, sendByte, 0, sendByte.length);
					length += usbDeviceConnection.bulkTransfer(usbEndpoint, sendByte, sendByte.length, (int)timeout);
				}
			}
		}else {
			// Data of 128 bytes or fewer goes out in one transfer straight from sendData, without
			// a copy.
			length = usbDeviceConnection.bulkTransfer(usbEndpoint, sendData, dataLength, (int)timeout);
		} 
		return length==dataLength;
	}
	
	
	

	/**
	 * 数据发送接收方法
	 * @param precmd 发送数据
	 * @param iSize 数据长度
	 * @param pheSend 返回数据
	 * @param lTimeout 超时时间
	 * @param usbDevice usb设备
	 * @param usbDeviceConnection  usb数据链接
	 * @param control 发送control命令
	 * @param modeFlag 模式 0-原样发送输入数据；1-只发送CCID头；其他-输入数据加CCID头
	 * @return 返回读取长度或错误信息
	 */
	public static synchronized int transceiveMode(byte precmd[], int iSize, byte pheSend[],long lTimeout,UsbDevice usbDevice,UsbDeviceConnection usbDeviceConnection,boolean control,int modeFlag) {
		if (usbDeviceConnection == null) {
			return -7;
		}
		int err = -5;
		try {
			byte realSendData[];
			int realSendLen;
			
			timeout = lTimeout;
			
			String wantSendData = ByteUtil.toHexString(precmd, iSize);
			Log.d(TAG, "wantSendData : "+ wantSendData);
			
			if (control) {
				//处理control写
				realSendData = CcidPacket.controlCommand;
				realSendLen = CcidPacket.controlCommand.length;
			}else {
				// Mode 0 sends precmd exactly as given, with realSendLen equal to iSize.
				if (modeFlag == 0) {
					//自定义指令,透传
					realSendData = precmd;
					realSendLen = iSize;
				}else if(modeFlag == 1){
					//获取返回全长。读器返回数据带包头
					realSendData = CcidPacket.buildEmptyPacket();
					// A header alone carries zero length, so the reply's own header is what the
					// caller wants; in this mode the code below returns those ten header bytes
					// rather than a data field.
					realSendLen = 10;
				}else {
					//组合成CCID数据包
					realSendData = CcidPacket.buildDataPacket(precmd,iSize);
					realSendLen = iSize + 10;
				}
			}
			
			String realSendDataString = ByteUtil.toHexString(realSendData, realSendLen);
			Log.d(TAG, "realSendData : "+realSendDataString);
			
			// 查找out和in端点
			UsbInterface usbInterface = usbDevice.getInterface(0);
			UsbEndpoint outEndpoint = null;
			UsbEndpoint inEndpoint = null;
			// Same endpoint search as in transceive: the last bulk endpoint of each direction on
			// interface 0 is used.
			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				if(usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
				{
					if(usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN)
					{
						inEndpoint = usbInterface.getEndpoint(i);
						Log.d(TAG, "inEndpoint: " + i);
					}
					else
					{
						outEndpoint = usbInterface.getEndpoint(i);
						Log.d(TAG,"outEndpoint: "+i);
					}
				}
			}
			usbDeviceConnection.claimInterface(usbInterface,true);
			
			//发送数据
			boolean bulkSendSuccess = bulkWrite(usbDeviceConnection, outEndpoint, realSendData, realSendLen, timeout);
			if (!bulkSendSuccess) {
				err= -2;
			}else{
				// 创建缓冲区
				ByteBuffer dataBuffer=ByteBuffer.allocate(BUFFER_SIZE);
				// 创建 usb异步请求
				final UsbRequest inRequest = new UsbRequest();
				// 关联
				inRequest.initialize(usbDeviceConnection, inEndpoint);
				// 接收数据
				inRequest.queue(dataBuffer, BUFFER_SIZE);
				//等待请求完成
				UsbRequest completedRequest;
				try {
					completedRequest = timeout > 0 ? usbDeviceConnection.requestWait(timeout) : usbDeviceConnection.requestWait();
				} catch (TimeoutException e) {
					inRequest.cancel();
					return -3;
				}
				if (completedRequest == inRequest) {
					byte receiveRealData[] = dataBuffer.array();   
					
					String receiveStr = ByteUtil.toHexString(receiveRealData,100);
					Log.d(TAG, "receiveRealData : "+receiveStr);
					
					if (receiveRealData != null && receiveRealData.length > 4) {
						//首字节为0x81时，按发送长度原样返回
						if(ByteUtil.toHexString(receiveRealData, 1).equals("81")) {
							// As in transceive, a reply starting with 0x81 is copied raw for
							// realSendLen bytes, which is ten in mode 1.
							System.arraycopy(receiveRealData, 0, pheSend, 0, realSendLen);
							return realSendLen;
						}
						
						int hasReadDataLength = ByteUtil.getDataLength(receiveRealData);
						Log.d(TAG, "receiveRealDataLength : " + hasReadDataLength);
						//长度为0且第7字节为0x80时，需等待后续数据
						if (hasReadDataLength == 0 && ByteUtil.toHexRange(receiveRealData, 7, 1).equals("80")) {
							int writeOrReadSuccess = 1;
							
							byte reciveWaittingData[] = new byte[BUFFER_SIZE];
							boolean continueFlag = true;
							long start = SystemClock.elapsedRealtime();
							while(continueFlag){
								//检测超时!
								writeOrReadSuccess = 0; 
								// As in transceive, each further zero-length reply with 0x80 in
								// byte 7 restarts this clock.
								if (SystemClock.elapsedRealtime() - start > timeout) {
									writeOrReadSuccess = 1;
									break;
								}
								dataBuffer.clear(); 
								inRequest.queue(dataBuffer, BUFFER_SIZE);
								if (usbDeviceConnection.requestWait() == inRequest) {
									reciveWaittingData = dataBuffer.array();   

									if (reciveWaittingData != null &&ByteUtil.getDataLength(reciveWaittingData)>0 &&
											ByteUtil.toHexRange(reciveWaittingData,0,1).equals("80") ) {  //读取数据中
										writeOrReadSuccess = 0;
										break;
									}else if (reciveWaittingData != null && ByteUtil.getDataLength(reciveWaittingData) == 0 && ByteUtil.toHexRange(reciveWaittingData, 7, 1).equals("80")) {
										//继续等待，重新计时
										start = SystemClock.elapsedRealtime();
										continue;
									}else if (reciveWaittingData != null && ByteUtil.toHexString(reciveWaittingData, 1).equals("81")) {
										System.arraycopy(reciveWaittingData, 0, pheSend, 0, realSendLen);
										return realSendLen;
									}
									
								}
							}
							if (writeOrReadSuccess != 0) {
								return -3;
							}
							int dataLength = ByteUtil.getDataLength(reciveWaittingData);
							// Mode 1 copies the final reply's ten header bytes from offset 0;
							// other modes copy its data field from offset 10 for the reported
							// length.
							int start2 = modeFlag==1?0:10;
							dataLength = modeFlag==1?10:dataLength;
							System.arraycopy(reciveWaittingData,start2, pheSend, 0,dataLength );
							Log.d(TAG, "receiveData(hasWait) : " + ByteUtil.toHexString(pheSend, dataLength));
							return dataLength;
						}
						else{
							//正常模式准备data字段的数据
							if((modeFlag == 1) && (hasReadDataLength == 0)) {
								// In mode 1, a reply with no data returns its ten header bytes,
								// which queryStatus reads byte 7 from; a mode 1 reply that does
								// carry data falls through to the normal copy.
								int len = 10;
								System.arraycopy(receiveRealData, 0, pheSend, 0, len);
								Log.d(TAG, "receiveData(queryCCID) : " + ByteUtil.toHexString(pheSend, len));
								return len;
							}

							// Copies hasReadDataLength bytes from after the header; pheSend must
							// hold that many, or the copy throws and -5 comes back.
							System.arraycopy(receiveRealData, 10, pheSend, 0, hasReadDataLength);
							Log.d(TAG, "receiveData(normal) : " + ByteUtil.toHexString(pheSend, hasReadDataLength));
							return hasReadDataLength;
						}
					}
					else{
						err= -4;
					}
				}else {    
					err= -6;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return err;
	}
	
}
