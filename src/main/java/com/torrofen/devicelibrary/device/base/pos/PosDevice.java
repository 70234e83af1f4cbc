/*
 * Controls a Bluetooth card terminal through a PosManager from an external SDK. Commands are
 * posted to the ThreadPoolUtils executor and return at once. Results arrive later in the
 * PosManagerDelegate created in initSdk, which passes them on to the inherited callback.
 * Connecting leads to a device-info request whose 16-character KSN becomes the device SN. A
 * payment read stores the amount and the NFC PIN choice, builds cardInfo from the SDK card data,
 * may ask for a PIN on the device keypad, and reports the finished cardInfo through
 * onSwipeCardInfo. initSdk must have run before any method that touches posManager; only connect
 * and isConnected call it themselves.
 */
package com.torrofen.devicelibrary.device.base.pos;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.welvimex.mposlib.impl.NpPosManager;
import com.torrofen.devicelibrary.base.BaseDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.DeviceModel;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.PosType;
import com.torrofen.devicelibrary.utils.DataUtils;
import com.torrofen.devicelibrary.utils.LogUtils2;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;
import com.zfzf.depend.PosManager;
import com.zfzf.depend.PosManagerDelegate;
import com.zfzf.depend.entity.CardInfoEntity;
import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.DeviceInfoEntity;
import com.zfzf.depend.entity.InputInfoEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description : HZR N58 蓝牙POS设备
 * 1.初始化设备
 * 调用initSdk进行初始化——》获取posManager实例
 * 2.连接设备
 * 判断连接，进行连接（连接放在子线程中进行），调用回调向上层发送通知
 * 3.获取ＳＮ
 * ＳＮ不是通过蓝牙扫描获取，而是连接成功后通过获取设备信息得到
 */
public class PosDevice extends BaseDevice {
    //设备SN长度
    private final int snLength = 16;

    //刷卡类型编码：0磁条，1IC，2NFC
    private final String magneticTypeCode = "0";
    private final String icTypeCode = "1";
    private final String nfcTypeCode = "2";

    /**
     * In onReceiveErrorCode this code is routed to onPosDisConnected, while every other code goes
     * to onError with the SDK message.
     */
    private final int disconnectErrorCode = 4;

    /**
     * Values below are turned to text with + "", so a null field becomes "null"; comparing
     * case-insensitively against this string skips such fields.
     */
    private final String nullString = "null";


    /*
初始化SDK实例
 */
    @Override
    protected void initSdk() {
        // The manager and its delegate are created only on the first call; later calls keep the
        // same instance.
        if (posManager == null) {
            LogUtils2.debug("初始化SDK。。。");
            // The delegate methods run when the SDK reports events, and they read cardInfo,
            // amount, pinEnabled and callback as the command methods last left them.
            posManager = NpPosManager.sharedInstance(context, new PosManagerDelegate() {
                /**
                 * 蓝牙扫描的回调
                 * @param bluetoothDevice 蓝牙对象
                 */
                @Override
                public void onScannerResult(BluetoothDevice bluetoothDevice) {
                    LogUtils2.debug("[HZR]获取蓝牙扫描信息回调：" + bluetoothDevice.getAddress());
                }

                /**
                 * 设备连接成功回调
                 */
                @Override
                public void onDeviceConnected() {
                    LogUtils2.debug("[HZR]设备连接回调：连接成功。");
                    // A fresh connection immediately requests device info, so the SN check in
                    // onGetDeviceInfo follows every successful connect.
                    fetchDeviceInfo();
                }

                /**
                 * 设备断开连接回调
                 */
                @Override
                public void onDeviceDisConnected() {
                    LogUtils2.debug("[HZR]设备断开连接回调：连接断开。");
                }

                /**
                 * 获取到设备信息回调
                 */
                @Override
                public void onGetDeviceInfo(DeviceInfoEntity deviceInfoEntity) {
                    LogUtils2.debug("[HZR]获取设备信息回调：获取成功。");
                    String Ksn = deviceInfoEntity.getKsn();
                    LogUtils2.info("[HZR]设备SN ：" + Ksn);
                    // Only a KSN of exactly snLength (16) characters is taken as the SN, together
                    // with the MPOS type and model. Any other length reports false and leaves sn,
                    // type and model as they were.
                    if (Ksn.length() == snLength) {
                        setSn(Ksn);
                        setPosType(PosType.MPOS);
                        setDeviceModel(DeviceModel.HZR_N58);
                        callback.onReadPosInfo(true);
                    } else {
                        callback.onReadPosInfo(false);
                    }
                }

                /** 更新工作密钥成功回调 */
                @Override
                public void onUpdateWorkingKeySuccess() {
                    LogUtils2.debug("[HZR]更新工作秘钥回调：更新成功。");
                    // Sign-in success is reported only from here, once the SDK confirms the
                    // working key sent by updateWorkingKey.
                    callback.onPosSignIn(true);
                }

                @Override
                public void onUpdateMasterKeySuccess() {
                }

                @Override
                public void onAddAidSuccess() {
                }

                @Override
                public void onAddRidSuccess() {
                }

                /**
                 * 获取卡号的回调
                 *
                 * @param cardNumber 卡号
                 */
                @Override
                public void onGetCardNumber(String cardNumber) {
                    // The number is only logged in masked form; this callback passes nothing on.
                    LogUtils2.debug("[HZR]获取卡号：" + maskCardNumber(cardNumber));
                }

                /**
                 * 获取读卡成功后的交易数据的回调
                 * @param cardInfoEntity 读卡后的交易信息
                 */
                @Override
                public void onGetReadCardInfo(CardInfoEntity cardInfoEntity) {
                    LogUtils2.debug("[HZR]获取交易读卡信息: "
                            + " 卡号："
                            + maskCardNumber(cardInfoEntity.getCardNumber())
                            + " 读卡类型："
                            + cardInfoEntity.getCardType()
                            + " TerminalSN："
                            + getTerminalSn()
                            + " 交易金额："
                            + amount);
                    //组装返回数据
                    cardInfo = new CardInfo2();
                    //卡号
                    cardInfo.setCardNumber(cardInfoEntity.getCardNumber());
                    // Stays null when the SDK type is none of "0", "1" or "2". In that case
                    // neither branch at the end runs, so no PIN is requested and onSwipeCardInfo
                    // is not called.
                    CardType cardType = null;
                    //卡类型
                    if (magneticTypeCode.equals(String.valueOf(cardInfoEntity.getCardType()))) {
                        cardType = CardType.MagneticCard;
                    } else if (icTypeCode.equals(String.valueOf(cardInfoEntity.getCardType()))) {
                        cardType = CardType.ICCard;
                    } else if (nfcTypeCode.equals(String.valueOf(cardInfoEntity.getCardType()))) {
                        cardType = CardType.NFC;
                    }
                    cardInfo.setCardType(cardType);
                    //卡有效期
                    if (!DataUtils.isBlank(cardInfoEntity.getExpDate())) {
                        cardInfo.setExpDate(cardInfoEntity.getExpDate());
                    }
                    String track2 = cardInfoEntity.getTrack2() + "";
                    // The emptiness check also guards the substring below, which would fail on an
                    // empty string.
                    if (!TextUtils.isEmpty(track2) && !nullString.equals(track2.toLowerCase())) {
                        // A trailing F is padding on track 2 and is dropped, e.g. "6222...D2512F"
                        // becomes "6222...D2512". A null track 2, arriving as "null", is skipped.
                        if ("F".equals(track2.substring(track2.length() - 1, track2.length()).toUpperCase())) {
                            //去掉末尾的F
                            track2 = track2.substring(0, track2.length() - 1);
                        }
                        cardInfo.setTrack2(track2);
                    }
                    String track3 = cardInfoEntity.getTrack3() + "";
                    if (!TextUtils.isEmpty(track3) && !nullString.equals(track3.toLowerCase())) {
                        cardInfo.setTrack3(track3);
                    }
                    String Ic55Data = cardInfoEntity.getIc55Data() + "";
                    if (!TextUtils.isEmpty(Ic55Data) && !nullString.equals(Ic55Data.toLowerCase())) {
                        cardInfo.setIc55Data(Ic55Data);
                        // The CSN is copied only when IC 55 data is present, so a read without IC
                        // data carries no CSN even if the SDK supplied one.
                        String csn = cardInfoEntity.getCsn() + "";
                        if (!TextUtils.isEmpty(csn) && !nullString.equals(csn.toLowerCase())) {
                            cardInfo.setCsn(csn);
                        }
                    }
                    //金额
                    cardInfo.setAmount(amount);
                    //设备类型
                    cardInfo.setDeviceType2(DeviceType2.HZRPOS);
                    //终端号
                    cardInfo.setTerminalSn(getTerminalSn());
                    // IC and magnetic cards always go to the keypad for a PIN, and NFC does so
                    // only when the last startCardRead passed needPin true. Whenever the keypad is
                    // used, onSwipeCardInfo is sent later from onGetReadInputInfo rather than
                    // here.
                    if (CardType.ICCard == cardType
                            || CardType.MagneticCard == cardType) {
                        InputInfoEntity inputInfoEntity = new InputInfoEntity();
                        // The keypad request (type 1, 35-second timeout, card number as PAN) is
                        // built the same way here, in the NFC branch and in requestPin.
                        inputInfoEntity.setInputType(1);
                        inputInfoEntity.setTimeout(35);
                        inputInfoEntity.setPan(cardInfoEntity.getCardNumber());
                        posManager.getInputInfoFromKB(inputInfoEntity);
                    } else if (CardType.NFC == cardType) {
                        if (pinEnabled) {
                            InputInfoEntity inputInfoEntity = new InputInfoEntity();
                            inputInfoEntity.setInputType(1);
                            inputInfoEntity.setTimeout(35);
                            inputInfoEntity.setPan(cardInfoEntity.getCardNumber());
                            posManager.getInputInfoFromKB(inputInfoEntity);
                        } else {
                            //NFC且无需密码，直接回调卡信息
                            callback.onSwipeCardInfo(cardInfo);
                        }
                    }
                }

                /**
                 * 获取输入信息的回调
                 *
                 * @param pinDESString 输入的信息
                 */
                @Override
                public void onGetReadInputInfo(String pinDESString) {
                    LogUtils2.debug("[HZR]获取PinDES，是否为空：" + TextUtils.isEmpty(pinDESString));
                    // Relies on cardInfo having been built by onGetReadCardInfo or requestPin
                    // before the keypad request. The same value fills both pin fields. An empty or
                    // null value marks the card as having no PIN but still completes the swipe.
                    cardInfo.setPin(pinDESString);
                    cardInfo.setPinEncrypted(pinDESString);
                    if (!TextUtils.isEmpty(pinDESString)) {
                        cardInfo.setPinEnabled(true);
                    } else {
                        cardInfo.setPinEnabled(false);
                    }
                    callback.onSwipeCardInfo(cardInfo);
                }

                /**
                 * 获取MAC的回调
                 *
                 * @param calcMacResult 计算出来的MAC
                 */
                @Override
                public void onGetCalcMacResult(String calcMacResult) {
                    // The MAC computed for calculateMac is forwarded unchanged.
                    callback.onCalMac(calcMacResult);
                }

                /**
                 * @param aidSuccess AID结果
                 * @param ridSuccess RID结果
                 */
                @Override
                public void onEmvParamSuccess(boolean aidSuccess, boolean ridSuccess) {
                    // The AID and RID outcomes are only logged and do not change anything reported
                    // to the callback.
                    LogUtils2.debug("[HZR]AID：" + aidSuccess + " RID: " + ridSuccess);
                }

                /** IC卡拔出的回调 */
                @Override
                public void onDetachedIC() {
                }

                @Override
                public void onUpdateFirmwareSuccess() {
                }

                /** 升级固件的进度 */
                @Override
                public void onUpdateFirmwareProcess(float progress) {
                }

                /** 获得蓝牙设备电量 */
                @Override
                public void onGetDeviceBattery(boolean result) {
                }

                /**
                 * 显示二维码成功的回调
                 */
                @Override
                public void onGenerateQRCodeSuccess() {
                    // Reports that the code sent by generateQrCode is now shown on the device.
                    callback.onDisplayQRCode();
                }

                /**
                 * 错误回调，错误码4表示设备断开
                 */
                @Override
                public void onReceiveErrorCode(int code, String msgString) {
                    LogUtils2.debug("[HZR]刷卡失败：" + code + " 内容：" + msgString);
                    if (disconnectErrorCode == code) {
                        callback.onPosDisConnected();
                    } else {
                        callback.onError(msgString);
                    }
                }

                @Override
                public void onDisplayTextOnScreenSuccess() {
                }

                @Override
                public void onGetICCardWriteback(boolean result) {
                }

                @Override
                public void onGetTransactionInfoSuccess(String transactionInfo) {
                }

                @Override
                public void onSetTransactionInfoSuccess() {
                }

                @Override
                public void onGetTransportSessionKey(String sessionKey) {
                }

                @Override
                public void onCancelReadCard() {

                }
            });
        } else {
            LogUtils2.debug("已经初始化。。。");
        }
    }

    /**
     * 标志位
     * posManager：初始化后赋值
     * cardInfo：卡信息
     */
    private CardInfo2 cardInfo;
    //连接类
    private PosManager posManager;
    /**
     * Written by startCardRead and read in onGetReadCardInfo, so each card read carries the amount
     * of the most recent startCardRead, kept as the string given.
     */
    private String amount;
    /**
     * Defaults to true, so NFC reads ask for a PIN until startCardRead passes needPin false; only
     * the NFC branch reads this flag.
     */
    private boolean pinEnabled = true;

    //日志中只保留卡号前6位和后4位
    private static String maskCardNumber(String cardNumber) {
        // Null and numbers of 10 characters or fewer become "****", so none of their digits reach
        // the log.
        if (cardNumber == null || cardNumber.length() <= 10) {
            return "****";
        }
        StringBuilder masked = new StringBuilder(cardNumber.substring(0, 6));
        // This appends length − 10 stars; for example, 16-digit "6222021234567890" logs as
        // "622202******7890".
        for (int i = 6; i < cardNumber.length() - 4; i++) {
            masked.append('*');
        }
        masked.append(cardNumber.substring(cardNumber.length() - 4));
        return masked.toString();
    }

    @Override
    public String getDeviceName() {
        return null;
    }

    /**
     * 判断设备是否已经连接
     *
     * @return true或者false
     */
    @Override
    public boolean isConnected() {
        // Running initSdk first means posManager exists before it is queried.
        initSdk();
        LogUtils2.debug("[HZR]是否已连接:" + posManager.isConnected());
        return posManager.isConnected();
    }

    /**
     * 连接设备
     * 1. 若设备已连接且地址一致，直接获取设备信息，否则进行连接
     * 2. 连接成功后的回调在SDK初始化时的回调方法中
     */

    @Override
    protected void connect() {
        LogUtils2.debug("[HZR]开始连接设备。");
        //初始化SDK
        initSdk();
        // isConnected also runs initSdk. An existing link is reused only when the SDK reports a
        // connection and bluetoothAddress is non-empty and equals the scanned address.
        LogUtils2.debug("[HZR]是否已连接设备：" + isConnected());
        LogUtils2.debug("[HZR]蓝牙地址MAC：" + bluetoothAddress + " 从蓝牙列表获取的MAC：" + getScannedAddress());
        //连接设备
        if (isConnected() && !TextUtils.isEmpty(bluetoothAddress) && bluetoothAddress.equals(getScannedAddress())) {
            fetchDeviceInfo();
        } else {
            // Otherwise the connect to the scanned address is queued off the calling thread.
            // Success then comes back through onDeviceConnected, which fetches device info.
            ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                @Override
                public void run() {
                    posManager.connectBluetoothDevice(getScannedAddress());
                }
            });
        }
    }


    @Override
    protected void fetchDeviceInfo() {
        LogUtils2.debug("[HZR]设备已连接，开始获取设备信息。");
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // The SN and the onReadPosInfo result come back later in onGetDeviceInfo.
                posManager.getDeviceInfo();
            }
        });
    }

    /**
     * @param keyIndex  密钥索引
     * @param workingKey    密钥
     * 1.更新工作密钥&终端参数
     * 2.更新成功后——》返回签到结果
     */
    @Override
    protected void updateWorkingKey(String keyIndex, String workingKey) {
        LogUtils2.debug("[HZR]设备开始更新工作秘钥。");
        // workingKey must be at least 120 characters, or substring throws before anything is
        // queued. The three 40-character slices are joined back in order, so the SDK receives the
        // first 120 characters; a 130-character key, for example, loses its last 10.
        final String part1 = workingKey.substring(0, 40);
        final String part2 = workingKey.substring(40, 80);
        final String part3 = workingKey.substring(80, 120);
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                posManager.updateWorkingKey(part1 + part2 + part3);
                // Runs in the same task right after the key update, so the EMV check always
                // follows it.
                posManager.checkEmvParam();
            }
        });

    }


    /**
     * @param amount  交易金额
     * @param needPin NFC卡是否需要输入密码
     * @param timeout 读卡超时
     */
    @Override
    protected void startCardRead(final String amount, final boolean needPin, final String timeout) {
        LogUtils2.debug("[HZR]设备开始刷卡。");
        // Stored before queuing, so onGetReadCardInfo uses this amount and PIN choice even though
        // the read finishes later.
        PosDevice.this.amount = amount;
        pinEnabled = needPin;
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // Any trade in progress is cancelled first, inside the task, before the new read
                // is started.
                posManager.cancelTrade();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                Date curDate = new Date(System.currentTimeMillis());
                String terminalTime = dateFormat.format(curDate);
                LogUtils2.info("[HZR]terminalTime:" + terminalTime);
                LogUtils2.info("[HZR]isNeedPin:" + needPin);
                CardReadEntity cardReadEntity = new CardReadEntity();
                cardReadEntity.setSupportFallback(false);
                // timeout must parse as an integer; otherwise parseInt throws inside the task and
                // readCard is never reached.
                cardReadEntity.setTimeout(Integer.parseInt(timeout));
                cardReadEntity.setAmount(PosDevice.this.amount);
                cardReadEntity.setTradeType(0);
                posManager.readCard(cardReadEntity);
            }
        });
    }


    @Override
    protected void calculateMac(String macData) {

        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                LogUtils2.debug("[HZR]开始计算MAC，且MAC数据为: " + macData);
                // The result arrives in onGetCalcMacResult and is passed on through onCalMac.
                posManager.calculateMac(macData);
            }
        });
    }

    /**
     * 开始读卡（获取卡号）
     */
    @Override
    protected void readCard() {
        LogUtils2.debug("[HZR]设备开始读卡。");

        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // The number read here only reaches onGetCardNumber, which logs it masked.
                posManager.getCardNumber(60);
            }
        });
    }

    /**
     * 断开蓝牙连接
     */
    @Override
    protected void disconnect() {
        // With bluetoothAddress empty, a later connect never reuses a link and always queues a new
        // connection.
        bluetoothAddress = "";
        posManager.disconnectDevice();
    }

    /**
     * 生成二维码
     *
     * @param qrCodeUrl  需要展示的二维码
     * @param timeSecond 超时时间
     */
    @Override
    protected void generateQrCode(final String qrCodeUrl, final String timeSecond) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // timeSecond must parse as an integer. Success is reported through
                // onGenerateQRCodeSuccess and then onDisplayQRCode.
                posManager.generateQRCode(Integer.parseInt(timeSecond), qrCodeUrl);
            }
        });
    }

    /**
     * 在设备上输入密码
     *
     * @param pinInfo 仅用于日志
     * @param pan     卡号
     */
    @Override
    protected void requestPin(String pinInfo, final String pan) {
        LogUtils2.debug("{HZR PIN}：" + pinInfo);
        // Card info read for another card, or none at all, is not delivered with this PIN.
        if (cardInfo == null || !TextUtils.equals(pan, cardInfo.getPan())) {
            // The card read earlier is kept when its PAN matches, so the PIN is attached to that
            // read. Otherwise onGetReadInputInfo sends a CardInfo2 holding only this card number
            // and the PIN fields.
            cardInfo = new CardInfo2();
            cardInfo.setCardNumber(pan);
        }
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                InputInfoEntity inputInfoEntity = new InputInfoEntity();
                inputInfoEntity.setInputType(1);
                inputInfoEntity.setTimeout(35);
                inputInfoEntity.setPan(pan);
                // The PIN reaches onGetReadInputInfo, which completes cardInfo and sends it
                // through onSwipeCardInfo.
                posManager.getInputInfoFromKB(inputInfoEntity);
            }
        });
    }
}
