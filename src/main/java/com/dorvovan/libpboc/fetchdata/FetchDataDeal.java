/*
 * Turns string-based calls into calls on a registered EmvL2.EmvFetchDataHandler and returns the
 * results as hex strings. jniApduIC converts a hex APDU to bytes, passes it to the handler's
 * sendApdu and returns the reply as hex. jniIcTrack fetches track bytes, checks their two length
 * prefixes and returns them as hex. The handler lives in one shared instance, so
 * setEmvFetchDataHandler must be called first. Every failure is reported as the string "-1": empty
 * input, no handler, a null or unusable reply, or any thrown Exception or Error.
 */
package com.dorvovan.libpboc.fetchdata;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.EmvL2;

public class FetchDataDeal {
    private EmvL2.EmvFetchDataHandler handler;
    private static FetchDataDeal instance = new FetchDataDeal();

    private FetchDataDeal(){

    }

    public static FetchDataDeal getInstance(){
        return instance;
    }

    public void setEmvFetchDataHandler(EmvL2.EmvFetchDataHandler handler) {
        this.handler = handler;
    }


    public String jniApduIC(String apdu){
        if(TextUtils.isEmpty(apdu))
        {
            return "-1";
        }
        if(this.handler == null){
            return "-1";
        }else {

            try{
                // Each exchange with the handler is preceded by a 50 ms pause on the calling
                // thread.
                SystemClock.sleep(50);
                byte[] apduBytes = ByteUtils.hexString2ByteArray(apdu);
                byte[] rsp = this.handler.sendApdu(apduBytes);
                if (null == rsp) {
                    return "-1";
                } else {
                    return ByteUtils.byteArray2HexString(rsp);
                }
            }catch (Exception ex){
                ex.printStackTrace();
                return "-1";
            }catch (Error error){
                error.printStackTrace();
                return "-1";
            }
        }
    }

    public String jniIcTrack(){
        if(this.handler == null){
            return "-1";
        }else {
            try {
                SystemClock.sleep(50);

                byte[] track = this.handler.fetchIcTrackInfo();
                if (null == track || track.length <= 0) {
                    return "-1";
                }

                // The buffer starts with a two-byte track-1 length read by bcdByteArray2Int,
                // followed by the track-1 data. The two-byte track-2 length sits right after that
                // data, so for track1Len 37 it is read from indexes 39 and 40.
                int track1Len = 0;
                int track2Len = 0;
                try {
                    track1Len = ByteUtils.bcdByteArray2Int(track[0], track[1]);
                    if (track.length > track1Len)
                        track2Len = ByteUtils.bcdByteArray2Int(track[2 + track1Len], track[3 + track1Len]);
                } catch (NullPointerException e) {
                    track1Len = track2Len = 0;
                }

                // Both lengths must be positive. The whole buffer, including the length prefixes,
                // is returned as hex.
                if (track1Len <= 0 || track2Len <= 0) {
                    return "-1";
                } else {
                    return ByteUtils.byteArray2HexString(track);
                }
             } catch (Exception ex) {
                ex.printStackTrace();
                return "-1";
            }catch (Error error){
                error.printStackTrace();
                return "-1";
            }
        }
    }

}
