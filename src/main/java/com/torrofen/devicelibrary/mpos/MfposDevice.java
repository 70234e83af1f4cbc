/*
 * Drives a Bluetooth card reader through the static PosController SDK and reports every outcome
 * through the inherited eventHandler callbacks instead of return values. Connecting initialises
 * the SDK and then queries the device information, which stores the serial number and device
 * identity; loading work keys then signs the device in. Card reads, MAC calculation, PIN
 * encryption and QR display each run as one task on the shared ThreadPoolUtils executor, because
 * the SDK calls block until the reader answers. The only state that tasks share is the last card
 * read and its account number, kept in fields on this object.
 */
package com.torrofen.devicelibrary.mpos;

import android.text.TextUtils;
import android.util.Log;

import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.g.response.FlagResponse;
import com.mf.mpos.g.response.PayloadResponse;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.g.response.Transaction;
import com.mf.mpos.card.PosController;
import com.mf.mpos.util.ByteUtil;
import com.torrofen.devicelibrary.base.BaseDevice;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.DeviceModel;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.OperationType;
import com.torrofen.devicelibrary.model.PosType;
import com.torrofen.devicelibrary.utils.HexUtils;
import com.torrofen.devicelibrary.utils.LogUtils2;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

/**
 * 魔方设备对象
 */
public class MfposDevice extends BaseDevice {

    /**
     * Rebuilt as a new object for each accepted card read and passed to onSwipeCardInfo, so it
     * holds only the most recent successful read.
     */
    private CardInfo2 cardInfo;
    /**
     * Overwritten with every response's pan before the card is checked, so after a rejected read
     * it still holds that read's value; the confirmation request also takes it as input.
     */
    private String primaryAccount;

    public MfposDevice() {
        deviceType = DeviceType2.MFPOS;
    }


    /**
     * 初始化设备
     */
    @Override
    protected void initDevice() {
        //初始化SDK
        PosController.initializeWithManufacturer(context, ProtocolConstants.ConnectionType.BLUETOOTH, 0x27);

        //设置监听器
        PosController.deviceListener = new PosController.DeviceListener() {
            @Override
            public void onDevicePlugIn(String device) {
                LogUtils2.debug("设备连接: " + device);
            }

            @Override
            public void onDevicePlugOut(String device) {
                LogUtils2.debug("设备断开连接: " + device);
                // This is the only callback that checks eventHandler for null; a disconnect is
                // reported as an error, not as a connection-state change.
                if(eventHandler != null)
                eventHandler.onError("设备连接失败,请检查设备");
            }
        };
    }

    /**
     * 设备是否已经绑定
     */
    @Override
    public boolean isConnected() {
        return PosController.isConnected();
    }

    /**
     * 连接设备
     */
    @Override
    protected void connect() {
        // If the SDK already has a link, the device information is read again without
        // re-initialising or reconnecting.
        if (isConnected()) {
            queryPosInfo();
        } else {
            ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
                @Override
                public void run() {
                    // The SDK is initialised on the worker thread before each new connection,
                    // which also registers a fresh plug-in/plug-out listener in place of the
                    // previous one.
                    initDevice();
                    PosController.connectDevice(getScannedAddress());
                    boolean connected = PosController.isConnected();
                    LogUtils2.info("设备连接状态: " + connected);
                    if (connected) {
                        queryPosInfo();
                    } else {
                        // A failed connection is reported through onReadPosInfo(false), not
                        // through onError.
                        eventHandler.onReadPosInfo(connected);
                    }

                }
            });

        }

    }


    /**
     * 获取设备信息
     */
    @Override
    protected void queryPosInfo() {

        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                String err;
                LogUtils2.debug("准备获取魔方设备的信息！");
                // This call blocks until the reader replies, which is why it runs inside an
                // executor task.
                VersionResponse vr = PosController.loadDeviceInfo();
                LogUtils2.debug("获取魔方设备信息完成！");
                err = vr.resultCode.getMessage();
                if (vr.resultCode.equals(ErrorCode.NOERROR)) {
                    err += "机身号:" + vr.serial + "\n";
                    err += "状态:" + vr.deviceType.toString() + "\n";
                    err += "程序版本号:" + vr.version + "\n";
                    err += "电池状态:" + (int) vr.status + "\n";
                    err += "数据版本号:" + vr.model + "\n";
                    err += "附加信息:" + vr.vendor + "\n";
                }
                LogUtils2.debug("GetPOSInfo:" + err + "\n");
                // The battery check comes before the result code, so a status of 0 or 1 reports
                // low battery even when the result code is not NOERROR.
                if (vr.status <= 1) {
                    eventHandler.onError("设备电量低,请充电!");
                } else if (vr.resultCode.equals(ErrorCode.NOERROR)) {
                    // The identity fields are set before onReadPosInfo so that the handler can
                    // already read serialNo and the device type.
                    setPosType(PosType.MPOS);
                    String sn = vr.serial;
                    setSerialNo(sn);
                    setDeviceType(DeviceType2.MFPOS);
                    setDeviceModel(DeviceModel.MF_MP63);
                    eventHandler.onReadPosInfo(isConnected());
                    LogUtils2.info("设备序列号: " + serialNo);
                } else {
                    eventHandler.onError("获取设备序列号异常！");
                }

            }
        });

    }

    /**
     * 获取工作秘钥
     */
    @Override
    protected void loadWorkKey(String pinKey, String workKey) {
        LogUtils2.debug("获取工作秘钥成功");

        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                boolean res = false;
                // workKey is read as hex text that must be at least 120 characters long:
                // characters 0–31 are the PIN key, 32–39 its check value, 40–55 the MAC key, 72–79
                // the MAC check value, 80–111 the track key and 112–119 its check value.
                String PINKEY = workKey.substring(0, 32);
                String PIN_CHECK_VALUE = workKey.substring(32, 40);
                String MACKEY1 = workKey.substring(40, 56);
                // The 16 hex characters of the MAC key are repeated to give 32, the same length as
                // the other two keys.
                MACKEY1 = MACKEY1 + MACKEY1;
                String MAC_CHECK_VALUE = workKey.substring(72, 80);
                String TRACKKEY = workKey.substring(80, 112);
                String TRACK_CHECK_VALUE = workKey.substring(112, 120);
                String allKey = PINKEY + PIN_CHECK_VALUE + MACKEY1 + MAC_CHECK_VALUE + TRACKKEY + TRACK_CHECK_VALUE;

                // The joined string is 32+8+32+8+32+8 = 120 hex characters, which gives 60 bytes
                // of key data written to key index 0.
                byte[] keyData = HexUtils.asciiHexToBytes(allKey);
                int keyLength = keyData.length;
                LogUtils2.debug("魔方准备写入秘钥...");
                FlagResponse ars = PosController.prepareCardOperation(ProtocolConstants.KeyIndex.INDEX0, ProtocolConstants.MagSignalMode.DOUBLEMAG, keyData, keyLength);
                LogUtils2.debug("魔方写入秘钥完毕...");
                LogUtils2.debug("Msg:写入秘钥结束。。。结果:" + ars.resultCode + "\n");
                // Sign-in succeeds only when the device call returned NOERROR with the success
                // flag set; any other status reports a failed sign-in.
                if (ars.resultCode.equals(ErrorCode.NOERROR)) {
                    if (ars.success) {
                        res = true;
                        LogUtils2.info("秘钥下载成功!");
                    } else {
                        LogUtils2.info("秘钥下载失败!");

                    }
                }
                // res starts as false, so a failed write and a NOERROR result without the success
                // flag both report a failed sign-in.
                eventHandler.onPosSignIn(res);

            }
        });


    }


    /**
     * 刷卡
     *
     * @param amount  刷卡金额
     * @param scanPin 刷卡后是否立即输入密码
     * @param remark  备注
     */
    @Override
    protected void swipeCard(String amount, boolean scanPin, String remark) {
        LogUtils2.debug("执行刷卡/插卡操作");
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // The request is built with an empty remark and the PIN flag off; scanPin only
                // decides later whether a confirmation is requested.
                TransactionRequest mTransactionRequest = new TransactionRequest();
                mTransactionRequest.setRemark("");
                mTransactionRequest.setPinFlag(false);
                // amount must be a decimal integer string; otherwise parseLong throws inside the
                // task and no handler callback is made.
                mTransactionRequest.setAmount(Long.parseLong(amount));
                ReadCardResult2 transactionResponse = PosController.processTransaction(mTransactionRequest);
                if (transactionResponse != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("结果:" + transactionResponse.resultCode.getMessage() + "\n");
                    int cardType = transactionResponse.cardType;
                    sb.append("卡类型:" + cardType + "\n");
                    sb.append("是否FallBack:" + (transactionResponse.fallback ? "是" : "否") + "\n");
                    primaryAccount = transactionResponse.pan;
                    // Sensitive fields appear in the debug log only as masks; only lengths, card
                    // type and serial values are logged in clear.
                    sb.append("主账号:******\n");
                    sb.append("卡有效期:******\n");
                    sb.append("服务代码:******\n");
                    int track2Len = transactionResponse.track2Len;
                    sb.append("二磁道长度:" + track2Len + "\n");
                    String track2 = transactionResponse.track2;
                    sb.append("磁道二信息:******\n");
                    int track3Len = transactionResponse.track3Len;
                    sb.append("三磁道长度:" + track3Len + "\n");
                    String track3 = transactionResponse.track3;
                    sb.append("磁道三信息:******\n");
                    sb.append("数据随机数:" + transactionResponse.randomData + "\n");
                    sb.append("卡片序列号:" + transactionResponse.panSerial + "\n");
                    sb.append("IC卡数据:******\n");
                    LogUtils2.debug("sb:" + sb.toString() + "\n");
                    // A read is accepted only when the response has a non-empty account number and
                    // isValidCard() is true; any other read goes to the error branch below.
                    if (!TextUtils.isEmpty(primaryAccount) && primaryAccount.length() > 0 && transactionResponse.isValidCard()) {
                        cardInfo = new CardInfo2();
                        cardInfo.setPan(primaryAccount);
                        Transaction tagResponse = null;
                        CardType cardchannel = null;
                        boolean nfc = false;

                        // Types 1, 2 and 3 map to magnetic, IC and contactless; any other value
                        // leaves the card type null on the result.
                        switch (cardType) {
                            case 1:
                                cardchannel = CardType.MagneticCard;
                                break;
                            case 2:
                                cardchannel = CardType.ICCard;
                                break;
                            case 3:
                                cardchannel = CardType.NFC;
                                nfc = true;
                                break;
                            default:
                                break;
                        }
                        // A confirmation is requested whenever scanPin is set, and otherwise for
                        // every card except contactless, so only a contactless read without
                        // scanPin skips it.
                        if (scanPin) {
                            tagResponse = PosController.requestConfirmation((byte) 0x06, (byte) 0x1e, primaryAccount);
                        } else {
                            if (!nfc) {
                                tagResponse = PosController.requestConfirmation((byte) 0x06, (byte) 0x1e, primaryAccount);
                            }
                        }


                        if (tagResponse != null) {
                            // A device error or a cancellation during confirmation ends the task
                            // before the card info reaches the handler.
                            if (tagResponse.resultCode != ErrorCode.NOERROR) {
                                eventHandler.onError("刷卡器异常");
                                return;
                            }
                            if (tagResponse.result.equals(ProtocolConstants.WaitResult.OK)) {
                                // An OK result with count 0 produces the same unencrypted result
                                // as a skipped confirmation: empty encrypted tracks and the
                                // encrypted flag off.
                                if (tagResponse.count == 0) {
                                    //不成功
                                    cardInfo.setEncryptedTrack2("");
                                    cardInfo.setEncryptedTrack3("");
                                    cardInfo.setEncrypted(false);
                                } else {
                                    //是成功
                                    cardInfo.setEncryptedTrack2(ByteUtil.bytesToHex(tagResponse.data, tagResponse.data.length));
                                    cardInfo.setEncryptedTrack3(ByteUtil.bytesToHex(tagResponse.data, tagResponse.data.length));
                                    cardInfo.setEncrypted(true);
                                }

                            } else {
                                eventHandler.onError("您已取消刷卡操作");
                                return;
                            }
                        } else {
                            //不成功
                            cardInfo.setEncryptedTrack2("");
                            cardInfo.setEncryptedTrack3("");
                            cardInfo.setEncrypted(false);
                        }

                        cardInfo.setCardType(cardchannel);
                        String expire = transactionResponse.expiry;
                        String expiry;
                        // A six-character expiry keeps only its first four characters (for example
                        // "123456" becomes "1234"); any other length is stored as returned.
                        if(expire.length()==6){
                            expiry = expire.substring(0, 4);
                        }else {
                            expiry = expire;
                        }
                        cardInfo.setExpiry(expiry);
                        // Track 2 is cut to its reported length but never to more than 37
                        // characters: a length of 40 keeps 37 characters and a length of 30 keeps
                        // 30; a length of 0 leaves the string as returned.
                        if(track2Len>0){
                            if(track2Len>37){
                                track2 = track2.substring(0, 37);
                            }else {
                                track2 = track2.substring(0, track2Len);
                            }
                        }
                        cardInfo.setTrack2(track2);
                        // Track 3 is cut only to its reported length, and the string must be at
                        // least that long.
                        if(track3Len >0){
                            track3 = track3.substring(0, track3Len);
                        }
                        cardInfo.setTrack3(track3);
                        cardInfo.setIcData(transactionResponse.icData);
                        String panSerial = transactionResponse.panSerial;
                        String cardSerial;
                        // A non-empty card serial gets a leading zero (for example "12" becomes
                        // "012"); an empty or null one is stored unchanged.
                        if(!TextUtils.isEmpty(panSerial)){
                            cardSerial = "0"+panSerial;
                        }else {
                            cardSerial = panSerial;
                        }
                        cardInfo.setCardSerial(cardSerial);
                        cardInfo.setAmount(amount);
                        cardInfo.setDeviceType(DeviceType2.MFPOS);
                        cardInfo.setDeviceNo(getDeviceNo());
                        LogUtils2.debug("魔方：："+String.valueOf(cardchannel));
                        eventHandler.onSwipeCardInfo(cardInfo);
                    } else {
                        //读卡失败
                        if (transactionResponse.cardType == 0) {
                            eventHandler.onError("您已取消刷卡操作");
                        } else if (transactionResponse.cardType == 4) {
                            eventHandler.onError("强制IC卡交易");
                        } else if (transactionResponse.resultCode == ErrorCode.CONNFAIL) {
                            eventHandler.onError("设备连接失败,请确保设备正常连接");
                        } else if (transactionResponse.cardType == 5) {
                            eventHandler.onTimeout(OperationType.SwipeCard);
                        }else {
                            eventHandler.onError("读卡失败,请重新操作");
                        }
                    }
                } else {
                    LogUtils2.info("设备连接失败,请检查设备");
                    eventHandler.onError("设备连接失败,请检查设备");
                }

            }
        });


    }

    /**
     * 计算mac
     */
    @Override
    protected void calcMac(String macStr) {
        Log.i("tag", "魔方计算Mac开始。。。。。");
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // The MAC task reconnects to the scanned address itself if the link has dropped
                // since the last operation.
                if (!PosController.isConnected()) {
                    PosController.connectDevice(getScannedAddress());
                }
                SessionKeyResponse ctr;
                // getBytes() without an argument uses the platform's default charset, so non-ASCII
                // text in macStr is encoded according to that setting.
                byte[] data = macStr.getBytes();

                ctr = PosController.sendCardData(ProtocolConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY, data, data.length);
                LogUtils2.debug("计算mac:" + ctr.resultCode.getMessage() + "\n");
                String mac;
                if (ctr.resultCode.equals(ErrorCode.NOERROR)) {
                    mac = new String();
                    // Each byte of the result becomes two lowercase hex digits, with negative
                    // bytes formatted as unsigned, so an 8-byte result gives a 16-character MAC.
                    for (int i = 0; i < ctr.sessionKey.length; i++) {
                        mac = mac + String.format("%02x", ctr.sessionKey[i]);
                    }

                    String er = "计算mac的字符串：\n" + macStr + "\n";
                    er += "计算结果：\n" + mac + "\n";
                    LogUtils2.debug("计算mac:" + er + "\n");
                    eventHandler.onCalMac(mac);
                } else {
                    mac = "出现异常:" + ctr.resultCode.getMessage();
                    LogUtils2.debug("计算mac:" + mac + "\n");
                    // On failure the handler receives an empty string; the error message goes only
                    // to the debug log.
                    eventHandler.onCalMac("");
                }

            }
        });


    }

    /**
     * 开始刷卡操作
     */
    @Override
    protected void startSwipe() {
        // Uses the inherited default amount and remark with scanPin off, so contactless cards are
        // read without a confirmation step.
        swipeCard(defaultAmount, false, defaultRemark);
    }

    /**
     * 取消刷卡操作
     */
    @Override
    protected void cancelOperation() {
        PosController.setConnectionKeepAlive();
    }

    /**
     * 生成二维码
     */
    @Override
    protected void generateQrCode(String content, String scanTim) {
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // The QR payload is built first and the handler is told to show the QR screen
                // before the data is sent to the reader.
                byte[] tagData = PosController.buildQrCodeData(0x38, content);
                eventHandler.onDisplayQRCode();

                PosController.checkReady();
                // scanTim must be an integer string; it is passed with the payload as the second
                // argument, and any result other than NOERROR is reported as a failure.
                if (!PosController.sendSecureData(0x38, Integer.parseInt(scanTim), tagData).resultCode.equals(ErrorCode.NOERROR)) {
                    eventHandler.onError("生成二维码失败");
                }

            }
        });

    }

    /**
     * 加密pin
     *
     * @param pan 卡号
     * @param pin 密码
     */
    @Override
    protected void calcPinDes(String pan, String pin) {
        LogUtils2.debug("开始计算密码。。。。。\n");
        ThreadPoolUtils.getExecutor().execute(new ThreadPoolUtils.PriorityTask(0) {
            @Override
            public void run() {
                // The account number is sent as raw bytes together with the PIN, and the encrypted
                // block is read from the first bytes of the reply.
                PayloadResponse pr = PosController.sendEncryptedData(pan.getBytes(), pin);
                String pinPacket;
                if (pr.resultCode == ErrorCode.NOERROR) {
                    pinPacket = new String();
                    // Exactly 8 bytes are hex-encoded into a 16-character PIN block, so the
                    // reply's raw array must hold at least 8 bytes.
                    for (int i = 0; i < 8; i++) {
                        pinPacket = pinPacket + String.format("%02x", pr.raw[i]);
                    }

                    LogUtils2.debug("计算出密码:******\n");
                    eventHandler.onCalPinDes(pinPacket);
                } else {
                    eventHandler.onCalPinDes("");
                }

            }
        });
    }

    @Override
    protected void disconnect() {
        // Disconnects synchronously on the caller's thread, unlike the other device operations.
        PosController.disconnectDevice();
    }

    @Override
    public String getTypeCode() {
        // Returns a fixed code that does not depend on the connected device or its serial number.
        return "148";
    }
}
