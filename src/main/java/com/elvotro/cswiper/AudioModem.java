/*
 * Runs one shared audio-jack modem session with a card reader. configure and configureFsk set
 * sample rates, tone frequencies and baud rates on two pairs of FskCodeParams, and connect opens
 * an FskSocket whose input and output streams use one of those pairs. exchange, send and receive
 * then move data over those streams, and received data is read as frames made of a two-byte
 * big-endian length followed by that many bytes. The singleton keeps the state that calls share:
 * connected, busy, frameDone, receivedLength and the buffers. connect must succeed before the
 * transfer methods do anything, and disconnect resets the flags so connect can open a new socket.
 */
package com.elvotro.cswiper;

import android.os.Build;
import android.os.Environment;

import com.elvotro.bluetooth2.DesCrypto;
import com.elvotro.bluetooth2.ProductType;
import com.elvotro.database.PhoneParameterLite;
import com.elvotro.fsk.FskInputStream;
import com.elvotro.fsk.FskOutputStream;
import com.elvotro.fsk.FskSocket;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.mackey.ConstantMacKey;
import com.elvotro.modem.FskCodeParams;
import com.elvotro.fsk.modem.ModemType;
import com.elvotro.prefs.ByteUtils2;
import com.elvotro.prefs.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 通过Audio 连接 fsk数据获取
 **/
public class AudioModem {

	/**
	 * log
	 */
	public static Logger log = Logger.getInstance(AudioModem.class);
	/**
	 *  自己
	 */
	private static AudioModem instance = new AudioModem();
	/**
	 * 速度
	 */
	int speed;
	/**
	 * 输入频率
	 */
	int inFrequency;
	/**
	 * 输出频率
	 */
	int outFrequency;
	/**
	 * F2F 输入/输出参数
	 */
	FskCodeParams inConfig = new FskCodeParams(4000, 2000, 8000, 2, 2000, ModemType.F2FTYPE);
	/**
	 * The output default differs from inConfig only in its 16000 sample rate; configure later
	 * overwrites the rate, the tones and the baud from the phone parameters.
	 */
	FskCodeParams outConfig = new FskCodeParams(4000, 2000, 16000, 2, 2000 ,ModemType.F2FTYPE);
	/**
	 * FSK
	 */
	FskCodeParams fskInConfig = new FskCodeParams(2000, 1000, 8000, 2, 1000,ModemType.F2FTYPE);
	/**
	 * connect uses this output pair when encrypt is false; it sends 2200/1200 Hz tones at 1200
	 * baud as FSKTYPE, while fskInConfig stays F2FTYPE.
	 */
	FskCodeParams fskOutConfig = new FskCodeParams(2200, 1200, 16000, 2,	1200,ModemType.FSKTYPE);

	/**
	 * Created by connect and closed and set to null by disconnect; connect opens a new socket only
	 * while connected is false.
	 */
	private FskSocket connection = null;
	/**
	 * fsk input stream
	 */
	public FskInputStream input = null;

	/**
	 * fsk output stream
	 */
	public FskOutputStream output = null;

	/**
	 *  是否正忙
	 */
	private boolean busy = false;
	/**
	 * mac key
	 */
	private byte[] macKey = HexUtil.hexStringToBytes(ConstantMacKey.getMacKey(ProductType.ELVOTRO.ordinal()));
	/**
	 * 是否完成读
	 */
	private boolean frameDone = false;
	/**
	 * Each append replaces this array with the return of ByteUtils2.writeBytes, which is passed
	 * 512 as its last argument.
	 */
	private byte[] frameBuffer = new byte[2048];
	/**
	 * Holds one frame: two length bytes plus at most 1022 payload bytes, the limit that exchange
	 * and receive check before reading the payload.
	 */
	private byte[] readBuffer = new byte[1024];
	/**
	 * Counts the bytes appended to frameBuffer, including each two-byte length header; exchange
	 * and receive reset it to 0.
	 */
	private int receivedLength = 0;
	private boolean connected = false;
	private byte headerSize = 5;

	/**
	 * 头
	 */
	private byte[] headerBuffer = new byte[headerSize];
	int timeout=0;
	
	/**
	 * Private, so getInstance hands out the only instance, created when the class loads.
	 */
	private AudioModem() {
		
	}

	/**
	 * 静态factory 方法
	 * @return 自己
	 */
	public static AudioModem getInstance() {
		return instance;
	}

	/**
	 * 是否连接的
	 * @return 是否 链接
	 */
	public boolean isConnected() {
		return connected;
	}
	/**
	 * audio 配置
	 * @param phoneParameterLite 手机信息
	 */
	public void configure(PhoneParameterLite phoneParameterLite){
		 // With no phone parameters, speed 1 and 44100 Hz are used in both directions.
		 if (phoneParameterLite==null){
			 speed=1;
			 inFrequency=44100;
			 outFrequency=44100;
		 }else{
			 speed=Integer.valueOf(phoneParameterLite.getSendspeed());
		     inFrequency=Integer.valueOf(phoneParameterLite.inSampleF);
		 	 outFrequency=Integer.valueOf(phoneParameterLite.outSampleF);
		 }

		 inConfig.setSampleRate(inFrequency);
		 outConfig.setSampleRate(outFrequency);
		 // Speed scales every tone and the baud. For example, speed 2 gives a 4000 Hz zero tone, a
		 // 2000 Hz one tone and 2000 baud on both the input and the output.
		 inConfig.setZeroFrequency( 2000 * speed);
		 inConfig.setOneFrequency (1000 * speed);
		 inConfig.setBaudRate (1000 * speed);
		 outConfig.setBaudRate (1000 * speed);
		 outConfig.setZeroFrequency(2000 * speed);
		 outConfig.setOneFrequency(1000 * speed);
		 log.debug("out frequency=" + outConfig.getSampleRate()
				 + " 0 =" + outConfig.getZeroFrequency()
				 + " 1 =" + outConfig.getOneFrequency()
				 + "  in frequency =" + inConfig.getSampleRate()
				 + " 0 =" + inConfig.getZeroFrequency()
				 + " 1 =" + inConfig.getOneFrequency()
				 + " rate=" + inConfig.getBaudRate());
		 if (output!=null && phoneParameterLite!=null){
			 // phoneParameterLite supplies the head length, so the output is only reconfigured
			 // when it is present.
			 output.configure(outConfig, Integer.valueOf(phoneParameterLite.getHeadlength()));
		 }
		 // The input is updated even when phoneParameterLite is null, because it needs no head
		 // length.
		 if (input!=null){
			 input.setCodeParams(inConfig);
		 }
		
	}
	/**
	 * 配置fsk参数
	 * @param phoneParameterLite 手机信息
	 */
	public void configureFsk(PhoneParameterLite phoneParameterLite){
		 if(phoneParameterLite==null){
			 speed=1;
			 inFrequency=44100;
			 outFrequency=44100;
		 }else{
		     // Speed is forced to 1, so the FSK input always gets 2000/1000 Hz at 1000 baud,
		     // whatever send speed the phone parameters give.
		     speed=1;//强制为1
		     inFrequency=Integer.valueOf(phoneParameterLite.inSampleF);
		 	 outFrequency=Integer.valueOf(phoneParameterLite.outSampleF);
		 }
		 fskInConfig.setSampleRate(inFrequency);
		 fskOutConfig.setSampleRate(outFrequency);
		 fskInConfig.setZeroFrequency (2000 * speed) ;
		 fskInConfig.setOneFrequency(1000 * speed);
		 fskInConfig.setBaudRate (1000 * speed);
		 // The output values are fixed and do not depend on speed.
		 fskOutConfig.setBaudRate(1200);
		 fskOutConfig.setZeroFrequency(2200);
		 fskOutConfig.setOneFrequency (1200);
		 log.debug("fsk out frequency=" + fskOutConfig.getSampleRate()
				 + " 0 =" + fskOutConfig.getZeroFrequency()
				 + " 1 =" + fskOutConfig.getOneFrequency()
				 + "  in frequency =" + fskInConfig.getSampleRate()
				 + " 0 =" + fskInConfig.getZeroFrequency()
				 + " 1 =" + fskInConfig.getOneFrequency());
		 if (output!=null && phoneParameterLite!=null){
			 log.debug(" HEAD " + phoneParameterLite.getHeadlength()+ "   SPEED " +phoneParameterLite.getSendspeed());
			 output.configure(fskOutConfig, Integer.valueOf(phoneParameterLite.getHeadlength()));
		 }
		 if (input!=null){
			 input.setCodeParams(fskInConfig);
		 }
		
	}

	
	/**
	 * 获取设备名称
	 * @return 设备名称（大写）
	 */
	public static String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  // The check is case-sensitive. Manufacturer "Maker" with model "Maker X1" gives "MAKER X1",
	  // and with model "X1" it also gives "MAKER X1", so the name is never doubled.
	  if (model.startsWith(manufacturer)) {
	    return model.toUpperCase();
	  } else {
	    return manufacturer.toUpperCase() + " " + model.toUpperCase();
	  }
	}
	/**
	 * os version
	 * @return os version
	 */
	public static String getOsVersion(){
		return Build.VERSION.RELEASE.toUpperCase();
	}
	/**
	 * 插入耳机后和cswiper 连接
	 * @param timeOut 超时
	 * @param encrypt 是否用f2f 加密
	 * @param phoneParameterLite 手机信息
	 * @return success 或是fail
	 * @throws IOException IO Exception
	 */
	public synchronized boolean connect(int timeOut,  boolean encrypt, PhoneParameterLite phoneParameterLite) throws IOException {
		// If already connected, nothing is reopened and the method returns true.
		// phoneParameterLite must not be null, because its fields are read without a check.
		boolean effect =false;
		boolean preamble = false;
		busy = true;
		try {
			if (!connected) {
				if (encrypt) {
					// encrypt selects the F2F pair (inConfig/outConfig); otherwise the FSK pair is
					// used.
					connection = new FskSocket(true, inConfig, outConfig,phoneParameterLite);
				} else {
					connection = new FskSocket(true, this.fskInConfig, this.fskOutConfig,phoneParameterLite);
				}
				// A pausestype of 1 turns on the preamble flag passed to the input stream.
				if (Integer.valueOf(phoneParameterLite.getPausestype())==1){
			
					preamble = true;
				}else{
					
					preamble = false;
				}
				// An isSoundeffect of 1 sets the effect flag; both branches open the streams the
				// same way apart from that flag.
				if(Integer.valueOf(phoneParameterLite.isSoundeffect)==1){
					effect = true;
					 input = connection.openInputStream(effect,preamble);
					 output = connection.openOutputStream(effect,Integer.valueOf(phoneParameterLite.getHeadlength()));
				}else{
					log.debug("not need audioeffect");
					effect = false;
					 input = connection.openInputStream(effect,preamble);
					 output = connection.openOutputStream(effect,Integer.valueOf(phoneParameterLite.getHeadlength()));
				}
				
				// The streams get their parameters here because configure and configureFsk only
				// reach input and output once they exist. The same pair chosen for the socket is
				// applied again.
				if(encrypt){
					input.setCodeParams(inConfig);
					output.configure(outConfig, Integer.valueOf(phoneParameterLite.getHeadlength()));
				}
				else{
				                           
					output.configure(fskOutConfig, Integer.valueOf(phoneParameterLite.getHeadlength()));
					input.setCodeParams(fskInConfig);
				}
				// 日志级别不为 4 时，把输入输出音频录制到 wav 文件
				if (log.getLevel()!=4){
					// Files go into an "elvotro" folder under external storage, named with the
					// current time in milliseconds.
					String directoryPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "elvotro" + File.separator;
					input.recordToFile(directoryPath, "in_" + new Date().getTime() + ".wav");
					input.setRecording(true);
					output.recordToFile(directoryPath, "out_" + new Date().getTime() + ".wav");
					output.setRecording(true);
				}
				
				// This timeout applies to reads until exchange or receive set their own.
				input.setTimeout(timeOut);
				connected = true;
				this.frameDone = false;
				log.debug("连接完成");
			}
		} catch (IOException e) {
			// On failure the flags are cleared and disconnect closes any socket already opened,
			// then the exception is passed on to the caller.
			busy = false;
			connected = false;
			disconnect();
			throw e;
		} 
		busy = false;
		return connected;
	}

	/**
	 * 设置enable 
	 * @param enabled 是否设置enable
	 */
	public void setInputEnabled(boolean enabled){
		// input is null until the first successful connect.
		input.setEnabled(enabled);
	}
	/**
	 * 断开连接
	 */
	public void disconnect() {
		// A failure to close is only logged; the finally block clears the socket and the flags in
		// every case.
		try {
			if (connection!=null){
				connection.close();
			}
			
		} catch (Exception e) {
			log.error("未能关闭连接");
		}finally
		{
			try {
				
				 connection = null;
				 busy = false;
				 this.connected = false;
				 this.frameDone = true;
			} catch (Exception e) {
				this.connected = false;
				this.frameDone = true;
				this.busy = false;
			}

		}
		log.debug("关闭连接");
	}

	/**
	 * 在读的过程中发送消息，发送完成后开始读
	 * @param data 数据
	 * @param timeout 超时
	 * @return 接收到的数据
	 * @throws IOException IO Exception
	 */
	public synchronized byte[] exchange(byte[] data,int timeout) throws IOException {
		// Sends one message and reads the reply frame. The reply includes its two-byte length
		// prefix, and null means not connected, a bad frame, a short header or no data.
		busy = true;
		receivedLength = 0;
		this.frameDone = false;
		byte[] result = null;
		// The timeout is set before the connected check, so it also applies to a later receive.
		if(input!=null){
			input.setTimeout(timeout);
		}
		try {
			if (!connected) {
				busy = false;
				
				return null;
			}

			
			log.debug("发送到服务器数据:"+ByteUtils2.bytesToHexAll(data));
			if (this.input != null && this.output != null) {
				try {
					// With a MAC key, the bytes written are those returned by
					// DesCrypto.appendRandomMac rather than the raw data. A write failure is only
					// printed, and reading goes on.
					if (macKey != null) {
						byte[] key = DesCrypto.appendRandomMac(data, macKey);
						output.write(key);
					} else {
						output.write(data);
					}
					
					output.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			this.timeout = 5000;
			// Trace: bytes 00 05 give frameLength 5, five payload bytes are read, readCount is 7
			// and receivedLength is 7, and 7 - 2 == 5 sets frameDone.
			while (this.input != null && !this.frameDone) {
				int readCount = this.input.read(readBuffer, 0, 2);
				// A decoder status of 2 is treated as bad data, and the call gives up.
				if (this.input.getDecoder().getStatus() == 2) {
					log.debug("接收到的数据错误");
					this.frameDone = true;
					this.busy = false;
					return null;
				}
				// A header of fewer than two bytes ends the call with null.
				if (readCount < 2) {
					this.busy = false;
					return null;
				}
				short frameLength = ByteUtils2.readShortBigEndian(readBuffer, 0);
				// A negative length, or one over 1022, could not fit after the header in
				// readBuffer, so the frame is rejected.
				if (frameLength < 0 || frameLength > readBuffer.length - 2) {
					log.debug("接收到的数据错误");
					this.frameDone = true;
					this.busy = false;
					return null;
				}
				try {
					// If fewer than frameLength bytes arrive, frameDone stays false, and the next
					// pass reads two more bytes as a new length and appends again.
					readCount = 2 + this.input.read(readBuffer, 2, frameLength);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					readCount = 2;
				}
				
				this.frameBuffer = ByteUtils2.writeBytes(this.frameBuffer, receivedLength, readBuffer, 0, readCount, 512);
				receivedLength += readCount;
				if (frameLength == (receivedLength - 2)) {
					this.frameDone = true;
				}
			}
			if (input != null) {
				input.getDecoder();
				// The result is an exact-length copy of frameBuffer; when nothing was received,
				// the method falls through and returns null.
				if (receivedLength > 0) {
					result = new byte[receivedLength];
					System.arraycopy(frameBuffer, 0, result, 0,receivedLength);
					busy = false;					
					return result;
				} else {
					log.debug("接收到服务器下发数据为空");
				}
			}
			
		
		} catch (FskInputStream.ReadAbortedException e) {
			log.debug("接收数据到服务器异常："+e.getMessage());
			busy = false;
			throw e;
		} catch (FskInputStream.ReadTimeoutException e) {
			log.debug("接收数据到服务器异常："+e.getMessage());
			busy = false;
			throw e;
		} catch (IOException e) {
			log.debug("接收数据到服务器异常："+e.getMessage());
			busy = false;
			throw e;
		}
		
		busy = false;
		return null;
	}

	/**
	 * 发送消息到服务器
	 * @param data  数据
	 */
	public synchronized void send(byte[] data) {
		busy = true;
		try {
			if (!connected) {
				
				return;
			}
			log.debug("发送到服务器数据:"+ByteUtils2.bytesToHexAll(data));
			
			try {
				// Unlike exchange, raw data is written with no MAC appended. Write errors are
				// printed and not thrown.
				output.write(data);
				output.flush();
				busy = false;
			
			}
			 catch (Exception e) {
					busy = false;
					e.printStackTrace();
			}		
			
		} catch (Exception e) {
			busy = false;
			e.printStackTrace();
			
		}
		return;
	}

	/**
	 * 接收数据到cswiper
	 * @param timeout 超时
	 * @return 接收到的数据
	 */
	public synchronized byte[] receive(int timeout) {
		// Reads one frame exactly as exchange does, without sending first.
		try {
			busy = true;
			if (!connected) {
				
				busy = false;
				return null;
			}
			int readCount;
			byte[] result = null;
			receivedLength = 0;
			this.frameDone = false;
			this.input.setTimeout(timeout);
			
			try {
				while (this.input != null && !this.frameDone) {
					readCount = this.input.read(readBuffer, 0, 2);
					if (this.input.getDecoder().getStatus() == 2) {
						log.debug("接收到的数据错误");
						this.frameDone = true;
						this.busy = false;
						return null;
					}
					if (readCount < 2) {
						this.busy = false;
						return null;
					}
					short frameLength = ByteUtils2.readShortBigEndian(readBuffer, 0);
					if (frameLength < 0 || frameLength > readBuffer.length - 2) {
						log.debug("接收到的数据错误");
						this.frameDone = true;
						this.busy = false;
						return null;
					}
					try {
						readCount = 2 + this.input.read(readBuffer, 2, frameLength);
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						readCount = 2;
					}
					
					this.frameBuffer = ByteUtils2.writeBytes(this.frameBuffer, receivedLength, readBuffer, 0, readCount, 512);
					receivedLength += readCount;
					if (frameLength == (receivedLength - 2)) {
						this.frameDone = true;
					}
				}
				if (receivedLength > 0) {
					result = new byte[receivedLength];
					System.arraycopy(frameBuffer, 0, result, 0,receivedLength);
					busy = false;
					return result;
					
				} else {
					log.debug("接收到服务器下发数据为空");
				}
			} catch (FskInputStream.ReadAbortedException e) {
				log.debug("接收数据到服务器异常："+e.getMessage());
				busy = false;
				throw e;
			} catch (FskInputStream.ReadTimeoutException e) {
				log.debug("接收数据到服务器异常："+e.getMessage());
				busy = false;
				throw e;
			} catch (IOException e) {
				log.debug("接收数据到服务器异常："+e.getMessage());
				busy = false;
				throw e;
			}
			busy = false;
			return null;
		} catch (Throwable thrown) {
			// 方法签名未声明 IOException，异常原样抛出
			throw sneakyThrow(thrown);
		}
	}


	/**
	 * 链接是否正使用
	 * @return ture 正忙 
	 */
	public boolean isBusy() {
		// Set to true for the length of connect, exchange, send and receive calls.
		return this.busy;

	}

	/**
	 * The cast to T is erased, so the original checked exception is thrown unchanged without being
	 * declared. The return type lets callers write "throw sneakyThrow(...)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
