/*
 * Drives a Bluetooth card reader through one shared SDK object, turning the BaseDevice requests
 * (connect, sign-in, card swipe, card-number read, MAC, PIN block, QR display) into SDK calls that
 * run on a thread pool. Results come back asynchronously through the sdkListener callbacks, which
 * turn the SDK's maps, flags and bytes into calls on the inherited listener. connectedAddress
 * records which reader is linked, and the amount given to swipeCard is kept so onResult can attach
 * it to the card info. initSdk must run before the SDK is used; connect and isConnected both call
 * it.
 */
package com.torrofen.devicelibrary.bluetooth;

import android.text.TextUtils;

import com.cylalix.usb.ccid.ByteUtil;
import com.cylalix.tymposapi.PosCardReader;
import com.cylalix.tymposapi.PosListener;
import com.torrofen.devicelibrary.base.BaseDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.DeviceModel;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.PosType;
import com.torrofen.devicelibrary.utils.DataUtils;
import com.torrofen.devicelibrary.utils.LogUtils2;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BluetoothPosDevice extends BaseDevice {

    //天喻设备
    private static PosCardReader sdk;

    /**
     * Set by swipeCard and copied into the card info that onResult builds.
     */
    private String amount;

    /**
     * Card info from the last successful swipe; replaced on each "9000" result.
     */
    private CardInfo2 cardInfo;

    //记录当前蓝牙设备的地址
    private String connectedAddress;

    /**
     * Registered with the SDK in initSdk; each method runs when the SDK reports and forwards the
     * outcome to listener.
     */
    PosListener sdkListener = new PosListener() {

        /**
         * 蓝牙设备连接断开回调
         */
        @Override
        public void onConnected(boolean b) {
            // On success the address is recorded and device info is read, and readPosInfo then
            // reports onReadPosInfo; on failure the address is cleared and onReadPosInfo(false) is
            // sent directly.
            if (b) {
                //连接上的蓝牙设备地址获取
                connectedAddress = getScannedAddress();
                //设备连接成功后读取设备信息
                readPosInfo();
            } else {
                connectedAddress = "";
                listener.onReadPosInfo(b);
            }
        }

        @Override
        public void onToggle(boolean b) {
            // Only logs the disconnection on a pool thread; no state is changed here.
            ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                @Override
                public void run() {
                    LogUtils2.debug("设备连接已断开");
                }
            });
        }

        /**
         * 更新设备密钥回调
         */
        @Override
        public void onUpdateWorkingKey(boolean[] flags) {
            LogUtils2.debug("XDJK------" + "onUpdateWorkingKey" + "--------更新磁道密钥：" + String.valueOf(flags[0]) + "--更新PIN密钥：" + String.valueOf(flags[1]) + "--更新MAC密钥：" + String.valueOf(flags[2]));
            // Sign-in counts as done only if all three keys were updated; flags is read at indexes
            // 0 to 2, so it must hold at least three entries.
            if (flags[0] && flags[1] && flags[2]) {
                LogUtils2.debug("更新密钥成功");
                listener.onPosSignIn(true);
            } else {
                LogUtils2.debug("更新密钥失败");
                listener.onPosSignIn(false);
            }
        }

        /**
         * 计算mac 返回的结果流
         */
        @Override
        public void onCalculateMac(byte[] bytes) {
            LogUtils2.debug("XDJK------" + "计算mac结束" + ByteUtil.toHexString(bytes, bytes.length));
            // The MAC bytes reach the listener as a hex string.
            listener.onCalMac(ByteUtil.toHexString(bytes, bytes.length));
        }

        /**
         * 刷卡操作结果回调
         * 包含获取pin
         */
        @Override
        public void onResult(HashMap hashMap) {
            if (hashMap == null) {
                listener.onError("刷卡指令执行失败!");

            } else {
                // Joining with "" turns a missing code into "null", which falls through to the
                // last branch.
                String errorCode = "" + hashMap.get("errorCode");
                if ("9000".equals(errorCode)) {

                    for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                        LogUtils2.debug("key = " + entry.getKey());
                    }

                    cardInfo = new CardInfo2();
                    //获取卡号
                    cardInfo.setCardNumber("" + hashMap.get("cardNumber"));
                    //enPin
                    String pin = (String) hashMap.get("pin");
                    // The same PIN value fills both pin and pinBlock, and hasPin is true only when
                    // it is non-empty.
                    cardInfo.setPin(pin);
                    cardInfo.setPinBlock(pin);

                    //判断是否输pin码
                    if (!TextUtils.isEmpty(pin)) {
                        cardInfo.setHasPin(true);
                    } else {
                        cardInfo.setHasPin(false);
                    }

                    //卡片类型
                    CardType cardType = null;
                    // "00" means magnetic, "01" IC and "02" NFC; any other value leaves the type
                    // null.
                    if ("00".equals("" + hashMap.get("cardType"))) {
                        //磁卡
                        cardType = CardType.MagneticCard;
                    } else if ("01".equals("" + hashMap.get("cardType"))) {
                        //ic卡
                        cardType = CardType.ICCard;
                    } else if ("02".equals("" + hashMap.get("cardType"))) {
                        //Nfc
                        cardType = CardType.NFC;
                    }
                    cardInfo.setCardType(cardType);

                    //有效期
                    String cardExpiryDate = "" + hashMap.get("expiryDate");
                    // A six-character date keeps only its first four characters, so "ABCDEF"
                    // becomes "ABCD"; other lengths pass through unchanged.
                    if (cardExpiryDate.length() == 6) {
                        cardExpiryDate = cardExpiryDate.substring(0, 4);
                    }
                    cardInfo.setExpiryDate(cardExpiryDate);

                    //二磁道，去除补F
                    String track2 = "" + hashMap.get("encTrack2Ex");
                    // A missing value arrives as "null" and is skipped, as is track 3; only a
                    // trailing F or f padding character is removed.
                    if (!TextUtils.isEmpty(track2) && !"null".equals(track2)) {
                        // Only one trailing padding character is removed, so "1234D5678F" becomes
                        // "1234D5678".
                        if ("F".equals(track2.substring(track2.length() - 1, track2.length()).toUpperCase())) {
                            track2 = track2.substring(0, track2.length() - 1);
                        }
                        cardInfo.setTrack2(track2);
                    }

                    //三磁道
                    String track3 = "" + hashMap.get("encTrack3Ex");
                    if (!TextUtils.isEmpty(track3) && !"null".equals(track3)) {
                        track3 = track3.substring(0, track3.length());
                        cardInfo.setTrack3(track3);
                    }

                    //55域
                    String field55 = "" + hashMap.get("icData");
                    // A missing value becomes "null" and is skipped, together with the sequence
                    // number.
                    if (!TextUtils.isEmpty(field55) && !"null".equals(field55)) {
                        // The sequence number is stored only when IC data is present.
                        cardInfo.setIcData(field55);
                        //卡片序列号
                        String cardSerial = "" + hashMap.get("cardSeqNum");
                        if (!TextUtils.isEmpty(cardSerial)) {
                            // One zero is put in front, so "01" becomes "001".
                            cardSerial = "0" + cardSerial;
                        }
                        cardInfo.setCardSeqNum(cardSerial);
                    }

                    //交易金额 == 之前的输入金额
                    cardInfo.setAmount(amount);
                    //pos类型
                    cardInfo.setDeviceType(DeviceType2.TYPOS);
                    //设备SN
                    cardInfo.setPosSn(getSn());

                    // Card info goes to the listener before the trade is confirmed on the reader.
                    listener.onSwipeCardInfo(cardInfo);
                    // The reader is told to confirm only after a "9000" result has been handed to
                    // the listener.
                    sdk.confirmTransaction();

                } else if ("8004".equals(errorCode)) {
                    // Input timeout (8004) and user cancel (8005) leave the connection open, while
                    // 0011, 0012 and any other code also call disconnect.
                    listener.onError("用户输入超时");
                } else if ("8005".equals(errorCode)) {
                    listener.onError("用户取消操作");
                } else if ("0011".equals(errorCode)) {
                    listener.onError("指令超时");
                    disconnect();
                } else if ("0012".equals(errorCode)) {
                    listener.onError("未知异常");
                    disconnect();
                } else {
                    listener.onError("其他错误");
                    disconnect();
                }
            }

        }

        /**
         * 读取卡号回调
         */
        @Override
        public void onReadCardNumber(HashMap hashMap) {
            // This local object hides the field, so a card-number read does not replace the stored
            // swipe result; only number and type are filled.
            CardInfo2 cardInfo = new CardInfo2();
            //卡号
            String cardNumber = (String) hashMap.get("cardNumber");
            //卡片类型
            CardType cardType = null;
            if ("00".equals("" + hashMap.get("cardType"))) {
                //磁卡
                cardType = CardType.MagneticCard;
            } else if ("01".equals("" + hashMap.get("cardType"))) {
                //ic卡
                cardType = CardType.ICCard;
            } else if ("02".equals("" + hashMap.get("cardType"))) {
                //Nfc
                cardType = CardType.NFC;
            }

            // An empty or missing number is reported as an error instead of card info.
            if (!TextUtils.isEmpty(cardNumber)) {
                cardInfo.setCardNumber(cardNumber);
                cardInfo.setCardType(cardType);
                listener.onSwipeCardInfo(cardInfo);
            } else {
                listener.onError("读取卡号失败");
            }
        }

        /**
         * 刷卡准备
         */
        @Override
        public void onWaitingForCard() {
            // Only logs; no listener call is made while waiting for a card.
            LogUtils2.debug("onWaitingcard", "请刷卡或插卡");

        }

        /**
         * 输入密码回调
         */
        @Override
        public void onReadCardData(HashMap hashMap) {
            // Only logs the keys of the map; nothing is forwarded.
            LogUtils2.error("please_enter_password", hashMap.keySet().toString());

        }

        @Override
        public void onChipCardSwiped(HashMap hashMap) {
            // Only logs the map.
            LogUtils2.debug("ErrorBroadcastReceiver", hashMap.toString());
        }

        @Override
        public void onError(HashMap hashMap) {

            // SDK errors are only logged here; the listener is not told.
            LogUtils2.error("ErrorBroadcastReceiver", hashMap.toString());

        }
    };

    /**
     * 连接设备
     */
    @Override
    protected void connect() {
        //初始化SDK
        initSdk();

        //连接的是同一台蓝牙设备，且之前已经连接，此时就不需要重新连接。
        if (isConnected() && !TextUtils.isEmpty(connectedAddress) && connectedAddress.equals(getScannedAddress())) {
            //设备连接成功后需要获取设备的信息
            readPosInfo();
        } else {
            //开始连接
            ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                // connect skips this path and just re-reads device info when the SDK is already
                // connected to the same scanned address.
                @Override
                public void run() {
                    // Connects to the scanned address; the result comes back through the
                    // onConnected callback.
                    sdk.connectDevice(getScannedAddress());
                }
            });
        }
    }

    /**
     * 读取POS机信息
     */
    @Override
    protected void readPosInfo() {
        //开启设备信息读取线程
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                String sn = sdk.getDeviceSn();
                LogUtils2.info("设备SN ：" + sn);

                // Only a 16-character SN counts as a valid reader; SN, POS type and model are set
                // before success is reported.
                if (sn.length() == 16) {
                    //记录sn
                    setSn(sn);
                    //pos类型
                    setPosType(PosType.MPOS);
                    //设备型号
                    setDeviceModel(DeviceModel.YF_MPOS);

                    listener.onReadPosInfo(true);
                } else {
                    listener.onReadPosInfo(false);
                }
            }
        });
    }

    /**
     * 签到
     * @param randomNum 随机数
     * @param key       密钥
     */
    @Override
    protected void signIn(String randomNum, String key) {
        // The key string must be at least 120 characters, cut into three 40-character parts: 0–40,
        // 40–80 and 80–120; shorter input throws StringIndexOutOfBoundsException.
        final String pinKey = key.substring(0, 40);
        final String magTrackKey = key.substring(40, 80);
        final String macKey = key.substring(80, 120);
        // Built from the first 16 and the last 8 characters of the second part, 24 characters in
        // all.
        final String maimMacKey = magTrackKey.substring(0, 16) + magTrackKey.substring(magTrackKey.length() - 8);
        LogUtils2.debug("doSignIn");

        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // The outcome comes back through onUpdateWorkingKey, which reports sign-in to the
                // listener.
                sdk.updateWorkingKey(macKey, pinKey, maimMacKey);
            }
        });
    }

    /**
     * 读卡
     * @param amount    交易金额
     * @param isNeedPin 是否需要输入密码
     */
    @Override
    protected void swipeCard(String amount, boolean isNeedPin, String mode) {
        LogUtils2.debug("doSwipeCard");
        // Kept on the instance so onResult can attach it later; the pool task reads the same
        // field.
        this.amount = amount;
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // A new formatter per call, since SimpleDateFormat is not thread-safe; the pattern
                // gives 14 digits, and substring(2) below drops the first two year digits to leave
                // 12.
                SimpleDateFormat   format   = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String             terminalTime = format.format(new Date());
                LogUtils2.info("terminalTime:" + terminalTime);
                LogUtils2.info("isNeedPin:" + isNeedPin);
                // The card data comes back through onResult.
                sdk.swipeCard(BluetoothPosDevice.this.amount, terminalTime.substring(2), (byte) 0x00, (byte) 0x64, isNeedPin, new Object[]{(byte) 0x07});
            }
        });
    }

    /**
     * 等待读卡
     */
    @Override
    protected void waitForCard() {
        //开启读卡线程
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // The number read arrives in onReadCardNumber.
                sdk.readCardNumber((byte) 60);
            }
        });
    }

    /**
     * 断开连接
     */
    @Override
    protected void disconnect() {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // Cleared first so a later connect does not take the reuse path for this address.
                connectedAddress = "";
                sdk.disconnect();
            }
        });
    }

    @Override
    protected void showQRCode(String qcCode, String time) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // time must be a decimal integer, or parseInt throws NumberFormatException on the
                // pool thread; onDisplayQRCode is sent after the call returns.
                sdk.displayQRCode("00", qcCode, Integer.parseInt(time));
                listener.onDisplayQRCode();
            }
        });
    }

    /**
     * 判断SDK是否连接
     */
    @Override
    public boolean isConnected() {

        // Creates the SDK lazily so this works before connect has run.
        if (sdk == null) {
            initSdk();
        }
        return sdk.isConnected();
    }

    /**
     * sdk 初始化
     */
    @Override
    protected void initSdk() {
        // The SDK is created once per process because the field is static; later instances reuse
        // it and register their own listener.
        if (sdk == null) {
            sdk = PosCardReader.getInstance(context);
            // Runs only once per process, when the shared object is first created.
            sdk.initDevice("BlueToothDevice");
        }
        // Set on every call so the callbacks reach the listener of the instance that called last.
        sdk.setCallback(sdkListener);
    }

    @Override
    protected void calMac(final String macSource) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                LogUtils2.debug("onCalMac", "macSource length = " + macSource.length());
                // The text is turned into hex and then into bytes before the MAC is asked for; the
                // result comes back in onCalculateMac.
                String hex = DataUtils.stringToHex(macSource);
                LogUtils2.debug("onCalMac", "hex length = " + hex.length());
                byte[] bytes = ByteUtil.hexToBytes(hex);
                LogUtils2.debug("onCalMac", "bytes = " + bytes);
                LogUtils2.debug("XDJK------" + "开始计算mac");
                sdk.calculateMac(0, bytes);
            }
        });
    }

    @Override
    protected void getPinBlock(final String carNum, final String posCode) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // Unlike the other requests, this call returns its result directly as a map.
                HashMap hashMap = sdk.getEncPinblock(carNum, (byte) 0x01, new Object[0]);
                if (hashMap != null) {
                    LogUtils2.debug("pinErrorCode:", (String) hashMap.get("pinErrorCode") + "\nrandom:" + (String) hashMap.get("generalRandom"));
                    String pinblock = (String) hashMap.get("encPinblock");
                    // The PIN block result is sent through onCalMac; an error is reported when the
                    // map is null.
                    listener.onCalMac(pinblock);
                } else {
                    listener.onError("获取PIN块失败");
                }
            }
        });
    }

    @Override
    public String getPosCode() {
        String code = "";
        String sn   = getSn();
        if (!TextUtils.isEmpty(sn)) {
            // Takes characters 1 to 3 of the SN, so "ABCDEF" gives "BCD"; an empty SN gives "".
            code = sn.substring(1, 4);
        }
        return code;
    }
}
