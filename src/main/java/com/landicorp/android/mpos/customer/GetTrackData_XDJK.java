/*
 * Reads swiped track data from the reader's response table in one of two modes chosen by
 * needEncTrack. One mode reads ciphertext under FF23 to FF25 plus an expiry under 5F24; the other
 * reads plaintext under FF0B to FF0D. Each value is decoded as ASCII, and a missing tag leaves
 * that track null. The plain listener is called in both modes when it is set, so in cipher mode it
 * gets the ciphertext strings without the separator replacement, after the cipher listener.
 */
package com.landicorp.android.mpos.customer;

import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.GetTrackData;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class GetTrackData_XDJK extends GetTrackData{
	
	@Override
	protected void processResponseData() {
		Hashtable responseData = parseRespDataToMap();
		String track1 = null;
		String track2 = null;
		String track3 = null;
		if(needEncTrack){
			BERTLV tlv_0x5F24 = (BERTLV)(responseData.get("5F24"));	//获得磁道有效期
			String expirationDate = null;
			if(tlv_0x5F24 != null){
				try {
					// A failed expiry decode is only printed; expirationDate stays null and the
					// tracks are still delivered.
					expirationDate = new String(tlv_0x5F24.getValueBytes(), "US-ASCII");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// One try covers all three tracks, so a decode failure skips the remaining reads and
			// leaves the later tracks null.
			try{
				BERTLV tlv = (BERTLV)(responseData.get("FF23")); 	//获得1磁道加密数据
				if(tlv != null){
					track1 = new String(tlv.getValueBytes(), "US-ASCII");
				}
				tlv = (BERTLV)(responseData.get("FF24"));			//获得2磁道加密数据
				if(tlv != null){
					track2 = new String(tlv.getValueBytes(), "US-ASCII");
				}
				tlv = (BERTLV)(responseData.get("FF25"));			//获得3磁道加密数据
				if(tlv != null){
					track3 = new String(tlv.getValueBytes(), "US-ASCII");
				}
			} catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}

			if(getTrackDataCipherListener != null){
				// Only tracks 2 and 3 get the replacement, for example "1234=5678" becomes
				// "1234D5678"; track 1 is passed unchanged.
				getTrackDataCipherListener.onGetTrackDataCipherSucc(	track1,
																		track2 == null ? null : track2.replace('=', 'D'),
																		track3 == null ? null : track3.replace('=', 'D'), 
																		expirationDate); //替换分隔符[ = -> D ]
			}
		}else{
			try {
				BERTLV tlv = (BERTLV)(responseData.get("FF0B"));	//获得1磁道明文
				if(tlv != null){
					track1 = new String(tlv.getValueBytes(), "US-ASCII");
				}
				tlv = (BERTLV)(responseData.get("FF0C"));			//获得2磁道明文
				if(tlv != null){
					track2 = new String(tlv.getValueBytes(), "US-ASCII");
				}
				tlv = (BERTLV)(responseData.get("FF0D"));			//获得3磁道明文
				if(tlv != null){
					track3 = new String(tlv.getValueBytes(), "US-ASCII");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if(getTrackDataPlainListener != null){
			getTrackDataPlainListener.onGetTrackDataPlainSucc(track1, track2, track3);
		}
	}
}
