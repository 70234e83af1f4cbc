/*
 * Drives a Bluetooth card terminal through its SDK on behalf of BaseDevice. It opens an SPP link,
 * connects to the scanned address and reads terminal info, then loads working keys, reads
 * magnetic, contact and contactless cards, collects PINs, computes MACs, and shows amounts and QR
 * codes. Most operations are queued on ThreadPoolUtils' executor and answer asynchronously through
 * the inherited listener. initSdk must run first, because it creates the Communication object and
 * caches the handles the other methods use. A card read stores the amount in a field, builds a
 * fresh CardInfo2 in the handler for the card type, and passes it to listener.onSwipeCardInfo.
 */
package com.torrofen.devicelibrary.dorvovan;

import android.os.SystemClock;
import android.text.TextUtils;

import com.landicorp.robert.comm.util.StringUtil;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.SdkProxy;
import com.dorvovan.oaf.api.cardReader.CardInfoEntity;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.cardReader.CardReaderEntity;
import com.dorvovan.oaf.api.cardReader.CardReaderFailEnum;
import com.dorvovan.oaf.api.cardReader.CardReaderTypeEnum;
import com.dorvovan.oaf.api.cardReader.OnCardReaderListener;
import com.dorvovan.oaf.api.cardReader.TrackAlgorithmModeEnum;
import com.dorvovan.oaf.api.communication.Communication;
import com.dorvovan.oaf.api.communication.OnDeviceConnectListener;
import com.dorvovan.oaf.api.display.DisPlayContentList;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.display.DisplayContentEntity;
import com.dorvovan.oaf.api.display.DisplayDirectEnum;
import com.dorvovan.oaf.api.display.DisplayModeEnum;
import com.dorvovan.oaf.api.display.DisplayQRCodeEnum;
import com.dorvovan.oaf.api.display.OnDisplayQRCodeListener;
import com.dorvovan.oaf.api.display.QRCodeEntity;
import com.dorvovan.oaf.api.emv.EmvAttributeEntity;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.emv.EmvTransFlowEnum;
import com.dorvovan.oaf.api.emv.ICCardEntity;
import com.dorvovan.oaf.api.emv.OnEmvProcessListener;
import com.dorvovan.oaf.api.emv.TradeTypeEnum;
import com.dorvovan.oaf.api.pinpad.CaclMacFailEnum;
import com.dorvovan.oaf.api.pinpad.CalculationMacEntity;
import com.dorvovan.oaf.api.pinpad.DesAlgorithmModeEnum;
import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;
import com.dorvovan.oaf.api.pinpad.InputPinEntity;
import com.dorvovan.oaf.api.pinpad.InputPinFailEnum;
import com.dorvovan.oaf.api.pinpad.MacTypeEnum;
import com.dorvovan.oaf.api.pinpad.OnCalculatMACListener;
import com.dorvovan.oaf.api.pinpad.OnGetDeviceKSNListener;
import com.dorvovan.oaf.api.pinpad.OnInputPinListener;
import com.dorvovan.oaf.api.pinpad.OnLoadKeyResultEnum;
import com.dorvovan.oaf.api.pinpad.OnPinPadListener;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.pinpad.PinPadEntity;
import com.dorvovan.oaf.api.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.api.pinpad.WorkingKeyEntity;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.OnGetTerminalInfoListener;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;
import com.torrofen.devicelibrary.base.BaseDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.DeviceModel;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.PosType;
import com.torrofen.devicelibrary.utils.DataUtils;
import com.torrofen.devicelibrary.utils.LogUtils2;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.scf4a.Event;

public class DorvovanDevice  extends BaseDevice {
    private static final String TAG = "a";
    /**
     * SDK entry object created by initSdk; the five handles below are taken from it once and
     * reused, so each stays null until initSdk has run.
     */
    private Communication communication;
    private Display display;
    private CardReader cardReader;
    private PinPad pinPad;
    private Terminal terminal;
    private EmvHandler emvHandler;

    /**
     * Mirror of the link state, overwritten by isConnected on each query and by
     * deviceConnectListener on connect and disconnect events.
     */
    private boolean connected = false;
    /**
     * Card being built for the current read; handleMagCard and handleEmvCard replace it with a new
     * object, and their SDK callbacks fill it in later.
     */
    private CardInfo2 cardInfo;
    /**
     * Amount from the latest startCardRead, in the minor-unit string form formatAmount expects;
     * showAmount reads this field rather than a parameter.
     */
    private String amount;

    @Override
    protected void initSdk() {
        // The null check makes repeated calls no-ops, so isConnected and connect can call this
        // freely; the handles are fetched right after open and are not refreshed.
        if(null == communication){
            LogUtils2.debug(TAG, "初始化SDK。。。");
            communication = SdkProxy.getCommunication();
            communication.open(Event.ConnectType.SPP, context);

            display = communication.getDisplay();
            cardReader = communication.getCardReader();
            pinPad = communication.getPinPad();
            terminal = communication.getTerminal();
            emvHandler = communication.getEmvHandler();

        }
    }
    @Override
    public boolean isConnected() {
        // Ensures communication exists before asking the SDK for its status, and stores the answer
        // in connected.
        initSdk();
        connected = communication.getConnectionStatus();
        return connected;
    }

    @Override
    protected void connect() {
        initSdk();

        // Reconnecting is skipped only when the link is up and the remembered address equals the
        // scanned one; then device info is just refreshed. Because disconnect clears
        // bluetoothAddress, the next connect takes the full path.
        if(isConnected() && !TextUtils.isEmpty(bluetoothAddress) && bluetoothAddress.equals(getScannedAddress())){
            queryDeviceInfo();
            return;
        }
        // startConnect runs off the caller's thread; success is reported through
        // deviceConnectListener, whose onDeviceConnected goes on to queryDeviceInfo.
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                communication.startConnect(getScannedAddress(), deviceConnectListener);
            }
        });
    }

    @Override
    public String getDeviceCode() {
        // Takes the three characters at indexes 1 to 3 of the terminal serial, e.g. A1234567 gives
        // 123; an empty or null serial gives an empty string, and a non-empty serial shorter than
        // 4 characters makes substring throw.
        String code =  getTerminalSn();
        if(TextUtils.isEmpty(code)){
            return "";
        }else {
            return  code.substring(1,4);
        }
    }

    /**
     * Shared callback for startConnect and disConnect; it keeps connected in step with link events
     * and starts the info query on each new connection.
     */
    OnDeviceConnectListener deviceConnectListener = new OnDeviceConnectListener() {
        @Override
        public void onDeviceConnected() {
            connected = true;
            LogUtils2.debug(TAG, "设备连接成功");
            queryDeviceInfo();
        }

        @Override
        public void onDeviceDisConnected() {
            connected = false;
            LogUtils2.debug(TAG, "设备断开连接");

        }

        @Override
        public void onNeedUpdate() {

        }
    };


    @Override
    protected void queryDeviceInfo() {
        LogUtils2.debug(TAG, "获取设备信息");
        // The query runs on the executor and proceeds only when isConnected reports a live link;
        // otherwise the listener gets onReadPosInfo(false) straight away.
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                if(isConnected()){
                    communication.getTerminal().getTerminalInfo(new OnGetTerminalInfoListener() {
                        @Override
                        public void onGetTerminalInfo(TerminalInfoEntity terminalInfoEntity) {
                            // A returned entity sets the serial from the terminal id and sets the
                            // POS type, device type and model to fixed constants before reporting
                            // success; a null entity is reported as a serial-number error.
                            if(terminalInfoEntity != null) {
                                String sn = terminalInfoEntity.getTerminalId();
                                setTerminalSn(sn);
                                setPosType(PosType.MPOS);
                                setDeviceType(DeviceType2.XGDPOS);
                                setDeviceModel(DeviceModel.XGD_K205);
                                listener.onReadPosInfo(true);
                            } else {
                                listener.onError("获取设备序列号异常");
                            }
                        }

                        @Override
                        public void onGetTerminalTime(DateTimeEntity dateTimeEntity) {

                        }

                        @Override
                        public void onReceiveBatteryState(boolean isNormal) {
                            // isNormal为false时，电量过低需充电
                            if(!isNormal && null != listener){
                                listener.onError("设备电量低,请充电!");
                            }
                        }

                    });
                }else {
                    listener.onReadPosInfo(false);
                }


            }
        });



    }

    /**
     * Splits keyData into fixed-width hex fields: 0-32 PIN key, 32-40 PIN check value, 40-72 MAC
     * field, 72-80 MAC check, 80-112 TD key, 112-120 TD check. keyData therefore needs at least
     * 120 characters, or substring throws. The result of loading all three keys becomes
     * onPosSignIn(true) or onPosSignIn(false).
     */
    @Override
    protected void loadWorkingKeys(final String keyHandle, final String keyData) {
        LogUtils2.debug(TAG, "获取工作秘钥成功,开始签到");
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {

                byte[] pinKeyA = null;
                byte[] pinKeyCheckA = null;
                byte[] macKeyA = null;
                byte[] mackKeyCheckA = null;
                byte[] tdKey = null;
                byte[] tdKeyCheck= null;


                // Running offset into keyData; each field read advances it by that field's width.
                int pos = 0;



                String pinKey = keyData.substring(0,32);
                pos += 32;
                String pinKeyCheck = keyData.substring(pos,pos + 8);
                pos += 8;

                // 只取MAC密钥字段的前16位
                String macKey = keyData.substring(pos,pos + 16);
                // pos moves past the full 32-character MAC field although only 16 characters were
                // read, so the MAC check value is read from offset 72, not 56.
                pos += 32;
                // Repeating the 16 hex characters gives 32 characters (16 bytes), the same length
                // as the PIN and TD keys.
                macKey = macKey + macKey;

                String macKeyCheck = keyData.substring(pos,pos + 8);
                pos += 8;

                String tdKeyStr = keyData.substring(pos,pos + 32);
                pos += 32;

                // Last field, at offsets 112 to 120; pos is not advanced afterwards.
                String tdKeyCheckStr = keyData.substring(pos,pos + 8);

                // Keys are added in the order TD, PIN, MAC and sent together in a single
                // loadWorkingKey request at index 0.
                List<WorkingKeyEntity> workingKeyEntityList = new ArrayList<>();
                // 加载TDKEY
                tdKey = ByteUtils.hexString2ByteArray(tdKeyStr);
                tdKeyCheck = ByteUtils.hexString2ByteArray(tdKeyCheckStr);
                workingKeyEntityList.add(new WorkingKeyEntity(WorkKeyTypeEnum.TDKEY, DesAlgorithmModeEnum.TDES, tdKey, tdKeyCheck));

                //加载密码相关加密秘钥
                pinKeyA = ByteUtils.hexString2ByteArray(pinKey);
                pinKeyCheckA = ByteUtils.hexString2ByteArray(pinKeyCheck);
                workingKeyEntityList.add(new WorkingKeyEntity(WorkKeyTypeEnum.PINKEY, DesAlgorithmModeEnum.TDES, pinKeyA, pinKeyCheckA));
                //加载MAC相关
                macKeyA = ByteUtils.hexString2ByteArray(macKey);
                mackKeyCheckA = ByteUtils.hexString2ByteArray(macKeyCheck);
                workingKeyEntityList.add(new WorkingKeyEntity(WorkKeyTypeEnum.MACKEY, DesAlgorithmModeEnum.TDES, macKeyA, mackKeyCheckA));

                // Only onLoadWorkingKey matters for this request; any result other than SUCCESS is
                // reported as a failed sign-in.
                communication.getPinPad().loadWorkingKey(0, workingKeyEntityList, new OnPinPadListener() {
                    @Override
                    public void onLoadMasterKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {

                    }

                    @Override
                    public void onLoadEncryptMKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {

                    }

                    @Override
                    public void onLoadWorkingKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {
                        if(onLoadKeyResultEnum == OnLoadKeyResultEnum.SUCCESS){
                            listener.onPosSignIn(true);
                        }else {
                            listener.onPosSignIn(false);
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void startCardRead(String amount,boolean needInputPassword,String cardTypes) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                LogUtils2.debug(TAG, "刷卡操作");
                showSwipePrompt();

                // Stored before the search so that showAmount, called later from handleMagCard,
                // can format it.
                DorvovanDevice.this.amount = amount;
                // One search waits for a magnetic, IC or RF card at the same time.
                CardReaderEntity cardReaderEntity = new CardReaderEntity(CardReaderTypeEnum.WAIT_MAG_IC_RF_CARD, 60, TrackAlgorithmModeEnum.STANDARD_UNIONPAY_ALGORITH);
                cardReader.startSearch(cardReaderEntity, new OnCardReaderListener() {
                    @Override
                    public void onSearchResult(CardInfoEntity cardResult) {
                        // Type 0x01 goes to the swipe path; 0x02 and 0x04 both go through EMV,
                        // where handleEmvCard treats 0x04 as contactless and 0x02 as contact.
                        switch (cardResult.getCardType()) {
                            //磁卡
                            case 0x01:
                                handleMagCard(amount, cardResult);
                                break;
                            case 0x02:
                            case 0x04:
                                handleEmvCard(amount, cardResult.getCardType(),needInputPassword);
                                break;
                            //密钥不存在
                            case 0x21:
                                listener.onError("密钥不存在 刷卡失败");
                                break;
                            //不允许降级交易，请插卡交易
                            case 0x41:
                                listener.onError("不允许降级交易，请插卡交易");
                                break;
                            default:
                                listener.onError("刷卡失败");
                                break;
                        }
                    }

                    @Override
                    public void onSearchFail(CardReaderFailEnum cardReaderFailEnum) {
                        // Each SDK failure kind maps to its own error text; any unlisted kind
                        // falls back to the generic read-failure message.
                        switch (cardReaderFailEnum) {
                            //取消读卡
                            case CANCEL_READ_CARD:
                                listener.onError("取消读卡");
                                break;
                            //其他错误
                            case OTHER_ERROR:
                                listener.onError("读卡失败");
                                break;
                            //读卡超时
                            case READ_CARD_TIMEOUT:
                                listener.onError("读卡超时");
                                break;
                            //读卡失败(因磁头或者操作失误导致)
                            case READ_CARD_ERROR:
                                listener.onError("读卡失败(因磁头或者操作失误导致 读卡失败,建议重试)");
                                break;
                            default:
                                listener.onError("读卡失败");
                                break;
                        }
                    }
                });

            }
        });


    }

    /**
     * Builds a magnetic-card CardInfo2 from the swipe result, shows the amount, then asks the PIN
     * pad for a PIN; success and ENTER_BYPASS both reach onSwipeCardInfo, while other PIN failures
     * become errors.
     */
    private void handleMagCard(String amount, CardInfoEntity cardResult){
        cardInfo =new CardInfo2();
        cardInfo.setCardType(CardType.MagneticCard);
        String cardNo = cardResult.getCardNumber();

        if (!TextUtils.isEmpty(cardNo)) {
            cardNo = cardNo.toUpperCase();
            // Card numbers are upper-cased and one trailing F is removed, e.g. 1234F becomes 1234;
            // only a single F is stripped.
            if (cardNo.endsWith("F")) {
                cardNo = cardNo.substring(0, cardNo.length()-1);
            }
            cardInfo.setCardNo(cardNo);
        }
        String tracker2 = cardResult.getTrack2();
        if(!TextUtils.isEmpty(tracker2)){
            // Only the final character is checked, case-insensitively, so a track ending in f or F
            // loses that one character; the rest of the track keeps its case.
            String end = tracker2.substring(tracker2.length()-1,tracker2.length()).toUpperCase();
            if("F".equals(end)){
                tracker2 = tracker2.substring(0,tracker2.length()-1);
            }
            cardInfo.setTrack2(tracker2);
        }

        String tracker3 = cardResult.getTrack3();
        if(!TextUtils.isEmpty(tracker3)){
            cardInfo.setTrack3(tracker3);
        }

        String expiredTime = cardResult.getExpiryDate();
        if(!TextUtils.isEmpty(expiredTime)){
            // A six-character expiry is cut to its first four characters, e.g. 123456 becomes
            // 1234; other lengths are kept as they are.
            if(expiredTime.length() == 6){
                expiredTime = expiredTime.substring(0, 4);
            }
            cardInfo.setExpiryDate(expiredTime);
        }
        cardInfo.setAmount(amount);
        cardInfo.setTerminalSn(getTerminalSn());


        PinPadEntity pinPadEntity = new PinPadEntity(60, 3, DisplayModeEnum.POSITIVE_DISPLAY);
        // showAmount puts the amount on the terminal screen and sleeps 50 ms before the PIN
        // request below is sent.
        showAmount();
        // Key index 0 and the stored amount go with the request; in both outcomes the callbacks
        // reset the terminal before doing anything else.
        pinPad.inputPin(pinPadEntity, 0, cardInfo.getAmount(), new OnInputPinListener() {
            @Override
            public void onInputPinSuccess(InputPinEntity inputPinEntity) {
                terminal.resetTerminal();

                // The same hex PIN data fills both pin and pinBlock.
                cardInfo.setPin(ByteUtils.byteArray2HexString(inputPinEntity.getData()));
                cardInfo.setPinBlock(ByteUtils.byteArray2HexString(inputPinEntity.getData()));
                cardInfo.setHasPin(true);
                // The last six characters of the amount string are passed to
                // getDeviceTwentyOneInfo. A shorter amount is first left-padded with zeros to 6
                // characters.
                String ksn = padLeft(cardInfo.getAmount(), 6, '0');
                // For example, amount 1234567 has length 7, so substring(1, 7) yields 234567;
                // amount 100 becomes 000100 and is used whole.
                int len = ksn.length();
                ksn = ksn.substring(len-6,len);
                listener.onSwipeCardInfo(cardInfo);
                // The encrypt number arrives asynchronously; its callback writes it into the
                // shared cardInfo before passing the card on.
                pinPad.getDeviceTwentyOneInfo(ksn, new OnGetDeviceKSNListener() {
                    @Override
                    public void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity) {
                        cardInfo.setDeviceEncryptNum(deviceTwentyOneEntity.getDeviceEncryptNum());
                        listener.onSwipeCardInfo(cardInfo);
                    }
                });
            }

            @Override
            public void onInputPinFail(InputPinFailEnum inputPinFailEnum) {
                // cardInfo is already filled in at this point; for every failure kind, only hasPin
                // is cleared.
                terminal.resetTerminal();
                cardInfo.setHasPin(false);
                switch(inputPinFailEnum){
                    //输入超时
                    case INPUT_TIMEOUT:
                        listener.onError("等待超时");
                        break;
                    //取消输入
                    case CANCEL_INPUT:
                        listener.onError("取消输入密码");
                        break;
                    //无pin密钥
                    case PINKEY_NOT_EXIST:
                        listener.onError("pin密钥不存在");
                        break;
                    //直接回车
                    case ENTER_BYPASS:
                        // A bypassed PIN still reports the card, with hasPin false and no encrypt
                        // number requested.
                        listener.onSwipeCardInfo(cardInfo);
                        break;
                    default:
                        listener.onError("其他异常");
                        break;
                }
            }
        });
    }

    /**
     * Starts a full, forced-online consume EMV flow for a contact (0x02) or contactless (0x04)
     * card. On an accepted result it copies the card data into a new CardInfo2, then reports the
     * card once the PIN pad returns the encrypt number.
     */
    private void handleEmvCard(String amount, final byte cardType,boolean needInputPassword){
        cardInfo = new CardInfo2();
        EmvAttributeEntity emvAttributeEntity = new EmvAttributeEntity();
        emvAttributeEntity.setIsRf(cardType == 0x04);
        emvAttributeEntity.setForceOnLine(true);
        emvAttributeEntity.setTradeType(TradeTypeEnum.CONSUME);
        emvAttributeEntity.setEmvProcess(EmvTransFlowEnum.FULL);
        // The amount is left-padded to 12 characters, e.g. 100 becomes 000000000100; a value of 12
        // or more characters is passed unchanged.
        emvAttributeEntity.setAuthAccount(padLeft(amount, 12, '0'));
        emvAttributeEntity.setMaxPinCodeLength(6);
        // Contactless cards ask for a PIN only when needInputPassword is set; contact cards always
        // ask.
        if(cardType == 0x04){
            emvAttributeEntity.setNeedInputPin(needInputPassword?true:false);
        }else {
            emvAttributeEntity.setNeedInputPin(true);
        }

        // 0x04 maps to NFC, 0x02 to ICCard, and any other value to MagneticCard.
        CardType cardKind = (cardType == 0x04) ? CardType.NFC : (cardType == 0x02 ? CardType.ICCard : CardType.MagneticCard);
        cardInfo.setCardType(cardKind);
        emvHandler.startEmvProcess(emvAttributeEntity, new OnEmvProcessListener() {
            @Override
            public void onSelApp(List<String> list, boolean b) {
                LogUtils2.debug(TAG, "onSelApp");
            }

            @Override
            public void onConfirmCardNo(String s) {
                LogUtils2.debug(TAG, "onConfirmCardNo");
            }

            @Override
            public void onCardHolderInputPin(boolean b, int i) {
                LogUtils2.debug(TAG, "onCardHolderInputPin");
            }

            @Override
            public void onCertVerify(String s, String s1) {
                LogUtils2.debug(TAG, "onCertVerify");
            }

            @Override
            public void onEmvProcessResult(ICCardEntity iccardEntity) {
                LogUtils2.debug(TAG,"onReceive onEmvProcessResult() result:{}" + iccardEntity.getTerminalDealResult());
                // The terminal is reset before the result is examined, whatever the outcome.
                terminal.resetTerminal();
                switch (iccardEntity.getTerminalDealResult()) {

                    // Results 0 and -8019 both take the card-data path; -8021 and -8020 give the
                    // declined and cancelled messages, and any other code gives a generic failure.
                    case 0:
                    case -8019:
                        String cardNo = iccardEntity.getCardNumber();

                        if (!TextUtils.isEmpty(cardNo)) {
                            cardNo = cardNo.toUpperCase();
                            if (cardNo.endsWith("F")) {
                                cardNo = cardNo.substring(0, cardNo.length()-1);
                            }
                            cardInfo.setCardNo(cardNo);
                        }

                        String tracker2 = iccardEntity.getTrack2();
                        if(!TextUtils.isEmpty(tracker2)){
                            String end = tracker2.substring(tracker2.length()-1,tracker2.length()).toUpperCase();
                            if("F".equals(end)){
                                tracker2 = tracker2.substring(0,tracker2.length()-1);
                            }
                            cardInfo.setTrack2(tracker2);
                        }

                        // An empty PIN string, or one of sixteen F characters in any case, counts
                        // as no PIN.
                        if(!TextUtils.isEmpty(iccardEntity.getPinString()) && !"FFFFFFFFFFFFFFFF".equals(iccardEntity.getPinString().toUpperCase())){
                            cardInfo.setPin(iccardEntity.getPinString());
                            cardInfo.setPinBlock(iccardEntity.getPinString());
                            cardInfo.setHasPin(true);
                        }else {
                            cardInfo.setHasPin(false);
                        }
                        // 添加卡序号
                        String cardSerialNo = iccardEntity.getSerials();
                        // A two-character card sequence number gets a leading zero, e.g. 01
                        // becomes 001; other lengths, and null, pass through unchanged.
                        if(!TextUtils.isEmpty(cardSerialNo) &&2==cardSerialNo.length()){
                            cardSerialNo = "0" + cardSerialNo;
                        }
                        cardInfo.setCardSerialNo(cardSerialNo);

                        String expiredTime = iccardEntity.getExpiryDate();
                        if(!TextUtils.isEmpty(expiredTime)){
                            if(expiredTime.length() == 6){
                                expiredTime = expiredTime.substring(0, 4);
                            }
                            cardInfo.setExpiryDate(expiredTime);
                        }

                        // 添加IC数据
                        cardInfo.setIcData(iccardEntity.getIcData().toUpperCase());
                        // amount here is the parameter captured when the EMV flow started, not the
                        // amount field.
                        cardInfo.setAmount(amount);
                        cardInfo.setTerminalSn(getTerminalSn());
                        // Same rule as the swipe path: a shorter amount is zero-padded to 6 characters.
                        String ksn = padLeft(cardInfo.getAmount(), 6, '0');
                        // Amount 12345678 has length 8, so substring(2, 8) gives 345678.
                        int len = ksn.length();
                        ksn = ksn.substring(len-6,len);

                        // Unlike the swipe path, the card is reported only from this callback,
                        // after the encrypt number is set.
                        pinPad.getDeviceTwentyOneInfo(ksn, new OnGetDeviceKSNListener() {
                            @Override
                            public void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity) {
                                cardInfo.setDeviceEncryptNum(deviceTwentyOneEntity.getDeviceEncryptNum());
                                listener.onSwipeCardInfo(cardInfo);
                            }
                        });


                        break;

                    case -8021:
                        listener.onError("交易拒绝");
                        break;

                    case -8020:
                        listener.onError("交易取消");
                        break;

                    default:
                        listener.onError("交易失败");
                        break;
                }

            }
        });
    }


    /**
     * Prepends c until the string reaches length, e.g. padLeft(null, 6, '0') gives 000000 because
     * null counts as empty; longer input is never cut.
     */
    private String padLeft(String str,int length,char c){
        StringBuilder builder=new StringBuilder(str == null ? "" : str);
        while (builder.length() < length) {
            builder.insert(0, c);
        }
        return builder.toString();
    }

    /**
     * Shows the amount field, so the value comes from the latest startCardRead; the 50 ms sleep
     * follows the display call on the calling thread.
     */
    private void showAmount(){
        List<DisplayContentEntity> list = new ArrayList<DisplayContentEntity>();
        DisplayContentEntity displayContentEntity1 = new DisplayContentEntity(2, DisplayModeEnum.POSITIVE_DISPLAY,DisplayDirectEnum.ALIGN_LEFT_DISPLAY, "金额");
        String money = formatAmount(amount,2);
        DisplayContentEntity displayContentEntity2 = new DisplayContentEntity(2, DisplayModeEnum.POSITIVE_DISPLAY,DisplayDirectEnum.ALIGN_RIGHT_DISPLAY, money);
        list.add(displayContentEntity1);
        list.add(displayContentEntity2);
        DisPlayContentList displayContentList = new DisPlayContentList(50, list);
        display.displayOnMultiLine(displayContentList);
        SystemClock.sleep(50);
    }

    /**
     * Treats amount as a whole number of the smallest unit, divides it by 10^decimal and rounds
     * down. With decimal 2, 12345 gives 123.45, 5 gives 0.05, and an empty or null amount gives
     * 0.00. A non-numeric string makes BigDecimal throw NumberFormatException, and the decimal
     * separator follows the default locale.
     */
    public static String formatAmount(String amount,int decimal) {
        String amt = amount;
        if (TextUtils.isEmpty(amt))
            amt = "0";
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumIntegerDigits(1);
        format.setMaximumFractionDigits(decimal);
        format.setMinimumFractionDigits(decimal);
        format.setGroupingUsed(false);
        double amountDou = new BigDecimal(amt)
                .divide(new BigDecimal(Math.pow(10, decimal)),
                        decimal, BigDecimal.ROUND_DOWN).doubleValue();
        return format.format(amountDou);
    }

    /**
     * Shows a single centred line asking the user to swipe, insert or tap a card; unlike
     * showAmount, it does not sleep afterwards.
     */
    private void showSwipePrompt() {
        List<DisplayContentEntity> list = new ArrayList<DisplayContentEntity>();
        DisplayContentEntity displayContentEntity2 = new DisplayContentEntity(2,
                DisplayModeEnum.POSITIVE_DISPLAY,
                DisplayDirectEnum.ALIGN_CENTER_DISPLAY,
                "请刷卡/插卡/挥卡");
        list.add(displayContentEntity2);
        DisPlayContentList displayContentList = new DisPlayContentList(30, list);
        display.displayOnMultiLine(displayContentList);
    }

    /**
     * Shared by every calculateMac call; on success the MAC bytes go to onCalMac as a hex string,
     * and every failure kind becomes one generic error.
     */
    OnCalculatMACListener macListener = new OnCalculatMACListener() {
        @Override
        public void onCalculatMACSuccess(CalculationMacEntity entity) {
            LogUtils2.debug(TAG, "onCalculatMACSuccess");
            listener.onCalMac(StringUtil.byte2HexStr(entity.getMacData()));
        }

        @Override
        public void onCalculationMacFail(CaclMacFailEnum cmfe) {
            LogUtils2.debug(TAG, "onCalculationMacFail");
            listener.onError("未知异常");
        }
    };

    /**
     * msg is converted by DataUtils.stringToHex and then back to bytes, and the MAC is computed in
     * ECB mode with key index 0; the answer comes back through macListener.
     */
    @Override
    protected void calculateMac(final String msg) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                byte[] data = com.cylalix.usb.ccid.ByteUtil.hexToBytes(DataUtils.stringToHex(msg));
                communication.getPinPad().calculateMAC(0, MacTypeEnum.ECB, data, macListener);
            }
        });
    }


    @Override
    protected void calculatePinDes(final String cardNo,final String pin) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                LogUtils2.debug(TAG, "calPinDes");
            }
        });
    }
    @Override
    protected void startReading() {
        LogUtils2.debug(TAG, "[QMT]设备开始读卡。");

        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                communication.getCardReader();
            }
        });
    }


    /**
     * Clears bluetoothAddress so the next connect cannot take the already-connected shortcut, then
     * stops scanning and drops the link; when communication is null, both SDK calls are skipped.
     */
    @Override
    protected void disconnect() {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                bluetoothAddress = "";
                if(communication != null){
                    communication.stopScanner();
                    communication.disConnect(deviceConnectListener);
                }
            }
        });
    }



    /**
     * Shared by every showQrCode call; only DisplayQRCodeEnum.SUCCESS becomes onDisplayQRCode, and
     * any other result becomes an error.
     */
    OnDisplayQRCodeListener qrCodeListener = new OnDisplayQRCodeListener() {
        @Override
        public void onDisplayQRCodeResult(DisplayQRCodeEnum displayQRCodeEnum) {
            if(displayQRCodeEnum == DisplayQRCodeEnum.SUCCESS){
                listener.onDisplayQRCode();
            }else {
                listener.onError("二维码显示失败");
            }
        }
    };
    /**
     * Draws url as a QR code on the terminal screen from the executor; the numeric entity
     * arguments are passed as given, and the result arrives through qrCodeListener.
     */
    @Override
    protected void showQrCode(String url, String qrCodeParam) {
        LogUtils2.debug(TAG,"二维码");
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                QRCodeEntity qrCodeEntity = new QRCodeEntity(30,40,5, url);
                communication.getDisplay().displayQRCodeOnTerminal(qrCodeEntity, qrCodeListener);
            }
        });
    }


}
