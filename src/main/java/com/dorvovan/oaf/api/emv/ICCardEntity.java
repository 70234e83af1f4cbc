/*
 * Holds the card data of one IC card transaction and parses the raw result of the PBOC start step
 * into it. The byte constructor reads a BCD length at bytes 0–1 with the track 2 bytes after it,
 * then a second BCD length and the TLV block. It maps the DF75 tag to terminalDealResult, and only
 * DF75 values 00, 01 and 03 go on to fill track 2, the field 55 string built by buildIcData, the
 * DF36 PIN data, the 5A card number, the 5F34 sequence and the 5F24 expiry. Negative results mark
 * errors, and -1 marks malformed input. The copy constructor and setters let callers build or
 * adjust an entity without parsing.
 */
package com.dorvovan.oaf.api.emv;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.RegularUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.oaf.tlv.TlvUtils2;

import java.util.List;

import org.scf4a.ConnSession;

public class ICCardEntity {
    public static final int EMV_CANCEL_ERROR = 2;

    /**
     * Every string field starts as "", so an early return in the parsing constructor leaves them
     * empty rather than null.
     */
    private String cardNumber = "";

    private String track2 = "";

    private String serials = "";

    private String pinString = "";

    private String expiryDate = "";

    /**
     * Field 55 data.
     */
    private String icData = "";

    /**
     * Hex of the whole TLV block. It is set before DF75 is checked, so it is kept even when the
     * result is rejected.
     */
    private String icDataFull = "";

    /**
     * 0 for success, a negative code chosen from DF75, or -1 for malformed input.
     */
    private int terminalDealResult = 0;

    public ICCardEntity() { }

    /**
     * Copies the card fields and terminalDealResult; icDataFull keeps its default.
     */
    public ICCardEntity(ICCardEntity entity) {
        this.cardNumber = entity.getCardNumber();
        this.serials = entity.getSerials();
        this.track2 = entity.getTrack2();
        this.pinString = entity.getPinString();
        this.expiryDate = entity.getExpiryDate();
        this.icData = entity.getIcData();
        this.terminalDealResult = entity.getTerminalDealResult();
    }

    /**
     * Parses the PBOC start result: a BCD length followed by the track 2 data,
     * then a BCD length followed by the TLV data of the transaction.
     *
     * @param source raw result bytes
     */
    public ICCardEntity(byte[] source) {
        // A null source returns at once and leaves every field at its default; terminalDealResult
        // stays 0.
        if (source == null) { return; }
        LogUtils.info("PbocStartOption result length: {}", source.length);
        // Fewer than 3 bytes sets -1 in the outer else.
        if (source.length >= 3) {
            int temp = ByteUtils.bcdByteArray2Int(source[1], source[2]);
            int len;
            LogUtils.info("length:{}", temp);
            // Only a positive value read from bytes 1–2 continues; zero or less sets -1 in the
            // inner else.
            if (temp > 0) {
                len = Math.min(temp, source.length - 3);
                byte[] bytes = new byte[len];

                System.arraycopy(source, 3, bytes, 0, bytes.length);

                // The track 2 length is the BCD value of bytes 0–1, and its data begins at index
                // 2.
                int track2_len = ByteUtils.bcdByteArray2Int(source[0], source[1]);
                LogUtils.info("二磁道数据长度：{}", track2_len);
                // Keeps the track 2 bytes and the two length bytes after them inside source: with
                // 40 bytes, track2_len may be at most 36.
                if (track2_len < 0 || track2_len > source.length - 4) {
                    this.terminalDealResult = -1;
                    return;
                }
                byte[] track2_DATA = new byte[track2_len];
                System.arraycopy(source, 2, track2_DATA, 0, track2_len);
                // Example: a track2_len of 19 puts the TLV length at bytes 21–22 and the TLV data
                // from index 23; with 60 bytes, the check allows a length up to 37.
                int length = ByteUtils.bcdByteArray2Int(source[track2_len + 2], source[track2_len + 3]);
                if (length < 0 || length > source.length - track2_len - 4) {
                    this.terminalDealResult = -1;
                    return;
                }
                byte[] field = new byte[length];
                System.arraycopy(source, track2_len + 4, field, 0, length);
                String tlvData = ByteUtils.byteArray2HexString(field);
                LogUtils.info("pboc标准流程返回的数据长度：{}", tlvData.length());
                this.icDataFull = tlvData;

                String df75_value;
                try {
                    // An absent DF75 or a decoding failure throws here and ends in the catch with
                    // -1.
                    df75_value = TlvUtils.decodingTLV(tlvData, "DF75").get(0).toUpperCase();
                } catch (Exception e) {
                    LogUtils.error("解析DF75异常", e);
                    this.terminalDealResult = -1;
                    return;
                }
                LogUtils.debug("DF75 value:{}", df75_value);
                // Results "00", "01" and "03" go on to read the card data; the others stop here
                switch (df75_value) {
                    case "00":
                        this.terminalDealResult = 0;
                        break;
                    case "01":
                        this.terminalDealResult = -8007;
                        break;
                    case "03":
                        this.terminalDealResult = -8019;
                        break;
                    // These codes return with the card fields still "", although icDataFull is
                    // already set.
                    case "FD":
                        this.terminalDealResult = -8020;
                        return;
                    case "02":
                        this.terminalDealResult = -8021;
                        return;
                    case "FE":
                        this.terminalDealResult = -8014;
                        return;
                    default: this.terminalDealResult = -1;
                        return;
                }

                // DF76 is optional; a decoding failure is only printed and leaves it "".
                String isEncrypt = "";
                try {
                    List<String> encList = TlvUtils.decodingTLV(tlvData, "df76");
                    isEncrypt = encList.isEmpty() ? "" : encList.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.info("isEncrypt :{}", isEncrypt);

                if (!TextUtils.isEmpty(isEncrypt)) {
                    // A DF76 value that parses to 0 means the track 2 bytes are ASCII text, and
                    // they go through normalizeTlv. Any other number, or no tag, stores the raw
                    // bytes as hex. A non-numeric value makes parseInt throw NumberFormatException
                    // out of the constructor.
                    if (Integer.parseInt(isEncrypt) == 0) {
                        this.track2 = TlvUtils2.normalizeTlv(ByteUtils.asciiByteArray2String(track2_DATA));
                        LogUtils.info("二磁道数据为：{}", "******");
                    } else {
                        this.track2 = ByteUtils.byteArray2HexString(track2_DATA);
                        LogUtils.info("二磁道数据为：{}", "******");
                    }
                } else {
                    LogUtils.debug("普通版本获取二磁道数据");
                    this.track2 = ByteUtils.byteArray2HexString(track2_DATA);
                    LogUtils.info("二磁道数据为：{}", "******");
                }
                // buildIcData reads both BCD lengths again from source; the bound checks above
                // already hold for them.
                this.icData = this.buildIcData(source);
                LogUtils.info("55域数据：{}", this.icData);

                // Unlike DF75, these lookups are not inside a try, so a decoding failure here
                // propagates out of the constructor.
                List<String> secList = TlvUtils.decodingTLV(tlvData, "df36");
                this.pinString = secList.isEmpty() ? "" : secList.get(0);
                LogUtils.info("pin密钥：{}", "******");

                List<String> cardList = TlvUtils.decodingTLV(tlvData, "5A");
                this.cardNumber = cardList.isEmpty() ? "" : cardList.get(0);
                // Only a lowercase trailing "f" pad is stripped; an uppercase "F" stays.
                if (this.cardNumber.endsWith("f")) {
                    this.cardNumber = this.cardNumber.substring(0, this.cardNumber.length() - 1);
                }

                // When card-number encryption is on in the session, the stored number is replaced
                // by what RegularUtils.getHidenCardNumber returns.
                if (ConnSession.getInstance().isEncryCardNumber()) {
                    this.cardNumber = RegularUtils.getHidenCardNumber(this.cardNumber);
                }

                LogUtils.info("卡号为：{}", this.cardNumber);


                List<String> serialnumlist = TlvUtils.decodingTLV(tlvData, "5F34");
                this.serials = serialnumlist.isEmpty() ? "" : serialnumlist.get(0);
                LogUtils.info("serialNum :{}", this.serials);
                // 有效期获取
                List<String> expirydatelist = TlvUtils.decodingTLV(tlvData, "5F24");
                this.expiryDate = expirydatelist.isEmpty() ? "" : expirydatelist.get(0);
                LogUtils.info("expiryDate :{}", this.expiryDate);

                // Keeps the first four characters, the year and month of the 5F24 value; a value
                // shorter than four characters throws StringIndexOutOfBoundsException.
                if (!TextUtils.isEmpty(this.expiryDate) && this.expiryDate.length() > 0) {
                    this.expiryDate = this.expiryDate.substring(0, 4);
                }

            } else {
                this.terminalDealResult = -1;
                LogUtils.info("terminalDealResult :{}", terminalDealResult + "");
            }
        } else {
            this.terminalDealResult = -1;
        }
    }

    /**
     * Builds the field 55 string by concatenating the TLV entries that findTlvField returns for
     * each listed tag. The order of the appends sets the order in the output.
     */
    private String buildIcData(byte[] source) {
        StringBuffer stringBuffer = new StringBuffer("");

        int tempLen = ByteUtils.bcdByteArray2Int(source[0], source[1]);
        //按照pbocStart返回的数据结构,55域应该是在二磁道信息的后面,
        int index = 2 + tempLen;
        int len = ByteUtils.bcdByteArray2Int(source[index], source[index + 1]); //得到的len应该为55域的值
        byte[] tmp = new byte[len];
        System.arraycopy(source, index+2, tmp, 0, tmp.length);

        String hexString = ByteUtils.byteArray2HexString(tmp);
        // Lowercased so the hex text is in the same case as the tag names below.
        hexString = hexString.toLowerCase();

        stringBuffer.append(TlvUtils2.findTlvField(hexString, "9f26"))
                .append(TlvUtils2.findTlvField(hexString, "9f27"))
                .append(TlvUtils2.findTlvField(hexString, "9f10"))
                .append(TlvUtils2.findTlvField(hexString, "9f37"))
                .append(TlvUtils2.findTlvField(hexString, "9f36"))
                .append(TlvUtils2.findTlvField(hexString, "95"))
                .append(TlvUtils2.findTlvField(hexString, "9a"))
                .append(TlvUtils2.findTlvField(hexString, "9c"))
                .append(TlvUtils2.findTlvField(hexString, "9f02"))
                .append(TlvUtils2.findTlvField(hexString, "5f2a"))
                .append(TlvUtils2.findTlvField(hexString, "82"))
                .append(TlvUtils2.findTlvField(hexString, "9f1a"))
                .append(TlvUtils2.findTlvField(hexString, "9f03"))
                .append(TlvUtils2.findTlvField(hexString, "9f33"))
                .append(TlvUtils2.findTlvField(hexString, "9f1e"))
                .append(TlvUtils2.findTlvField(hexString, "84"))
                .append(TlvUtils2.findTlvField(hexString, "9f09"))
                .append(TlvUtils2.findTlvField(hexString, "9f41"))
                .append(TlvUtils2.findTlvField(hexString, "9f34"))
                .append(TlvUtils2.findTlvField(hexString, "9f35"))
                .append(TlvUtils2.findTlvField(hexString, "9f63"))
                .append(TlvUtils2.findTlvField(hexString, "9f74"))
                .append(TlvUtils2.findTlvField(hexString, "8a"));
        return stringBuffer.toString();
    }

    public String getCardNumber() { return cardNumber; }

    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }

    public String getTrack2() { return track2; }

    public void setTrack2(String track2) { this.track2 = track2; }

    public String getSerials() { return serials; }

    public void setSerials(String serials) { this.serials = serials; }

    public String getPinString() { return pinString; }

    public void setPinString(String pinString) { this.pinString = pinString; }

    public String getExpiryDate() { return expiryDate; }

    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }

    public void setIcData(String icData) {
        this.icData = icData;
    }

    public String getIcData() {
        return icData;
    }

    public String getIcDataFull() {
        return icDataFull;
    }

    public void setIcDataFull(String icDataFull) {
        this.icDataFull = icDataFull;
    }

    public void setTerminalDealResult(int terminalDealResult) { this.terminalDealResult = terminalDealResult; }

    public int getTerminalDealResult() { return terminalDealResult; }
}
