/*
 * Drives a Bluetooth card terminal through one shared DeviceManager: it binds the driver to the
 * scanned address, connects on a pool thread, reads the serial and model, loads working keys in a
 * chained three-step sequence, computes MACs, shows QR codes and reads cards by swipe, contact
 * chip or contactless. A card read starts in startTransaction (charged amount) or startCardCheck
 * (query only), and both go through openCardReader. Its event listener routes the opened reader to
 * track reading, EMV or QPBOC, and the results land in CardReadHandler. The handler fills the
 * shared cardInfo and either reports it at once or calls startPinInput, which adds the encrypted
 * PIN and then reports through callback.onSwipeCardInfo. The start methods write the per-read
 * state fields (cardNo, needPin, queryOnly, transactionActive), and pool-thread callbacks read
 * them later, so each new read replaces the previous one's state.
 */
package com.torrofen.devicelibrary.listener;

import android.os.Handler;
import android.text.TextUtils;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.DeviceType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.torrofen.devicelibrary.base.BaseDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.DeviceModel;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.PosType;
import com.torrofen.devicelibrary.utils.LogUtils2;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Members used here but not declared, such as context, callback, bluetoothAddress and
 * getScannedAddress, come from the superclass chain; the overridden hooks are the entry points it
 * calls.
 */
public class NewLandPosDevice extends BaseDevice {

    //密钥索引
    public static final int PIN_KEY_INDEX = 2;
    /**
     * These indexes name the key slots: loadKeyStage writes each working key to its slot, and PIN
     * entry, MAC calculation and track encryption read from the same slots, so a slot number must
     * match between loading and use.
     */
    public static final int MAC_KEY_INDEX = 3;
    public static final int TRACK_KEY_INDEX = 4;
    private final static String TAG = "a";
    /**
     * Passed to deviceManager.init as the driver class name to load for the Bluetooth link.
     */
    private static final String DRIVER_NAME = "com.newland.me.ME3xDriver";
    /**
     * Passed unchanged as an argument to readEncryptResult in both track reads (openCardReader and
     * readSecondTrackResult).
     */
    private static final String UNIONPAY_MODEL_KEY = "BY_UNIONPAY_MODEL";
    /**
     * Shared by every instance. initDriver binds it to the scanned address again whenever that
     * address changes.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
    /**
     * Static list filled once by the static block below and shared by all instances; the chip and
     * contactless handlers hand it to setExternalInfoPackage and store the packed result as hex in
     * cardInfo's external info.
     */
    private static List<Integer> externalInfoTags = new ArrayList<>();
    public static final int ERR_TIMEOUT = 1003;
    public static final int ERR_CONNECT = 1004;
    public static final int ERR_KEY_LOAD = 1009;

    static {
        // Runs once at class load; the chip and contactless paths both request exactly this set of
        // tags from the card transaction info.
        externalInfoTags.add(0x9F26);
        externalInfoTags.add(0x9F27);
        externalInfoTags.add(0x9F10);
        externalInfoTags.add(0x9F37);
        externalInfoTags.add(0x9F36);
        externalInfoTags.add(0x95);
        externalInfoTags.add(0x9A);
        externalInfoTags.add(0x9C);
        externalInfoTags.add(0x9F02);
        externalInfoTags.add(0x5F2A);
        externalInfoTags.add(0x82);
        externalInfoTags.add(0x9F1A);
        externalInfoTags.add(0x9F03);
        externalInfoTags.add(0x9F33);
        externalInfoTags.add(0x9F34);
        externalInfoTags.add(0x9F35);
        externalInfoTags.add(0x9F1E);
        externalInfoTags.add(0x84);
        externalInfoTags.add(0x9F09);
        externalInfoTags.add(0x9F41);
        externalInfoTags.add(0x9F63);
    }

    /**
     * One handler instance is reused for every read; it reads the outer cardInfo, cardNo,
     * queryOnly and needPin when its events fire, so it always sees the values set by the most
     * recent start call.
     */
    private CardReadHandler cardCallback = new CardReadHandler();
    /**
     * Per-instance flag, while initializedAddress is static: a second instance has this flag false
     * and so calls init again even when the address matches.
     */
    private boolean driverInitialized = false;
    private static String initializedAddress;
    /**
     * Cached link state: isConnected refreshes it, and it is cleared when a connect attempt throws
     * or DisconnectListener sees a close event. readPosInfo reports this value.
     */
    private boolean connected = false;
    /**
     * Current step of the key-loading chain, and also the key type passed to
     * loadWorkingKeyAndVerify; it goes PININPUT, then DATAENCRYPT, then MAC.
     */
    private WorkingKeyType keyStage;
    /**
     * Set when a reader is opened and cleared as soon as any reader event arrives, the open fails
     * or the link closes. While it is true, a further startTransaction or startCardCheck call
     * opens nothing.
     */
    private boolean transactionActive = false;
    /**
     * startCardCheck sets it true and startTransaction sets it false; when true, every handler
     * path reports the card with an empty PIN and skips PIN entry.
     */
    private boolean queryOnly = false;
    /**
     * Holds the amount digits given to startTransaction (for example "1234" for 12.34), which the
     * handlers copy into cardInfo via setCardNo; startCardCheck leaves the previous value in
     * place.
     */
    private String cardNo;
    /**
     * Replaced by a fresh CardInfo2 at each start and after a failed PIN entry; the handlers fill
     * it field by field before reporting it.
     */
    private CardInfo2 cardInfo;
    /**
     * Read only on the contactless path; the magnetic and chip paths prompt for a PIN whenever
     * queryOnly is false.
     */
    private boolean needPin = true;

    /**
     * Binds the shared manager to the current scanned address, with DisconnectListener receiving
     * close events. Init is skipped only when this instance has already run it and the static last
     * address still matches, so repeated connect calls to the same device do not re-init.
     */
    @Override
    protected void initDriver() {
        String address = getScannedAddress();
        if (!driverInitialized || !TextUtils.equals(address, initializedAddress)) {
            // Init happens again whenever the scanned address differs from the one last used.
            deviceManager.init(context, DRIVER_NAME, new BlueToothV100ConnParams(address), new DisconnectListener());
            initializedAddress = address;
            driverInitialized = true;
        }
    }

    /**
     * True only when the manager has a device object and reports itself connected; the result is
     * also stored in connected, which readPosInfo later passes to onReadPosInfo.
     */
    @Override
    public boolean isConnected() {
        if (deviceManager.getDevice() != null && deviceManager.isConnected()) {
            connected = true;
        } else {
            connected = false;
        }
        return connected;
    }

    /**
     * First makes sure the driver is bound to the scanned address, then either reuses the live
     * link or opens a new one.
     */
    @Override
    protected void connect() {
        initDriver();

        // The link is reused only when it is up and the remembered bluetoothAddress equals the
        // address just scanned. A different device, or an empty remembered address, forces a fresh
        // connect on a pool thread.
        if (isConnected() && !TextUtils.isEmpty(bluetoothAddress) &&
                bluetoothAddress.equals(getScannedAddress())) {
            readPosInfo();
        } else {
            ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                @Override
                public void run() {
                    try {
                        // Any exception from connect or from reading device info marks the link
                        // down and reports the timed-out message instead of the info.
                        deviceManager.connect();

                        readPosInfo();
                    } catch (Exception e) {
                        connected = false;
                        //连接错误
                        callback.onError("刷卡器操作超时");
                    }
                }
            });
        }
    }

    /**
     * The disconnect runs off the caller's thread; the resulting state change reaches the app
     * through DisconnectListener, not through this method.
     */
    @Override
    protected void disconnect() {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                deviceManager.disconnect();
            }
        });
    }

    /**
     * When not connected it calls connect, which calls back here once the link is up. Serial comes
     * from the CSN and the POS type is always MPOS; only the ME30 and ME32 PIDs set a model, so
     * any other PID leaves the previous model unchanged.
     */
    @Override
    protected void readPosInfo() {
        if (isConnected()) {
            String csn = deviceManager.getDevice().getDeviceInfo().getCSN();
            DeviceType pid = deviceManager.getDevice().getDeviceInfo().getPID();

            setDeviceSerial(csn);
            setPosType(PosType.MPOS);
            if (pid == DeviceType.ME30) {
                setDeviceModel(DeviceModel.NewLand_ME30);
            } else if (pid == DeviceType.ME32) {
                setDeviceModel(DeviceModel.NewLand_ME32);
            }
            callback.onReadPosInfo(connected);
        } else {
            connect();
        }
    }

    /**
     * 密钥结构：PIN工作密钥（16字节）|PIN工作密钥校验值（4字节）
     * |MAC加密密钥（16字节）|MAC加密密钥校验值（4字节）
     * |轨道密钥（16字节）|轨道密钥校验值（4字节）
     */
    @Override
    protected void loadKeys(String keyData, String keys) {
        //密钥key
        String key = keys;

        // Starting at PININPUT makes loadKeyStage run the whole chain; keys must hold at least 120
        // hex characters, six fields of 32 + 8 characters each, and the outcome arrives later
        // through onPosSignIn.
        keyStage = WorkingKeyType.PININPUT;
        loadKeyStage(key);
    }

    /**
     * Returns at once while a read is in progress, so a second call does not replace cardInfo or
     * the amount.
     */
    @Override
    protected void startTransaction(String cardNo, boolean needPin, String timeOut) {
        if (transactionActive) {
            return;
        }
        cardInfo = new CardInfo2();
        this.cardNo = cardNo;
        this.needPin = needPin;
        // Inserts a decimal point before the last two digits: "1234" becomes "12.34" and "05"
        // becomes ".05" (0.05). The string must have at least two characters, or substring throws
        // before any reader opens.
        String payPrice = cardNo.substring(0, cardNo.length() - 2) + "."
                + cardNo.substring(cardNo.length() - 2, cardNo.length());
        BigDecimal amount = new BigDecimal(payPrice);
        // Formats the prompt amount with two decimals, so 12.34 shows as "12.34" and 0.05 as
        // "0.05".
        DecimalFormat df = new DecimalFormat("0.00");
        queryOnly = false;
        if (!transactionActive) {
            transactionActive = true;
            // timeOut is parsed as seconds inside openCardReader; a non-numeric value throws there
            // and ends in the read-failed error with the busy flag cleared.
            openCardReader(amount, "交易金额为" + df.format(amount) + " 请插卡/刷卡/挥卡", timeOut, cardCallback);
        }
    }

    /**
     * 计算MAC
     */
    @Override
    protected void calculateMac(String str) {

        // Runs on the caller's thread, unlike most operations here, and uses the MAC key loaded
        // into MAC_KEY_INDEX; the input is encoded with the platform default charset.
        PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        byte[] rslt;
        rslt = pinInput.calcMac(MacAlgorithm.MAC_ECB, new WorkingKey(MAC_KEY_INDEX), str.getBytes());

        String mac = "";
        // Builds two uppercase hex digits per byte; %02X treats a negative byte as unsigned, so
        // bytes 0x0A and -1 give "0AFF".
        for (int i = 0; i < rslt.length; i++) {
            mac = mac + String.format("%02X", rslt[i]);
        }
        callback.onCalMac(mac);
    }

    /**
     * Query-only read with a fixed amount of 100 and a 60-second timeout; cardNo and needPin keep
     * whatever the last startTransaction set.
     */
    @Override
    protected void startCardCheck() {
        if (transactionActive) {
            return;
        }
        cardInfo = new CardInfo2();
        BigDecimal amount = new BigDecimal("100");
        queryOnly = true;
        if (!transactionActive) {
            transactionActive = true;
            openCardReader(amount, "请插卡/刷卡/挥卡", "60", cardCallback);
        }
    }

    /**
     * 获取设备渠道
     */
    @Override
    public String getChannelCode() {
        // Returns the three characters at positions 1 to 3 of the device info string, e.g.
        // "X123ABC" gives "123"; an empty or null string gives "", and a string shorter than 4
        // characters makes substring throw.
        String deviceInfo = getDeviceInfoString();
        if (TextUtils.isEmpty(deviceInfo)) {
            return "";
        }
        return deviceInfo.substring(1, 4);
    }

    @Override
    protected void showQrCode(final String str, final String postTime) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // Runs on a pool thread; postTime is parsed as an int for the last argument, and a
                // return value of 0 is the only one reported as success.
                Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
                int i = swiper.showQRCode(str, null, (byte) 1, Integer.parseInt(postTime));
                if (i == 0) {
                    callback.onDisplayQRCode();
                } else {
                    callback.onError("二维码显示失败");
                }
            }
        });
    }

    /**
     * Each stage loads one key on a pool thread and, on success, advances keyStage and calls
     * itself again, which queues the next stage as a new task. Order is PIN, then track
     * (DATAENCRYPT), then MAC, and onPosSignIn(true) is sent only after the MAC step. A
     * DeviceRTException at any stage stops the chain with onPosSignIn(false).
     */
    private void loadKeyStage(final String key) {
        final String pinKey = key.substring(0, 32);
        final String pinKey_check = key.substring(32, 40);
        // Only the first 16 hex characters (8 bytes) of the 32-character MAC field are used,
        // repeated to form a 32-character key: a field starting "0123456789ABCDEF" yields
        // "0123456789ABCDEF0123456789ABCDEF". Characters 56 to 71 are never read.
        final String macKey = key.substring(40, 56) + key.substring(40, 56);
        final String macKey_check = key.substring(72, 80);
        final String trackKey = key.substring(80, 112);
        final String trackKey_check = key.substring(112, 120);

        // The substrings above run on every call, so a key shorter than 120 characters throws on
        // the first call, on the caller's thread, before any task is queued.
        final PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        // keyStage values other than these three cases queue nothing and send no sign-in result.
        switch (keyStage) {
            case PININPUT:
                ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                    @Override
                    public void run() {
                        try {
                            pinInput.loadWorkingKeyAndVerify(keyStage, 1, PIN_KEY_INDEX, ISOUtils.hex2byte(pinKey), ISOUtils.hex2byte(pinKey_check));
                            keyStage = WorkingKeyType.DATAENCRYPT;
                            loadKeyStage(key);
                        } catch (DeviceRTException e) {
                            e.printStackTrace();
                            callback.onPosSignIn(false);
                        }
                    }
                });
                break;
            case DATAENCRYPT:
                ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                    @Override
                    public void run() {
                        try {
                            pinInput.loadWorkingKeyAndVerify(keyStage, 1, TRACK_KEY_INDEX, ISOUtils.hex2byte(trackKey), ISOUtils.hex2byte(trackKey_check));
                            keyStage = WorkingKeyType.MAC;
                            loadKeyStage(key);
                        } catch (DeviceRTException e) {
                            e.printStackTrace();
                            callback.onPosSignIn(false);
                        }
                    }
                });
                break;
            case MAC:
                ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                    @Override
                    public void run() {
                        try {
                            pinInput.loadWorkingKeyAndVerify(keyStage, 1, MAC_KEY_INDEX, ISOUtils.hex2byte(macKey), ISOUtils.hex2byte(macKey_check));
                            callback.onPosSignIn(true);
                        } catch (DeviceRTException e) {
                            e.printStackTrace();
                            callback.onPosSignIn(false);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCardInfoReady(String cardNo, String pin) {

    }

    /**
     * Opens the swipe, contact and contactless readers together on a pool thread, using timeout in
     * seconds and the given prompt. The single event that follows is routed by the kind of reader
     * that fired, and the per-card work is handed to handler. Later handler callbacks then
     * complete the card info or report an error.
     */
    public void openCardReader(final BigDecimal amount, final String prompt, final String timeout, final CardReadHandler handler) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                try {
                CardReader cardReader = (CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
                cardReader.openCardReader(new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD, OpenCardType.NCCARD},
                        Long.parseLong(timeout), TimeUnit.SECONDS, prompt, CardRule.UN_ALLOW_LOWER, new DeviceEventListener() {
                            @Override
                            public Handler getUIHandler() {
                                return null;
                            }

                            @Override
                            public void onEvent(DeviceEvent event, Handler UIHandler) {
                                handleCardEvent((OpenCardReaderEvent) event, UIHandler);
                            }

                            public void handleCardEvent(OpenCardReaderEvent openCardReaderEvent, Handler uiHandler) {
                                // Cleared before anything else, so any event, even a failure or
                                // cancel, lets the next start call open the reader again.
                                transactionActive = false;
                                if (openCardReaderEvent == null) {
                                    // A null event sends two errors: the cancel message through
                                    // onWaitingForCard, then the read-failed message.
                                    handler.onWaitingForCard();
                                    callback.onError("读卡失败,请重新操作");
                                    return;
                                }

                                if (openCardReaderEvent.isSuccess()) {

                                    ModuleType[] cardReaders = openCardReaderEvent.getOpenedCardReaders();
                                    // Only an event with exactly one opened reader is processed;
                                    // an event with none or with several takes the same two-error
                                    // path as a null event.
                                    if (cardReaders == null || cardReaders.length <= 0 || cardReaders.length > 1) {
                                        handler.onWaitingForCard();
                                        callback.onError("读卡失败,请重新操作");
                                        return;
                                    } else {
                                        switch (cardReaders[0]) {
                                            case COMMON_SWIPER:
                                                SwipResult swipResult;
                                                CardResultType cardResultType = openCardReaderEvent.getCardResultType();
                                                // A failed swipe goes through handler.onError, which
                                                // discards the text and reports the generic
                                                // read-failed message.
                                                if (cardResultType == CardResultType.SWIPE_CARD_FAILED) {
                                                    handler.onError("swip failed!");
                                                    return;
                                                }
                                                Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
                                                // Reads tracks 2 and 3 encrypted with the track key
                                                // slot and no padding; only a SUCCESS result reaches
                                                // onSwipResult.
                                                swipResult =
                                                        swiper.readEncryptResult(
                                                                new SwiperReadModel[]{
                                                                        SwiperReadModel.READ_SECOND_TRACK,
                                                                        SwiperReadModel.READ_THIRD_TRACK
                                                                },
                                                                TrackSecurityPaddingType.NONE, new WorkingKey(TRACK_KEY_INDEX),
                                                                UNIONPAY_MODEL_KEY, null, null);

                                                if (swipResult == null) {
                                                    handler.onError("swip failed!");
                                                    return;
                                                }
                                                if (swipResult.getRsltType() == SwipResultType.SUCCESS) {
                                                    handler.onSwipResult(swipResult);
                                                } else {
                                                    handler.onError("swip failed!" + swipResult.getRsltType());
                                                }
                                                break;
                                            case COMMON_ICCARD:
                                                // Each chip read re-initialises the EMV module with
                                                // the app context and passes no online PIN config.
                                                // Later EMV steps call back into handler, mainly
                                                // onRequestOnline, which does the card-info work.
                                                EmvModule emvModule = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
                                                emvModule.initEmvModule(context);
                                                emvModule.setOnlinePinConfig(null);
                                                EmvTransController emvTransController = emvModule.getEmvTransController(handler);

                                                emvTransController.startEmv(amount, BigDecimal.ZERO, true);
                                                break;
                                            case COMMON_NCCARD:
                                            case COMMON_RFCARD:
                                                // Contactless and RF readers share this path. Unlike
                                                // the chip path, the QPBOC result returns from
                                                // startQPBOC and is passed straight to onEmvTrans,
                                                // using the same timeout as the reader open.
                                                QPBOCModule qpbocModule = (QPBOCModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_QPBOC);
                                                EmvTransInfo qpbocTransInfo =
                                                        qpbocModule.startQPBOC(0, 1, amount, Long.parseLong(timeout), TimeUnit.SECONDS, true);
                                                handler.onEmvTrans(qpbocTransInfo);
                                                break;
                                            default:
                                                LogUtils2.debug("XDJK NLDPos GET_TRACKTEXT_FAILED not support cardreader module: " + cardReaders[0]);
                                                callback.onError("读卡失败,请重新操作");
                                        }
                                    }
                                } else if (openCardReaderEvent.isUserCanceled()) {
                                    callback.onError("您已取消刷卡操作");
                                } else if (openCardReaderEvent.isFailed()) {
                                    callback.onError("读卡失败,请重新操作");
                                }
                            }
                        });
                } catch (Exception e) {
                    // Catches failures from opening the reader, such as a missing device or a
                    // non-numeric timeout; the busy flag is cleared so a later start can retry.
                    transactionActive = false;
                    callback.onError("读卡失败,请重新操作");
                }
            }
        });
    }

    /**
     * 读取磁道信息
     */
    public SwipResult readSecondTrackResult() {
        SwipResult swipResult;
        // Reads track 2 only, through the overload without a padding argument; the chip and
        // contactless handlers call this after their card transaction to fill the track 2 data.
        Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
        // Returns null unless the read succeeded. Callers check the result before use.
        swipResult = swiper.readEncryptResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK}, new WorkingKey(TRACK_KEY_INDEX), UNIONPAY_MODEL_KEY);
        if (swipResult.getRsltType() == SwipResultType.SUCCESS)
            return swipResult;
        return null;
    }

    /**
     * 读取Pin
     */
    public String startPinInput(String pinWarmTile, String cardNo) {
        // Prompts on the terminal for a PIN bound to the given account number, using the PIN key
        // slot and a 30-second timeout. Its outcome always goes to the callback: an error, or the
        // completed cardInfo.
        PinInput pi = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        String encryTrack = null;
        int pinLeng = 0;
        try {
            PinInputEvent pinInputEvent =
                    pi.startStandardPinInput(
                            new WorkingKey(PIN_KEY_INDEX),
                            PinManageType.MKSK,
                            AccountInputType.USE_ACCOUNT,
                            cardNo,
                            6,
                            new byte[]{70, 70, 70, 70, 70, 70, 70, 70, 70, 70},
                            true,
                            pinWarmTile,
                            30,
                            TimeUnit.SECONDS);
            // A null event is handled like an exception: encryTrack stays null and the read-failed
            // branch below runs.
            if (pinInputEvent == null) {
                encryTrack = null;
            } else {
                encryTrack = ISOUtils.hexString(pinInputEvent.getEncrypPin());
                pinLeng = pinInputEvent.getInputLen();
                LogUtils2.debug("XDJK startPininput" + encryTrack);
            }
        } catch (Exception e) {
            //出错时encryTrack为null，下面按读卡失败处理
        }
        if (encryTrack == null) {
            //返回错误
            cardInfo = new CardInfo2();
            callback.onError("读卡失败,请重新操作");
        } else if ("0000000000000000".equals(encryTrack)) {
            //密码为空
            cardInfo.setEncryptedPin("");
            cardInfo.setPin("");
            cardInfo.setPinRequired(false);
            callback.onSwipeCardInfo(cardInfo);
        } else if (pinLeng != 6) {
            startPinInput("请输入6位密码", cardNo);
        } else {
            //密码不为空，返回pin
            cardInfo.setEncryptedPin(encryTrack);
            // Both the pin and the encryptedPin fields receive the same hex ciphertext; the clear
            // PIN never reaches this class.
            cardInfo.setPin(encryTrack);
            cardInfo.setPinRequired(true);
            callback.onSwipeCardInfo(cardInfo);
        }
        // Returns the encrypted PIN hex, or null on failure; the handlers in this class ignore the
        // value and rely on the callbacks.
        return encryTrack;

    }

    /**
     * Registered in initDriver and called for each link close.
     */
    private class DisconnectListener implements DeviceEventListener {// 异常掉线回调的监听
        @Override
        public void onEvent(DeviceEvent event, Handler handler) {
            handleDisconnect((ConnectionCloseEvent) event, handler);
        }

        @Override
        public Handler getUIHandler() {
            return null;
        }

        public void handleDisconnect(ConnectionCloseEvent connectionCloseEvent, Handler handler) {
            if (connectionCloseEvent.isSuccess()) {
                //操作成功
                LogUtils2.debug("设备已断开");
            }
            if (connectionCloseEvent.isFailed()) {
                //操作失败
                LogUtils2.debug("设备断开连接");
            }
            // Whether the close is reported as success or failure, the link is marked down, any
            // pending read is released and onPosConnect(false) is sent.
            connected = false;
            transactionActive = false;
            callback.onPosConnect(connected);
        }
    }

    /**
     * Receives every card-read outcome for this device and turns it into either a filled cardInfo
     * or an error message through the outer callback.
     */
    private class CardReadHandler implements CardReadListener {
        @Override
        public void onSwipResult(SwipResult swipResult) {
            // Track bytes are decoded as UTF-8, with '=' replaced by 'D' and the text uppercased,
            // so "6222...=2512..." becomes "6222...D2512..."; a null track leaves the matching
            // field untouched.
            byte[] second_byte = swipResult.getSecondTrackData();
            byte[] third_byte = swipResult.getThirdTrackData();
            try {
                if (second_byte != null) {
                    String second = new String(second_byte, "UTF-8");
                    second = second.replace("=", "D");
                    cardInfo.setTrack2Data(second.toUpperCase());
                }
                if (third_byte != null) {
                    String third = new String(third_byte, "UTF-8");
                    third = third.replace("=", "D");
                    cardInfo.setTrack3Data(third.toUpperCase());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Records the amount digits from startTransaction and takes the expiry and account
            // number from the swipe result.
            cardInfo.setCardNo(cardNo);
            cardInfo.setExpiryDate(swipResult.getValidDate());
            cardInfo.setAccountNo(swipResult.getAccount().getAcctNo());
            cardInfo.setCardType(CardType.MagneticCard);
            cardInfo.setDeviceType(DeviceType2.NewLandPos);
            cardInfo.setDeviceInfo(getDeviceInfoString());

            if (queryOnly) {
                cardInfo.setEncryptedPin("");
                cardInfo.setPin("");
                cardInfo.setPinRequired(false);

                callback.onSwipeCardInfo(cardInfo);
            } else {
                // The PIN prompt binds to the account number read from the card, not to cardNo.
                startPinInput("请输入密码", swipResult.getAccount().getAcctNo());
            }
        }

        @Override
        public void onWaitingForCard() {
            callback.onError("您已取消刷卡操作");
        }

        @Override
        public void onError(String s) {
            callback.onError("读卡失败,请重新操作");
        }

        /**
         * Application selection, transfer confirmation and in-EMV PIN entry all cancel the chip
         * flow here. The PIN is collected only by startPinInput after onRequestOnline.
         */
        @Override
        public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo emvTransInfo) {
            emvTransController.cancelEmv();
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvTransController, EmvTransInfo emvTransInfo) {
            emvTransController.cancelEmv();
        }

        @Override
        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) {
            emvTransController.cancelEmv();
        }

        @Override
        public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) {
            // The result code is mapped to a label (1, 3 and 15) only for the log line below; any
            // other code logs "null".
            int tranType = emvTransInfo.getExecuteRslt();
            String tranTypeString = null;
            if (tranType == 1) {
                tranTypeString = "IC卡";
            } else if (tranType == 3) {
                tranTypeString = "pboc联机";
            } else if (tranType == 15) {
                tranTypeString = "非接qpboc联机";
            }

            LogUtils2.debug(">>>>请求联机onRequestOnline，执行结果:" + tranTypeString + "\r\n");

            LogUtils2.debug("IC卡插卡，信息返回如下：");
            LogUtils2.debug("交易结果" + emvTransInfo.getExecuteRslt());
            LogUtils2.debug(">>>>卡号:" + emvTransInfo.getCardNo() + ",卡序列号:" + emvTransInfo.getCardSequenceNumber());
            // Only whether track 2 equivalent data exists is logged; its contents are masked.
            LogUtils2.debug(">>>>二磁等效信息:" + (emvTransInfo.getTrack_2_eqv_data() == null ?
                    "无返回" : "******"));
            LogUtils2.debug(">>>>卡片有效期:" + emvTransInfo.getCardExpirationDate());

            // Only result codes 0, 1 and 3 build card info; anything else ends in the read-failed
            // error.
            if (emvTransInfo.getExecuteRslt() == 0 ||
                    emvTransInfo.getExecuteRslt() == 1 ||
                    emvTransInfo.getExecuteRslt() == 3) {

                cardInfo.setCardNo(cardNo);
                cardInfo.setAccountNo(emvTransInfo.getCardNo());
                cardInfo.setCardType(CardType.ICCard);
                cardInfo.setDeviceType(DeviceType2.NewLandPos);
                cardInfo.setDeviceInfo(getDeviceInfoString());

                String sn = emvTransInfo.getCardSequenceNumber();
                // A two-character card sequence number is left-padded to three, so "01" becomes
                // "001"; null, empty or other lengths are stored unchanged.
                if (!TextUtils.isEmpty(sn) && sn.length() == 2) {
                    sn = "0" + sn;
                }
                cardInfo.setSequenceNumber(sn);

                // Packs the card's values for the static tag list into TLV and stores the bytes as
                // a hex string.
                TLVPackage tlvPackage = emvTransInfo.setExternalInfoPackage(externalInfoTags);
                String str = ISOUtils.hexString(tlvPackage.pack());
                cardInfo.setExternalInfo(str);

                // Keeps the first four characters of the card expiration date, e.g. "251231" gives
                // "2512"; a value shorter than four characters makes substring throw.
                String expiryDate = emvTransInfo.getCardExpirationDate().substring(0, 4);
                cardInfo.setExpiryDate(expiryDate);

                // Track 2 is read again from the swiper module after the chip step; if that read
                // fails, no PIN is requested and the read-failed error is sent.
                SwipResult swipRslst = readSecondTrackResult();
                if (swipRslst == null) {
                    callback.onError("读卡失败,请重新操作");
                    return;
                }
                byte[] second_byte = swipRslst.getSecondTrackData();
                String second;
                try {
                    second = new String(second_byte, "UTF-8");
                    second = second.replace("=", "D");
                    // A trailing 'F' filler is removed after '=' becomes 'D', so "...D2512F"
                    // becomes "...D2512".
                    if ("F".equals(second.substring(second.length() - 1, second.length()).toUpperCase())) {
                        second = second.substring(0, second.length() - 1);
                    }

                    cardInfo.setTrack2Data(second.toUpperCase());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    LogUtils2.debug("UnsupportedEncodingException" + e);
                }

                if (queryOnly) {
                    cardInfo.setEncryptedPin("");
                    cardInfo.setPin("");
                    cardInfo.setPinRequired(false);
                    callback.onSwipeCardInfo(cardInfo);
                } else {
                    // The chip path ignores needPin and prompts whenever this is not a query-only
                    // read.
                    startPinInput("请输入密码", emvTransInfo.getCardNo());
                }
            } else {
                callback.onError("读卡失败,请重新操作");
            }
        }

        @Override
        public void onEmvFinished(boolean b, EmvTransInfo emvTransInfo) {

        }

        @Override
        public void onFallback(EmvTransInfo emvTransInfo) {
            // A fallback request is not retried as a swipe; it ends the read with the read-failed
            // error.
            callback.onError("读卡失败,请重新操作");
        }

        @Override
        public void onError(EmvTransController emvTransController, Exception e) {
            callback.onError("读卡失败,请重新操作");
        }

        @Override
        public void onMe11SwipResult(ME11SwipResult me11SwipResult) {

        }

        /**
         * Receives the synchronous QPBOC result from openCardReader and builds the same card info
         * as the chip path, but with card type NFC.
         */
        @Override
        public void onEmvTrans(EmvTransInfo emvTransInfo) {
            LogUtils2.debug("交易结果" + emvTransInfo.getExecuteRslt());
            int tranType = emvTransInfo.getExecuteRslt();
            LogUtils2.debug("非接挥卡，信息返回如下：");
            LogUtils2.debug("交易结果" + emvTransInfo.getExecuteRslt());
            LogUtils2.debug(">>>>卡号:" + emvTransInfo.getCardNo() + ",卡序列号:" + emvTransInfo.getCardSequenceNumber());
            LogUtils2.debug(">>>>二磁等效信息:" + (emvTransInfo.getTrack_2_eqv_data() == null ?
                    "无返回" : "******"));
            LogUtils2.debug(">>>>卡片有效期:" + emvTransInfo.getCardExpirationDate());

            // Only result codes 0, 13 and 15 build card info; anything else ends in the
            // read-failed error.
            if (emvTransInfo.getExecuteRslt() == 0 ||
                    emvTransInfo.getExecuteRslt() == 13 ||
                    emvTransInfo.getExecuteRslt() == 15) {

                cardInfo.setCardNo(cardNo);
                cardInfo.setAccountNo(emvTransInfo.getCardNo());
                cardInfo.setCardType(CardType.NFC);
                cardInfo.setDeviceType(DeviceType2.NewLandPos);
                cardInfo.setDeviceInfo(getDeviceInfoString());

                String sn = emvTransInfo.getCardSequenceNumber();
                if (!TextUtils.isEmpty(sn) && sn.length() == 2) {
                    sn = "0" + sn;
                }
                cardInfo.setSequenceNumber(sn);

                TLVPackage tlvPackage = emvTransInfo.setExternalInfoPackage(externalInfoTags);
                String str = ISOUtils.hexString(tlvPackage.pack());
                cardInfo.setExternalInfo(str);

                SwipResult swipRslst = readSecondTrackResult();
                if (swipRslst == null) {
                    callback.onError("读卡失败,请重新操作");
                    return;
                }
                byte[] second_byte = swipRslst.getSecondTrackData();
                String second;
                try {
                    second = new String(second_byte, "UTF-8");
                    second = second.replace("=", "D");
                    if ("F".equals(second.substring(second.length() - 1, second.length()).toUpperCase())) {
                        second = second.substring(0, second.length() - 1);
                    }
                    cardInfo.setTrack2Data(second.toUpperCase());

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The expiry is taken from the card's own track 2 equivalent data rather than from
                // the swiper read above, after the same trailing 'F' removal.
                String track2 = ISOUtils.hexString(emvTransInfo.getTrack_2_eqv_data());
                track2 = track2.replace("=", "D");
                if ("F".equals(track2.substring(track2.length() - 1, track2.length()).toUpperCase())) {
                    track2 = track2.substring(0, track2.length() - 1);
                }
                // The expiry is the 4 characters that follow the account number plus one
                // separator. For a 16-character value, that is positions 17 to 20 of track2.
                String expiryDate = track2.substring(emvTransInfo.getCardNo().length() + 1, emvTransInfo.getCardNo().length() + 5);
                cardInfo.setExpiryDate(expiryDate);

                if (queryOnly) {
                    cardInfo.setEncryptedPin("");
                    cardInfo.setPin("");
                    cardInfo.setPinRequired(false);
                    callback.onSwipeCardInfo(cardInfo);
                } else {
                    // Only this contactless path checks needPin; when it is false the card is
                    // reported with whatever PIN fields the fresh cardInfo holds by default.
                    if (needPin) {
                        LogUtils2.debug("NewLandPOS", "输密交易");
                        startPinInput("请输入密码", emvTransInfo.getCardNo());
                    } else {
                        LogUtils2.debug("NewLandPOS", "免密交易");
                        callback.onSwipeCardInfo(cardInfo);
                    }
                }
            } else {
                callback.onError("读卡失败,请重新操作");
            }
        }
    }

}
