/*
 * Holds one card read's data as a serializable bean: reader identity, card number, expiry, amount,
 * track and IC data, PIN values, MAC, and flags. Many alias setters write to the same few fields
 * under other names, so whichever alias runs last decides the stored value. getTradeInfo builds an
 * id from the terminal serial on first call and caches it. toString prints the main fields one per
 * line.
 */
package com.torrofen.devicelibrary.model;

import com.torrofen.devicelibrary.device.PosDevice;
import java.io.Serializable;

public class CardInfo2 implements Serializable {
    /**
     * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8824912970652072685L;
    private DeviceType2 vendor;    //POS厂商代号
    private String terminalSn;    //POS 序列号
    private String pan;    //PAN 卡号
    private String cardExpDate;    //卡有效期
    private String amount;    //金额


    private String track2;    //二磁道数据
    private String track3;    //三磁道数据
    private String ic55;    //IC 卡 55 域数据
    private String icCardSn;    //IC 卡序列号

    /**
     * Kept apart from pinDes: the PIN-block aliases further down read and write pinDes, never this
     * field.
     */
    private String pin;    //PIN 密文
    private String pinDes;    //根据 PIN 码生成的 DES
    private String mac;    //MAC

    /**
     * Holds the PosDevice object itself; toString prints it under the label pos.
     */
    private PosDevice linkType;
    private CardType cardType;
    /**
     * One flag sits behind hasPassword, hasPin and isPinEntered and the setHasPassword, setHasPin,
     * setPinRequired and setPinEnabled setters; it is false until one of them sets it.
     */
    private boolean hasPassword=false;

    public DeviceType2 getVendor() {
        return vendor;
    }

    public void setVendor(DeviceType2 vendor) {
        this.vendor = vendor;
    }

    public String getTerminalSn() {
        return terminalSn;
    }

    public void setTerminalSn(String terminalSn) {
        this.terminalSn = terminalSn;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getCardExpDate() {
        return cardExpDate;
    }

    public void setCardExpDate(String cardExpDate) {
        this.cardExpDate = cardExpDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getIc55() {
        return ic55;
    }

    public void setIc55(String ic55) {
        this.ic55 = ic55;
    }

    public String getIcCardSn() {
        return icCardSn;
    }

    public void setIcCardSn(String icCardSn) {
        this.icCardSn = icCardSn;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinDes() {
        return pinDes;
    }

    public void setPinDes(String pinDes) {
        this.pinDes = pinDes;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public PosDevice getLinkType() {
        return linkType;
    }

    public void setLinkType(PosDevice linkType) {
        this.linkType = linkType;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    /**
     * The readers and the app name the same fields in their own words; each of these reads or
     * writes one of the fields above.
     */
    public String getCardNo() { return pan; }
    /**
     * setCardNo, setCardNumber, setAccount and setAccountNo all overwrite pan, so calling
     * setCardNo("A") and then setAccount("B") leaves getPan() returning "B".
     */
    public void setCardNo(String cardNo) { pan = cardNo; }
    public void setCardNumber(String cardNumber) { pan = cardNumber; }
    public void setAccount(String account) { pan = account; }
    public void setExpiryDate(String expiryDate) { cardExpDate = expiryDate; }
    public void setExpDate(String expDate) { cardExpDate = expDate; }
    public void setExpiry(String expiry) { cardExpDate = expiry; }
    public void setIcData(String icData) { ic55 = icData; }
    public void setIc55Data(String ic55Data) { ic55 = ic55Data; }
    /**
     * Six setters, including setSequenceNumber further down, all write icCardSn, and the last call
     * wins.
     */
    public void setCardSeqNum(String cardSeqNum) { icCardSn = cardSeqNum; }
    public void setCsn(String csn) { icCardSn = csn; }
    public void setCardSerial(String cardSerial) { icCardSn = cardSerial; }
    public void setCardSerialNo(String cardSerialNo) { icCardSn = cardSerialNo; }
    public void setIcSeqNumber(String icSeqNumber) { icCardSn = icSeqNumber; }
    public void setDeviceType(DeviceType2 deviceType) { vendor = deviceType; }
    public void setDeviceType2(DeviceType2 deviceType) { vendor = deviceType; }
    /**
     * These, plus setDeviceInfo, replace terminalSn, which getTradeInfo reads; set it before the
     * first getTradeInfo call.
     */
    public void setPosSn(String posSn) { terminalSn = posSn; }
    public void setTerminalId(String terminalId) { terminalSn = terminalId; }
    public void setDeviceNo(String deviceNo) { terminalSn = deviceNo; }
    /**
     * Stays null until the first getTradeInfo call and is not printed by toString.
     */
    private String tradeInfo;

    /** The GUID of this card read's signature: the terminal serial and a random id, made once. */
    public String getTradeInfo() {
        // A UUID string has 36 characters; removing its four dashes leaves 32 hex digits. A
        // terminalSn of "SN01" therefore gives "SN01" plus those 32 digits, and a null terminalSn
        // gives the prefix "null". Once this is set, later terminalSn changes do not alter it.
        if (tradeInfo == null) tradeInfo = terminalSn + java.util.UUID.randomUUID().toString().replace("-", "");
        return tradeInfo;
    }

    /**
     * Returns pinDes, the same value as getPinDes, which setPinBlock, setPinEncrypted and
     * setEncryptedPin also write.
     */
    public String getPinBlock() { return pinDes; }
    public void setPinBlock(String pinBlock) { pinDes = pinBlock; }
    public void setPinEncrypted(String pinEncrypted) { pinDes = pinEncrypted; }
    public boolean hasPin() { return hasPassword; }
    public boolean isPinEntered() { return hasPassword; }
    public void setHasPin(boolean hasPin) { hasPassword = hasPin; }
    public void setPinRequired(boolean pinRequired) { hasPassword = pinRequired; }
    public void setEncryptedPin(String encryptedPin) { pinDes = encryptedPin; }
    public void setTrack2Data(String track) { track2 = track; }
    public void setTrack3Data(String track) { track3 = track; }
    public void setAccountNo(String accountNo) { pan = accountNo; }
    public void setDeviceInfo(String deviceInfo) { terminalSn = deviceInfo; }
    public void setSequenceNumber(String sequenceNumber) { icCardSn = sequenceNumber; }
    /**
     * Writes ic55, the same field as setIc55, setIcData and setIc55Data.
     */
    public void setExternalInfo(String externalInfo) { ic55 = externalInfo; }
    public void setPinEnabled(boolean pinEnabled) { hasPassword = pinEnabled; }

    /** Encrypted track data and the reader's encrypt number, kept as the readers give them. */
    private String encryptedTrack2, encryptedTrack3, deviceEncryptNum;
    private boolean encrypted;
    public void setEncryptedTrack2(String track) { encryptedTrack2 = track; }
    public void setEncryptedTrack3(String track) { encryptedTrack3 = track; }
    public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }
    public void setDeviceEncryptNum(String num) { deviceEncryptNum = num; }

    @Override
    public String toString() {
        // Writes each field on its own line under the label CardResult; string fields appear in
        // quotes, so a null shows as 'null'. PAN, track and PIN values are printed exactly as
        // held.
        return "CardResult{" +
                "\nposVendor=" + vendor +
                "\nterminalSn='" + terminalSn + '\'' +
                "\npan='" + pan + '\'' +
                "\ncardExpDate='" + cardExpDate + '\'' +
                "\namount='" + amount + '\'' +
                "\ntrack2='" + track2 + '\'' +
                "\ntrack3='" + track3 + '\'' +
                "\nic55='" + ic55 + '\'' +
                "\nicCardSn='" + icCardSn + '\'' +
                "\npin='" + pin + '\'' +
                "\npinDES='" + pinDes + '\'' +
                "\nmac='" + mac + '\'' +
                "\npos=" + linkType +
                "\ncardType=" + cardType +
                "\nhasPassword=" + hasPassword +
                '}';
    }

    /**
     * Returns the same constant the serialization machinery uses.
     */
    public static long getSerialVersionUid() {
        return serialVersionUID;
    }
}
