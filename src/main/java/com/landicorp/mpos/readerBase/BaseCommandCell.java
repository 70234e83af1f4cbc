/*
 * Builds one command frame for the card reader and turns the reply into listener callbacks.
 * Callers fill map through addDataCell and set P1/P2. toBytes then packs claIns, P1, P2, a
 * two-byte Lc, the TLV-encoded data field and a trailing 00. After the reply arrives,
 * setReceiveData stores it and executeParseReceiveData checks the last two bytes. A status of 90
 * 00 is stripped and the rest goes to the subclass's processResponseData; any other value is
 * passed as an error code to processOnError. Progress frames received meanwhile are mapped to text
 * by processOnProgress.
 */
package com.landicorp.mpos.readerBase;

import android.util.Log;

import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.TlvUtils;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class BaseCommandCell implements CommandCellInterface {


	public static final String TAG = "BaseCommandCell";
	/**
	 * 发送数据的键，键为RAW_SEND_DATA的数据不解析直接发送，
	 * 否则需要按照键值对组装发送
	 */
	public static final String TAG_RAW_SEND_DATA = "RAW_SEND_DATA";

	
	//常用数据域参数
	protected String claIns;

	/**
	 * Holds the whole reply from setReceiveData; after a 90 00 status it is replaced by a copy
	 * without those two bytes, so subclasses and parseRespDataToMap see only the data.
	 */
	protected byte[] respRawData;
	/**
	 * Tag to value pairs for the data field; keys and values must both be hex text, because the
	 * joined string is converted straight to bytes in toBytes.
	 */
	protected HashMap<String, String> map;
	/**
	 * ucP1 and ucP2 have no default value and toBytes formats both with %02x, so set them before
	 * toBytes is called.
	 */
	protected Byte ucP1;
	protected Byte ucP2;
	
	public OnErrorListener onErrorListener = null;
	
	protected OnProgressMsgListener onProgressMsgListener = null;
	
	protected String mCharsetName = "GBK";
	
	
	/**
	 * 接收到的命令响应数据中所含有的TLV数据映射集合
	 */
	protected Hashtable<String, BERTLV> mapRespData;
	
	/**
	 * 通讯指令的超时时间
	 */	
	protected int communicationTimeOut;

	public BaseCommandCell(String claIns) {
		this.claIns = claIns;
		// Seconds; CommandMachine multiplies this by 1000 for the exchange timeout, so the default
		// of 120 becomes 120000 ms.
		this.communicationTimeOut = 120;
		this.map = new HashMap<String, String>();
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		this.onErrorListener = listener;
	}

	@Override
	public void setOnProgressMsgListener(OnProgressMsgListener listener) {
		this.onProgressMsgListener = listener;
	}

	/**
	 * Lc counts bytes, which is half the hex length. A 600-character data field is 300 bytes,
	 * giving lc 01 2C (300/256 = 1, 300%256 = 44).
	 */
	@Override
	public byte[] toBytes() {
		String dataFieldString="";		
		byte[] lc=new byte[2];
		dataFieldString = getRawData();
		lc[0] = (byte)((dataFieldString.length()/2/256)%256);
		lc[1] = (byte)((dataFieldString.length()/2)%256);
		
		return StringUtil.hexStr2Bytes(claIns+String.format("%02x%02x", ucP1,ucP2)+StringUtil.byte2HexStr(lc)+dataFieldString+"00");
	}
	
	/**
	 * 设置P1
	 * @param ucP1
	 */
	public void setP1(Byte ucP1) {
		this.ucP1 = ucP1;
	}

	/**
	 * 设置P2
	 * @param ucP2
	 */	
	public void setP2(Byte ucP2) {
		this.ucP2 = ucP2;
	}
	
	/**
	 * Each entry becomes key + BER length + value, in HashMap iteration order rather than
	 * insertion order. Lengths under 128 bytes take one byte (2 bytes gives 02). Lengths under 255
	 * take an 81 prefix (200 gives 81C8). Lengths under 65535 take 82 plus two bytes (300 gives
	 * 82012C).
	 */
	private String getRawData() {
		String dataFieldString = "";		
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String strKey = entry.getKey();
			String strValue = entry.getValue();
			// 采用16进制字串，直接组装返回值
			if (strKey.equalsIgnoreCase(TAG_RAW_SEND_DATA)) {
				dataFieldString = strValue;
				break;
			}
			else {
				
				dataFieldString += strKey;
				if ((strValue.length()/2)<128) {
					dataFieldString += String.format("%02X", strValue.length()/2);
				}else if (strValue.length()/2<255)
				{
					dataFieldString += "81" + String.format("%02X", strValue.length()/2);

				}
				else if (strValue.length()/2<65535) {
					dataFieldString += "82" + String.format("%02X%02X",(strValue.length()/2/256)%256,(strValue.length()/2)%256);
				}
				
			
				dataFieldString += strValue;
			}
			
			
		}
		return dataFieldString;
	}
	
	
	
	/**
	 * 将接收的数据放入到MAP中
	 * 
	 * @return
	 */
	protected Hashtable<String, BERTLV> parseRespDataToMap() {
		//解析应答数据
		this.mapRespData = TlvUtils.parseTLV(respRawData);
		// The parsed table is both cached in mapRespData and returned, so subclasses may use
		// either.
		return this.mapRespData;
	}
	
	@Override
	public void processOnCancel() {
		
		
	}



	/**
	 * Returns without doing anything when no listener is set. Known reader codes replace strMsg
	 * with a fixed message. 0xFFFF comes from executeParseReceiveData when the reply is shorter
	 * than two bytes.
	 */
	@Override
	public void processOnError(int errorCode, String strMsg) {
		if (this.onErrorListener == null)
		{
			return;
		}
		switch (errorCode) {
		case 0x8E00:
			strMsg = "读卡器错误";
			break;
		case 0x8E01:
			strMsg = "指令长度小于7";
			break;
		case 0x8E02:
			strMsg = "数据域和Lc不相符";
			break;
		case 0x8E03:
			strMsg = "不支持的指令";
			break;
		case 0x8E04:
			strMsg = "非法参数";
			break;
		case 0x8E05:
			strMsg = "Data域内容有误";
			break;
		case 0x8E06:
			strMsg = "Le不为0";
			break;
		case 0x8E10:
			strMsg = "用户操作超时";
			break;
		case 0x8E11:
			strMsg = "用户取消操作";
			break;
		case 0x8E12:
			strMsg = "APP取消操作";
			break;
		case 0x8E13:
			strMsg = "不支持的功能";
			break;
		case 0x8E20:
			strMsg = "文件系统出错";
			break;
		case 0x8E21:
			strMsg = "存取记录超限";
			break;
		case 0x8E22:
			strMsg = "不存在该文件(记录、流水)";
			break;
		case 0x8E23:
			strMsg = "存储满";
			break;
		case 0x8E30:
			strMsg = "打印机出错";
			break;
		case 0x8E31:
			strMsg = "打印机缺纸";
			break;
		case 0x8E40:
			strMsg = "磁条卡数据有误";
			break;
		case 0x8E50:
			strMsg = "卡片不在位";
			break;
		case 0x8E51:
			strMsg = "卡片上电失败";
			break;
		case 0x8E52:
			strMsg = "卡片下电失败";
			break;
		case 0x8E53:
			strMsg = "卡片未上电";
			break;
		case 0xC100:
			strMsg = "必须的EMV数据缺失";
			break;
		case 0xC101:
			strMsg = "EMV存储满";
			break;
		case 0xC102:
			strMsg = "无AID参数";
			break;
		case 0xC103:
			strMsg = "无匹配的卡片应用";
			break;
		case 0xC105:
			strMsg = "DOL未配置";
			break;
		case 0xCA01:
			strMsg = "密码键盘出错";
			break;
		case 0xCA02:
			strMsg = "密钥校验错";
			break;
		case 0xCA03:
			strMsg = "下装密钥失败";
			break;
		case 0xCA04:
			strMsg = "密钥不存在";
			break;
		case 0xFFFF:
			strMsg = "应答数据过短";
			break;

		// Unlisted codes, such as the -2 and -3 used by CommandMachine, keep the caller's text,
		// which may be null.
		default:
			break;
		}
		this.onErrorListener.onError(errorCode, strMsg);
	}





	/**
	 * 处理进度消息
	 * @param data
	 */
	@Override
	public void processOnProgress(byte[] data) {
		// Returns silently without a listener; a null or empty frame is only logged.
		if (this.onProgressMsgListener == null)
		{
			return;
		}
		if (data == null || data.length == 0)
		{
			Log.e(TAG, "msg data is null!");
			return;
		}
		
		String strMsg = null;
		
		// A one-byte frame reports that byte as the ID, e.g. 0x05 gives ID 5 with "Unknow msg
		// data".
		if (data.length < 2)
		{
			this.onProgressMsgListener.onProgressMsg(data[0] & 0xFF, "Unknow msg data");
			return;
		}
		// The first two bytes form a big-endian ID: CE 01 gives 0xCE01, and any later bytes are
		// ignored. IDs not listed reach the listener with a null message.
		int progressMsgID = ((data[0] & 0xFF) << 8)+(data[1] & 0xFF);
		switch (progressMsgID)
		{
		case 0xCE01:
			strMsg = "请刷卡";
			break;
		case 0xCE02:
			strMsg = "请确认卡号";
			break;	
		case 0xCE03:
			strMsg = "请输入密码";
			break;
		case 0xCE04:
			strMsg = "不支持的指令";
			break;
		case 0xCE05:
			strMsg = "非法参数";
			break;
		case 0xCE06:
			strMsg = "Data域内容有误";
			break;
		case 0xCE07:
			strMsg = "Le不为0";
			break;
		case 0xCE08:
			strMsg = "用户操作超时";
			break;
		case 0xCE09:
			strMsg = "用户取消操作";
			break;
		case 0xCE0A:
			strMsg = "请重刷";
			break;	
		case 0xCE10:
			strMsg = "请插卡";
			break;
		case 0xCE11:
			strMsg = "请刷卡或插入IC卡";
			break;
		case 0xCE12:
			strMsg = "请插入IC卡";
			break;
		case 0xCE13:
			strMsg = "请刷卡或插入IC卡,设备电量低,请及时充电!";
			break;
			
		default:
			break;
		}
		
		this.onProgressMsgListener.onProgressMsg(progressMsgID, strMsg);
		
	}

	protected void processProgressMessage(String strMsg) {
		
	}
	
	/**
	 * 处理响应数据
	 */
	protected abstract void processResponseData();
	
	//**************************接口方法实现*********************************//

	@Override
	public void processOnSendOk() {
		
		
	}	


	/**
	 * 在超时时处理，默认情况是不操作
	 */
	@Override
	public void processOnTimeOut() {
		
		
	}

	/**
	 * Adding the same tag twice keeps only the last value.
	 */
	@Override
	public void addDataCell(String tag, String value) {
		this.map.put(tag, value);
		
	}


	@Override
	public void setCommandTimeOut(int timeOutSec) {
		this.communicationTimeOut = timeOutSec; 	
	}



	@Override
	public int getCommandTimeOut() {
		return this.communicationTimeOut;
	}



	@Override
	public void setReceiveData(byte[] receiveData) {
		this.respRawData = receiveData;
	}


	/**
	 * The last two bytes are the status word. A reply 9F 01 90 00 leaves 9F 01 for
	 * processResponseData. A reply of 8E 11 reports 0x8E11 with the user-cancel message;
	 * CommandMachine.cancelCommand feeds exactly this two-byte reply.
	 */
	@Override
	public void executeParseReceiveData() {
		if (this.respRawData == null || this.respRawData.length < 2)
		{
			processOnError(0xFFFF, null);
			return;
		}
		if (((this.respRawData[this.respRawData.length - 2] & 0xFF) != 0x90) ||
				((this.respRawData[this.respRawData.length - 1] & 0xFF) != 0x0))
		{
			processOnError((this.respRawData[this.respRawData.length - 2] & 0xFF) * 0x100 + 
							(this.respRawData[this.respRawData.length - 1] & 0xFF), null);
		}
		else
		{
			// Stripping happens before processResponseData so subclasses never see the status
			// word.
			byte[] tempData = new byte[this.respRawData.length - 2];
			//不包含sw1sw2
			System.arraycopy(this.respRawData, 0, tempData, 0, this.respRawData.length - 2);
			this.respRawData = tempData;
			processResponseData();
		}		
	}


	

}
