/*
 * Splits a card-reader result buffer into card fields. The constructor reads a two-byte length and
 * track-2 data, then a two-byte length and a block of hex TLV data. It picks the card number, PIN
 * block, card sequence, expiry and an ordered subset of IC tags out of that data. Any structural
 * failure sets terminalDealResult to 1 and leaves the remaining fields as empty strings. The copy
 * constructor and setters let callers clone or adjust the parsed result.
 */
package com.dorvovan.oaf.card;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.oaf.tlv.TlvUtils2;

import java.util.List;

public class ICCardInfo {
    private String cardNumber = "";
    private String track2="";
    private String serials="";
    private String pinString="";
    private String expiryDate="";
    private String icData="";
    /**
     * 0 while parsing has not failed. Each malformed-input path in the byte constructor sets it to
     * 1.
     */
    private int terminalDealResult = 0;


    public ICCardInfo() {

    }

    /**
     * Copies every field through the getters; a null argument throws NullPointerException.
     */
    public ICCardInfo(ICCardInfo other) {
        this.cardNumber = other.getCardNumber();
        this.serials = other.getSerials();
        this.track2 = other.getTrack2();
        this.pinString = other.getPinString();
        this.expiryDate= other.getExpiryDate();
        this.icData=other.getIcData();
        this.terminalDealResult = other.getTerminalDealResult();
    }

    /**
     *
     * @param result pboc标准流程返回值
     */
    public ICCardInfo(final byte[] result) {
        // A null buffer returns with terminalDealResult still 0. A buffer under 3 bytes counts as
        // a failure.
        if (result == null) {
            return;
        }
        LogUtils.info("PbocStartOption result: {}", ByteUtils.byteArray2HexStringWithSpace(result));

        if (result.length < 3) {
            terminalDealResult = 1;
            return;
        }
        int count = 0;
        // Bytes 1-2 act only as a non-zero gate here. Field lengths are read afresh from byte 0
        // below.
        int datalen = ByteUtils.bcdByteArray2Int(result[count + 1], result[count + 2]);
        LogUtils.info("length:{}", datalen);

        if (datalen > 0) {
            byte[] isEncryptTempData = new byte[Math.min(datalen, result.length - 3)];
            System.arraycopy(result, 3, isEncryptTempData, 0, isEncryptTempData.length);

            // The track-2 length occupies bytes 0-1, so the data starts at index 2.
            int length = ByteUtils.bcdByteArray2Int(result[count], result[count + 1]);
            count += 2;
            LogUtils.info("二磁道数据长度：{}", length);
            // Leaves two bytes for the following length. With a 20-byte result and count 2, length
            // may be at most 16: data at 2-17 and the next length at 18-19.
            if (length < 0 || length > result.length - count - 2) {
                terminalDealResult = 1;
                return;
            }
            byte[] tempTrackData = new byte[length];
            System.arraycopy(result, count, tempTrackData, 0, length);
            count += length;

            length = ByteUtils.bcdByteArray2Int(result[count], result[count + 1]);
            count += 2;
            // The TLV block may run to the end of the buffer, so no trailing room is reserved.
            if (length < 0 || length > result.length - count) {
                terminalDealResult = 1;
                return;
            }
            byte[] tempIc55Data = new byte[length];
            System.arraycopy(result, count, tempIc55Data, 0, length);
            String data = ByteUtils.byteArray2HexString(tempIc55Data);
            LogUtils.info("pboc标准流程返回的数据为：{}", data);
            List<String> listEncrypt = TlvUtils.decodingTLV(data, "df76");
            String isEncrypt = listEncrypt.isEmpty() ? "" : listEncrypt.get(0);
            LogUtils.info("isEncrypt :{}", isEncrypt);
            // When tag df76 is present it must parse as an integer, or NumberFormatException
            // propagates. Only a value of 0 decodes track 2 as ASCII and normalizes it. Any other
            // value, or an absent tag, keeps the raw bytes as hex.
            if (!TextUtils.isEmpty(isEncrypt)) {
                if (Integer.parseInt(isEncrypt) == 0) {
                    track2 = ByteUtils.asciiByteArray2String(tempTrackData);
                    track2 = TlvUtils2.normalizeTlv(track2);
                    LogUtils.info("二磁道数据为：{}", track2);
                } else {
                    track2 = ByteUtils.byteArray2HexString(tempTrackData);
                    LogUtils.info("二磁道数据为：{}", track2);
                }//兼容密态
            } else {
                LogUtils.debug("普通版本获取二磁道数据");
                track2 = ByteUtils.byteArray2HexString(tempTrackData);
                LogUtils.info("二磁道数据为：{}", track2);
            }

            //返回ic55域的数据
            icData = buildIcData(result);
            LogUtils.info("55域数据：{}", icData);

            List<String> list_PinString = TlvUtils.decodingTLV(data, "df36");
            pinString = list_PinString.isEmpty() ? "" : list_PinString.get(0);
            // A PIN block of sixteen f characters in either case is cleared to an empty string.
            if (!TextUtils.isEmpty(pinString) && pinString.toLowerCase().equals("ffffffffffffffff")) {
                pinString = "";
            }
            LogUtils.info("pin密钥：{}", pinString);

            List<String> listCardNo = TlvUtils.decodingTLV(data, "5A");
            cardNumber = listCardNo.isEmpty() ? "" : listCardNo.get(0);
            // Only a single trailing lowercase f is dropped, so "1234f" becomes "1234".
            if (cardNumber.endsWith("f")) {
                cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
            }
            LogUtils.info("卡号为：{}", cardNumber);

            List<String> listSerial = TlvUtils.decodingTLV(data, "5F34");
            serials = listSerial.isEmpty() ? "" : listSerial.get(0);
            LogUtils.info("serialNum :{}", serials);

            List<String> listdata = TlvUtils.decodingTLV(data, "5F24");
            expiryDate = listdata.isEmpty() ? "" : listdata.get(0);
            LogUtils.info("expiryDate :{}", expiryDate);
            // Keeps the first four characters; a six-character value is cut to four.
            if (!TextUtils.isEmpty(expiryDate) && expiryDate.length() >= 4) {
                expiryDate = expiryDate.substring(0, 4);
            }
        } else {
            // A zero or negative length in bytes 1-2 marks the result as failed without parsing
            // any fields.
            terminalDealResult = 1;
            LogUtils.info("terminalDealResult :{}", terminalDealResult + "");
        }
    }

    /**
     * Reads the track-2 length from bytes 0-1 and the IC length from the two bytes after the
     * track. The IC data starts at 4 + track length: a 16-byte track puts the IC length at 18-19
     * and the data at 20.
     */
    private String buildIcData(final byte[] result) {
        StringBuffer sb = new StringBuffer("");
        int datalen = ByteUtils.bcdByteArray2Int(result[0], result[1]);
        int length = ByteUtils.bcdByteArray2Int(result[2 + datalen], result[2 + datalen + 1]);
        byte[] tempIc55Data = new byte[length];
        System.arraycopy(result, 2 + datalen + 2, tempIc55Data, 0, length);
        String icdata = ByteUtils.byteArray2HexString(tempIc55Data).toLowerCase();
        // The hex is lower-cased above so these lowercase tags are looked up consistently. Output
        // order follows this list, not the order in the source data.
        sb.append(TlvUtils2.findTlvField(icdata, "9f26"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f27"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f10"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f37"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f36"));
        sb.append(TlvUtils2.findTlvField(icdata, "95"));
        sb.append(TlvUtils2.findTlvField(icdata, "9a"));
        sb.append(TlvUtils2.findTlvField(icdata, "9c"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f02"));
        sb.append(TlvUtils2.findTlvField(icdata, "5f2a"));
        sb.append(TlvUtils2.findTlvField(icdata, "82"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f1a"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f03"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f33"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f1e"));
        sb.append(TlvUtils2.findTlvField(icdata, "84"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f09"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f41"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f34"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f35"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f63"));
        sb.append(TlvUtils2.findTlvField(icdata, "9f74"));
        sb.append(TlvUtils2.findTlvField(icdata, "8a"));
        icdata = sb.toString();
        return icdata;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getSerials() {
        return serials;
    }

    public void setSerials(String serials) {
        this.serials = serials;
    }

    public String getPinString() {
        return pinString;
    }

    public void setPinString(String pinString) {
        this.pinString = pinString;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }


    public void setIcData(String icData) {
        this.icData = icData;
    }

    public String getIcData() {
        return icData;
    }

    public void setTerminalDealResult(int terminalDealResult) {
        this.terminalDealResult = terminalDealResult;
    }

    public int getTerminalDealResult() {
        return terminalDealResult;
    }
}
