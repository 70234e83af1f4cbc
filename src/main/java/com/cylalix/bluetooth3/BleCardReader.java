/*
 * Drives a card reader over Bluetooth LE: it scans for nearby devices into shared static lists,
 * opens a GATT connection to one address, and exchanges framed commands with it. Outgoing frames
 * go to writeChar in 20-byte pieces. exchange reassembles multi-packet replies on top of
 * sendAndWaitResponse, which sits on writeData. The wait loops poll flag fields (writing,
 * responseReceived, connected, ready, failed) and rxBuffer, and the GattCallback passed to
 * connectGatt is built around this instance. Connection and exchange timeouts live in the static
 * ReaderConfig, so every instance shares them, and the static device list is shared with
 * ScanThread.
 */
package com.cylalix.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.bluetooth3.config.BleUuids;
import com.cylalix.bluetooth3.config.ReaderConfig;
import com.cylalix.bluetooth3.util.BleScanner;
import com.cylalix.bluetooth3.util.DeviceList;
import com.cylalix.bluetooth.util.ByteUtils2;
import com.cylalix.bluetooth2.util.CommandFrames;
import com.cylalix.bluetooth.manage.util.ReflectUtils;
import com.cylalix.bluetooth3.util.ScanResult;
import com.cylalix.device.base.DeviceTransport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The type arguments line up with the overrides below: init returns Boolean and takes a Context,
 * and connect takes an Object.
 */
public class BleCardReader implements DeviceTransport<Boolean, Context, Object>{

    private BluetoothAdapter adapter = null;
    /**
     * Package-visible, like the flags below, so other classes in this package can read and set
     * them. connectTo clears writeChar and notifyChar before each new connection, and writeData
     * sends nothing while writeChar is null.
     */
    BluetoothGatt gatt = null;
    BluetoothGattCharacteristic writeChar = null;
    BluetoothGattCharacteristic notifyChar = null;
    
	private Context context;

    // 扫描数据集合
    static DeviceList list = null;
    // 连接到设备后读卡器是否已就绪
    boolean ready = false;
    // 蓝牙是否连接中
    boolean connecting = false;
    // 蓝牙是否已经连接到设备上
    boolean connected = false;
    // 蓝牙是否连接失败
    boolean failed = false;
    // 写数据标识符
    boolean writing = false;
    // 接收数据包
    byte[] rxBuffer;
    // CCID数据包，第10字节为分包标识
    byte[] lastCommand = null;
    // 读写数据长度
    int bytesSent = 0;
    /**
     * Count of valid bytes in rxBuffer. sendAndWaitResponse copies exactly this many bytes out,
     * and writeData resets it to 0 before each send.
     */
    int bytesReceived = 0;
    
    // 发送开始时间
    long startTime;
    // 当前时间
    private long currentTime;
    
    // 接受数据标识
    boolean dataIn = false;
    // 是否收到响应
    boolean responseReceived = false;

    // log
    String logTag = BleCardReader.class.getSimpleName();
    

    /**
     * Both callbacks are built once in the constructor and reused, so stopLeScan names the same
     * object that startLeScan registered.
     */
    private BluetoothAdapter.LeScanCallback scancallback;
    private BluetoothGattCallback callback;

    public BleCardReader() {
        // 蓝牙扫描回调实例
        scancallback = new ScanCallback(this);
        // 控制gatt回调实例
        callback = new GattCallback(this);
        // 获取系统蓝牙服务适配器
        adapter = BluetoothAdapter.getDefaultAdapter();
        // reset calls stopLeScan on the adapter, so it has to run after the adapter is fetched.
        reset();
        // The first two arguments are the same UUID, so the transport service and the write
        // characteristic share one id. The last three go to the read characteristic, gatt service
        // and gatt server setters.
        configureUuids("49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-FE7D-4AE5-8FA9-9FAFD205E455",
                "49535343-1E4D-4BD9-BA61-23C647249616", "49535343-8841-43F4-A8D4-ECBE34729BB3",
                "00002902-0000-1000-8000-00805f9b34fb");
    }
    
    /*
     * 配置Uuids
     */
    private boolean configureUuids(String gattTransportServiceID, String bleWriteCharacteristicID,String bleReadCharacteristicID, String gattServiceID, String gattServerID) {
        // The ids are written to static BleUuids fields, so they apply to every instance. An
        // exception is only printed, and the method returns false on every path.
        try {
            {
                // 设置读卡器的蓝牙服务
            	BleUuids.setTransportServiceId(gattTransportServiceID);
                // 设置用于写指令的特征
            	BleUuids.setWriteCharacteristicId(bleWriteCharacteristicID);
                // 设置用于接收数据的特征
            	BleUuids.setReadCharacteristicId(bleReadCharacteristicID);
            	BleUuids.setGattServiceId(gattServiceID);
            	BleUuids.setGattServerId(gattServerID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 指令发送与数据接收
     */
    private int sendAndWaitResponse(byte[] sendBuffer, int sendLength, byte[] recvBuffer, long timeOut, boolean overTime) {
        // The monitor allows one send-and-wait per instance at a time. The result is -1 when
        // nothing is connected, -2 when writeData fails, -3 when no reply arrives in time, and
        // otherwise the reply length.
        synchronized (this) {
        	// 设置命令超时时间
            ReaderConfig.setExchangeTimeout(timeOut);
            
            if (!isConnected()) {
                Log.d(logTag, "当前无设备连接");
                return -1;
            }
            
            if (!writeData(sendBuffer, sendLength)) {
                Log.e(logTag, "发送数据失败");
                return -2;
            }
            // startTime was set by writeData when sending began, so the timeout covers writing and
            // waiting together. For example, with 3000 ms and a send that took 1200 ms, about 1800
            // ms remain for the reply. The loop polls every 2 ms.
            while (!this.responseReceived || this.rxBuffer == null) {
                this.currentTime = SystemClock.elapsedRealtime();
                    if ((this.currentTime - this.startTime) < ReaderConfig.getExchangeTimeout()) {
                        try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                        continue;
                    } else {
                    	return -3;
                    }
            }
            // Copies bytesReceived bytes to offset 0 of recvBuffer. That buffer must be at least
            // this long, or arraycopy throws.
            System.arraycopy(this.rxBuffer, 0, recvBuffer, 0, this.bytesReceived);
            return this.bytesReceived;
        }
    }
    
    @Override
    public int exchangeData(byte[] CmdInBuffer, int iCmdInLen, byte[] CmdOutBuffer, long iTimeout) {
    	// The public entry point runs exchange with isPoll set to false.
    	return exchange(CmdInBuffer, iCmdInLen, CmdOutBuffer, iTimeout, false);
    }

    /**
     * The second-phase wait used by connectWithTimeout. It asks an existing gatt to reconnect and
     * then polls every 5 ms. It returns false at once if no connection is in progress, and it
     * disconnects before returning false on failure or timeout.
     */
    private boolean waitForConnection(float timeOut) {
        if (gatt != null) {
            Log.d(logTag, "Trying to connect to an existing bluetoothGattServer");
            gatt.connect();
        }
        long startTime = SystemClock.elapsedRealtime(), current = startTime;
        while ((current - startTime) <= timeOut) {
            if (connected && ready) {
                return true;
            } else if (connecting) {
                if (failed) {
                    System.out.println("连接失败");
                    disconnect();
                    return false;
                } else {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return false;
            }
            current = SystemClock.elapsedRealtime();
        }
        if (connected && ready) {
            return true;
        }
        System.out.println("连接失败");
        disconnect();
        return false;
    }

    /*
     * 蓝牙连接
     */
    private boolean connectTo(String macAddress, float timeOut) {
        // A null adapter or address fails before anything else. A link that is already connected
        // and ready counts as success without reconnecting.
        if ((adapter == null) || (macAddress==null)) {
            Log.e(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        
        if (isConnected()) {
        	Log.d(logTag, "当前有设备连接");
            return true;
        }
        
        // 根据MAC地址获取蓝牙设备
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        if (device == null) {
            Log.d(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        
        // Clearing the characteristics and the failed flag keeps state from an earlier link from
        // satisfying the checks below. Any open gatt is closed before connectGatt replaces it.
        try {
        	// 设置写入读卡器特征值
            writeChar = null;
            // 设置接受数据通知特征值
            notifyChar = null;
            // 设置连接失败标识为否
            failed = false;
            // 停止扫描
            adapter.stopLeScan(scancallback);
            connecting = true;
            // 如果当前命令控制gatt服务不为空
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            // 连接上并控制gatt服务
            gatt = device.connectGatt(this.context, false, callback);
            Log.d(logTag, "Trying to create a new connection. Gatt: " + gatt);
            
            try {
				// The 50 ms pause is not counted against timeOut, because startTime is read after
				// it.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            final long startTime = SystemClock.elapsedRealtime(); // 开始执行时间
            long currentTime = startTime; // 目前时间
            // connecting has to stay true while waiting. If it drops without connected and ready,
            // the method returns false without calling disconnect.
            while ((currentTime - startTime) <= timeOut)
            {
            	// 如果连接成功
                if (connected && ready) {
                    return true;
            	// 如果连接还在中
                } else if (connecting) {
                	// 如果连接过程失败
                    if (failed) {
                        System.out.println("连接失败");
                        disconnect();
                        return false;
                    } else {
                        try { 
                            Thread.sleep(5);
                            } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    return false;
                }
                currentTime = SystemClock.elapsedRealtime();
            }
            if (connected && ready) {
                return true;
            }
            System.out.println("连接失败");
            disconnect();
            return false;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /*
     * 蓝牙连接
     */
    private synchronized boolean connectWithTimeout(final String mac, long timeout) {
    	// 超时时间必须大于0
        if (timeout <= 0) {
            Log.e(logTag, "蓝牙连接超时设置有误"); 
            return false;
        }
        
        // Splits the budget into two phases. connectTo gets at most 6000 ms, and any remainder
        // goes to waitForConnection. With 10000 ms, connectTo waits up to 6000 and
        // waitForConnection up to 4000. With 3000 ms, connectTo gets all of it and no second phase
        // runs.
        applyTimeout(timeout); //设置连接超时时间
        float subTimeout = Math.min(this.getTimeout(), 6000);
        boolean result = this.connectTo(mac, subTimeout);
        
        if (!result && this.getTimeout() > 6000) {
            subTimeout = this.getTimeout() - 6000;
            result = this.waitForConnection(subTimeout);
        }
        return result;
    }
    /*
     * 写入数据
     */
    private boolean writeData(byte[] sendBuffer, int sendLength) {
        byte[] txBuffer;
        // 已找到写数据的特征
        if (writeChar != null) {
        	// startTime marks the start of the whole exchange: the chunk waits here and the reply
        	// wait in sendAndWaitResponse both measure from it. The reply state is cleared so that
        	// a leftover reply cannot pass as the answer to this command.
        	startTime = SystemClock.elapsedRealtime();
            lastCommand = null;
            responseReceived = false;
            rxBuffer = null;
            bytesSent = bytesReceived = 0;

            // A null or empty command sends the fixed FRAME_A instead of a built frame. exchange
            // relies on this for follow-up rounds, and cancel relies on it for its request.
            if (sendBuffer == null || sendBuffer.length == 0) {
                txBuffer = CommandFrames.FRAME_A;
            } else {
                txBuffer = CommandFrames.buildFrame(sendBuffer, sendLength);
            }
            // packets counts bytes still to send, not packets. A 45-byte frame goes out as 20, 20
            // and 5 bytes.
            int packets = txBuffer.length;
            
            
            String txBufferHex = ByteUtils2.toHexString(txBuffer);
            Log.d(logTag, "准备发送数据:" + txBufferHex + "   长度:" + packets);
            
            try {
            	int offset = 0;
                // 每次最多写入20字节
                while (packets >= 20) {
                    byte[] output = new byte[20];
                    System.arraycopy(txBuffer, offset, output, 0, 20);
                    writeChar.setValue(output);
                    // writing is set before each write, and the loop waits until it turns false,
                    // so chunks go out one at a time. If that runs past the exchange timeout, the
                    // method returns false with the frame only partly sent.
                    writing = true;
                    gatt.writeCharacteristic(writeChar);
                    while (writing) {
                        if (SystemClock.elapsedRealtime() - startTime >= ReaderConfig.getExchangeTimeout())
                            return false;
                        Thread.sleep(5);
                    }
                    offset += 20;
                    packets -= 20;
                }
                if (packets > 0) {
                    byte[] output = new byte[packets];
                    System.arraycopy(txBuffer, offset, output, 0, packets);
                    writeChar.setValue(output);
                    writing = true;
                    gatt.writeCharacteristic(writeChar);
                    while (writing) {
                        if (SystemClock.elapsedRealtime() - startTime >= ReaderConfig.getExchangeTimeout())
                            return false;
                        Thread.sleep(5);
                    }
                }
                Log.d(logTag, "数据发送完成");
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        } else {
            Log.e(logTag, "未找到可以用来发送数据的characteristic");
            return false;
        }
    }
    
    /*
     * 交换数据方法
     * -1 发生异常
     * -3 交换过程中超时
     * -4 接收缓冲为空或传入的指令长度不对
     * -6 请求获取终端剩余数据
     * -7 CCID头分包参数不对
     */
    private synchronized int exchange(byte[] CmdInBuffer, int iCmdInLen, byte[] CmdOutBuffer, long iTimeout, boolean isPoll) {
        // Runs rounds of send and receive until byte 9 of lastCommand marks a single or last
        // packet. Only the first round sends the caller's command; later rounds pass null, which
        // writeData turns into FRAME_A. Each round's bytes are appended to collected and copied to
        // CmdOutBuffer at the end.
        try {
        	// 设置命令超时时间
            ReaderConfig.setExchangeTimeout(iTimeout);
            if (CmdOutBuffer == null) {
            	Log.d(logTag, "指令接收空间为空");
        	    return -4;
            }
            // A null command is accepted with any length. Otherwise the length must lie within 0
            // to CmdInBuffer.length.
            if (CmdInBuffer != null && (iCmdInLen > CmdInBuffer.length || iCmdInLen < 0)) {
                Log.d(logTag, "传入的指令长度不对");
                return -4;
            }
            
            byte[] CmdInBufferSend = CmdInBuffer;
            int retLen = 0;
            StringBuffer sb = new StringBuffer();
            ByteArrayOutputStream collected = new ByteArrayOutputStream();
           
            long startTime = SystemClock.elapsedRealtime(), currentTime = startTime;
            while (((currentTime - startTime) < ReaderConfig.getExchangeTimeout())) {
                retLen = sendAndWaitResponse(CmdInBufferSend, iCmdInLen, CmdOutBuffer, ReaderConfig.getExchangeTimeout(), false); 
                
                // Every result of zero or less from sendAndWaitResponse is reported as -3. That
                // includes -1 (not connected) and -2 (write failed).
                if (retLen <= 0) {
		            if (retLen == -3) {
		            	Log.d(logTag, "超时");
			        }
	            	return -3;
            	}
            	// 复制本次返回的数据
            	byte[] outTemp = new byte[retLen];
            	// Each round's reply overwrites CmdOutBuffer from offset 0, so each packet is
            	// kept in collected.
            	System.arraycopy(CmdOutBuffer, 0, outTemp, 0, retLen);
            	collected.write(outTemp, 0, retLen);
            	
            	// 后续包不再发送指令
	            CmdInBufferSend = null;

            	// Example: a first reply of 60 bytes flagged 0x01 and a second of 12 bytes flagged
            	// 0x02 leave 72 bytes in collected, and 72 is returned.
            	if (lastCommand[9] == 0x00) 
            	{
            	    Log.d(logTag, "单包数据交互:接收完毕!");
	                
                	sb.append(ByteUtils2.toHexString(outTemp));
                	break;
            	}  else if (lastCommand[9] == 0x01 || lastCommand[9] == 0x03) 
            	{ // 首包或中间包 
            	    Log.d(logTag, "多包数据交互:首包/中间包接收完毕!");
	                
                	sb.append(ByteUtils2.toHexString(outTemp));
            	} 
            	else if (lastCommand[9] == 0x02) 
            	{ // 末包 
            	    Log.d(logTag, "多包数据交互:最后一包接收完毕!");
	                
                	sb.append(ByteUtils2.toHexString(outTemp));
                	break;
            	}
            	else if (lastCommand[9] == 0x10)
            	{ // 请求获取终端剩余数据 
            	    Log.d(logTag, "请求获取终端剩余数据");
            		// -6 and -7 return before the collected bytes are copied out, so CmdOutBuffer
            		// then holds only the latest round's reply.
            		return -6;
            	}
            	else
            	{ 
        	        Log.d(logTag, "CCID头分包参数不对");
        		    return -7;
            	}
	            
	            currentTime = SystemClock.elapsedRealtime();
            }
            // After a break the timestamp still holds the value that passed the loop test, so this
            // check fires only when the loop condition itself ran out.
            if ((currentTime - startTime) >= ReaderConfig.getExchangeTimeout()){
           	    Log.d(logTag, "exchange data timeout");
            	return -3;
            }
            byte[] all = collected.toByteArray();
            System.arraycopy(all, 0, CmdOutBuffer, 0, all.length);
            retLen = sb.toString().length()/2;
            return retLen;
        } catch (Exception e) {
        	e.printStackTrace();
    	    Log.d(logTag, "error occurred.");
            return -1;
        } 
    }
    
    /*
     * 设置连接超时时间
     */
    private boolean applyTimeout(long timeout) {
        // Stored in static ReaderConfig, so the value also applies to every other instance.
        ReaderConfig.setConnectTimeout(timeout);
        return true;
    }

    /*
     * 复位扫描数据并停止扫描
     */
    private synchronized boolean reset() {
        // 实例扫描设备集合
        list = new DeviceList();
        // 初始设备状态
        BleScanner.clear();
        
        // 清空集合数据
        DeviceList.devices.clear();
        
	    // 停止扫描
        adapter.stopLeScan(scancallback);
        // The static list is replaced here, so ScanThread updates that arrive later go into the
        // new DeviceList.
        return true;
    }

    @Override
    public Boolean init(Context context, Object... params) { // Initialize
        
        // context and params are not used. init only resets the scan state and leaves any
        // connection as it is.
        return this.reset();
    }

    public String getVersion() {
        return BleConstants.VERSION;
    }

    public void logError(String errMsg) {
    	// Logs only in debug mode, and skips null or blank messages.
    	if (ReaderConfig.isDebug() && errMsg != null && errMsg.trim().length() != 0) 
    		Log.e(logTag, errMsg);
    }
    
    private long getTimeout() {
        return ReaderConfig.getConnectTimeout();
    }

    public void setDebug(boolean isDebug) {
        ReaderConfig.setDebug(isDebug);
    }


    @Override
    public boolean connect(Object params) { //连接上
    	// Only a String address is accepted. The budget is the connect timeout already held in
    	// ReaderConfig, which connectWithTimeout writes back unchanged.
    	if (params instanceof String)
    		return this.connectWithTimeout((String)params, this.getTimeout());	
		else {
      	    logError("连接失败:连接是传入的mac不是String类型");
      		return false;
      	}
    }

    @Override
    public synchronized boolean disconnect() {
        // Returns true as soon as connected is false, polling every 10 ms for up to 8000 ms. When
        // nothing was connected, the result is true right away.
        if (gatt != null) {
            gatt.disconnect();
        }
        long startTime = SystemClock.elapsedRealtime(), currentTime = startTime;
        while ((currentTime - startTime) <= 8000) { // 最多等待8秒断开连接
            if (!connected) {
            	return true;
        	}
            try {
    			Thread.sleep(10); 
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
            
            currentTime = SystemClock.elapsedRealtime();
        }
        return !connected;
    }

    public synchronized BluetoothDevice[] scanDevices(long miscTimeout) 
    {
        try {
            // A timeout of zero or less returns null without scanning.
            if (miscTimeout<=0) {
                Log.d(logTag, "扫描超时时间设置有误");
            	return null;
            }
            
            // 扫描前先清空静态参数
            BleScanner.clear();
            DeviceList.devices.clear();

            Log.d(logTag, "scan started.");
        	long startTime = SystemClock.elapsedRealtime(), currentTime = startTime;
            // Scanning runs for the whole miscTimeout in 200 ms sleeps, so it can overrun by up to
            // one step. For example, 1000 ms gives about five sleeps.
            adapter.startLeScan(scancallback);

            while (currentTime - startTime < miscTimeout) {
                try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                currentTime = SystemClock.elapsedRealtime();
            }
        	// 停止扫描
            adapter.stopLeScan(scancallback);
           
            Log.d(logTag, "scan finished.");
            
            // 将所有扫描到的蓝牙设备保存到本地集合中以返回
            ArrayList<ScanResult> list2 = DeviceList.devices;
            if (list2 == null) {
                return null;
            } 
            
            // An empty result comes back as null, not as an empty array.
            if (list2.size() == 0) {
            	return null;
            }
            BluetoothDevice[] devices = new BluetoothDevice[list2.size()];
            for(int i = 0 ;i< list2.size(); i++) {
                devices[i] =  list2.get(i).getDevice();
            }
            return devices;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public Object call(Object[] params) {
        // params must hold exactly four entries: a String, a target object, an Object[] and a
        // Class[]. They are passed to ReflectUtils.invokeMethod. A wrong count, a failed cast or a
        // thrown exception gives null.
        Object result = null;
        if (params == null) return null;
        if (params.length != 4) return null;
        try {
	        result = ReflectUtils.invokeMethod((String)params[0], params[1], 
                    (Object[])params[2], (Class[])params[3]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    public boolean cancel() {
    	try {
    		// Takes the same monitor as exchange. It sets the exchange timeout to 0, spins for
    		// about 1000 ms without sleeping, and then sends FRAME_A through exchange with a 3000
    		// ms timeout.
    		synchronized (this) {
	        	// 清除命令超时设置
		        ReaderConfig.setExchangeTimeout(0L);
		        // 保存数据缓存
		        byte[] dataBuffer = new byte[300];
		        long cancelStartTime = SystemClock.elapsedRealtime();
		        long cancelCurrentTime = cancelStartTime;
		        // 等待1秒
		        while ((cancelCurrentTime - cancelStartTime) <= 1000) {
		        	cancelCurrentTime = SystemClock.elapsedRealtime();
		        }
		        // 发送取消指令并接收返回
		        int cancelLen = exchange(null, 0, dataBuffer, 3000, true);
		        if (cancelLen > 0) {
		        	Log.d(logTag, "cancel return" + ByteUtils2.toHexString(dataBuffer, cancelLen));
		        }
		        // Succeeds only when the reply is exactly 10 bytes and its first byte prints as
		        // "81". Any other reply, error code or exception gives false.
		        if (cancelLen == 0x0a) // 10
		        {
		        	// 取前两位
		        	String hex = ByteUtils2.toHexString(dataBuffer,1);
		            if (hex.equals("81"))
		            {
		        	    return true;
		            }
		        }
			} 
		} catch (Exception ex) {
	       	ex.printStackTrace();
	       	return false;
        }
		return false;
    }

    public boolean isConnected() {
        // Both flags must be true: a link that is connected but not yet ready counts as not
        // connected here, in sendAndWaitResponse and in connectTo.
        return this.connected && this.ready;
    }
}
