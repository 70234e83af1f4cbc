/*
 * Decodes reply frames from a card terminal and fills ApduResponse fields from them. parseResponse
 * splits a raw frame into type, sequence number, status, payload and check value and, when a key
 * is set, verifies the frame's four-byte MAC. Callers then pass the payload to a field parser: the
 * card-data readers, the vendor and terminal ID reader, the track splitters, or the copy helpers
 * that point one named field at the payload. The card readers move one running index through
 * length-prefixed fields, and bits in control bytes switch those fields on or off, so each field's
 * offset depends on every optional field before it. The MAC key is the only state kept between
 * calls and can be replaced with setKey.
 */
package com.elvotro.bluetooth2;

import com.elvotro.prefs.ByteUtils2;
import com.elvotro.prefs.Logger;
import com.elvotro.fsk.decode.HexUtil;
import java.util.Arrays;

/**
 * Apart from the MAC key, this class keeps no state between calls. Nearly every method writes into
 * the ApduResponse it is given and returns that same object, so the results of several calls can
 * build up in one response. parseRandom is the only method that can return null.
 */
public class ResponseParser {
    public static byte BYTE_ONE = 0x01;
    public static byte BYTE_MINUS_ONE = (byte) 0xFF;
    public static byte BYTE_TEN = 0x0A;
    public static byte BYTE_MINUS_NINE = (byte) 0xF7;

    /**
     * MAC key read by verifyMac and extractMac. When it is null, every frame passes MAC
     * verification and checkValue is left null.
     */
    private byte[] key;
    private Logger log = Logger.getInstance(ResponseParser.class);

    /**
     * @param key 密钥
     */
    public ResponseParser(byte[] key) {
        super();
        // The key may be null, which turns off MAC checking for every frame parsed afterwards.
        this.key = key;
    }

    /**
     * The new key applies from the next parseResponse call. Passing null turns MAC checking off.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * 解析厂商ID和终端ID
     * */
    public ApduResponse parseVendorAndTerminalId(byte[] buff, ApduResponse response) {
        // Reads two length-prefixed fields: an unsigned length byte and that many vendor bytes,
        // then a length byte and the terminal ID. For 02 AA BB 03 11 22 33, vendorId becomes AA BB
        // and terminalId becomes 11 22 33. A zero length leaves that field unchanged, and a null
        // or empty buffer clears both fields.
        if (buff != null && buff.length > 0) {
            // 厂商长度
            int vendorLength = HexUtil.toUnsignedInt(buff[0]);
            int index = 1;
            if (vendorLength != 0) {
                // If the vendor length runs past the buffer, parsing stops here, so the terminal
                // ID is not read either.
                if (index + vendorLength > buff.length) {
                    return response;
                }
                byte[] vendorId = new byte[vendorLength];
                System.arraycopy(buff, index, vendorId, 0, vendorId.length);
                response.vendorId = vendorId;
                log.debug("return vendor="
                        + HexUtil.toHexString(response.vendorId, 0, response.vendorId.length));
                index += vendorLength;
            }

            // 终端ID长度
            if (index >= buff.length) {
                // No byte is left for the terminal length, for example with 00 or 01 AA. The
                // vendor result is kept.
                return response;
            }
            int terminalLength = HexUtil.toUnsignedInt(buff[index]);
            index += 1;
            // Unlike the vendor field, a terminal length that runs past the buffer is skipped
            // silently and the method still returns normally.
            if (terminalLength != 0 && index + terminalLength <= buff.length) {
                byte[] terminalId = new byte[terminalLength];
                System.arraycopy(buff, index, terminalId, 0, terminalId.length);
                response.terminalId = terminalId;
                log.debug("ter id=" + HexUtil.toHexString(response.terminalId, 0, response.terminalId.length));
            }
        } else {
            response.vendorId = null;
            response.terminalId = null;
        }
        return response;
    }

    /**
     * Points userInput at the payload array itself rather than a copy, so both fields see any
     * later change to it. A null payload leaves userInput as it was.
     */
    private ApduResponse copyUserInput(ApduResponse response) {
        if (response.payload != null) {
            // 返回用户输入
            response.userInput = response.payload;
            log.debug("用户输入" + HexUtil.toHexString(response.userInput, 0, response.userInput.length));
        }
        return response;
    }

    /**
     * Splits a buffer into a one-byte dataType and a dataBody holding the rest. For 05 01 02 the
     * type is 05 and the body is 01 02, and a one-byte buffer gives an empty body. The buffer must
     * not be null, because its length is read for the log line before any check.
     */
    public ApduResponse parseData(byte[] receiveData, ApduResponse response) {
        log.debug("data" + HexUtil.toHexString(receiveData, 0, receiveData.length));
        // An empty buffer leaves dataType and dataBody unchanged instead of failing on
        // receiveData[0].
        if (receiveData.length == 0) {
            return response;
        }
        response.dataType = receiveData[0];
        response.dataBody = new byte[receiveData.length - 1];
        System.arraycopy(receiveData, 1, response.dataBody, 0, receiveData.length - 1);
        return response;
    }

    /**
     * Stores the given array itself as the PIN block, without copying it. Null leaves pin
     * unchanged, and only the length is logged.
     */
    public ApduResponse parsePin(byte[] buff, ApduResponse response) {
        if (buff == null) {
            return response;
        }
        response.pin = buff;
        log.debug("返回的PIN:" + response.pin.length + " bytes");
        return response;
    }

    /**
     * Uses the same sharing as copyUserInput: mac points at the payload array, and a null payload
     * leaves mac as it was.
     */
    public ApduResponse copyMac(ApduResponse response) {
        if (response.payload != null) {
            response.mac = response.payload;
            log.debug("返回的MAC:" + HexUtil.toHexString(response.mac, 0, response.mac.length));
        }
        return response;
    }

    /**
     * Runs readCardResponse and turns out-of-range reads and negative array sizes into a log
     * entry. Several length bytes in that method are read as signed Java bytes, so a length of
     * 0x80 or more becomes negative and ends up here. Fields set before the failure stay in the
     * response, so the caller gets a partly filled result with no other sign of the error.
     */
    public ApduResponse parseCardResponse(int ciphertextType, byte[] receiveData,
            ApduResponse response) {
        try {
            return readCardResponse(ciphertextType, receiveData, response);
        } catch (IndexOutOfBoundsException e) {
            log.error("卡数据长度不正确");
        } catch (NegativeArraySizeException e) {
            log.error("卡数据长度不正确");
        }
        return response;
    }

    /**
     * Decodes a card-read payload. Bytes 0-3 are control flags whose bits say which optional
     * fields follow, and the low nibble of byte 4 is the card type. Type 3 takes its own branch,
     * which always returns early. Any other type goes through the generic field sequence further
     * down, where cardType 1 adds an IC-card block. Every field is read at the running index, so
     * changing one field's size or condition moves every later offset.
     */
    private ApduResponse readCardResponse(int ciphertextType, byte[] receiveData,
            ApduResponse response) {
        // A null payload returns the response unchanged. A payload shorter than five bytes throws
        // in the copy below, and parseCardResponse catches it.
        if (receiveData == null)
            return response;

        int index = 0;
        int dataLength = receiveData.length;
        byte[] controlByte = new byte[4];// 控制标志
        System.arraycopy(receiveData, 0, controlByte, 0, controlByte.length);
        log.debug("控制标志:" + HexUtil.toHexString(controlByte, 0, 4));
        index += 4;

        // Only the low four bits hold the card type. For type 3, higher bits of the same byte are
        // flags: 0x20 pending offline transactions and 0x10 offline mode.
        response.cardType = receiveData[index] & 0x0F;
        log.debug("卡类型:" + response.cardType);
        // Card type 3 (logged as contactless) has its own layout and returns at the end of this
        // block, so none of the generic parsing below applies to it.
        if ((receiveData[index] & 0x0F) == 3) {
            log.debug("非接卡");
            // This bit only changes the log output; no response field records it.
            if ((receiveData[index] & 0x20) == 0x20) {
                log.debug("终端是否存在待上送的脱机交易 :是");
            } else {
                log.debug("终端是否存在待上送的脱机交易 :否");
            }

            // With bit 0x10 set, the byte after the card type holds the trade mode: 1 online, 2
            // offline reject, 3 offline approved. Any other value sets only tradeMode and reads
            // nothing more.
            if ((receiveData[index] & 0x10) == 0x10) {
                log.debug("卡交易方式 :脱机\t");
                index++;

                // 交易方式
                response.tradeMode = receiveData[index];

                // Mode 1 is recorded as ONLINE_TRADE even though the offline bit is set. Its
                // fields match the online branch further down, except that everything starts one
                // byte later because of the trade mode byte.
                if (response.tradeMode == 0x01) {// 联机交易
                    response.tradeType = TradeType.ONLINE_TRADE;
                    log.debug("联机交易");
                    int trackLength = 0;// 磁道数据及随机数长度
                    byte[] byteBuffer;
                    // controlByte[1] bit 0x08 marks a card number: a signed length byte right
                    // after the trade mode, then that many bytes. cardNo and cardNoEnc both point
                    // at the same array.
                    if ((controlByte[1] & 0x08) == 0x08) {
                        index++;
                        byteBuffer = new byte[receiveData[index]];
                        System.arraycopy(receiveData, index + 1, byteBuffer, 0,
                                byteBuffer.length);

                        response.cardNo = byteBuffer;
                        index += byteBuffer.length;
                        log.error("有卡号");
                        response.cardNoEnc = response.cardNo;
                        log.error("卡号: " + HexUtil.toHex(response.cardNo));
                    } else {
                        log.error("无卡号");
                    }

                    // 跳过1个字节
                    index += 2;
                    // index was left on the last byte read: the card number's last byte, or the
                    // trade mode byte when there is no card number. The += 2 above therefore skips
                    // exactly one byte. With a 10-byte card number at offsets 7..16, byte 17 is
                    // skipped and the 28-byte block starts at 18.
                    trackLength = 28;
                    byteBuffer = new byte[trackLength];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.trackEnc = byteBuffer;
                    // index moves forward only 24 of the 28 bytes copied, so the random number
                    // read next is the block's last four bytes. trackEnc keeps all 28 bytes,
                    // random included.
                    index += 24;
                    log.error("磁道数据和随机数: " + HexUtil.toHex(response.trackEnc));

                    byteBuffer = new byte[4];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.random = byteBuffer;
                    index += 4;
                    log.error("随机数: " + HexUtil.toHex(response.random));

                    // A set controlByte[0] bit 0x20 means there is no PAN. When it is clear, an
                    // 8-byte PAN follows.
                    if ((controlByte[0] & 0x20) == 0x20) {
                        log.error("没有pan");
                    } else { // 有pan
                        log.error("有pan");
                        byteBuffer = new byte[8];
                        System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                        response.pan = byteBuffer;
                        index += 8;
                        log.error("pan: " + HexUtil.toHex(response.pan));
                    }

                    // controlByte[2] bit 0x04 adds a 4-byte expiry date after the PAN.
                    if ((controlByte[2] & 0x04) == 0x04) {
                        log.error("有卡有效期");
                        response.expiryDate = new byte[4];
                        System.arraycopy(receiveData, index, response.expiryDate, 0,
                                response.expiryDate.length);
                        index += response.expiryDate.length;
                        log.error("卡有效期: " + HexUtil.toHex(response.expiryDate));
                    } else {
                        log.error("无卡有效期");
                    }

                    // The PIN length byte is read signed. A zero length stores an empty pin array
                    // rather than leaving pin unset.
                    int pwdLength = receiveData[index];
                    index += 1;
                    byteBuffer = new byte[pwdLength];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.pin = byteBuffer;
                    index += byteBuffer.length;
                    log.error("密码: " + response.pin.length + " bytes");

                    // Skips two bytes between the PIN and the card sequence number; they are not
                    // stored anywhere.
                    index += 2;

                    // 卡序列号
                    int cardSeqNoLength = receiveData[index];
                    index += 1;
                    byteBuffer = new byte[cardSeqNoLength];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.cardSeqNo = byteBuffer;
                    index += cardSeqNoLength;
                    log.error("卡序列号: " + HexUtil.toHex(response.cardSeqNo));

                    // CVM
                    byteBuffer = new byte[3];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.cvm = byteBuffer;
                    index += 3;
                    log.error("CVM: " + HexUtil.toHex(response.cvm));// cvm

                    // 是否上送了电子现金余额
                    if ((controlByte[3] & 0x08) == 0x08) {
                        log.debug("上送了电子现金余额");

                        response.balance = new byte[6];
                        System.arraycopy(receiveData, index, response.balance, 0,
                                response.balance.length);

                        index += response.balance.length;
                        log.debug("电子现金余额: "
                                + HexUtil.toHexString(response.balance, 0, response.balance.length)); // balance
                    } else { // 未上送电子现金余额
                        log.debug("没有上送电子现金余额");
                    }

                    // The field 55 length is two bytes, big-endian and unsigned: 01 2C gives 0x01
                    // * 0x100 + 0x2C = 300 bytes.
                    int field55Length = ((receiveData[index] & 0xFF) * 0x100)
                            + (receiveData[index+1] & 0xFF);
                    index += 2;
                    byteBuffer = new byte[field55Length];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.field55 = byteBuffer;
                    index += byteBuffer.length;
                    log.error("55域: " + HexUtil.toHex(response.field55)); // 55域

                    // 是否有psam卡号
                    if ((controlByte[1] & 0x10) == 0x10) {
                        // psam卡号
                        int psamNoLength = receiveData[index];
                        index += 1;
                        byteBuffer = new byte[psamNoLength];
                        System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                        response.psamNo = byteBuffer;
                        index += byteBuffer.length;
                        log.error("psam卡号: " + HexUtil.toHex(response.psamNo)); // psamNumber
                    } else {
                        log.error("无psam卡号");
                    }

                    // 是否有终端流水号
                    if ((controlByte[1] & 0x20) == 0x20) {
                        // 终端流水号
                        int terminalSeqLength = receiveData[index];
                        index += 1;

                        byteBuffer = new byte[terminalSeqLength];
                        System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                        response.terminalSerial = byteBuffer;
                        index += byteBuffer.length;
                        log.error("终端号: " + HexUtil.toHex(response.terminalSerial)); // terminalNo
                    } else {
                        log.error("无终端号");// terminalNo
                    }

                    // 是否有MAC
                    if ((controlByte[0] & 0x02) == 0x02) {
                        // Mac
                        int macLength = receiveData[index];
                        // The MAC is the last field. Its length byte is at index and the data
                        // starts one byte later, and index is not moved forward because nothing is
                        // read after it.
                        byteBuffer = new byte[macLength];
                        System.arraycopy(receiveData, index + 1, byteBuffer, 0, byteBuffer.length);
                        response.mac = byteBuffer;
                        log.error("终端号: " + HexUtil.toHex(response.mac));
                    } else {
                        log.error("无终端号");
                    }
                } else if (response.tradeMode == 0x02) { // 脱机交易拒绝
                    log.debug("脱机交易拒绝");
                    // 拒绝原因
                    response.rejectReason = receiveData[index + 1];
                    response.tradeType = TradeType.OFFLINE_TRADE;
                } else if (response.tradeMode == 0x03) {// 脱机批准
                    // 交易类型
                    response.tradeType = TradeType.OFFLINE_TRADE;

                    log.debug("脱机批准");
                    int trackLength = 0;// 磁道数据及随机数长度
                    byte[] byteBuffer;

                    // Uses the same card number rule as mode 1, but only cardNo is set here and
                    // cardNoEnc is left unchanged.
                    if ((controlByte[1] & 0x08) == 0x08) {
                        index++;
                        byteBuffer = new byte[receiveData[index]];
                        System.arraycopy(receiveData, index + 1, byteBuffer, 0,
                                byteBuffer.length);

                        response.cardNo = byteBuffer;
                        index += byteBuffer.length;
                        log.error("有卡号");
                        log.error("卡号: " + HexUtil.toHex(response.cardNo));
                    } else {
                        log.error("无卡号");
                    }

                    // 跳过1个字节
                    index += 2;
                    // Uses the same one-byte skip and the same 28-byte block, with its last four
                    // bytes re-read as the random number, as mode 1.
                    trackLength = 28;
                    byteBuffer = new byte[trackLength];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.trackEnc = byteBuffer;
                    index += 24;
                    log.error("磁道数据: " + HexUtil.toHex(response.trackEnc));


                    byteBuffer = new byte[4];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.random = byteBuffer;
                    index += 4;
                    log.error("随机数: " + HexUtil.toHex(response.random));

                    if ((controlByte[0] & 0x20) == 0x20) {
                        log.error("没有pan");
                    } else { // 有pan
                        log.error("有pan");
                        byteBuffer = new byte[8];
                        System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                        response.pan = byteBuffer;
                        index += 8;
                        log.error("pan: " + HexUtil.toHex(response.pan));
                    }

                    if ((controlByte[2] & 0x04) == 0x04) {
                        log.error("有卡有效期");
                        response.expiryDate = new byte[4];
                        System.arraycopy(receiveData, index, response.expiryDate, 0,
                                response.expiryDate.length);
                        index += response.expiryDate.length;
                        log.error("卡有效期: " + HexUtil.toHex(response.expiryDate));
                    } else {
                        log.error("无卡有效期");
                    }

                    // Mode 3 adds two optional length-prefixed blocks after the expiry date.
                    // controlByte[0] bit 0x80 fills statusWord (logged as cipher track lengths),
                    // and bit 0x08 fills cardSerial (logged as plain track lengths). Mode 1 reads
                    // neither block.
                    if ((controlByte[0] & 0x80) == 0x80) {
                        log.error("上送了密文磁道长度");
                        int trakeEncLengthLen = receiveData[index];
                        index += 1;
                        byteBuffer = new byte[trakeEncLengthLen];
                        System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                        response.statusWord = byteBuffer;
                        index += byteBuffer.length;
                        log.error("trackLengths: " + HexUtil.toHex(response.statusWord));// trackLengths
                    } else {
                        log.error("没有上送密文磁道长度");
                    }

                    if ((controlByte[0] & 0x08) == 0x08) {
                        log.error("上送了明文磁道长度");
                        int trakeEncLengthLen = receiveData[index];
                        index += 1;
                        byteBuffer = new byte[trakeEncLengthLen];
                        System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                        response.cardSerial = byteBuffer;
                        index += byteBuffer.length;
                        log.error("orignalTrackLengths: " + HexUtil.toHex(response.cardSerial));// trackLengths
                    } else {
                        log.error("没有上送明文磁道长度");
                    }

                    // 密码
                    int pwdLength = receiveData[index];
                    index += 1;
                    byteBuffer = new byte[pwdLength];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.pin = byteBuffer;
                    index += byteBuffer.length;
                    log.error("密码: " + response.pin.length + " bytes");

                    // Skips the same two unstored bytes as mode 1 before the card sequence number.
                    index += 2;

                    // 卡序列号
                    int cardSeqNoLength = receiveData[index];
                    index += 1;
                    byteBuffer = new byte[cardSeqNoLength];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.cardSeqNo = byteBuffer;
                    index += cardSeqNoLength;
                    log.error("卡序列号: " + HexUtil.toHex(response.cardSeqNo));// cardSeqNo

                    // CVM
                    byteBuffer = new byte[3];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.cvm = byteBuffer;
                    index += 3;
                    log.error("CVM: " + HexUtil.toHex(response.cvm)); // cvm

                    // 是否上送了电子现金余额
                    if ((controlByte[3] & 0x08) == 0x08) {
                        response.balance = new byte[6];
                        System.arraycopy(receiveData, index, response.balance, 0,
                                response.balance.length);

                        index += response.balance.length;
                        log.error("电子现金余额: " + HexUtil.toHex(response.balance));// balance
                    } else {
                        log.error("无电子现金余额");// balance
                    }

                    int field55Length = ((receiveData[index] & 0xFF) * 0x100)
                            + (receiveData[index+1] & 0xFF);
                    index += 2;
                    byteBuffer = new byte[field55Length];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.field55 = byteBuffer;
                    index += byteBuffer.length;
                    log.error("55域: " + HexUtil.toHex(response.field55));// 55域

                    // 是否有psam卡号
                    if ((controlByte[1] & 0x10) == 0x10) {
                        // psam卡号
                        int psamNoLength = receiveData[index];
                        index += 1;
                        byteBuffer = new byte[psamNoLength];
                        System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                        response.psamNo = byteBuffer;
                        index += byteBuffer.length;
                        log.error("psam卡号: " + HexUtil.toHex(response.psamNo));// psamNumber
                    } else {
                        log.error("无psam卡号");// psamNumber
                    }

                    // 是否有终端流水号
                    if ((controlByte[1] & 0x20) == 0x20) {
                        // 终端流水号
                        int terminalSeqLength = receiveData[index];
                        index += 1;
                        byteBuffer = new byte[terminalSeqLength];
                        System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                        response.terminalSerial = byteBuffer;
                        index += byteBuffer.length;
                        log.error("终端号: " + HexUtil.toHex(response.terminalSerial)); // terminalNo
                    } else {
                        log.error("无终端号");// terminalNo
                    }

                    // 是否有MAC
                    if ((controlByte[0] & 0x02) == 0x02) {
                        // Mac
                        int macLength = receiveData[index];
                        byteBuffer = new byte[macLength];
                        System.arraycopy(receiveData, index + 1, byteBuffer, 0, byteBuffer.length);
                        response.mac = byteBuffer;
                        log.error("终端号: " + HexUtil.toHex(response.mac));
                    } else {
                        log.error("无终端号");
                    }
                }

            } else { // 联机
                // Without the offline bit there is no trade mode byte and index still points at
                // the card-type byte, so every field below sits one byte earlier than in the trade
                // mode branches above.
                log.debug("卡交易方式 :联机\t");
                // 交易类型
                response.tradeType = TradeType.ONLINE_TRADE;

                int trackLength = 0;// 磁道数据及随机数长度
                byte[] byteBuffer;
                // With a card number, its length is at offset 5 and the data starts at 6. A length
                // byte of 0x10 puts the number at 6..21, skips byte 22, and starts the 28-byte
                // block at 23.
                if ((controlByte[1] & 0x08) == 0x08) {
                    index++;
                    byteBuffer = new byte [receiveData[index]];
                    System.arraycopy(receiveData, index + 1, byteBuffer, 0, byteBuffer.length);

                    response.cardNo = byteBuffer;
                    index += byteBuffer.length;
                    log.error("有卡号");
                    response.cardNoEnc = response.cardNo;
                    log.error("卡号: " + HexUtil.toHex(response.cardNo));
                } else {
                    log.error("无卡号");
                }

                // 跳过1个字节
                index += 2;
                trackLength = 28;
                byteBuffer = new byte[trackLength];
                System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                response.trackEnc = byteBuffer;
                index += 24;
                log.error("磁道数据和随机数: " + HexUtil.toHex(response.trackEnc));

                byteBuffer = new byte[4];
                System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                response.random = byteBuffer;
                index += 4;
                log.error("随机数: " + HexUtil.toHex(response.random));

                if ((controlByte[0] & 0x20) == 0x20) {
                    log.error("没有pan");
                } else { //有pan
                    log.error("有pan");
                    byteBuffer = new byte[8];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.pan = byteBuffer;
                    index += 8;
                    log.error("pan: " + HexUtil.toHex(response.pan));
                }

                if ((controlByte[2] & 0x04) == 0x04) {
                    log.error("有卡有效期");
                    response.expiryDate = new byte[4];
                    System.arraycopy(receiveData, index, response.expiryDate, 0, response.expiryDate.length);
                    index += response.expiryDate.length;
                    log.error("卡有效期: " + HexUtil.toHex(response.expiryDate));
                } else {
                    log.error("无卡有效期");
                }

                // Reads the same two optional blocks as offline-approved mode. statusWord and
                // cardSerial hold the raw bytes, not parsed numbers.
                if ((controlByte[0] & 0x80) == 0x80) {
                    log.error("上送了密文磁道长度");
                    int trakeEncLengthLen = receiveData[index];
                    log.error("encTrackLen: " + trakeEncLengthLen);
                    index += 1;
                    byteBuffer = new byte[trakeEncLengthLen];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.statusWord = byteBuffer;
                    index += byteBuffer.length;
                    log.error("trackLengths: " + HexUtil.toHex(response.statusWord));// trackLengths
                } else {
                    log.error("没有上送密文磁道长度");
                }

                if ((controlByte[0] & 0x08) == 0x08) {
                    log.error("上送了明文磁道长度");
                    int trakeEncLengthLen = receiveData[index];
                    index += 1;
                    byteBuffer = new byte[trakeEncLengthLen];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.cardSerial = byteBuffer;
                    index += byteBuffer.length;
                    log.error("orignalTrackLengths: " + HexUtil.toHex(response.cardSerial));// trackLengths
                } else {
                    log.error("没有上送明文磁道长度");
                }

                // 密码
                int pwdLength = receiveData[index];
                index += 1;
                byteBuffer = new byte[pwdLength];
                System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                response.pin = byteBuffer;
                index += byteBuffer.length;
                log.error("密码: " + response.pin.length + " bytes");

                index += 2;

                // 卡序列号
                int cardSeqNoLength = receiveData[index];
                index += 1;
                byteBuffer = new byte[cardSeqNoLength];
                System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                response.cardSeqNo = byteBuffer;
                index += cardSeqNoLength;
                log.error("卡序列号: " + HexUtil.toHex(response.cardSeqNo));

                // CVM
                byteBuffer = new byte[3];
                System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                response.cvm = byteBuffer;
                index += 3;
                log.error("CVM: " + HexUtil.toHex(response.cvm));//cvm

                // 是否上送了电子现金余额
                if ((controlByte[3] & 0x08) == 0x08) {
                    log.debug("上送了电子现金余额");

                    response.balance = new byte[6];
                    System.arraycopy(receiveData, index, response.balance, 0, response.balance.length);

                    index += response.balance.length;
                    log.debug("电子现金余额: " + HexUtil.toHexString(response.balance, 0, response.balance.length));//balance
                } else { //未上送电子现金余额
                    log.debug("没有上送电子现金余额");
                }

                // A big-endian two-byte length, as in the branches above.
                int field55Length = ((receiveData[index] & 0xFF)* 0x100) + (receiveData[index+1] & 0xFF);
                log.error("55域长度: " + field55Length);
                index += 2;
                byteBuffer = new byte[field55Length];
                System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                response.field55 = byteBuffer;
                index += byteBuffer.length;
                log.error("55域: " + HexUtil.toHex(response.field55));	// 55域

                // 是否有psam卡号
                if ((controlByte[1] & 0x10) == 0x10) {
                    // psam卡号
                    int psamNoLength = receiveData[index];
                    index += 1;
                    byteBuffer = new byte[psamNoLength];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.psamNo = byteBuffer;
                    index += byteBuffer.length;
                    log.error("psam卡号: " + HexUtil.toHex(response.psamNo));//psamNumber
                } else {
                    log.error("无psam卡号");//psamNumber
                }

                // 是否有终端流水号
                if ((controlByte[1] & 0x20) == 0x20) {
                    // 终端流水号
                    int terminalSeqLength = receiveData[index];
                    index += 1;

                    byteBuffer = new byte[terminalSeqLength];
                    System.arraycopy(receiveData, index, byteBuffer, 0, byteBuffer.length);
                    response.terminalSerial = byteBuffer;
                    index += byteBuffer.length;
                    log.error("终端号: " + HexUtil.toHex(response.terminalSerial)); //terminalNo
                } else {
                    log.error("无终端号");//terminalNo
                }

                // 是否有MAC
                if ((controlByte[0] & 0x02) == 0x02) {
                    // Mac
                    int macLength = receiveData[index];
                    byteBuffer = new byte[macLength];
                    System.arraycopy(receiveData, index + 1, byteBuffer, 0, byteBuffer.length);
                    response.mac = byteBuffer;
                    log.error("终端号: " + HexUtil.toHex(response.mac));
                } else {
                    log.error("无终端号");
                }

            }
            // Type-3 cards always return here, whatever trade mode was found.
            return response;
        }

        // 跳过卡类型字节
        index++;
        // Ciphertext types 2 and 3 carry a plain card number first: an unsigned length at offset 5
        // and the number from offset 6. A zero length just moves index to 6. Other types leave
        // index at 5.
        if(ciphertextType == 2 || ciphertextType == 3) {
            int panLen = HexUtil.toUnsignedInt(receiveData[5]);
            index = 6 + panLen;
            // A length that runs past the end returns with only cardType set.
            if (index > dataLength)
                return response;
            if(panLen != 0) {
                response.cardNo = new byte[panLen];
                System.arraycopy(receiveData, 6, response.cardNo, 0, panLen);
                log.debug("输入卡号：" + HexUtil.toHexString(response.cardNo, 0, panLen));
            }
        }
        
        // pointer holds the end offset of the current field, so each declared length can be
        // checked against dataLength before copying.
        int pointer;
        
        // controlByte[1] bit 0x08 marks card-number ciphertext, with an unsigned length byte.
        if((controlByte[1] & 8) == 8){
            int cardNoEncLen = HexUtil.toUnsignedInt(receiveData[index]);
            index ++;
            // When controlByte[2] bit 0x40 is also set, the outer length only signals presence. If
            // it is nonzero, two nested length-prefixed fields follow: bank ciphertext into
            // cardNoEncBank, then plain text into cardNoEnc. index moves forward by their own
            // lengths, not by the outer length. Nested lengths are not compared with dataLength,
            // so an overrun throws and parseCardResponse catches it.
            if ((controlByte[2] & (1 << 6)) == (1 << 6)) {
                log.debug("恒远卡号密文和明文");
                if (cardNoEncLen != 0) {
                    int CardNoEncBankLen = HexUtil.toUnsignedInt(receiveData[index]);
                    
                    index += 1;

                    if (CardNoEncBankLen != 0) {
                        response.cardNoEncBank = new byte[CardNoEncBankLen];
                        System.arraycopy(receiveData, index, response.cardNoEncBank, 0,
                                CardNoEncBankLen);
                        index += CardNoEncBankLen;
                        log.debug("恒远卡号密文："
                                + HexUtil.toHexString(response.cardNoEncBank, 0, CardNoEncBankLen));
                    }

                    int cardNoEncOpenLen = HexUtil.toUnsignedInt(receiveData[index]);
                    
                    index += 1;

                    if (cardNoEncOpenLen != 0) {
                        response.cardNoEnc = new byte[cardNoEncOpenLen];
                        System.arraycopy(receiveData, index, response.cardNoEnc, 0,
                                cardNoEncOpenLen);
                        index += cardNoEncOpenLen;
                        log.debug("恒远卡号明文："
                                + HexUtil.toHexString(response.cardNoEnc, 0, cardNoEncOpenLen));
                    }
                }
            } else {
                // In the plain case the length covers only the ciphertext, and an overrun returns
                // early with the fields read so far.
                pointer = index + cardNoEncLen;
                if(pointer > dataLength)
                    return response;
                if (cardNoEncLen != 0) {
                    response.cardNoEnc = new byte[cardNoEncLen];
                    System.arraycopy(receiveData, index, response.cardNoEnc, 0, cardNoEncLen);
                    index = pointer;
                    log.debug("卡号密文：" + HexUtil.toHexString(response.cardNoEnc, 0, cardNoEncLen));
                }
            }
        }
        
        // controlByte[0] bit 0x10 means the track field holds plain tracks separated by 0xFF,
        // which go to parseTracks. Its length byte also counts the PAN and expiry that follow, so
        // those are subtracted. A length of 40 with a PAN (controlByte[0] 0x20 clear) and an
        // expiry (controlByte[2] 0x04 set) leaves 40 - 8 - 4 = 28 track bytes. A length smaller
        // than these deductions goes negative and fails with NegativeArraySizeException.
        if ((controlByte[0] & 16) == 16) { //磁道
            int trackLength = HexUtil.toUnsignedInt(receiveData[index]);

            if(((controlByte[0] & (1 << 5))) != (1 << 5)) {
            	trackLength = trackLength - 8;
            }
            
            if(((controlByte[2] & 4)) == 4) {
            	trackLength = trackLength - 4;
            }
            index ++;
            pointer = index + trackLength;
            if(pointer > dataLength)
                return response;
            // With a zero track length nothing is copied, and pointer equals index, so the PAN and
            // expiry start right after the length byte.
            if(trackLength != 0) {
                byte[] trackSecret = new byte[trackLength];
                System.arraycopy(receiveData, index, trackSecret, 0, trackLength);
                parseTracks(trackSecret, response);
                index = pointer;
            }
            // The PAN (8 bytes) and then the expiry (4 bytes) follow the track bytes in that
            // order. Their lengths are not compared with dataLength, so a frame that ends inside
            // them throws to parseCardResponse.
            if (((controlByte[0] & (1 << 5))) != (1 << 5)) {
                response.pan = new byte[8];
                System.arraycopy(receiveData, index, response.pan, 0, response.pan.length);
                log.debug("PAN:" + HexUtil.toHexString(response.pan, 0, response.pan.length));
                index += 8;
            }

            if(((controlByte[2] & 4)) == 4) {
                response.expiryDate = new byte[4];
                System.arraycopy(receiveData, index, response.expiryDate, 0, 4);
                log.debug("卡有效期:" + HexUtil.toHexString(response.expiryDate, 0, response.expiryDate.length));
                index += 4;
            }
        }else{ //磁道
            // Otherwise the field is ciphertext, kept whole in trackEnc. The deductions differ
            // here. controlByte[2] 0x10 means the PAN is a separate field not counted in the
            // length, and controlByte[2] 0x40 means the expiry is not counted either. In both
            // cases the PAN or expiry is still read after the track bytes.
            int trackLength = HexUtil.toUnsignedInt(receiveData[index]);

            if(((controlByte[0] & (1 << 5))) != (1 << 5)) {
                if ((controlByte[2] & (1 << 4)) == (1 << 4)) {
                    log.debug("PAN定长8字节,单独作为独立字段");
                } else {
                    trackLength = trackLength - 8;
                }         
            }
            
            if(((controlByte[2] & 4)) == 4) {
                if ((controlByte[2] & (1 << 6)) == (1 << 6)) {
                    log.debug("恒远有效期");
                } else {
                    trackLength = trackLength - 4;
                }
            }
            
            index += 1;
            pointer = index + trackLength;
            if(pointer > dataLength)
                return response;
            if(trackLength != 0) {
                response.trackEnc = new byte[trackLength];
                System.arraycopy(receiveData, index, response.trackEnc, 0, trackLength);
                log.debug("磁道密文：" + HexUtil.toHexString(response.trackEnc, 0, trackLength));
                index = pointer;
            }
            if (((controlByte[0] & (1 << 5))) != (1 << 5)) {
                response.pan = new byte[8];
                System.arraycopy(receiveData, index, response.pan, 0, response.pan.length);
                log.debug("PAN:" + HexUtil.toHexString(response.pan, 0, response.pan.length));
                index += 8;
            }
            if(((controlByte[2] & 4)) == 4) {
                response.expiryDate = new byte[4];
                System.arraycopy(receiveData, index, response.expiryDate, 0, 4);
                log.debug("卡有效期:" + HexUtil.toHexString(response.expiryDate, 0, response.expiryDate.length));
                index += 4;
            }
        }

        // controlByte[3] 0x04 marks a separately sent random number with a signed length byte.
        if ((controlByte[3] & 4) == 4) {
            log.debug("丰泰版本单独上送随机数" + receiveData[index]);
            int trackSecretLen = receiveData[index];
            response.random = new byte[trackSecretLen];
            index++;
            System.arraycopy(receiveData, index, response.random, 0, response.random.length);
            log.debug("丰泰版本随机数:" + HexUtil.toHexString(response.random, 0, response.random.length));
            index += trackSecretLen;
        }
        
        // controlByte[0] 0x80 marks a four-byte group: its first byte is skipped and the next
        // three go to statusWord, then index moves forward by all four.
        if((controlByte[0] & 0x80) == 0x80) {
            response.statusWord = new byte[3];
            
            log.debug("上送磁道密文长度:" + receiveData[index+1] + " " + receiveData[index + 2] + " " + receiveData[index + 3]);
            
            System.arraycopy(receiveData, index+1, response.statusWord, 0, response.statusWord.length);
            index += 4;
        }
        
        // Has the same four-byte shape as the group above, but the three bytes go to cardNumber.
        if((controlByte[0] & 8) == 8) {
            response.cardNumber = new byte[3];
            
            log.debug("上送磁道原始文长度:" + receiveData[index+1] + " " + receiveData[index + 2] + " " + receiveData[index + 3]);
            
            System.arraycopy(receiveData, index+1, response.cardNumber, 0, response.cardNumber.length);
            index += 4;
        }
        
        // Type 0 frames have no PIN field at all. Any other ciphertext type has an unsigned length
        // byte, and a zero length leaves pin unset.
        if(ciphertextType != 0) {
            int pwdLength = HexUtil.toUnsignedInt(receiveData[index]);
            index += 1;
            pointer = index + pwdLength;
            if(pointer > dataLength)
                return response;
            if(pwdLength != 0) {
                // 有pin数据
                response.pin = new byte[pwdLength];
                System.arraycopy(receiveData, index, response.pin, 0, pwdLength);
                log.debug("密码：" + pwdLength + " bytes");
                index = pointer;
            }
        }
        
        // Card type 1 adds the IC block: a two-byte length that is only logged, the
        // length-prefixed card sequence number, the 3-byte CVM, an optional 6-byte balance
        // (controlByte[3] 0x08) and field 55. A frame that ends inside this block throws
        // IndexOutOfBoundsException, which parseCardResponse catches.
        if(response.cardType == 1) {
            int icDataLen = ((receiveData[index] & 0xFF) * 255) + (receiveData[index + 1] & 0xFF);
            log.debug("IC卡数据域长度" + icDataLen);
            index += 2;
            int cardSeqNoLen = HexUtil.toUnsignedInt(receiveData[index]);
            index ++;
            response.cardSeqNo = new byte[cardSeqNoLen];
            System.arraycopy(receiveData, index, response.cardSeqNo, 0, cardSeqNoLen);
            log.debug("IC卡序列号:" + HexUtil.toHexString(response.cardSeqNo, 0, response.cardSeqNo.length));
            System.arraycopy(receiveData, index, response.cardSeqNo, 0, cardSeqNoLen);
            index += cardSeqNoLen;
            // CVM
            response.cvm = new byte[3];
            System.arraycopy(receiveData, index, response.cvm, 0, response.cvm.length);
            log.debug("CVM:" + HexUtil.toHexString(response.cvm, 0, 3));
            index += 3;
            // 是否上送了电子现金余额
            if ((controlByte[3] & 0x08) == 0x08) {
                log.debug("上送了电子现金余额");
                response.balance = new byte[6];
                System.arraycopy(receiveData, index, response.balance, 0,
                        response.balance.length);

                index += response.balance.length;
                log.debug("电子现金余额: "
                        + HexUtil.toHexString(response.balance, 0, response.balance.length));

            } else { // 未上送电子现金余额
                log.debug("没有上送电子现金余额");
            }
            
            // The field 55 length is big-endian: bytes 00 20 give 32 bytes of data.
            int field55Length = ((receiveData[index] & 0xFF)* 0x100) + (receiveData[index+1] & 0xFF);
            log.debug("55域数据长度:" + field55Length);
            index += 2;
            response.field55 = new byte[field55Length];
            System.arraycopy(receiveData, index, response.field55, 0, response.field55.length);
            log.debug("55域数据:" + HexUtil.toHexString(response.field55, 0, response.field55.length));
            index += response.field55.length;
        }

        // The optional PSAM number (controlByte[1] 0x10) and terminal serial (0x20) use the same
        // form: an unsigned length byte, the bytes, and an end check before copying.
        if((controlByte[1] & 0x10) == 0x10) {
            int psamNoLen = HexUtil.toUnsignedInt(receiveData[index]);
            index ++;
            pointer = index + psamNoLen;
            if(pointer > dataLength)
                return response;
            if(psamNoLen != 0) {
                // 有PSAM卡号数据
                response.psamNo = new byte[psamNoLen];
                System.arraycopy(receiveData, index, response.psamNo, 0, psamNoLen);
                log.debug("PSAM卡号："+ HexUtil.toHexString(response.psamNo, 0, psamNoLen));
                index = pointer;
            }
        }
        
        if((controlByte[1] & 0x20) == 0x20) {
            int terminalSerialNoLen = HexUtil.toUnsignedInt(receiveData[index]);
            index ++;
            pointer = index + terminalSerialNoLen;
            if(pointer > dataLength)
                return response;
            if(terminalSerialNoLen != 0) {
                response.terminalSerial = new byte[terminalSerialNoLen];
                System.arraycopy(receiveData, index, response.terminalSerial, 0, terminalSerialNoLen);
                log.debug("终端序列号："+ HexUtil.toHexString(response.terminalSerial, 0, terminalSerialNoLen));
                index = pointer;
            }
        }

        // The MAC must be the last field. If its declared end is not exactly the end of the data,
        // for example because bytes follow it, parsing stops without setting mac.
        if((controlByte[0] & 2) == 2) {
            int macLength = HexUtil.toUnsignedInt(receiveData[index]);
            index++;
            if(index + macLength != dataLength)
                return response;
            if(macLength != 0) {
                response.mac = new byte[macLength];
                System.arraycopy(receiveData, index, response.mac, 0, macLength);
                log.debug("MAC："+ HexUtil.toHexString(response.mac, 0, macLength));
            }
        }
        
        return response;
    }
    
    
    /**
     * Handles errors exactly as parseCardResponse does, but for the compact layout.
     */
    public ApduResponse parseCardResponseCompact(int ciphertextType,
            byte[] receiveData, ApduResponse response) {
        try {
            return readCardResponseCompact(ciphertextType, receiveData, response);
        } catch (IndexOutOfBoundsException e) {
            log.error("卡数据长度不正确");
        } catch (NegativeArraySizeException e) {
            log.error("卡数据长度不正确");
        }
        return response;
    }

    /**
     * The compact layout has one control byte instead of four and no card-type byte. It holds an
     * optional plain card number (types 2 and 3), card-number ciphertext (bit 0x08), one track
     * field, a PIN (any type but 0), then a PSAM number, a terminal serial and a MAC, and these
     * last three are always present as length-prefixed fields.
     */
    private ApduResponse readCardResponseCompact(int ciphertextType,
            byte[] receiveData, ApduResponse response) {
        if (receiveData == null)
            return response;

        int dataLength = receiveData.length;
        int index = 0;
        int pointer = 0;

        byte controlByte0 = receiveData[index];

        index++;

        // The card number length sits at offset 1, right after the control byte. A zero length
        // moves index to 2 with no cardNo.
        if (ciphertextType == 2 || ciphertextType == 3) {
            int panLen = HexUtil.toUnsignedInt(receiveData[index]);
            index++;
            pointer = index + panLen;
            if (pointer > dataLength)
                return response;
            if (panLen != 0) {
                // 有PAN数据
                response.cardNo = new byte[panLen];
                System.arraycopy(receiveData, index, response.cardNo, 0, panLen);
                log.debug("输入卡号：" + HexUtil.toHexString(response.cardNo, 0, panLen));
                index = pointer;
            }
        }

        // Same ciphertext field as in the four-byte layout, but with no nested bank and plain
        // variant.
        if ((controlByte0 & 8) == 8) {
            int cardNoEncLen = HexUtil.toUnsignedInt(receiveData[index]);
            index += 1;
            
            pointer = index + cardNoEncLen;
            if (pointer > dataLength)
                return response;
            if (cardNoEncLen != 0) {
                response.cardNoEnc = new byte[cardNoEncLen];
                System.arraycopy(receiveData, index, response.cardNoEnc, 0, cardNoEncLen);
                index = pointer;
                log.debug("卡号密文：" + HexUtil.toHexString(response.cardNoEnc, 0, cardNoEncLen));
            }
        }

        // Here bit 0x20 selects plain tracks separated by 0xFF for parseTracks; when it is clear,
        // the bytes stay whole in trackEnc. In both cases the length byte counts only track bytes,
        // with none of the PAN or expiry deductions of the four-byte layout.
        if ((controlByte0 & (1 << 5)) == (1 << 5)) { // 磁道
            int trackLength = HexUtil.toUnsignedInt(receiveData[index]);
            index += 1;
            pointer = index + trackLength;
            if (pointer > dataLength)
                return response;
            if (trackLength != 0) {
                byte[] trackSecret = new byte[trackLength];
                System.arraycopy(receiveData, index, trackSecret, 0, trackLength);
                parseTracks(trackSecret, response);
                index = pointer;
            }
        } else { // 磁道
            int trackLength = HexUtil.toUnsignedInt(receiveData[index]);

            index++;
            pointer = index + trackLength;
            if (pointer > dataLength)
                return response;
            
            if (trackLength != 0) {
                response.trackEnc = new byte[trackLength];
                System.arraycopy(receiveData, index, response.trackEnc, 0, trackLength);
                index = pointer;
                log.debug("磁道密文：" + HexUtil.toHexString(response.trackEnc, 0, trackLength));
            }
        }

        // The same PIN rule as the four-byte layout: absent for type 0, and a zero length leaves
        // pin unset.
        if (ciphertextType != 0) {
            int pwdLength = HexUtil.toUnsignedInt(receiveData[index]);
            index += 1;
            pointer = index + pwdLength;
            if (pointer > dataLength)
                return response;
            if (pwdLength != 0) {
                // 有pin数据
                response.pin = new byte[pwdLength];
                System.arraycopy(receiveData, index, response.pin, 0, pwdLength);
                log.debug("密码：" + pwdLength + " bytes");
                index = pointer;
            }
        }

        // The last three fields are always present, so an empty one still takes its zero length
        // byte. A tail of 00 00 04 m1 m2 m3 m4 gives no PSAM number, no serial and a 4-byte MAC.
        int psamNoLen = HexUtil.toUnsignedInt(receiveData[index]);
        index++;
        pointer = index + psamNoLen;
        if (pointer > dataLength)
            return response;
        if (psamNoLen != 0) {
            // 有PSAM卡号数据
            response.psamNo = new byte[psamNoLen];
            System.arraycopy(receiveData, index, response.psamNo, 0, psamNoLen);
            index = pointer;
            log.debug("PSAM卡号：" + HexUtil.toHexString(response.psamNo, 0, psamNoLen));
        }
        
        int terminalSerialNoLen = HexUtil.toUnsignedInt(receiveData[index]);
        index++;
        pointer = index + terminalSerialNoLen;
        if (pointer > dataLength)
            return response;
        if (terminalSerialNoLen != 0) {
            response.terminalSerial = new byte[terminalSerialNoLen];
            System.arraycopy(receiveData, index, response.terminalSerial, 0, terminalSerialNoLen);
            index = pointer;
            log.debug("终端序列号：" + HexUtil.toHexString(response.terminalSerial, 0, terminalSerialNoLen));
        }
        
        int macLength = HexUtil.toUnsignedInt(receiveData[index]);
        index++;
        // The MAC must end exactly at the last byte; any other length leaves mac unset.
        if (index + macLength != dataLength)
            return response;
        if (macLength != 0) {
            response.mac = new byte[macLength];
            System.arraycopy(receiveData, index, response.mac, 0, macLength);
            log.debug("MAC：" + HexUtil.toHexString(response.mac, 0, macLength));
        }

        return response;
    }

    /**
     * 拆分以0xFF分隔的磁道数据
     */
    private void parseTracks(byte[] b, ApduResponse response) {
        // Splits b at the first run of 0xFF bytes. The bytes before it form the first segment, and
        // the bytes up to the next 0xFF or the end form the second. 10 bytes, FF FF, 30 bytes
        // gives 10 bytes for track2 and 30 for track3. Anything after a second separator is
        // ignored.
        if (b == null) {
            return;
        }
        int index = 0; // 顺序
        int temp = 0;// 搜索的下标
        while (temp < b.length) { // 搜索2磁道
            if (b[temp] == (byte) 0xFF) {
                break;
            }
            temp++;
        }

        // 2磁道数据
        byte[] track2 = new byte[temp - index];
        // track2 is always allocated, so a leading 0xFF gives an empty array and the null check
        // further down always passes.
        System.arraycopy(b, index, track2, 0, track2.length);

        // 跳过0xFF
        while (temp < b.length && b[temp] == (byte) 0xFF) {
            temp++;
        }
        // Consecutive 0xFF bytes count as one separator, and the second segment starts at the
        // first byte that is not 0xFF.
        index = temp;

        // 搜索3磁道
        while (temp < b.length) {
            if (b[temp] == (byte) 0xFF) {
                break;
            }
            temp++;
        }

        // 3磁道数据
        byte[] track3 = null;
        // If no bytes follow the separator, track3 stays null and response.track3 is not
        // overwritten by it.
        if (temp - index != 0) {
            track3 = new byte[temp - index];
            System.arraycopy(b, index, track3, 0, track3.length);
        }

        if (track2 != null) {
            // A first segment of 21 bytes or more goes to track3, and track2 is left unset. For a
            // single 25-byte segment with no 0xFF, track3 gets those 25 bytes.
            if(track2.length >= 21){
                response.track3 = track2;
                log.debug("三磁道数据："+ HexUtil.toHexString(response.track3, 0, response.track3.length));
            }else{
                response.track2 = track2;
                log.debug("二磁道数据："+ HexUtil.toHexString(response.track2, 0, response.track2.length));
            }
        }

        // A real second segment is written last, so it replaces a long first segment placed in
        // track3 just above.
        if (track3 != null) {
            response.track3 = track3;
            log.debug("三磁道数据："+ HexUtil.toHexString(response.track3, 0, response.track3.length));
        }

    }

    /**
     * Treats the last 8 bytes as the PAN and everything before them as track ciphertext. 40 bytes
     * give a 32-byte trackEnc and an 8-byte pan, and exactly 8 bytes give an empty trackEnc. Null
     * input or input under 8 bytes changes nothing.
     */
    public ApduResponse parsePanAndTracks(byte[] b, ApduResponse response) {
        if (b == null || b.length < 8) {
            return response;
        }

        int trackLen = b.length - 8;
        response.trackEnc = new byte[trackLen];// 磁道密文
        System.arraycopy(b, 0, response.trackEnc, 0, trackLen);
        log.debug("磁道密文=" + HexUtil.toHexString(response.trackEnc, 0, response.trackEnc.length));
        response.pan = new byte[8];// 卡号
        System.arraycopy(b, b.length - 8, response.pan, 0, response.pan.length);
        log.debug("PAN=" + HexUtil.toHexString(response.pan, 0, response.pan.length));
        return response;
    }

    /**
     * dataEnc points at the payload array itself, and a null payload leaves it as it was.
     */
    public ApduResponse copyDataEnc(ApduResponse response) {
        if (response.payload != null) {
            response.dataEnc = response.payload;
            log.debug("返回的DataEnc:" + HexUtil.toHexString(response.dataEnc, 0, response.dataEnc.length));
        }
        return response;
    }

    /**
     * Parses a layout with a fixed-size tail: an optional plain card number (types 2 and 3) and a
     * length-prefixed track ciphertext, then a PIN whose length is not sent but inferred, then an
     * 8-byte PSAM number, a 10-byte terminal serial and an 8-byte MAC.
     */
    private ApduResponse parseEncryptedResponse(int ciphertextType, byte[] receiveData, ApduResponse response){
        if(receiveData == null)
            return response;
        int dataLength = receiveData.length;
        int index = 0;	// 顺序
        int pointer = 0;

        // The card number length is at offset 0, so a 4-byte number fills offsets 1..4 and the
        // track length byte is at 5.
        if(ciphertextType == 2 || ciphertextType == 3){
            int panLen = HexUtil.toUnsignedInt(receiveData[index]);
            index = 1 + panLen;
            if(index > dataLength)
                return response;
            if(panLen != 0){
                // 有PAN数据
                response.cardNo = new byte[panLen];
                System.arraycopy(receiveData, 1, response.cardNo, 0, panLen);
                log.debug("输入卡号："+ HexUtil.toHexString(response.cardNo, 0, panLen));
            } else {
                index = 1;
            }
        }

        int trackcLength = HexUtil.toUnsignedInt(receiveData[index]);
        // index jumps past both the length byte and the track bytes at once, so the copy below
        // starts at index - trackcLength.
        index = index + trackcLength + 1;
        if(index > dataLength)
            return response;
        if(trackcLength != 0){
            response.trackEnc = new byte[trackcLength];
            System.arraycopy(receiveData, index - trackcLength, response.trackEnc, 0, trackcLength);
            log.debug("磁道密文："+ HexUtil.toHexString(response.trackEnc, 0, trackcLength));
        }
        if(ciphertextType != 0){
            // The PIN is whatever lies between the track and the 26-byte tail (8 + 10 + 8). With
            // 30 bytes left after the track the PIN is 4 bytes, and with 26 or fewer there is no
            // PIN. With fewer than 26 left, the first fixed field below that does not fit stops
            // parsing.
            int pwdLength = dataLength - index - 26;
            pointer = index + pwdLength;
            if(pointer > dataLength)
                return response;
            if(pwdLength > 0){
                // 有pin数据
                response.pin = new byte[pwdLength];
                System.arraycopy(receiveData, index, response.pin, 0, pwdLength);
                log.debug("密码："+ pwdLength + " bytes");
                index = pointer;
            }
        }
        // The fixed fields are read in order, and each is checked against the end before it is
        // copied. With 20 bytes left, the PSAM number and serial are read and the MAC is not.
        pointer = index + 8;
        if(pointer > dataLength)
            return response;
        // 有PSAM卡号数据
        response.psamNo = new byte[8];
        System.arraycopy(receiveData, index, response.psamNo, 0, 8);
        log.debug("PSAM卡号："+ HexUtil.toHexString(response.psamNo, 0, 8));
        index = pointer;

        pointer = index + 10;
        if(pointer > dataLength)
            return response;
        response.terminalSerial = new byte[10];
        System.arraycopy(receiveData, index, response.terminalSerial, 0, 10);
        log.debug("终端序列号："+ HexUtil.toHexString(response.terminalSerial, 0, 10));
        index = pointer;

        pointer = index + 8;
        if(pointer > dataLength)
            return response;
        response.mac = new byte[8];
        System.arraycopy(receiveData, index, response.mac, 0, 8);
        log.debug("MAC："+ HexUtil.toHexString(response.mac, 0, 8));
        return response;
    }

    /** 用户金额
     */
    private ApduResponse copyUserAmount(ApduResponse response) {
        // userAmount points at the payload array itself, and a null payload leaves it as it was.
        if (response.payload != null) {
            // 返回用户输入
            response.userAmount = response.payload;
            log.debug("用户输入金额" + HexUtil.toHexString(response.userAmount, 0, response.userAmount.length));
        }
        return response;
    }

    /**
     * 解析被加密的磁头数据
     *
     * @param encTrack
     * @param response
     * @return
     */
    public ApduResponse parseEncryptedTrack(byte[] encTrack, ApduResponse response) {
        // Uses the same 0xFF split as parseTracks, but the last 8 bytes are the PAN and both
        // searches stop before them, so a 0xFF inside the PAN is never taken as a separator. Null
        // input or input under 8 bytes changes nothing.
        if (encTrack != null && encTrack.length >= 8) {
            // 卡号
            response.pan = new byte[8];
            System.arraycopy(encTrack, encTrack.length - 8, response.pan, 0,
                    response.pan.length);
            log.debug("PAN："+ HexUtil.toHexString(response.pan, 0, response.pan.length));
            int index = 0; // 顺序
            int temp = 0;
            // temp1 is where the PAN begins; both track segments end at or before it.
            int temp1= encTrack.length-8;
            // 搜索磁道
            while (index < temp1) {
                if (encTrack[index] == (byte) 0xFF) {
                    break;
                }
                index++;
            }

            // 2磁道数据
            byte[] track2 = new byte[index - temp];
            System.arraycopy(encTrack, temp, track2, 0, track2.length);
            // 跳过0xFF
            while (index < temp1 && encTrack[index] == (byte) 0xFF) {
                index++;
            }
            temp = index;
            // 搜索下一个磁道
            while (temp < temp1) {
                if (encTrack[temp] == (byte) 0xFF) {
                    break;
                }
                temp++;
            }
            // 3磁道数据
            byte[] track3 = null;
            if (temp-index != 0) {
                track3 = new byte[temp - index];
                System.arraycopy(encTrack, index, track3, 0, track3.length);
            }

            if (track2 != null) {
                // Uses the same 21-byte rule as parseTracks: a long first segment goes to track3
                // unless a second segment replaces it below.
                if(track2.length >= 21){
                    response.track3 = track2;
                    log.debug("三磁道数据："+ HexUtil.toHexString(response.track3, 0, response.track3.length));
                }else{
                    response.track2 = track2;
                    log.debug("二磁道数据："+ HexUtil.toHexString(response.track2, 0, response.track2.length));
                }
            }

            if (track3 != null) {
                response.track3 = track3;
                log.debug("三磁道数据："+ HexUtil.toHexString(response.track3, 0, response.track3.length));
            }
        }
        
        return response;
    }

    /**
     * cardNo points at the payload array itself, and a null payload leaves it as it was.
     */
    public ApduResponse copyCardNo(ApduResponse response) {
        if (response.payload != null) {
            response.cardNo = response.payload;
            log.debug("card no=" + HexUtil.toHexString(response.cardNo, 0, response.cardNo.length));
        }

        return response;
    }

    /**
     * Unlike the other parsers, null input returns null rather than the response, so callers must
     * check the result. Otherwise random gets its own copy of the bytes.
     */
    public ApduResponse parseRandom(ApduResponse response, byte[] datas) {
        if (datas == null) {
            return null;
        }
        response.random = new byte[datas.length];
        System.arraycopy(datas, 0, response.random, 0, datas.length);
        log.debug("返回随机数：" + HexUtil.toHexString(response.random, 0, response.random.length));
        return response;
    }

    /**
     * Reads the payload as an 8-byte PSAM number, a 10-byte terminal serial and an optional
     * length-prefixed version string at offset 18. With a 24-byte payload whose byte 18 is 05,
     * versionInfo is bytes 19..23. A payload under 8 or under 18 bytes clears the fields that do
     * not fit, and a null payload changes nothing.
     */
    public ApduResponse copyUserInputAmount(ApduResponse response) {
        if (response.payload != null) {
            if (response.payload.length < 8) {
                response.psamNo = null;
                response.terminalSerial = null;
                response.versionInfo = null;

            } else {
                response.psamNo = new byte[8];
                System.arraycopy(response.payload, 0, response.psamNo, 0, response.psamNo.length);
                log.debug("PSAM卡号=" + HexUtil.toHexString(response.psamNo, 0, response.psamNo.length));
                if (response.payload.length < 18) {
                    response.terminalSerial = null;
                    response.versionInfo = null;
                } else {
                    response.terminalSerial = new byte[10];
                    System.arraycopy(response.payload, 8, response.terminalSerial, 0,
                            response.terminalSerial.length);
                    log.debug("   终端ID="
                            + HexUtil.toHexString(response.terminalSerial, 0, response.terminalSerial.length));

                    if (response.payload.length > 18) {
                        int versionLen = HexUtil.toUnsignedInt(response.payload[18]);
                        // A zero or overlong version length does not clear versionInfo, so it
                        // keeps whatever value it held before this call.
                        if (versionLen != 0 && 19 + versionLen <= response.payload.length) {
                            response.versionInfo = new byte[versionLen];
                            System.arraycopy(response.payload, 19, response.versionInfo, 0,
                                    versionLen);
                        }
                        if (response.versionInfo != null) {
                            log.debug("    版本信息="
                                    + HexUtil.bytesToString(response.versionInfo, 0, response.versionInfo.length));
                        }
                    } else {
                        response.versionInfo = null;
                    }
                }
            }
        }
        return response;
    }

    /**
     * Splits the payload into 8 + 10 bytes like copyUserInputAmount, without the version. Unlike
     * that method, a null payload clears both fields.
     */
    private ApduResponse copyCardAndTerminal(ApduResponse response) {
        if (response.payload != null) {
            if (response.payload.length < 8) {
                response.psamNo = null;
                response.terminalSerial = null;
            } else {
                byte[] psamNo = new byte[8];
                System.arraycopy(response.payload, 0, psamNo, 0, psamNo.length);
                response.psamNo = psamNo;
                log.debug("返回卡号："
                        + HexUtil.toHexString(response.psamNo, 0, response.psamNo.length));
                if (response.payload.length < 18) // 卡号8 终端ID ;10
                {
                    response.terminalSerial = null;
                } else {
                    byte[] terminal = new byte[10];
                    System.arraycopy(response.payload, 8, terminal, 0, terminal.length);
                    response.terminalSerial = terminal;
                    log.debug("返回终端号："
                            + HexUtil.toHexString(response.terminalSerial, 0, response.terminalSerial.length));
                }
            }
        } else {
            response.psamNo = null;
            response.terminalSerial = null;
        }
        return response;
    }


    /**
     * 解析响应
     * 
     * @param receiveData
     * @return
     */
    public ApduResponse parseResponse(byte[] receiveData) {
        // Frame layout used by the helpers below: bytes 0-1 length, 2 type, 3-4 sequence number, 5
        // status, 6-7 payload length, the payload from 8, and a 4-byte MAC at the end. A frame too
        // short for these reads, or with a payload length past its end, sets statusCode to -2
        // instead of throwing. Fields read before the failure are kept.
        ApduResponse response = new ApduResponse();
        try {
            response.type = getType(receiveData);
            response.sequenceNo = getSequenceNo(receiveData);
            response.statusCode = getStatus(receiveData);
            response.payload = extractData(receiveData);
            response.checkValue = extractMac(receiveData);
            String sequenceStr = ByteUtils2.bytesToHexAll(response.sequenceNo);
            // A MAC mismatch also gives -2 (logged as FE), except for frames whose sequence number
            // formats as "0200", which are accepted whatever the MAC. verifyMac is called first,
            // so it runs for every frame.
            if (!verifyMac(receiveData, key) && !sequenceStr.equals("0200")) {
                log.debug("校验不对返回 FE");
                response.statusCode = -2;
            }
        } catch (IndexOutOfBoundsException e) {
            log.debug("响应数据长度不正确");
            response.statusCode = -2;
        } catch (NegativeArraySizeException e) {
            log.debug("响应数据长度不正确");
            response.statusCode = -2;
        }
        return response;
    }

    /**
     * 验证MAC
     * 
     * @param receiveData
     * @param key
     * @return
     */
    private boolean verifyMac(byte[] receiveData, byte[] key) {
        // A null key accepts every frame. Otherwise the MAC is the last 4 bytes, computed over
        // bytes 2 to length-5, which leaves out the two leading length bytes and the MAC itself.
        // For a 20-byte frame, bytes 2..15 are checked against bytes 16..19.
        if (key == null) // 如果是空的
        {
            return true;
        }
        byte[] mac = new byte[4];
        System.arraycopy(receiveData, receiveData.length - 4, mac, 0, mac.length);
        byte[] data = new byte[receiveData.length - 6];
        System.arraycopy(receiveData, 2, data, 0, data.length);
        // Any exception from the MAC computation counts as a mismatch, so the frame is marked -2.
        try {
            byte[] actualMac = DesCrypto.computeMac4(data, key);// 计算mac
            return Arrays.equals(mac, actualMac);// 比较mac
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取数据包类型
     * 
     * @param buff
     * @return
     */
    private byte getType(byte[] buff) {
        // The type byte comes right after the two length bytes.
        return buff[2];
    }

    /**
     * 获得序号
     * 
     * @return
     */
    private byte[] getSequenceNo(byte[] buff) {
        // The sequence number is two bytes at offsets 3-4. parseResponse compares its hex form to
        // decide whether the MAC must match.
        byte[] bytes = new byte[2];
        System.arraycopy(buff, 3, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * 获取数据包状态码
     * 
     * @param buff
     * @return
     */
    public byte getStatus(byte[] buff) {
        // The status byte is at offset 5. parseResponse may later replace it in the response with
        // -2.
        return buff[5];
    }

    /**
     * 获取校验码
     * 
     * @return
     */
    private byte[] extractMac(byte[] buff) {
        // The check value starts at the frame's declared length minus 2. If bytes 0-1 encode
        // 0x0012 (18), it is read from offsets 16..19, which are the last four bytes of a 20-byte
        // frame. With no key, no check value is stored.
        if (key != null) {
            byte[] bytes = new byte[4];
            int macStart = HexUtil.toUnsignedInt(buff[0]) * 0x100 + HexUtil.toUnsignedInt(buff[1]) - 2;
            System.arraycopy(buff, macStart, bytes, 0, bytes.length);
            return bytes;
        }
        return null;
    }

    /**
     * 从响应中取数据
     * 
     * @param buff
     * @return
     */
    private byte[] extractData(byte[] buff) {
        // The payload length is big-endian at offsets 6-7, and the payload starts at 8. A zero
        // length gives a null payload, so the copy helpers leave their fields unchanged
        // (copyCardAndTerminal clears them instead).
        int dataLength = HexUtil.toUnsignedInt(buff[6]) * 0x100 + HexUtil.toUnsignedInt(buff[7]);
        if (dataLength != 0) {
            byte[] temp = new byte[dataLength];
            System.arraycopy(buff, 8, temp, 0, temp.length);
            return temp;
        }
        return null;
    }
    
    /**
     * Reads a script-result reply: byte 8 is the script status, byte 9 the script length, and the
     * script result starts at offset 10. Every byte after the script goes to dataIc. For 30 bytes
     * with byte 9 = 05, scriptResultIc is bytes 10..14 and dataIc is the 15 bytes from 15. Null
     * input throws at the log line, and input under 10 bytes changes nothing.
     */
    public ApduResponse parseCardInfo(byte[] receiveData, ApduResponse response) {
        log.debug("receiveData" + HexUtil.toHexString(receiveData, 0, receiveData.length));
        if (receiveData.length < 10) {
            return response;
        }
        int scriptLen = HexUtil.toUnsignedInt(receiveData[6]);
        int dataLen = HexUtil.toUnsignedInt(receiveData[7]);
        response.scriptStatus = receiveData[8];
        scriptLen = HexUtil.toUnsignedInt(receiveData[9]);
        // If the script length runs past the end, scriptResultIc is not set, and the check below
        // also leaves dataIc unset because no bytes follow the declared script.
        if(scriptLen > 0 && 10 + scriptLen <= receiveData.length) {
            byte[] script = new byte[scriptLen];
            System.arraycopy(receiveData, 10, script, 0, scriptLen);
            response.scriptResultIc = script;
            log.debug("resuiltScriptIC:" + HexUtil.toHexString(response.scriptResultIc, 0, response.scriptResultIc.length));
        }

        // All bytes after the script go to dataIc. With a zero script length, that is everything
        // from offset 10.
        if(receiveData.length > (10+scriptLen)) {
            dataLen = receiveData.length - 10 -scriptLen;
            log.debug("有返回TAG Tag lenght" + dataLen);
            byte[] dataIc = new byte[dataLen];
            System.arraycopy(receiveData, 10+ scriptLen, dataIc, 0, dataLen);
            response.dataIc = dataIc;
            log.debug("resuiltDataIC:" + HexUtil.toHexString(response.dataIc, 0, response.dataIc.length));
        }
        return response;
    }
}
