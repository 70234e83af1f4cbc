/*
 * Bridges a Bluetooth card-reader SDK to the shared device base class, turning base-class requests
 * into reader calls and reader results into eventHandler callbacks. Each operation that talks to
 * the reader runs as a task on the shared thread pool, so callers return at once and learn the
 * outcome only through eventHandler. The intended order is connectDevice, which reads device info
 * on success, then signIn to load work keys, then swipeCard, followed by calcPinBlock or calcMac
 * as needed. The reader instance, the remembered Bluetooth address and the last swipe amount are
 * shared between these tasks and the nested card callback.
 */
package com.torrofen.devicelibrary.landi;

import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.mpos.newReader.LandiJKReader;
import com.landicorp.android.mpos.newReader.MposCardInfo;
import com.landicorp.android.mpos.newReader.MposDeviceInfo;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;
import com.torrofen.devicelibrary.base.BaseDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.DeviceModel;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.PosType;
import com.torrofen.devicelibrary.utils.LogUtils2;
import com.torrofen.devicelibrary.utils.ReaderModelCodes;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

public class LandiM35PosDevice extends BaseDevice {
    private static final String TAG = "联迪M35POS";
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * Replaced with a new object on every successful read that carries an account number, then
     * handed to eventHandler.onSwipeCardInfo.
     */
    private CardInfo2 cardInfo;
    /**
     * One listener instance is reused for every readCard call, so all reads report through the
     * same callback object.
     */
    private CardReadCallback cardListener = new CardReadCallback();
    private LandiJKReader reader;
    /**
     * Set by swipeCard before the read starts and copied into the card result in readCardSuccess,
     * so it always reflects the most recent swipe request.
     */
    private String amount;

    @Override
    protected void initReader() {
        // The reader is created only once per device object; later calls keep the existing
        // instance and its log setting.
        if (this.reader == null) {
            this.reader = LandiJKReader.getInstance(getContext());
            this.reader.setLogCtrl(true);
        }
    }

    @Override
    public boolean isConnected() {
        // Initialises the reader lazily, so this check can run before connectDevice without a null
        // reader.
        if (this.reader == null) {
            initReader();
        }
        return this.reader.isConnect();
    }

    @Override
    protected void connectDevice() {
        initReader();
        // The reconnect is skipped only when the reader reports a live link and the remembered
        // address is non-empty and equal to the scanned one. In that case the device info is
        // simply read again; any other combination, such as a different scanned device, starts a
        // fresh Bluetooth connection.
        if (isConnected() && !TextUtils.isEmpty(this.bluetoothAddress) && this.bluetoothAddress.equals(getScannedAddress())) {
            readDeviceInfo();
        } else {
            ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                @Override
                public void run() {
                    LogUtils2.debug(LandiM35PosDevice.TAG, "=====连接设备：" + LandiM35PosDevice.this.getDeviceName() + "=====");
                    LandiM35PosDevice.this.reader.connectDeviceWithBluetooth(LandiM35PosDevice.this.getScannedAddress(), new PublicInterface.ConnectDeviceListener() {
                        @Override
                        public void deviceDisconnect() {
                            LogUtils2.error(LandiM35PosDevice.TAG, "=====设备断开连接=====");
                            // Clearing the remembered address makes the next connectDevice call
                            // take the reconnect branch even if the reader still reports a
                            // connection.
                            LandiM35PosDevice.this.bluetoothAddress = "";
                            LandiM35PosDevice.this.eventHandler.onError("蓝牙断开连接");
                        }

                        @Override
                        public void connectSuccess() {
                            LogUtils2.info(LandiM35PosDevice.TAG, "=====设备连接成功=====");
                            // The address is remembered only after a successful connect, which is
                            // what later allows connectDevice to skip reconnecting.
                            LandiM35PosDevice.this.bluetoothAddress = LandiM35PosDevice.this.getScannedAddress();
                            // Device info is read right after connecting, so the caller's first
                            // callback after a successful connect is onReadPosInfo or onError from
                            // readDeviceInfo.
                            LandiM35PosDevice.this.readDeviceInfo();
                        }

                        @Override
                        public void connectFailed(String s) {
                            LogUtils2.error(LandiM35PosDevice.TAG, "=====设备连接失败=====");
                            LandiM35PosDevice.this.bluetoothAddress = "";
                            // A failed connect is reported through onReadPosInfo with the current
                            // link state, normally false, rather than through onError.
                            LandiM35PosDevice.this.eventHandler.onReadPosInfo(LandiM35PosDevice.this.isConnected());
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void readDeviceInfo() {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                Log.e(LandiM35PosDevice.TAG, "=====getDeviceInfo.started=====");
                // This reader call blocks until the device answers, which is why it runs on the
                // thread pool instead of the caller's thread.
                MposDeviceInfo deviceInfo = LandiM35PosDevice.this.reader.getDeviceInfo();
                Log.e(LandiM35PosDevice.TAG, "=====getDeviceInfo.ended=====");
                if (deviceInfo != null) {
                    LogUtils2.debug(LandiM35PosDevice.TAG, "=====getDeviceInfo=====");
                    LogUtils2.debug(LandiM35PosDevice.TAG, "CSN = " + deviceInfo.getCSN());
                    LogUtils2.debug(LandiM35PosDevice.TAG, "BAT = " + deviceInfo.getBatteryPercent());
                    LogUtils2.debug(LandiM35PosDevice.TAG, "SN = " + deviceInfo.getLandiSn());
                    LogUtils2.debug(LandiM35PosDevice.TAG, "Pos Type = " + deviceInfo.getDevType());
                    LogUtils2.debug(LandiM35PosDevice.TAG, "=====onReturnDeviceInfo=====");
                    String csn = deviceInfo.getCSN();
                    // Test mode forces the MPOS type whatever model the device reports. Otherwise
                    // M35 maps to MPOS and M18S or M18 to HandSwiper, and any other reported type
                    // leaves the previous pos type unchanged.
                    if (ReaderModelCodes.testMode) {
                        LandiM35PosDevice.this.setPosType(PosType.MPOS);
                    } else if ("M35".equals(deviceInfo.getDevType())) {
                        LandiM35PosDevice.this.setPosType(PosType.MPOS);
                    } else if ("M18S".equals(deviceInfo.getDevType())) {
                        LandiM35PosDevice.this.setPosType(PosType.HandSwiper);
                    } else if ("M18".equals(deviceInfo.getDevType())) {
                        LandiM35PosDevice.this.setPosType(PosType.HandSwiper);
                    }
                    // The CSN from the device becomes the serial number, while the device type and
                    // model are set to fixed values whatever the reported model.
                    LandiM35PosDevice.this.setSerialNumber(csn);
                    LandiM35PosDevice.this.setDeviceType(DeviceType2.LANDIPOS);
                    LandiM35PosDevice.this.setDeviceModel(DeviceModel.LANDI_M35);
                    LandiM35PosDevice.this.eventHandler.onReadPosInfo(LandiM35PosDevice.this.isConnected());
                    return;
                }
                // Reached only when the reader returned no device info; onReadPosInfo is not
                // called in that case.
                LandiM35PosDevice.this.eventHandler.onError("获取设备序列号异常！");
            }
        });
    }

    @Override
    protected void signIn(final String content, final String entryMode) {
        LogUtils2.debug("获取工作秘钥成功,开始签到");
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // Work key block: PIN key + check value, MAC key half + check value, TDK + check value
                String pinKey = entryMode.substring(0, 32);
                String pinCheckValue = entryMode.substring(32, 40);
                String macKeyHalf = entryMode.substring(40, 56);
                // Sixteen hex characters give an 8-byte half key; repeating it gives the
                // 32-character, 16-byte value passed to loadKey for the MAC key.
                String macKey = macKeyHalf + macKeyHalf;
                String macCheckValue = entryMode.substring(72, 80);
                String tdKey = entryMode.substring(80, 112);
                String tdkCheckValue = entryMode.substring(112, 120);
                String keyData = pinKey + pinCheckValue + macKey + macCheckValue + tdKey + tdkCheckValue;
                Log.e(LandiM35PosDevice.TAG, "=====doSignIn.started=====");
                // Keys load in the order MAC, TDK, PIN. Every load is attempted even after an
                // earlier one fails, so the device may end up holding only some of the keys.
                boolean macKeyLoaded = LandiM35PosDevice.this.reader.loadKey(PublicInterface.KeyType.MAC_KEY, StringUtil.hexStr2Bytes(macKey), StringUtil.hexStr2Bytes(macCheckValue));
                Log.e(LandiM35PosDevice.TAG, "=====doSignIn.MacKey.ended=====");
                if (macKeyLoaded) {
                    LogUtils2.debug(LandiM35PosDevice.TAG, "Load MAC success");
                } else {
                    LogUtils2.debug(LandiM35PosDevice.TAG, "Load MAC err");
                }
                boolean tdkLoaded = LandiM35PosDevice.this.reader.loadKey(PublicInterface.KeyType.TDK_KEY, StringUtil.hexStr2Bytes(tdKey), StringUtil.hexStr2Bytes(tdkCheckValue));
                Log.e(LandiM35PosDevice.TAG, "=====doSignIn.TdkKey.ended=====");
                if (tdkLoaded) {
                    LogUtils2.debug(LandiM35PosDevice.TAG, "Load Mag Key Success");
                } else {
                    LogUtils2.debug(LandiM35PosDevice.TAG, "Load Mag Key Err");
                }
                boolean pinKeyLoaded = LandiM35PosDevice.this.reader.loadKey(PublicInterface.KeyType.PIN_KEY, StringUtil.hexStr2Bytes(pinKey), StringUtil.hexStr2Bytes(pinCheckValue));
                Log.e(LandiM35PosDevice.TAG, "=====doSignIn.PinKey.ended=====");
                if (pinKeyLoaded) {
                    LogUtils2.debug(LandiM35PosDevice.TAG, "Load PIN key Success");
                } else {
                    LogUtils2.debug(LandiM35PosDevice.TAG, "Load PIN key Err");
                }
                // Sign-in counts as successful only when all three key loads returned true; any
                // single failure reports false.
                if (macKeyLoaded && tdkLoaded && pinKeyLoaded) {
                    LandiM35PosDevice.this.eventHandler.onPosSignIn(true);
                } else {
                    LandiM35PosDevice.this.eventHandler.onPosSignIn(false);
                }
            }
        });
    }

    @Override
    protected void swipeCard(final String amount, final boolean amountConfirmBeforePin, final String swipeCardMode) {
        // Stored on the calling thread before the task is queued, so readCardSuccess can attach
        // the amount to the card result.
        this.amount = amount;
        LogUtils2.debug("执行刷卡/插卡操作");
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                Log.e(LandiM35PosDevice.TAG, "=====doSwipeCard.started=====");
                // The amount must parse as a long and swipeCardMode as an int; otherwise
                // NumberFormatException is thrown in the pool task and no card callback follows.
                // The confirm-before-PIN flag is passed negated, and all later progress and
                // results arrive at cardListener.
                LandiM35PosDevice.this.reader.readCard(PublicInterface.TradeType.GOODS_AND_SERVER, Long.parseLong(amount), Integer.parseInt(swipeCardMode), "消费", false, true, !amountConfirmBeforePin, LandiM35PosDevice.this.cardListener);
            }
        });
    }

    @Override
    protected void calcMac(final String mac) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                try {
                    Log.e(LandiM35PosDevice.TAG, "=====onCalMac.started=====");
                    // The MAC input is converted with the platform default charset before it goes
                    // to the reader, and the returned bytes are reported as a hex string.
                    byte[] calMac = LandiM35PosDevice.this.reader.calMac(mac.getBytes());
                    Log.e(LandiM35PosDevice.TAG, "=====onCalMac.ended=====");
                    LandiM35PosDevice.this.eventHandler.onCalMac(StringUtil.byte2HexStr(calMac));
                } catch (Exception e) {
                    String errorMessage = "出现异常:" + e.getMessage();
                    LogUtils2.debug("计算mac:" + errorMessage + "\n");
                    // Any exception during MAC calculation is reported as an empty string, so
                    // callers must treat an empty result as failure.
                    LandiM35PosDevice.this.eventHandler.onCalMac("");
                }
            }
        });
    }

    @Override
    protected void swipeCardDefault() {
        // Uses the base-class default amount and card mode and passes false for amount
        // confirmation, which swipeCard negates before calling the reader.
        swipeCard(this.defaultAmount, false, this.defaultCardMode);
    }

    @Override
    protected void disconnect() {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                LogUtils2.debug(LandiM35PosDevice.TAG, "=====断开连接：" + LandiM35PosDevice.this.getDeviceName() + "=====");
                // Disconnecting does not clear bluetoothAddress here; that happens only if the
                // reader later calls deviceDisconnect.
                LandiM35PosDevice.this.reader.disconnectLink();
            }
        });
    }

    @Override
    protected void calcPinBlock(final String pin, final String cardNo) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                try {
                    // Encrypts a PIN typed outside the device, tied to the card number, using the
                    // PIN key that signIn loaded.
                    String encClearPin = LandiM35PosDevice.this.reader.encClearPin(pin, cardNo);
                    LogUtils2.debug("计算出密码\n");
                    LandiM35PosDevice.this.eventHandler.onCalPinDes(encClearPin);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils2.error(LandiM35PosDevice.TAG, "计算出密码异常:" + e.getMessage());
                    // As with MAC calculation, an empty string tells the caller that PIN
                    // encryption failed.
                    LandiM35PosDevice.this.eventHandler.onCalPinDes("");
                }
            }
        });
    }

    @Override
    protected void displayQrCode(final String qrCode, final String qrCodeSize) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                Log.e(LandiM35PosDevice.TAG, "=====displayQrcode.started=====");
                // The size string is parsed as an int and then narrowed to a byte, so values above
                // 127 wrap around: "200" becomes -56. A non-numeric size throws before the reader
                // is called.
                LandiM35PosDevice.this.reader.displayQrcode(qrCode, (byte) Integer.parseInt(qrCodeSize), new BasicReaderListeners.CreateQrCodeImageListener() {
                    @Override
                    public void onCreateQrCodeImageSucc() {
                        Log.e(LandiM35PosDevice.TAG, "=====displayQrcode.ended.successed=====");
                        LandiM35PosDevice.this.eventHandler.onDisplayQRCode();
                    }

                    @Override
                    public void onError(int code, String message) {
                        LogUtils2.error(LandiM35PosDevice.TAG, "");
                        // Unlike the success path, the error path checks eventHandler for null
                        // before calling it.
                        if (LandiM35PosDevice.this.eventHandler != null) {
                            Log.e(LandiM35PosDevice.TAG, "=====displayQrcode.ended.failed=====");
                            LandiM35PosDevice.this.eventHandler.onError("二维码显示失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getModelCode() {
        // Returns a fixed model code that does not depend on the connected device's reported type.
        return "003";
    }

    /**
     * Builds the masked card number used in log output, keeping the first six and last four
     * characters.
     */
    private static String maskAccount(String account) {
        // Numbers of ten characters or fewer would be shown in full by the 6 + 4 split, so they
        // and null collapse to "****". For example, "6222020200112233445" becomes
        // "622202****3445".
        if (account == null || account.length() <= 10) {
            return "****";
        }
        return account.substring(0, 6) + "****" + account.substring(account.length() - 4);
    }

    /**
     * Receives every progress event and result from reader.readCard. Only failures, cancellations,
     * a timeout, low power and a successful read reach eventHandler; the other events are just
     * logged.
     */
    private class CardReadCallback implements PublicInterface.ReadCardListener {

        @Override
        public void failReadCard() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "failReadCard");
            if (LandiM35PosDevice.this.eventHandler != null) {
                LandiM35PosDevice.this.eventHandler.onError("读卡失败,请重新操作");
            }
        }

        @Override
        public void notifyInputPin() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "notifyInputPin");
        }

        @Override
        public void insertICcard() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "insertICcard");
        }

        @Override
        public void notifyReadCardAndLowPower() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "notifyReadCardAndLowPower");
            if (LandiM35PosDevice.this.eventHandler != null) {
                LandiM35PosDevice.this.eventHandler.onError("设备电量低,请充电!");
            }
        }

        @Override
        public void notifyReadCard() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "notifyReadCard");
        }

        @Override
        public void notifyInsertCard() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "notifyInsertCard");
        }

        @Override
        public void reswipeCard() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "reswipeCard");
        }

        @Override
        public void operaTimeOut() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "operaTimeOut");
            // A timeout is reported with the same message as a cancellation, so the caller cannot
            // tell the two apart.
            if (LandiM35PosDevice.this.eventHandler != null) {
                LandiM35PosDevice.this.eventHandler.onError("您已取消刷卡操作");
            }
        }

        @Override
        public void cancelReadCard() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "cancelReadCard");
            if (LandiM35PosDevice.this.eventHandler != null) {
                LandiM35PosDevice.this.eventHandler.onError("您已取消刷卡操作");
            }
        }

        @Override
        public void cancelInputPin() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "cancelInputPin");
            if (LandiM35PosDevice.this.eventHandler != null) {
                LandiM35PosDevice.this.eventHandler.onError("您已取消刷卡操作");
            }
        }

        @Override
        public void requestInputPin(MposCardInfo mposCardInfo) {
            // Only the masked account is logged, since this event arrives before the read
            // completes.
            LogUtils2.debug(LandiM35PosDevice.TAG, "requestInputPin" + maskAccount(mposCardInfo.getAccount()));
        }

        @Override
        public void failReadPin() {
            LogUtils2.debug(LandiM35PosDevice.TAG, "failReadPin");
            if (LandiM35PosDevice.this.eventHandler != null) {
                LandiM35PosDevice.this.eventHandler.onError("刷卡器异常，交易失败,请重试");
            }
        }

        @Override
        public void readCardSuccess(MposCardInfo mposCardInfo) {
            Log.e(LandiM35PosDevice.TAG, "=====doSwipeCard.ended=====");
            LogUtils2.debug("刷卡、插卡/挥卡返回,获取卡片信息");
            // A result without an account number is treated as a failed read and reported through
            // onError instead of onSwipeCardInfo.
            if (!TextUtils.isEmpty(mposCardInfo.getAccount()) && mposCardInfo.getAccount().length() > 0) {
                LandiM35PosDevice.this.cardInfo = new CardInfo2();
                CardType cardType = null;
                StringBuilder sb = new StringBuilder();
                // IC and RF (contactless) results map to ICCard and NFC; anything else, including
                // an unknown type, is treated as a magnetic-stripe card.
                if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.IC_CARD) {
                    sb.append("Is").append("IC Card\n");
                    cardType = CardType.ICCard;
                } else if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.RF_CARD) {
                    sb.append("Is").append("Rf Card\n");
                    cardType = CardType.NFC;
                } else {
                    sb.append("Is").append("Mag Card\n");
                    cardType = CardType.MagneticCard;
                }
                sb.append("   Expired date:").append(mposCardInfo.getCardExpDate()).append("\n");
                String cardExpDate = mposCardInfo.getCardExpDate();
                // Expiry dates longer than four characters are cut to their first four, so
                // "251231" becomes "2512". Shorter values pass through unchanged.
                if (4 <= cardExpDate.length()) {
                    cardExpDate = cardExpDate.substring(0, 4);
                }
                sb.append("Card No：").append(maskAccount(mposCardInfo.getAccount())).append("\n");
                String account = mposCardInfo.getAccount();
                String track2 = null;
                // Track 1 appears in the log summary only, masked, and is never copied into the
                // card result.
                if (mposCardInfo.getTrack1Data() != null && mposCardInfo.getTrack1Data().length() > 0) {
                    sb.append("Track 1:").append("****").append("\n");
                }
                if (mposCardInfo.getTrack2Data() != null && mposCardInfo.getTrack2Data().length() > 0) {
                    sb.append("Track 2:").append("****").append("\n");
                    track2 = mposCardInfo.getTrack2Data();
                }
                String track3 = null;
                if (mposCardInfo.getTrack3Data() != null && mposCardInfo.getTrack3Data().length() > 0) {
                    sb.append("Track 3:").append("****").append("\n");
                    track3 = mposCardInfo.getTrack3Data();
                }
                String icSeqNumber = null;
                if (mposCardInfo.getIcCardSeqNumber() != null && mposCardInfo.getIcCardSeqNumber().length() > 0) {
                    sb.append("IC SeqNumber：").append(mposCardInfo.getIcCardSeqNumber()).append("\n");
                    icSeqNumber = mposCardInfo.getIcCardSeqNumber();
                }
                // A missing or empty encrypted PIN means no PIN was entered: pin and pinBlock
                // become empty strings and hasPin is false.
                if (mposCardInfo.getEncrypPin() == null || mposCardInfo.getEncrypPin().length <= 0) {
                    LandiM35PosDevice.this.cardInfo.setPin("");
                    LandiM35PosDevice.this.cardInfo.setPinBlock("");
                    LandiM35PosDevice.this.cardInfo.setHasPin(false);
                } else {
                    sb.append("PIN = ").append("****").append("\n");
                    // An encrypted PIN made entirely of F digits is treated exactly like a missing
                    // PIN.
                    if ("FFFFFFFFFFFFFFFF".equals(StringUtil.byte2HexStr(mposCardInfo.getEncrypPin()))) {
                        LandiM35PosDevice.this.cardInfo.setPin("");
                        LandiM35PosDevice.this.cardInfo.setPinBlock("");
                        LandiM35PosDevice.this.cardInfo.setHasPin(false);
                    } else {
                        // The same hex-encoded encrypted PIN is stored as both pin and pinBlock.
                        LandiM35PosDevice.this.cardInfo.setPin(StringUtil.byte2HexStr(mposCardInfo.getEncrypPin()));
                        LandiM35PosDevice.this.cardInfo.setPinBlock(StringUtil.byte2HexStr(mposCardInfo.getEncrypPin()));
                        LandiM35PosDevice.this.cardInfo.setHasPin(true);
                    }
                }
                String icData = null;
                // IC tag 55 data is hex-encoded for the result and stays null for cards that did
                // not return any.
                if (mposCardInfo.getIcTag55Data() != null && mposCardInfo.getIcTag55Data().length > 0) {
                    sb.append("IC Data:").append("****");
                    icData = StringUtil.byte2HexStr(mposCardInfo.getIcTag55Data());
                }
                if (mposCardInfo.getTusn() != null && mposCardInfo.getTusn().length() > 0) {
                    sb.append("TUSN Data:").append(mposCardInfo.getTusn());
                }
                if (mposCardInfo.getTusnEnc() != null && mposCardInfo.getTusnEnc().length() > 0) {
                    sb.append("TUSNEnc Data:").append(mposCardInfo.getTusnEnc());
                }
                // The logged summary masks the card number, the tracks, the PIN and the IC data,
                // but prints the IC sequence number and the TUSN values in plain text.
                LogUtils2.debug(LandiM35PosDevice.TAG, sb.toString());
                LandiM35PosDevice.this.cardInfo.setAmount(LandiM35PosDevice.this.amount);
                LandiM35PosDevice.this.cardInfo.setAccount(account);
                LandiM35PosDevice.this.cardInfo.setCardType(cardType);
                LandiM35PosDevice.this.cardInfo.setExpiryDate(cardExpDate);
                LandiM35PosDevice.this.cardInfo.setTrack2(track2);
                LandiM35PosDevice.this.cardInfo.setTrack3(track3);
                LandiM35PosDevice.this.cardInfo.setIcData(icData);
                LandiM35PosDevice.this.cardInfo.setIcSeqNumber(icSeqNumber);
                // The terminal id comes from the base class at read time rather than from the card
                // data.
                LandiM35PosDevice.this.cardInfo.setTerminalId(LandiM35PosDevice.this.getTerminalId());
                LandiM35PosDevice.this.cardInfo.setDeviceType(DeviceType2.LANDIPOS);
                LandiM35PosDevice.this.eventHandler.onSwipeCardInfo(LandiM35PosDevice.this.cardInfo);
                return;
            }
            LogUtils2.info("设备连接失败,请检查设备");
            LandiM35PosDevice.this.eventHandler.onError("设备连接失败,请检查设备");
        }

        @Override
        public void emvSecondIssuanceSuccess(MposCardInfo mposCardInfo) {
            // EMV second-issuance results are only logged and produce no eventHandler callback.
            LogUtils2.debug(LandiM35PosDevice.TAG, "emvSecondIssuanceSuccess");
        }

        @Override
        public void emvSecondIssuanceFail(MposCardInfo mposCardInfo) {
            LogUtils2.debug(LandiM35PosDevice.TAG, "emvSecondIssuanceFail");
        }
    }
}
