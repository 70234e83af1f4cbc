/*
 * Turns the reader's reply to a qPBOC start-trade command into a trade outcome plus card fields,
 * and hands them to the qPBOC start listener. The reply is first parsed into a map keyed by tag.
 * Tag FF71 must hold exactly one byte, and that byte picks the outcome. If the byte is missing or
 * unknown, onError is called with 65535 and the success listener is not called. The other tags are
 * optional: each falls back to a default string when it is absent or has no value.
 */
package com.landicorp.android.mpos.customer;

import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.ByteUtils;
import com.landicorp.mpos.readerBase.basicCommand.StartQpbocTrade;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Hashtable;

public class StartQpbocTrade_XDJK extends StartQpbocTrade{

	@Override
	protected void processResponseData() {

		Hashtable<String, BERTLV> berMap = parseRespDataToMap();
		BERTLV startTrade = berMap.get("FF71");
		BERTLV tag56 = berMap.get("FF56");
		BERTLV tagFF03 = berMap.get("FF03");
		BERTLV track2 = berMap.get("57");

		BERTLV tag24 = berMap.get("FF24");
		BERTLV panSNBerTLV = berMap.get("5F34");
		BERTLV expDateBerTLV = berMap.get("5F24");

		// Precondition: FF71 must be present and exactly one byte long. An absent tag, a null
		// value or any other length all take the same error path.
		if (startTrade == null || startTrade.getValueBytes() == null
				|| startTrade.getValueBytes().length != 1) {
			onErrorListener.onError(
					65535,
					"解析Q交易应答码失败");
			return;
		} else {
			// This FAILURE default never reaches the listener unchanged: every branch that
			// continues sets procType, and an unknown byte returns early.
			BasicReaderListeners.QpbocStartTrade procType=BasicReaderListeners.QpbocStartTrade.FAILURE;
			if (startTrade.getValueBytes()[0] == 0x00) {
				procType=BasicReaderListeners.QpbocStartTrade.OFFLINE_APPROVE;
			} else if (startTrade.getValueBytes()[0] == 0x01) {
				procType=BasicReaderListeners.QpbocStartTrade.OFFLINE_REFUSE;
			} else if (startTrade.getValueBytes()[0] == 0x02) {
				procType=BasicReaderListeners.QpbocStartTrade.TURN_ONLINE;
			}else if (startTrade.getValueBytes()[0] == (byte)0xFD) {
				procType=BasicReaderListeners.QpbocStartTrade.TURN_PAYOFF;
			} else if (startTrade.getValueBytes()[0] == (byte)0xFF) {
				procType=BasicReaderListeners.QpbocStartTrade.FAILURE;
			} else {
				onErrorListener.onError(
						65535,
						"终端应答Q交易应答码错");
				return;
			}
			
			String ar = "";
			if (tag56 != null && tag56.getValueBytes() != null) {
				// FF56 is the only tag passed on as a hex string through byte2hex. FF03, 57, 5F34
				// and 5F24 are decoded with new String, which uses the platform default charset.
				ar = ByteUtils.byte2hex(tag56.getValueBytes());
			}

			String outData = "";
			if (tagFF03 != null && tagFF03.getValueBytes() != null) {
				outData = new String(tagFF03.getValueBytes());
			}

            String track2AfterQ = "";
            if (track2 != null && track2.getValueBytes() != null) {
            	track2AfterQ = new String(track2.getValueBytes());
            }
            
            // Unlike the other fields, the PAN sequence number defaults to "000" rather than ""
            // when 5F34 is absent.
            String panSeqData = "000";
            if (panSNBerTLV != null && panSNBerTLV.getValueBytes() != null) {
            	panSeqData = new String(panSNBerTLV.getValueBytes());
            }
            
            String expirDate ="";
            if (expDateBerTLV != null && expDateBerTLV.getValueBytes() != null) {
            	expirDate = new String(expDateBerTLV.getValueBytes());
            }
            
            String rfu = "";
            if(tag24 != null && tag24.getValueBytes() != null){
            	// FF24 的值是十六进制字符串，转回原文
            	rfu = StringUtil.hexStr2Str(new String(tag24.getValueBytes()));
            }
			
			// The argument order is positional and must match the listener's parameters. An empty
			// string means the tag was absent, except for panSeqData.
			qpbocStartListener.onQpbocStartSucc(procType, ar, outData, track2AfterQ, panSeqData, expirDate, rfu);
		}
	}
}
