/*
 * Wraps a shared PosSingleton core to give a card reader and PIN pad behind the PosApi interface.
 * Most methods forward to the core. Others build command bytes, hex text or TLV strings
 * themselves. executeTransaction and swipeCard read a card through core.swipeCard and may then ask
 * for an encrypted PIN, depending on pin-pad info and the device part number. They map PIN error
 * codes into the result's errorCode, report each stage to the PosListener, and store a status
 * string from the session tracker in lastResult for getBatchNo. State shared across calls includes
 * the connected flag, pinCancelled (set by displayText), and savedBlock (written by one
 * exchangeSecure header and read by another).
 */
package com.cylalix.tymposapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cylalix.bluetooth.util.ByteUtils2;
import com.cylalix.e.adapter.DeviceProxy;
import com.cylalix.apdu.AppLogger;
import com.cylalix.apdu.HexUtil;
import com.cylalix.h.a.tlv.TlvItem;
import com.cylalix.h.a.tlv.TlvParser;
import com.cylalix.e.device.DeviceInfo2;
import com.cylalix.e.device.DeviceType2;
import com.cylalix.e.device.PinPadDriver;
import com.cylalix.e.errors.StateCallback;
import com.cylalix.device.comm.DeviceInfoManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Process-wide facade over the core singleton. The constructor wires the core, the error receiver
 * and the session tracker, and every public method delegates to the core at some point.
 */
public class PosCardReader implements PosApi {
    private Context context;
    private PosSingleton core;

    private DeviceProxy proxy;
    private DeviceInfoManager sessionTracker;
    private String logTag = PosCardReader.class.getSimpleName();

    private String modeCode = "03";

    /**
     * Holds the last string built by buildDeviceParams, which connectDevice rebuilds after each
     * successful connect.
     */
    private String deviceParams = "";

    /**
     * Created in the constructor around the shared handler and registered for "INTENT_ERROR"
     * broadcasts.
     */
    private BroadcastReceiver errorReceiver = null;
    /**
     * Set by executeTransaction and swipeCard from sessionTracker.handleResponse, cleared to null
     * when no card result is returned, and handed out unchanged by getBatchNo.
     */
    private String lastResult = null;
    /**
     * Set only by initDevice. Once it is true, initDevice returns true without calling the core
     * again, whatever device type is passed.
     */
    private boolean connected = false;
    private boolean pinCancelled = false;
    /**
     * May be null. Every callback below is guarded by a null check, so no listener simply means no
     * notifications.
     */
    PosListener listener;
    /**
     * Bound to this instance and passed to the error receiver, so broadcast errors reach this
     * object through the handler.
     */
    private Handler handler = new PosHandler(this);

    /**
     * Order matters here: the core must be initialised before its proxy is fetched, and the proxy
     * must exist before the DeviceInfoManager is built with it. The receiver is registered on the
     * application context with priority -1000, so it runs after receivers of higher priority for
     * the same action.
     */
    public PosCardReader(Context context) {
        this.context = context;
        this.core = PosSingleton.getInstance(this.context);
        this.core.init(true, false, false);
        this.proxy = core.getProxy();
        this.errorReceiver = new ErrorReceiver(handler);
        IntentFilter intentFilter = new IntentFilter(
                "INTENT_ERROR");
        intentFilter.setPriority(-1000);
        this.context.getApplicationContext().registerReceiver(errorReceiver,
                intentFilter);
        // The session tracker supplies queryStatus before a card read and handleResponse after it.
        // The transaction methods use that pair to produce lastResult.
        sessionTracker = new DeviceInfoManager(context, this.proxy, true);
    }

    private static PosCardReader instance;

    /**
     * Lazily creates one instance and keeps the Context from the first call. Contexts passed to
     * later calls are ignored.
     */
    public static PosCardReader getInstance(Context context) {
        if (instance == null) {
            instance = new PosCardReader(context);
        }
        return instance;
    }


    /**
     * Builds a 24-hex-character parameter string: 8 characters of merchantDate, then eight
     * 2-character fields, with emvNumber used three times. When the sub-application info is
     * present, fixed character offsets replace the defaults. Any exception, such as a string too
     * short for a substring, is printed and swallowed. Fields read before the failure keep their
     * new values and the rest keep their defaults. The result is also stored in deviceParams.
     */
    private String buildDeviceParams(int flag) {
        String supportPinPad = "00";
        String isOnlyDebitSupport = "00";
        String supportEmv = "00";
        String emvNumber = "00";
        String supportContactless = "07";//默认支持
        String contactlessCardNum = "01";

        // Any positive flag selects "80". connectDevice always passes 0, so there it stays "00".
        if (flag > 0) {
            supportPinPad = "80";
        }

        String merchantDate = "F0F1A6EB";
        try {
            String subApplicationInfo = core.getSubAppInfo();
            Log.d(logTag, "subApplicationInfo:" + subApplicationInfo);
            if (subApplicationInfo != null && subApplicationInfo.length() > 0) {
                // Characters 8 to 16 of the info replace the default merchantDate.
                String tradeModes = subApplicationInfo.substring(8, 8 + 8);
                merchantDate = tradeModes;
                String mc = subApplicationInfo.substring(18, 18 + 2);
                // Characters 22 to 54 hold sixteen 2-character entries. The loop counts how many
                // of them equal the code at characters 18 to 20.
                String tradeModeList = subApplicationInfo.substring(22, 22 + 32);
                int pointer = 0;
                int missOrFail = 0;
                while (pointer < 16) {
                    String substring = tradeModeList.substring(pointer * 2, pointer * 2 + 2);
                    if (mc.equals(substring)) {
                        missOrFail++;
                    }
                    pointer++;
                }
                // Formats the count as two hex digits. A count of 5 gives "05", 12 gives "0c", and
                // 16 (every entry matched) gives "10".
                if (missOrFail < 16) {
                    emvNumber = "0" + Integer.toHexString(missOrFail);
                } else {
                    emvNumber = Integer.toHexString(missOrFail);
                }

                isOnlyDebitSupport = subApplicationInfo.substring(54, 56);
                supportEmv = subApplicationInfo.substring(58, 60);
                contactlessCardNum = subApplicationInfo.substring(62, 64);
                // The contactless field at characters 220 to 222 is read only when the info is at
                // least 226 characters long. Otherwise it stays "07".
                int length = subApplicationInfo.length() - 4;
                if (222 <= length) {
                    supportContactless = subApplicationInfo.substring(220, 222);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String deviceParams = merchantDate + supportPinPad + emvNumber + isOnlyDebitSupport + supportEmv + emvNumber + emvNumber + supportContactless + contactlessCardNum;
        Log.d(logTag, "deviceParams:" + deviceParams);
        this.deviceParams = deviceParams;
        return deviceParams;
    }

    /**
     * Left-pads with '0' to margin*2 characters. For example, ("12", 2) gives "0012". An input
     * already that long or longer is returned unchanged, because the loop count is then zero or
     * negative.
     */
    public static String padLeftZeros(String inputString, int margin) {
        int len = inputString.length();
        int Total = (margin * 2) - len;
        String ZeroStr = "";
        for (int k = 0; k < Total; k++) {
            ZeroStr = ZeroStr + "0";
        }
        return ZeroStr + inputString;
    }

    /**
     * Encodes five fields as tag, one-byte length and value, with tags 04 through 08 in a fixed
     * order. Each length is the hex character count halved and cast to a byte, so values past 255
     * bytes wrap. The whole body is prefixed with "5049" and its byte count. The count is written
     * in decimal, left-padded to a multiple of 3 digits, then passed through HexUtil.toHexAscii; a
     * 20-byte body uses "020". A missing map key raises an exception, and the method then returns
     * null.
     */
    private String encodeDeviceInfoTlv(HashMap mapInfo) {
        try {
            String deviceType = (String) mapInfo.get("deviceType");
            String deviceTypeLen = HexUtil.toHex(new byte[]{(byte) (deviceType.length() / 2)});
            deviceType = "04" + deviceTypeLen + deviceType;

            String ksn = (String) mapInfo.get("ksn");
            String ksnLen = HexUtil.toHex(new byte[]{(byte) (ksn.length() / 2)});
            ksn = "05" + ksnLen + ksn;

            String factor = (String) mapInfo.get("factor");
            String factorLen = HexUtil.toHex(new byte[]{(byte) (factor.length() / 2)});
            factor = "06" + factorLen + factor;

            String cipher = (String) mapInfo.get("cipher");
            String cipherLen = HexUtil.toHex(new byte[]{(byte) (cipher.length() / 2)});
            cipher = "07" + cipherLen + cipher;

            String subVersion = (String) mapInfo.get("subVersion");
            String subVersionLen = HexUtil.toHex(new byte[]{(byte) (subVersion.length() / 2)});
            subVersion = "08" + subVersionLen + subVersion;

            String result = deviceType + ksn + factor + cipher + subVersion;
            return "5049" + HexUtil.toHexAscii(padLeftToBlock3(String.valueOf(result.length() / 2))) + result;

        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * Same five fields as the TLV form, but each gets a two-byte prefix (3031 to 3035) and a
     * 3-digit decimal length converted with toHexAscii. The fields are wrapped once more under the
     * "4132" prefix. A missing key again yields null through the catch.
     */
    private String encodeDeviceInfoAscii(HashMap mapInfo) {
        try {
            String deviceType = (String) mapInfo.get("deviceType");
            String deviceTypePrefix = "3031";
            String deviceTypeLen = HexUtil.toHexAscii(padLeftToBlock3(String.valueOf(deviceType.length() / 2)));
            deviceType = deviceTypePrefix + deviceTypeLen + deviceType;

            String ksn = (String) mapInfo.get("ksn");
            String ksnPrefix = "3032";
            String ksnLen = HexUtil.toHexAscii(padLeftToBlock3(String.valueOf(ksn.length() / 2)));
            ksn = ksnPrefix + ksnLen + ksn;

            String factor = (String) mapInfo.get("factor");
            String factorPrefix = "3033";
            String factorLen = HexUtil.toHexAscii(padLeftToBlock3(String.valueOf(factor.length() / 2)));
            factor = factorPrefix + factorLen + factor;

            String cipher = (String) mapInfo.get("cipher");
            String cipherPrefix = "3034";
            String cipherLen = HexUtil.toHexAscii(padLeftToBlock3(String.valueOf(cipher.length() / 2)));
            cipher = cipherPrefix + cipherLen + cipher;

            String subVersion = (String) mapInfo.get("subVersion");
            String subVersionPrefix = "3035";
            String subVersionLen = HexUtil.toHexAscii(padLeftToBlock3(String.valueOf(subVersion.length() / 2)));
            subVersion = subVersionPrefix + subVersionLen + subVersion;

            String result = deviceType + ksn + factor + cipher + subVersion;
            String resultPrefix = "4132";
            String resultLen = HexUtil.toHexAscii(padLeftToBlock3(String.valueOf(result.length() / 2)));
            result = resultPrefix + resultLen + result;

            // The outermost length is the byte count as plain decimal digits padded to 4
            // characters, not hex-ASCII converted. A 100-byte body gives "0100".
            String fra = padLeftZeros(String.valueOf(result.length() / 2), 2);

            return fra + result;

        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * Appends spaces up to the next multiple of 8 characters. "15" becomes "15" plus six spaces,
     * while "" and 8-character inputs are unchanged.
     */
    private String padRightToBlock8(String content) {
        int append = 8 - content.length() % 8;
        if (append != 8) {
            String sb = "";
            for (int k = 0; k < append; k++) {
                sb = sb + " ";
            }
            content += sb;
        }
        return content;
    }

    /**
     * Left-pads with '0' to the next multiple of 3 characters. "5" gives "005", "20" gives "020",
     * "123" is unchanged and "1234" gives "001234".
     */
    private String padLeftToBlock3(String content) {
        int append = 3 - content.length() % 3;
        if (append != 3) {
            String sb = "";
            for (int k = 0; k < append; k++) {
                sb = sb + "0";
            }
            content = sb + content;
        }
        return content;
    }

    /**
     * Converts the core's hex part number into text one byte per character. A null part number
     * passes through as null, and the transaction methods then stop.
     */
    private String getDevicePnAscii() {
        String devicePN = core.getDevicePn();
        if (devicePN != null) {
            Log.e("devicePN：", devicePN);
            byte[] bts = HexUtil.fromHex(devicePN);
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < bts.length; i++) {
                strBuf.append((char) bts[i]);
            }
            devicePN = strBuf.toString();
        }
        return devicePN;
    }


    @Override
    public int exchange(byte[] sndBuf, int sndLen, byte[] rcvBuf, int ms) {
        return core.exchange(sndBuf, sndLen, rcvBuf, ms);
    }


    @Override
    public Boolean displayQRCode(String barCodeType, String barCodeValue, int ms) {
        try {
            if (barCodeType == null) {
                Log.e(logTag, "二维码类型有误");
                return false;
            }
            if (!(barCodeValue.length() >= 1 && barCodeValue.length() <= 150)) {
                Log.e(logTag, "数据长度有误");
                return false;
            }
            String hexValue = HexUtil.toHexAscii(barCodeValue);
            return core.display(Byte.valueOf((byte) 0x00), barCodeType + hexValue, ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The MAC is returned as the hex string under "resultMac", while the listener receives the
     * same value decoded to bytes.
     */
    @Override
    public String calculateMac(int ms, byte[] macData) {
        byte tags = 0x00;
        if (macData.length >= 256) {
            tags |= 0x80;//256字节及以上的数据需要设置为0x80
        }
        HashMap<String, String> result = core.calculateMac(macData, tags);
        // On a null result, listeners get onCalculateMac(null) and the caller gets null.
        if (result != null) {
            String returnMac = result.get("resultMac");
            if (listener != null)
                listener.onCalculateMac(HexUtil.fromHex(returnMac));
            return returnMac;
        } else {
            if (listener != null)
                listener.onCalculateMac(null);
            return null;
        }
    }


    @Override
    public String sendTradeResponse(String statusCode, String seq) {
        // A plain "00" is turned into its hex-ASCII form first. After that only "3030" goes on:
        // any other status returns null without contacting the device.
        if ("00".equals(statusCode))
            statusCode = HexUtil.toHexAscii(statusCode);
        if (!"3030".equals(statusCode)) {
            return null;
        }
        // The parser is given this fixed tag list. Only tags 91, 71 and 72 are used below to
        // rebuild the response sequence.
        String[] tags = {"84", "9f26", "9f27", "9f10", "9f37", "9f36", "95", "9a", "9c", "9f02", "5f2a", "5f34", "82", "9f1a", "9f03", "9f33", "9f34", "9f35", "9f1e", "9f09", "9f41", "9b", "50", "91", "71", "72"};
        TlvParser parser = new TlvParser(tags);
        // An empty, null or odd-length seq skips parsing and falls back to the default all-zero 91
        // field.
        if (seq != null && seq.length() > 0 && seq.length() % 2 == 0) {
            byte[] data = HexUtil.fromHex(seq);
            TlvItem[] items = parser.parse(data);
            String source = "";
            String scriptTl = "";
            String issuerTl = "";
            for (int i = 0; i < items.length; i++) {
                // The 91 value is forced to exactly 10 bytes. An 8-byte value "1122334455667788"
                // is right-padded with zeros to "11223344556677880000" and becomes
                // "910a11223344556677880000", and longer values are cut to 20 hex characters. If
                // the tag repeats, the last occurrence wins.
                if ("91".equalsIgnoreCase(items[i].getTag())) {
                    String value = HexUtil.toHex(items[i].getValue());
                    while (value.length() < 20) {
                        value += "0";
                    }
                    if (value.length() > 20) {
                        value = value.substring(0, 20);
                    }
                    source = "910a" + value;
                }
                if ("71".equalsIgnoreCase(items[i].getTag())) {
                    String value = HexUtil.toHex(items[i].getValue());
                    // The length is the parsed item length cast to one byte, so values above 255
                    // wrap.
                    String tl = HexUtil.toHex(new byte[]{(byte) items[i].getLength()});
                    issuerTl = "71" + tl + value;

                }
                if ("72".equalsIgnoreCase(items[i].getTag())) {
                    String value = HexUtil.toHex(items[i].getValue());
                    String tl = HexUtil.toHex(new byte[]{(byte) items[i].getLength()});
                    scriptTl = "72" + tl + value;
                }
            }
            // Output order is always 91, then 71, then 72. A missing 71 or 72 contributes an empty
            // string.
            seq = (source.length() == 0 ? "910a00000000000000000000" : source) + issuerTl + scriptTl;
        } else {
            seq = "910a00000000000000000000";
        }
        statusCode += seq;
        return core.sendTradeResponse(statusCode);
    }

    @Override
    public HashMap readCardNumber(byte ms) {
        String dateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        HashMap result = core.swipeCard("0", dateStr.substring(2), (byte) 0x00, ms);
        HashMap cardNumberInfo = new HashMap();
        if (result != null && "9000".equals(result.get("errorCode"))) {
            cardNumberInfo.put("cardNumber", result.get("cardNumber"));
            cardNumberInfo.put("cardType", result.get("cardType"));
        } else {
            Log.d(logTag, "get cardNumber failed!");
        }
        // The listener gets an empty map when reading the card number failed.
        if (listener != null) {
            listener.onReadCardNumber(cardNumberInfo);
        }
        return cardNumberInfo;
    }

    @Override
    public HashMap getEncPinblock(String pin, byte ptcAlgId, Object... otherMethods) {
        if (null == pin) {
            return null;
        }
        if (pin.length() == 0) {
            HashMap result = new HashMap();
            result.put("encPinblock", "FFFFFFFFFFFFFFFF");
            result.put("pinErrorCode", "9000");
            return result;
        }
        //两位十六进制长度 + 数据，右补F至16位
        String lenHex = Integer.toHexString(pin.length());
        StringBuilder builder = new StringBuilder();
        if (lenHex.length() < 2) {
            builder.append("0");
        }
        String block = builder.append(lenHex).append(pin).toString();
        for (int length = block.length(); length < 16; length++) {
            block = block + "F";
        }
        return core.getEncPinblock(block, ptcAlgId, otherMethods);
    }

    @Override
    public HashMap executeTransaction(String amount, String dateTime, byte tradeType, byte timeout, String countryCode, String terminalCode, Object... otherMethods) {

        String terminalCodeImg = null;
        boolean isSupportQrPay = core.display(Byte.valueOf((byte) 0x02), null, 0x00);
        // When QR pay is supported, the terminal code is sent as a length byte, countryCode and
        // the code as hex-ASCII. The length is the code's byte count plus one, so "12345" (5
        // bytes) gives length 06.
        if (isSupportQrPay) {
            String accountHex = HexUtil.toHexAscii(terminalCode);
            String tl = HexUtil.toHex(new byte[]{(byte) ((accountHex.length() / 2) + 1)});
            terminalCodeImg = tl + countryCode + accountHex;
        }
        // This is cleared before each transaction. displayText sets it, so a later 8005 PIN result
        // is treated as a user cancel and the method returns null.
        pinCancelled = false;
        if (amount == null || amount.length() > 12) {
            Log.d(logTag, "amount is not consistent with format");
            return null;
        }
        String devicePN = getDevicePnAscii();
        if (devicePN == null) {
            Log.d(logTag, "pn number is null");
            return null;
        }
        Log.d(logTag, "pnNum:" + devicePN);
        HashMap pinInfo = core.getPinInfo();
        if (listener != null) {
            listener.onWaitingForCard();
        }
        // Status is queried before the card read, and handleResponse later receives this earlier
        // value.
        String successParam = sessionTracker.queryStatus();
        HashMap result = core.swipeCard(amount, dateTime, tradeType, timeout, terminalCodeImg, otherMethods);
        if (listener != null && result != null && "9000".equals(result.get("errorCode"))) {
            // onChipCardSwiped fires only for a 9000 read whose service code starts with 2 or 6.
            // It comes before onReadCardData.
            if (result.get("serviceCode") != null && (((String) result.get("serviceCode")).startsWith("2") || ((String) result.get("serviceCode")).startsWith("6"))) {
                listener.onChipCardSwiped(result);
            }
        }
        // With no pin-pad info, the PIN step is skipped when the part number ends in "63250" and
        // runs otherwise. With pin-pad info, it runs only when isKeyboard is "1".
        if (pinInfo == null) {
            if (devicePN.endsWith("63250")) {
                //此型号不走密码输入
            } else {
                if (result == null || !"9000".equals(result.get("errorCode"))) {
                    Log.d(logTag, "get card infomation failed!");
                } else {
                    if (listener != null) {
                        Log.d(logTag, "onReadCardData");
                        listener.onReadCardData(result);
                    }
                    HashMap pin = core.getEncPinblock(null, (byte) 0x00);

                    if (pin == null) {
                        Log.d(logTag, "get pin failed!");
                        // PIN outcomes overwrite errorCode. A null reply gives 0013, 8005 gives
                        // 0015, 0021 gives 0016, 0020 gives 0010 and any other non-9000 code gives
                        // 0014.
                        result.put("errorCode", "0013");
                    } else {
                        Log.d(logTag, "pinErrorCode:" + pin.get("pinErrorCode"));
                        if (!"9000".equals(pin.get("pinErrorCode"))) {
                            if ("8005".equals(pin.get("pinErrorCode"))) {
                                if (pinCancelled) {
                                    return null;
                                }
                                result.put("errorCode", "0015");
                            } else if ("0021".equals(pin.get("pinErrorCode"))) {
                                result.put("errorCode", "0016");
                            } else if ("0020".equals(pin.get("pinErrorCode"))) {
                                result.put("errorCode", "0010");
                            } else {
                                result.put("errorCode", "0014");
                            }
                        } else {
                            // On success the encrypted block is stored under "pin". "pinRandom" is
                            // added only when generalRandom is non-empty.
                            result.put("pin", pin.get("encPinblock"));
                            String randomString = (String) pin.get("generalRandom");
                            if (randomString.length() != 0) {
                                Log.d(logTag, "有随机数");
                                result.put("pinRandom", randomString);
                            }
                        }
                    }
                }
            }
        } else {
            // This branch repeats the PIN handling above, with isKeyboard as its only condition.
            Object isKeyBoard = pinInfo.get("isKeyboard");
            if ("1".equals(isKeyBoard)) {
                if (result == null || !"9000".equals(result.get("errorCode"))) {
                    Log.d(logTag, "get card infomation failed!");
                } else {
                    if (listener != null) {
                        listener.onReadCardData(result);
                    }
                    HashMap pin = core.getEncPinblock(null, (byte) 0x00);
                    if (pin == null) {
                        Log.d(logTag, "get pin failed!");
                        result.put("errorCode", "0013");
                    } else {
                        Log.d(logTag, "pinErrorCode:" + pin.get("pinErrorCode"));
                        if (!"9000".equals(pin.get("pinErrorCode"))) {
                            if ("8005".equals(pin.get("pinErrorCode"))) {
                                if (pinCancelled) {
                                    return null;
                                }
                                result.put("errorCode", "0015");
                            } else if ("0021".equals(pin.get("pinErrorCode"))) {
                                result.put("errorCode", "0016");
                            } else if ("0020".equals(pin.get("pinErrorCode"))) {
                                result.put("errorCode", "0010");
                            } else {
                                result.put("errorCode", "0014");
                            }
                        } else {
                            result.put("pin", pin.get("encPinblock"));
                            String randomString = (String) pin.get("generalRandom");
                            if (randomString.length() != 0) {
                                Log.d(logTag, "有随机数");
                                result.put("pinRandom", randomString);
                            }
                        }
                    }
                }
            }
        }
        // A null card result leaves lastResult null without calling the tracker. The listener
        // still gets onResult, possibly with null.
        lastResult = result == null ? null : sessionTracker.handleResponse(getSdkVersion(), (String) result.get("errorCode"), successParam);
        if (listener != null) {
            listener.onResult(result);
        }
        return result;
    }

    @Override
    public HashMap swipeCard(String amount, String dateTime, byte tradeType, byte timeout, boolean getCardVmode, Object... otherMethods) {
        if (amount == null || amount.length() > 12) {
            Log.d(logTag, "amount is not consistent with format");
            return null;
        }

        String devicePN = getDevicePnAscii();
        if (devicePN == null) {
            Log.d(logTag, "pn number is null");
            return null;
        }
        Log.d(logTag, "pnNum:" + devicePN);
        HashMap pinInfo = core.getPinInfo();
        if (listener != null) {
            listener.onWaitingForCard();
        }
        String successParam = sessionTracker.queryStatus();
        HashMap result = core.swipeCard(amount, dateTime, tradeType, timeout, otherMethods);
        if (result == null) {
            lastResult = null;
            if (listener != null) {
                listener.onResult(null);
            }
            return null;
        }
        // The null check on result is already guaranteed by the early return above. Only the 9000
        // and service-code tests decide this callback.
        if (listener != null && result != null && "9000".equals(result.get("errorCode"))) {
            if (result.get("serviceCode") != null && (((String) result.get("serviceCode")).startsWith("2") || ((String) result.get("serviceCode")).startsWith("6"))) {
                listener.onChipCardSwiped(result);
            }
        }
        // Every non-null result carries a "pin" key; it stays empty when no PIN is collected or
        // PIN entry fails.
        result.put("pin", "");
        if (pinInfo == null) {
            if (devicePN.endsWith("63250")) {
                //此型号不走密码输入
            } else {
                if (getCardVmode || !"02".equals(result.get("cardType"))) {
                    if (result == null || !"9000".equals(result.get("errorCode"))) {
                        Log.d(logTag, "get card infomation failed!");
                    } else {
                        if (listener != null) {
                            Log.d(logTag, "onReadCardData");
                            listener.onReadCardData(result);
                        }
                        HashMap pin = core.getEncPinblock(null, (byte) 0x00);

                        if (pin == null) {
                            Log.d(logTag, "get pin failed!");
                            result.put("errorCode", "0013");
                        } else {
                            Log.d(logTag, "pinErrorCode:" + pin.get("pinErrorCode"));
                            if (!"9000".equals(pin.get("pinErrorCode"))) {
                                // Unlike executeTransaction, 8005 always maps to 0015 here,
                                // because pinCancelled is not consulted.
                                if ("8005".equals(pin.get("pinErrorCode"))) {
                                    result.put("errorCode", "0015");
                                } else if ("0021".equals(pin.get("pinErrorCode"))) {
                                    result.put("errorCode", "0016");
                                } else if ("0020".equals(pin.get("pinErrorCode"))) {
                                    result.put("errorCode", "0010");
                                } else {
                                    result.put("errorCode", "0014");
                                }
                            } else {
                                result.put("pin", pin.get("encPinblock"));
                                String randomString = (String) pin.get("generalRandom");
                                if (randomString.length() != 0) {
                                    Log.d(logTag, "有随机数");
                                    result.put("pinRandom", randomString);
                                }
                            }
                        }
                    }
                }

            }
        } else {
            Object isKeyBoard = pinInfo.get("isKeyboard");
            if ("1".equals(isKeyBoard)) {
                if (getCardVmode || !"02".equals(result.get("cardType"))) {
                    if (result == null || !"9000".equals(result.get("errorCode"))) {
                        Log.d(logTag, "get card infomation failed!");
                    } else {
                        if (listener != null) {
                            listener.onReadCardData(result);
                        }
                        HashMap pin = core.getEncPinblock(null, (byte) 0x00);
                        if (pin == null) {
                            Log.d(logTag, "get pin failed!");
                            result.put("errorCode", "0013");
                        } else {
                            Log.d(logTag, "pinErrorCode:" + pin.get("pinErrorCode"));
                            if (!"9000".equals(pin.get("pinErrorCode"))) {
                                if ("8005".equals(pin.get("pinErrorCode"))) {
                                    result.put("errorCode", "0015");
                                } else if ("0021".equals(pin.get("pinErrorCode"))) {
                                    result.put("errorCode", "0016");
                                } else if ("0020".equals(pin.get("pinErrorCode"))) {
                                    result.put("errorCode", "0010");
                                } else {
                                    result.put("errorCode", "0014");
                                }
                            } else {
                                result.put("pin", pin.get("encPinblock"));
                                String randomString = (String) pin.get("generalRandom");
                                if (randomString.length() != 0) {
                                    Log.d(logTag, "有随机数");
                                    result.put("pinRandom", randomString);
                                }
                            }
                        }
                    }
                }
            }
        }
        // errorCode here already reflects any PIN mapping above, so the tracker sees the final
        // code.
        lastResult = sessionTracker.handleResponse(getSdkVersion(), (String) result.get("errorCode"), successParam);
        if (listener != null) {
            listener.onResult(result);
        }
        return result;
    }

    /**
     * Only validates the amount and reads the card. There is no part-number check, PIN step,
     * waiting callback or lastResult update.
     */
    public HashMap runCommand(String amount, String dateTime, byte tradeType, byte timeout, Object... otherMethods) {
        if (amount == null || amount.length() > 12) {
            Log.d(logTag, "amount is not consistent with format");
            return null;
        }
        HashMap result = core.swipeCard(amount, dateTime, tradeType, timeout, otherMethods);
        if (listener != null) {
            listener.onResult(result);
        }
        return result;
    }

    @Override
    public void setCallback(PosListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDebug(boolean enabled) {
        AppLogger.setEnabled(enabled);
    }


    /**
     * The listener receives the core's cancel outcome through onToggle.
     */
    @Override
    public boolean cancel() {
        boolean flag = core.cancel();
        if (listener != null) {
            listener.onToggle(flag);
        }
        return flag;
    }

    /**
     * Written only by exchangeSecure on a good 008800520a reply and read by the later 0084000008
     * request. That request therefore needs the earlier exchange to have filled it first.
     */
    byte[] savedBlock;


    @Override
    public boolean setPrinterParam(byte ms, Object obj) {
        return core.setPrinterParam(ms, obj);
    }

    @Override
    public boolean printSalesSlip(DeviceInfo2 deviceInfo, HashMap params, byte mode) {
        return core.printSalesSlip(deviceInfo, params, mode);
    }

    /**
     * Sends F0B1000200 with byte 3 replaced by the argument, so 0x05 sends F0B1000500, and waits
     * 3000 ms. Returns true only when the reply ends with status 90 00.
     */
    @Override
    public boolean isCommandOk(Byte cancelTimeout) {
        byte[] sndBuf = HexUtil.fromHex("F0B1000200");
        sndBuf[3] = cancelTimeout;
        byte[] rcvBuf = new byte[PinPadDriver.MAX_RESPONSE_LENGTH];
        int len = core.exchange(sndBuf, sndBuf.length, rcvBuf, 3000);
        if (len > 0) {
            byte[] trueRcvBuf = new byte[len];
            System.arraycopy(rcvBuf, 0, trueRcvBuf, 0, len);
            if (trueRcvBuf[len - 2] == (byte) 0x90 && trueRcvBuf[len - 1] == (byte) 0x00) {
                return true;
            }
        }
        return false;
    }


    /**
     * Device names map to AUDIO_DEVICE, BT_DEVICE or USB_DEVICE. An unrecognised name leaves the
     * type null, and that null is passed to the core.
     */
    @Override
    public boolean initDevice(String deviceType) {
        if (TextUtils.isEmpty(deviceType)) {
            return false;
        }
        DeviceType2 deviceType2 = null;
        if ("AudioDevice".equals(deviceType)) {
            deviceType2 = DeviceType2.AUDIO_DEVICE;
        } else if ("BlueToothDevice".equals(deviceType)) {
            deviceType2 = DeviceType2.BT_DEVICE;
        } else if ("USBDevice".equals(deviceType)) {
            deviceType2 = DeviceType2.USB_DEVICE;
        }
        if (!connected) {
            connected = core.initDevice(deviceType2);
            if (connected) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }


    @Override
    public boolean updateMainKey(byte[] mainKey) {
        String val = HexUtil.toHex(mainKey);
        // A 12-byte key is widened to 20 bytes: its first 8 bytes twice, then its last 4. Other
        // lengths pass through unchanged.
        if (mainKey != null && mainKey.length == 12) {
            //12字节时重复前8字节扩展为20字节
            val = val.substring(0, 16) + val.substring(0, 16) + val.substring(16, 16 + 8);
        }
        return core.updateMainKey(val);
    }


    @Override
    public boolean printSignature(byte[] buf, StateCallback callback) {
        return core.printSignature(buf, callback);
    }

    /**
     * Returns the core's per-key flags unchanged and passes the same array to onUpdateWorkingKey.
     */
    @Override
    public boolean[] updateWorkingKey(String first, String second, String third) {
        boolean[] flags = core.updateWorkKeys(first, second, third);
        if (listener != null) {
            listener.onUpdateWorkingKey(flags);
        }
        return flags;
    }

    @Override
    public int exchangeSecure(byte[] sndBuf, int sndLen, byte[] rcvBuf, int ms) {
        // The first 5 bytes of sndBuf pick the handling, so sndBuf must hold at least 5 bytes.
        byte[] header = new byte[5];
        System.arraycopy(sndBuf, 0, header, 0, 5);
        String info = ByteUtils2.toHexString(header, header.length);
        Log.d("WX", info);
        // For this header, a good reply (ending 9000) longer than 10 bytes is split. Its last 10
        // bytes go to savedBlock, the remaining head bytes go back in rcvBuf, and the returned length
        // drops by 10. A 30-byte reply returns 20.
        if (info.equals("008800520a")) {
            int len = core.exchange(sndBuf, sndLen, rcvBuf, ms);
            if (len > 0) {
                byte[] trueRcvBuf = new byte[len];
                System.arraycopy(rcvBuf, 0, trueRcvBuf, 0, len);
                if (trueRcvBuf[len - 2] == (byte) 0x90 && trueRcvBuf[len - 1] == (byte) 0x00) {
                    if (len > 10) {
                        savedBlock = new byte[10];
                        len -= 10;
                        byte[] headBlock = new byte[len];
                        System.arraycopy(trueRcvBuf, 0, headBlock, 0, headBlock.length);
                        System.arraycopy(trueRcvBuf, trueRcvBuf.length - savedBlock.length, savedBlock, 0, savedBlock.length);
                        System.arraycopy(headBlock, 0, rcvBuf, 0, headBlock.length);
                        ByteUtils2.toHexString(rcvBuf, rcvBuf.length);
                    }
                }
            }
            return len;
        } else if (info.equals("0084000008")) {
            System.arraycopy(savedBlock, 0, rcvBuf, 0, 10);
            ByteUtils2.toHexString(rcvBuf, rcvBuf.length);
            return 10;
        } else {
            return core.exchange(sndBuf, sndLen, rcvBuf, ms);
        }
    }

    @Override
    public Boolean displayText(String data, int ms) {
        Boolean isSuccess = false;
        try {
            pinCancelled = true;
            core.disconnect();
            byte[] dataGBK = data.getBytes("GBK");
            String hexData = HexUtil.toHex(dataGBK);
            if (!(hexData.length() / 2 >= 1 && hexData.length() / 2 <= 21)) {
                Log.e(logTag, "数据长度有误");
                return isSuccess;
            }
            isSuccess = core.display(Byte.valueOf((byte) 0x01), hexData, ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }


    @Override
    public boolean isConnected() {
        return core.isConnected();
    }


    /**
     * Same pattern as isCommandOk, but with command F0B2000200 and byte 3 taken from lcLen.
     */
    @Override
    public boolean isStatusOk(Byte lcLen) {
        byte[] sndBuf = HexUtil.fromHex("F0B2000200");
        sndBuf[3] = lcLen;
        byte[] rcvBuf = new byte[PinPadDriver.MAX_RESPONSE_LENGTH];
        int len = core.exchange(sndBuf, sndBuf.length, rcvBuf, 3000);
        if (len > 0) {
            byte[] trueRcvBuf = new byte[len];
            System.arraycopy(rcvBuf, 0, trueRcvBuf, 0, len);
            if (trueRcvBuf[len - 2] == (byte) 0x90 && trueRcvBuf[len - 1] == (byte) 0x00) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean connectDevice(String address) {
        // Device parameters are rebuilt and applied only when connect succeeds, and always with
        // flag 0.
        boolean success = core.connect(address, true);
        if (success) {
            String params = buildDeviceParams(0);
            core.applyDeviceParams(params);
        }
        if (listener != null) {
            listener.onConnected(success);
        }
        return success;
    }


    /**
     * The same string is passed to sessionTracker.handleResponse by both transaction methods.
     */
    @Override
    public String getSdkVersion() {
        return "V1.00.00.R6439";
    }


    /**
     * Same pattern again, with command F0C2000200 and byte 3 taken from the argument.
     */
    @Override
    public boolean isErrorCode(Byte ms) {
        byte[] sndBuf = HexUtil.fromHex("F0C2000200");
        sndBuf[3] = ms;
        byte[] rcvBuf = new byte[PinPadDriver.MAX_RESPONSE_LENGTH];
        int len = core.exchange(sndBuf, sndBuf.length, rcvBuf, 3000);
        if (len > 0) {
            byte[] trueRcvBuf = new byte[len];
            System.arraycopy(rcvBuf, 0, trueRcvBuf, 0, len);
            if (trueRcvBuf[len - 2] == (byte) 0x90 && trueRcvBuf[len - 1] == (byte) 0x00) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean confirmTransaction(String digits) {
        return core.confirmTransaction(new String[]{digits});
    }


    @Override
    public String sendTradeResponse(String digits) {
        return core.sendTradeResponse(digits);
    }


    @Override
    public void disconnect() {
        core.disconnect();
    }


    @Override
    public String getDeviceSn() {
        return core.getSn();
    }


    @Override
    public boolean updateMerchantTerminalNum(String data) {
        return core.updateMerchantTerminalNum(data);
    }


    @Override
    public String getPowerState() {
        return core.getPowerState();
    }


    @Override
    public boolean updateBatchFlowNum(String data) {
        return core.updateBatchFlowNum(data);
    }


    @Override
    public boolean confirmTransaction() {
        return core.confirmTransaction();
    }


    @Override
    public boolean setDeviceName(String data) {
        return core.setDeviceName(data);
    }


    /**
     * Returns null only when both values are null. If just one is null, Java string joining writes
     * it as "null", so "A" and null give "A\nnull".
     */
    public String getDeviceDetails() {
        String strVersion = core.getDeviceVersion();
        Log.d(logTag, "deviceVersion：" + strVersion);
        String subAppParam = core.getSubAppInfo();
        Log.d(logTag, "subAppParam：" + subAppParam);
        String subApplicationInfo = null;
        if (subAppParam == null && strVersion == null) {

        } else {
            subApplicationInfo = subAppParam + "\n" + strVersion;
        }
        return subApplicationInfo;
    }


    @Override
    public boolean setDeviceMac(String data) {
        return core.setDeviceMac(data);
    }


    @Override
    public String getMerchantTerminalNum() {
        return core.getMerchantTerminalNum();
    }


    @Override
    public boolean isMatch(String data) {
        return core.updateMerchantTerminalNum("000000" + data);
    }


    @Override
    public HashMap getBatchFlowNum() {
        return core.getBatchFlowNum();
    }


    @Override
    public String getCardNo() {
        String cardnoword = core.getMerchantTerminalNum();
        if (cardnoword != null) {
            return cardnoword.substring(6);
        }
        return null;
    }


    @Override
    public int getUnprintedCount() {
        return core.getUnprintedCount();
    }


    @Override
    public String getCardNumber() {
        try {
            String dateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

            HashMap result = core.swipeCard("0", dateStr.substring(2), (byte) 0x00, (byte) 100);
            if (result != null) {
                return (String) result.get("cardNumber");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public boolean[] getFlags() {
        // flags[0] is the main key state. Work key states fill from index 1, so at most 3 fit. On
        // any exception, the values set so far are kept.
        boolean[] flags = new boolean[]{false, false, false, false};
        try {
            boolean mainKeyUpdated = core.isMainKeyUpdated();
            boolean[] workKeysUpdated = core.getWorkKeysUpdated();
            flags[0] = mainKeyUpdated;
            System.arraycopy(workKeysUpdated, 0, flags, 1, workKeysUpdated.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flags;
    }


    @Override
    public boolean isOpen() {
        byte[] sndBuf = HexUtil.fromHex("F0B1000200");
        byte[] rcvBuf = new byte[PinPadDriver.MAX_RESPONSE_LENGTH];
        int len = core.exchange(sndBuf, sndBuf.length, rcvBuf, 3000);
        if (len > 0) {
            byte[] trueRcvBuf = new byte[len];
            System.arraycopy(rcvBuf, 0, trueRcvBuf, 0, len);
            if (trueRcvBuf[len - 2] == (byte) 0x90 && trueRcvBuf[len - 1] == (byte) 0x00) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean isPrinting() {
        byte[] sndBuf = HexUtil.fromHex("F0B2000200");
        byte[] rcvBuf = new byte[PinPadDriver.MAX_RESPONSE_LENGTH];
        int len = core.exchange(sndBuf, sndBuf.length, rcvBuf, 3000);
        if (len > 0) {
            byte[] trueRcvBuf = new byte[len];
            System.arraycopy(rcvBuf, 0, trueRcvBuf, 0, len);
            if (trueRcvBuf[len - 2] == (byte) 0x90 && trueRcvBuf[len - 1] == (byte) 0x00) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean isSignedIn() {
        try {
            String sn = core.getSn();
            if (sn != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public boolean hasRecord() {
        try {
            String stat = core.getPowerState();
            if (stat != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public HashMap getResult() {
        HashMap info = new HashMap();
        try {
            String version = core.getSn();
            HashMap pin = core.getPinInfo();
            String flag;

            info.put("sn", version);
            if (pin == null) {
                String dpn = getDevicePnAscii();
                if (dpn.contains("6325"))
                    flag = "0";
                else
                    flag = "1";
            } else {
                flag = (String) pin.get("isKeyboard");
            }
            info.put("sn", version);
            info.put("isKeyboard", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    @Override
    public HashMap getExtra() {
        HashMap map = new HashMap();
        String deviceType = "00";
        String ksn = core.getKsn();
        if (ksn == null) {
            return null;
        }
        // A KSN of "00" marks isOldDevice as "01" and is replaced by a fixed 8-byte prefix
        // followed by the serial in hex-ASCII.
        if (ksn.equals("00")) {
            deviceType = "01";
            ksn = "3030303032343033";
            ksn += HexUtil.toHexAscii(core.getSn());
        }
        // ksn and deviceType are set only for KSNs of at least 16 hex characters. deviceType is
        // characters 12 to 16, so a shorter KSN leaves both keys absent.
        if (ksn.length() >= 16) {
            map.put("ksn", ksn);
            map.put("deviceType", ksn.substring(12, 16));
        }
        String version = core.getSubVersion();
        if (version != null) {
            // Takes the text between the first and second "R", pads it with spaces to a multiple
            // of 8 and hex-ASCII encodes it. "AR12" gives "12" plus six spaces.
            String[] parts = version.split("R");
            if (parts.length < 2) {
                return null;
            }
            String subVersion = HexUtil.toHexAscii(padRightToBlock8(parts[1]));
            map.put("subVersion", subVersion);
        }
        map.put("isOldDevice", deviceType);
        // Fixed hex constants added to every non-null map.
        map.put("deviceModel", "54594865737469613731312056332E30");
        map.put("company", "577568616E205469616E797520496E666F726D6174696F6E20496E64757374727920436F2E2C204C7464");
        return map;
    }


    @Override
    public HashMap getDeviceInfo() {
        return core.getDeviceInfo();
    }

    @Override
    public String getDeviceInfoTlv() {
        HashMap info = core.getDeviceInfo();
        if (info == null) {
            return null;
        }
        HashMap extra = this.getExtra();
        if (extra == null) {
            return null;
        }
        info.put("deviceType", extra.get("deviceType"));
        String version = core.getSubVersion();
        if (version != null) {
            String[] parts = version.split("R");
            if (parts.length < 2) {
                return null;
            }
            String subVersion = HexUtil.toHexAscii(padRightToBlock8(parts[1]));
            info.put("subVersion", subVersion);
        }
        return encodeDeviceInfoTlv(info);
    }

    @Override
    public String getDeviceInfoAscii() {
        HashMap info = core.getDeviceInfo();
        if (info == null) {
            return null;
        }
        HashMap extra = this.getExtra();
        if (extra == null) {
            return null;
        }
        info.put("deviceType", extra.get("deviceType"));
        String version = core.getSubVersion();
        if (version != null) {
            String[] parts = version.split("R");
            if (parts.length < 2) {
                return null;
            }
            String subVersion = HexUtil.toHexAscii(padRightToBlock8(parts[1]));
            info.put("subVersion", subVersion);
        }
        return encodeDeviceInfoAscii(info);
    }

    @Override
    public String getBatchNo() {
        return lastResult;
    }
}
