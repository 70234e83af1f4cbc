package com.cylalix.bluetooth3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Wraps one BleCardReader and maps its interface calls onto named operations. A missing reader
 * gives -15, false or null.
 */
public class ReaderFacade<T, V, D> {
    private static int NO_READER_CODE = -15;
    private BleCardReader reader = null;

    public ReaderFacade() {
    	reader = new BleCardReader();
    }
    
    /**
     * 传输数据
     * @param CmdInBuffer 指令
     * @param iCmdInLen 指令的长度
     * @param CmdOutBuffer byte数组用来接收返回数据
     * @param iTimeout  超时时间
     * @return 响应的长度
     */
    public int transceive(byte[] CmdInBuffer, int iCmdInLen, byte[] CmdOutBuffer, long iTimeout) {
        if (reader != null) {
            return reader.exchangeData(CmdInBuffer, iCmdInLen, CmdOutBuffer, iTimeout);
        } else {
            return NO_READER_CODE;
        }
    }

    /**
     * 断开旧的读卡器并初始化新的蓝牙读卡器
     * @param context 上下文
     * @param params 参数，第一个须为"BleDevice"
     */
    public Boolean open(Context context, Object... params) {
        if (this.reader != null) {
            // Tears down the old link before the reader is replaced.
            this.reader.disconnect();
            this.reader = null;
        } 
        // The old reader is dropped even when the parameters are rejected, leaving reader null so
        // later calls fail.
        if (params == null || params.length == 0 ||  !"BleDevice".equals(params[0])) {
        	return false;
        }
        
        this.reader = new BleCardReader(); 
        // init runs reset, which clears the scan lists and stops scanning. It does not connect.
        return this.reader.init(null, new Object[0]);
    }

    /**
     * 断开连接
     * @return 是否已断开
     */
    public boolean disconnect() {
        
        if (reader != null)
            return reader.disconnect();
        else
            return false;
    }

    /**
     * 连接设备
     * @param params 连接参数，第一个为mac地址
     * @return false:连接失败;true:连接上
     */
	public boolean connect(Object... params) {
    	if (reader != null) {
    		if (params == null) 
    			return false;
    		
    		String mac = null;
    		// An empty array passes a null mac, which connectTo rejects.
    		if (params.length >= 1)
    			mac = (String)params[0];
    		
    		return reader.connect(mac);
    	} else {
            return false;
    	}
    }

     /**
      * 扫描
      * @param millisecond 扫描的毫秒
      * @return BluetoothDevice[]
      */
    public BluetoothDevice[] scan(int millisecond) {
        if (reader != null) {
            return reader.scanDevices(millisecond);
        }
        else {
            return null;
        }
    }

    /**
     * 获取版本
     * @return V1.00.00.R3948
     */
    public  String getVersion() {
        return BleConstants.VERSION;
    }

    /**
     * 关闭
     */
    public void close() {
    	if (reader != null) 
    		this.reader.disconnect();
    }

    /**
     * 判断是否连接
     * @return false:未连接;true:连接上
     */
    public boolean isConnected() {
        return this.reader != null && this.reader.isConnected();
    }
}
