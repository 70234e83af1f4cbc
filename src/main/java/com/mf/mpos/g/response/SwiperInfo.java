/*
 * Reads the device's swiper info reply: the result code comes from the message, and tusn, random
 * and sndata are the string values of TLV tags 1, 2 and 3.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.message.ApduMessage;

public class SwiperInfo extends TlvMessage {
    public enum SwiperTag {
        tusn(1),
        random(2),
        sndata(3),
        Max(255);
        byte value;

        SwiperTag(int v) {
            value = (byte) v;
        }

        byte getValue() {
            return value;
        }
    }

    public String tusn;
    public String random;
    public String sndata;

    /**
     * A tag absent from the reply leaves its field null.
     */
    public void parseSwiperInfo(ApduMessage apduMessage) {
        resultCode = apduMessage.getErrorCode();
        parseTlv(apduMessage);
        tusn = getTlvString(SwiperTag.tusn.getValue());
        random = getTlvString(SwiperTag.random.getValue());
        sndata = getTlvString(SwiperTag.sndata.getValue());
    }
}
