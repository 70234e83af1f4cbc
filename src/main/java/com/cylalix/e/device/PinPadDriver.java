/*
 * Drives a PIN pad by building byte commands from named templates, sending them through the base
 * class's sendCommand and turning each reply into a string map or a boolean. Each public override
 * logs, then delegates to one private method: PIN block fetch, card read or transaction
 * confirmation. A reply is read as its data followed by two status bytes, and 90 00 counts as
 * success. Static DeviceSettings values decide which optional fields a command carries, and the
 * swipe P2 byte is carried between calls: a type-only card reply changes it for the next swipe,
 * and later swipe or confirm calls reset it. Failures are also reported to the app through an
 * INTENT_ERROR broadcast.
 */
package com.cylalix.e.device;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cylalix.bluetooth.util.ByteUtils2;
import com.cylalix.apdu.AppLog;
import com.cylalix.apdu.AppLogger;
import com.cylalix.apdu.HexUtil;
import com.cylalix.h.a.tlv.TlvItem;
import com.cylalix.h.a.tlv.TlvParser;
import com.cylalix.device.terminal.TerminalCommands;

import java.util.HashMap;
import java.util.Locale;

/**
 * Every private method follows one pattern: check the connection, copy a template, patch its
 * header bytes, append a data field assembled as hex text, send it with a fixed timeout into a
 * MAX_RESPONSE_LENGTH buffer, then split the reply. The public methods add nothing but logging and
 * return the private result unchanged, null included.
 */
public class PinPadDriver extends PinPadBase
{
    /**
     * Size of every response buffer given to sendCommand. Only the first ret bytes are read
     * afterwards, so a reply, including its two status bytes, is expected to fit within 300 bytes.
     */
    public static final int MAX_RESPONSE_LENGTH = 300;
    
    /**
     * Log tag shared by AppLog, AppLogger and Log. It is the simple class name, so entries read
     * PinPadDriver.
     */
    private String          tag                 = PinPadDriver.class.getSimpleName();
    
    /**
     * Kept from the constructor only so error broadcasts can be addressed to this application's
     * package and sent.
     */
    private Context         context;
    
    /**
     * Static, so it is shared by every instance. Each fetch method clears it on entry. When a send
     * returns fewer than two bytes, the method waits 300 ms and then reads it to choose the cancel
     * code (0021 for PIN, 0011 for swipe) over the plain failure code, and clears it again.
     * Nothing in this class sets it to true.
     */
    public static boolean   isCancel            = false;
    
    /**
     * The same context goes to the base class and is also stored here for broadcasts.
     */
    public PinPadDriver(TerminalCommands instruction, Context context)
    {
        super(instruction, context);
        this.context = context;
    }
    
    /**
     * The intent's action is always INTENT_ERROR, and the extra's key names the operation, such as
     * ERROR_SWIPECARD. A receiver therefore tells operations apart by which key is present, and
     * reads the error text or the four-digit hex status as its value. setPackage limits delivery
     * to receivers inside this application.
     */
    private void sendErrorBroadcast(String actionName, String errorCode)
    {
        Intent intent = new Intent("INTENT_ERROR");
        intent.setPackage(context.getPackageName());
        intent.putExtra(actionName, errorCode);
        context.sendBroadcast(intent);
    }
    
    /**
     * Returns null when the request never reached the device: no connection, or a rejected pin or
     * params. Otherwise the map holds encPinblock, generalRandom and pinErrorCode. pinErrorCode is
     * 9000 on success, 0021 or 0020 when the send failed, the device's two status bytes as hex
     * when it refused, and 0022 when an exception was caught. A device type that is neither audio
     * nor Bluetooth sends nothing and returns the defaults.
     */
    private HashMap<String, String> fetchEncPinblock(String pin, byte style,
            Object... params)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        // Cleared before sending, so a cancel left over from an earlier call cannot change this
        // call's failure code.
        isCancel = false;
        try
        {
            AppLogger.write("d", tag, "prepare to get enc pinblock");
            // Only whether a pin was given is logged; its characters are masked.
            AppLogger.write("d", tag, "get enc pinblock pin is "
                    + (pin == null ? null : "****"));
            AppLogger.write("d", tag, "get enc pinblock mode is "
                    + HexUtil.bytesToHex(new byte[] { style }));
            // Checked before any parameter, so a missing connection returns null with a broadcast
            // even when the arguments are also invalid.
            if (!isConnected())
            {
                AppLog.error(tag, "failed:no connection avaliable");
                AppLogger.write("d", tag, "failed:no connection avaliable");
                sendErrorBroadcast("ERROR_GETENCPINBLOCK", "no device connect");
                return null;
            }
            // Every returned map starts from these defaults. Early returns overwrite only
            // pinErrorCode, so callers always find all three keys.
            map.put("encPinblock", "");
            map.put("generalRandom", "");
            map.put("pinErrorCode", "9000");
            // The audio path needs a pin of exactly 16 characters after trimming. It appends the
            // pin bytes directly after the INPUT_AUDIOPIN template and never changes the
            // template's own length byte.
            if (getDeviceType() == DeviceType2.AUDIO_DEVICE)
            {
                // A missing or blank pin is rejected with a parameter wrong broadcast. A non-empty
                // pin of the wrong length returns null without a broadcast.
                if (pin == null || pin.trim().length() == 0)
                {
                    AppLog.error(tag,
                            "failed:no pin input detected");
                    sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                            "parameter wrong");
                    return null;
                }
                
                if (pin.trim().length() != 16)
                {
                    AppLog.error(tag, "failed:length error");
                    return null;
                }
                
                // The style is only logged here. Values other than 0 and 1 are still written into
                // the command and sent.
                if (style == 0)
                {
                    AppLog.info(tag,
                            "style:" + "encryption with pin");
                }
                else if (style == 1)
                {
                    AppLog.info(tag,
                            "style:" + "encryption without pin");
                }
                else
                {
                    AppLog.error(
                            tag,
                            "unknown encryption mode,currently only support 0x00 and 0x01");
                }
                
                // Sixteen hex characters become 8 bytes, so for a template of n bytes the command
                // is n + 8 bytes: template first, then the pin.
                byte[] pinBytes = HexUtil.hexToBytes(pin);
                byte[] defaultCmd = HexUtil.hexToBytes(this.commands
                        .getCommand("INPUT_AUDIOPIN"));
                // Index 2 of the template carries the style byte in both device paths.
                defaultCmd[2] = style;
                byte[] pinCmd = new byte[defaultCmd.length + pinBytes.length];
                System.arraycopy(defaultCmd, 0, pinCmd, 0, defaultCmd.length);
                System.arraycopy(pinBytes, 0, pinCmd, defaultCmd.length,
                        pinBytes.length);
                byte[] responseBuff = new byte[MAX_RESPONSE_LENGTH];
                
                AppLog.info(tag, "prepare to get audio pin");
                // 3000 ms timeout. ret is treated as the number of bytes written to responseBuff,
                // so anything below 2 cannot hold a status word.
                int ret = sendCommand(pinCmd, pinCmd.length, responseBuff, 3000);
                // On the audio path every send failure maps to 0021, whether or not a cancel
                // happened. Only ret == -3 is broadcast, as an interaction timeout.
                if (ret < 2)
                {
                    AppLog.error(tag, "failed fetching pinblock");
                    if (ret == -3)
                    {
                        AppLog.debug(tag, "command interaction timeout!");
                        sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                                "interaction timeout");
                    }
                    map.put("pinErrorCode", "0021");
                    return map;
                }
                // The last two received bytes are the status. With 90 00, everything before them
                // is the encrypted pinblock.
                if ((responseBuff[ret - 2] == (byte) 0x90)
                        && (responseBuff[ret - 1] == 0x00))
                {
                    // Converts the ret - 2 data bytes to hex. A reply that is only 90 00 still
                    // succeeds, with an empty encPinblock.
                    String encPinblock = ByteUtils2
                            .bytesToHex(responseBuff, ret - 2);
                    if (encPinblock == null || encPinblock.trim().length() == 0)
                    {
                        encPinblock = "";
                    }
                    
                    AppLog.info(tag, "encPinblock length:" + encPinblock.length());
                    map.put("encPinblock", encPinblock);
                    return map;
                }
                else
                {
                    // Any other status, for example bytes 0x12 0x34 becoming "1234", is both the
                    // pinErrorCode and the broadcast text. encPinblock stays empty.
                    map.put("pinErrorCode", HexUtil.bytesToHex(new byte[] {
                            responseBuff[ret - 2], responseBuff[ret - 1] }));
                    sendErrorBroadcast(
                            "ERROR_GETENCPINBLOCK",
                            HexUtil.bytesToHex(new byte[] {
                                    responseBuff[ret - 2], responseBuff[ret - 1] }));
                    return map;
                }
            }
            else if (getDeviceType() == DeviceType2.BT_DEVICE)
            {
                // a 16 digit pin selects the command that carries the pinblock
                String pinCommandHex;
                if (pin != null && pin.trim().length() == 16)
                {
                    pinCommandHex = this.commands
                            .getCommand("GETPIN_WITHPINBLOCK");
                }
                else
                {
                    pinCommandHex = this.commands
                            .getCommand("INPUT_PIN");
                }
                
                // Only the first 5 bytes of the chosen template are used below, as the command
                // header. Index 2 of that header is replaced by the style.
                byte[] getPinStyleCommand = HexUtil.hexToBytes(pinCommandHex);
                
                getPinStyleCommand[2] = style;
                
                if (style == 0)
                {
                    AppLog.info(tag,
                            "style:" + "encryption with pin");
                }
                else if (style == 1)
                {
                    AppLog.info(tag,
                            "style:" + "encryption without pin");
                }
                else
                {
                    AppLog.error(
                            tag,
                            "unknown encryption mode,currently only support 0x00 and 0x01");
                }
                
                // Collects the data field as hex text in a fixed order: the pin (only when it has
                // 16 characters), then the timeout byte, then the random number. A pin of any
                // other length, or null, adds no pin data and uses the INPUT_PIN template.
                StringBuffer pinCommonCmd = new StringBuffer();
                if (pin != null)
                {
                    if (pin.trim().length() == 16)
                    {
                        pinCommonCmd.append(pin);
                    }
                }
                
                // params are read by position, and only for the fields DeviceSettings says are
                // present. params[0] is the timeout Byte when getPinTimeoutLength() > 0. The
                // random number follows at params[start], where start is 1 after a timeout and 0
                // otherwise.
                if (params != null && params.length > 0)
                {
                    
                    int start = 0;
                    if (DeviceSettings.getPinTimeoutLength() > 0)
                    {
                        if (1 <= params.length)
                        {
                            // The value must be a boxed Byte, such as (byte) 30; an Integer is
                            // rejected. A rejected value returns null with a parameter wrong
                            // broadcast.
                            if (!(params[0] instanceof Byte))
                            {
                                AppLog.debug(tag,
                                        "input pin timeout formate error,only byte is permitted.");
                                sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                                        "parameter wrong");
                                return null;
                            }
                            AppLogger
                                    .write("d", tag,
                                            "input pin other param is "
                                                    + HexUtil
                                                            .bytesToHex(new byte[] { (Byte) params[0] }));
                            // Appended as two hex characters, so (byte) 30 adds "1E" to the data
                            // field.
                            pinCommonCmd.append(HexUtil
                                    .bytesToHex(new byte[] { (Byte) params[0] }));
                            AppLogger
                                    .write("d", tag,
                                            "detect input pin timeout input.");
                            AppLog.debug(tag,
                                    "detect input pin timeout input.");
                            start = 1;
                        }
                        else
                        {
                            AppLog.debug(
                                    tag,
                                    "user didn't set input pin timeout");
                            AppLogger
                                    .write("d", tag,
                                            "user didn't set input pin timeout");
                        }
                    }
                    
                    // The random number may be a hex String or a byte[]. A String must have an
                    // even length of exactly getPinRandomLength() * 2 characters, and a byte[]
                    // must have exactly getPinRandomLength() bytes. With a configured length of 4,
                    // both "0A0B0C0D" and a 4-byte array pass.
                    if (DeviceSettings.getPinRandomLength() > 0)
                    {
                        String emToStr;
                        if (params[start] instanceof String)
                        {
                            emToStr = (String) params[start];
                            AppLogger
                                    .write("d", tag,
                                            "input pin string random is "
                                                    + emToStr);
                            // The odd-length check runs before the exact-length check. Both checks
                            // use the trimmed length, and both return null with the same
                            // broadcast.
                            if (emToStr.trim().length() % 2 != 0)
                            {
                                AppLog.debug(tag,
                                        "input invalid:input random number length error.");
                                AppLogger
                                        .write("d",
                                                tag,
                                                "input invalid:input random number length error.");
                                sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                                        "parameter wrong");
                                return null;
                            }
                            
                            if (emToStr.trim().length() != DeviceSettings
                                    .getPinRandomLength() * 2)
                            {
                                AppLog.debug(
                                        tag,
                                        "input invalid:input random number length not consistent with cmd format");
                                AppLogger
                                        .write("d",
                                                tag,
                                                "input invalid:input random number length not consistent with cmd format");
                                sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                                        "parameter wrong");
                                return null;
                            }
                        }
                        else if (params[start] instanceof byte[])
                        {
                            byte[] emBy = (byte[]) params[start];
                            
                            AppLogger
                                    .write("d",
                                            tag,
                                            "input pin byte random is "
                                                    + HexUtil
                                                            .bytesToHex(emBy));
                            if (emBy.length != DeviceSettings.getPinRandomLength())
                            {
                                AppLog.debug(
                                        tag,
                                        "input invalid:input random number length not consistent with cmd format");
                                AppLogger
                                        .write("d",
                                                tag,
                                                "input invalid:input random number length not consistent with cmd format");
                                sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                                        "parameter wrong");
                                return null;
                            }
                            
                            // A byte[] is converted to hex, so both input forms are appended to
                            // the data field the same way.
                            emToStr = HexUtil.bytesToHex(emBy);
                        }
                        else
                        {
                            AppLog.debug(
                                    tag,
                                    "input random number formate error,only String and byte[] is permitted.");
                            AppLogger
                                    .write("d",
                                            tag,
                                            "input random number formate error,only String and byte[] is permitted.");
                            sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                                    "parameter wrong");
                            return null;
                        }
                        // Reached only after one of the two accepted forms passed its length
                        // check.
                        pinCommonCmd.append(emToStr);
                        AppLogger.write("d", tag,
                                "detect valid random number input.");
                        AppLog.debug(tag,
                                "detect valid random number input.");
                    }
                    
                }
                else
                {
                    // With no params, the call is rejected only when a timeout or a random field
                    // is configured. When both lengths are 0, the command is built from the pin
                    // alone.
                    if (DeviceSettings.getPinTimeoutLength()
                            + DeviceSettings.getPinRandomLength() > 0)
                    {
                        AppLog.debug(
                                tag,
                                "no random number or input pin timeout input detected.");
                        AppLogger
                                .write("d",
                                        tag,
                                        "no random number or input pin timeout input detected.");
                        sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                                "parameter wrong");
                        return null;
                    }
                }
                
                // The command is 5 header bytes plus the data bytes. Example: a 16-character pin
                // (8 bytes), a timeout byte and a 4-byte random make 26 hex characters, which is
                // 13 data bytes. That gives an 18-byte command with byte 4 set to 13.
                byte[] pinCmd = new byte[pinCommonCmd.length() / 2 + 5];
                System.arraycopy(getPinStyleCommand, 0, pinCmd, 0, 5);
                
                // With no data field, byte 4 keeps the template's value and only the 5 header
                // bytes are sent.
                if (pinCommonCmd.length() != 0 && pinCommonCmd.length() % 2 == 0)
                {
                    byte[] tmpBy = HexUtil.hexToBytes(pinCommonCmd
                            .toString());
                    pinCmd[4] = (byte) tmpBy.length;
                    System.arraycopy(tmpBy, 0, pinCmd, 5, tmpBy.length);
                }
                
                byte[] responseBuff = new byte[MAX_RESPONSE_LENGTH];
                
                int ret = sendCommand(pinCmd, pinCmd.length, responseBuff,
                        3000);
                
                // Unlike the audio path, a failed send here tells a cancel apart from a plain
                // failure.
                if (ret < 2)
                {
                    AppLogger.write("d", tag,
                            "failed fetching pinblock ret is " + ret);
                    AppLog.error(tag, "failed fetching pinblock");
                    if (ret == -3)
                    {
                        AppLog.debug(tag, "command interaction timeout!");
                        sendErrorBroadcast("ERROR_GETENCPINBLOCK",
                                "interaction timeout");
                    }
                    // Waits 300 ms before reading isCancel, so a cancel flagged during that pause
                    // still counts: 0021 if it is set, 0020 otherwise. The flag is cleared either
                    // way before returning.
                    Thread.currentThread().sleep(300);
                    if (isCancel)
                    {
                        map.put("pinErrorCode", "0021");
                    }
                    else
                    {
                        map.put("pinErrorCode", "0020");
                    }
                    isCancel = false;
                    return map;
                }
                // On 90 00 the data is split by position. The first 16 hex characters (8 bytes)
                // are the encrypted pinblock, and anything after them is generalRandom.
                if ((responseBuff[ret - 2] == (byte) 0x90)
                        && (responseBuff[ret - 1] == 0x00))
                {
                    AppLogger.write("d", tag, "get enc pinblock error code is 9000");
                    map.put("pinErrorCode", "9000");
                    String rawResponse = ByteUtils2
                            .bytesToHex(responseBuff, ret - 2);
                    String encPinblock = "";
                    String generalRandom = "";
                    
                    // Example: 12 data bytes give 24 hex characters, so encPinblock is characters
                    // 0 to 15 and generalRandom is characters 16 to 23. Data shorter than 8 bytes
                    // leaves both empty while pinErrorCode stays 9000.
                    if (rawResponse != null && rawResponse.trim().length() != 0)
                    {
                        if (rawResponse.length() >= 16)
                        {
                            // Uppercased before slicing, so both returned values are upper-case
                            // hex.
                            rawResponse = rawResponse.toUpperCase(Locale.getDefault());
                            encPinblock = rawResponse.substring(0, 16);
                            
                            AppLog.info(tag, "encPinblock length:"
                                    + encPinblock.length());
                            AppLogger.write("d", tag,
                                    "get enc Pinblock length is "
                                            + encPinblock.length());
                            if (rawResponse.length() > 16)
                            {
                                generalRandom = rawResponse.substring(16,
                                        rawResponse.length());
                                
                                AppLog.info(tag, "generalRandom:"
                                        + generalRandom);
                                AppLogger.write("d", tag,
                                        "get general random is " + generalRandom);
                            }
                        }
                    }
                    
                    map.put("encPinblock", encPinblock);
                    map.put("generalRandom", generalRandom);
                    return map;
                }
                else
                {
                    // A refusal returns the status bytes as hex with empty encPinblock and
                    // generalRandom, and broadcasts the same code.
                    map.put("pinErrorCode", HexUtil.bytesToHex(new byte[] {
                            responseBuff[ret - 2], responseBuff[ret - 1] }));
                    AppLogger.write(
                            "d",
                            tag,
                            "get enc pinblock error code is "
                                    + HexUtil.bytesToHex(new byte[] {
                                            responseBuff[ret - 2], responseBuff[ret - 1] }));
                    sendErrorBroadcast(
                            "ERROR_GETENCPINBLOCK",
                            HexUtil.bytesToHex(new byte[] {
                                    responseBuff[ret - 2], responseBuff[ret - 1] }));
                    return map;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception after the map was created ends here, including an interrupted 300 ms
            // sleep. The map is returned with pinErrorCode 0022 and an execute error broadcast.
            AppLog.error(tag, "error occurs trying to get pinblock");
            AppLogger.write("d", tag, "error occurs trying to get pinblock");
            e.printStackTrace();
            map.put("pinErrorCode", "0022");
            sendErrorBroadcast("ERROR_GETENCPINBLOCK", "execute error");
        }
        return map;
    }
    
    /**
     * Sends a card-read command and returns the card fields as hex strings. The first reply byte
     * selects the parser: 0 fills track fields (cardType 00), and 1 and 2 fill IC-style TLV fields
     * (cardType 01 and 02, where 02 also sets isApplePay). errorCode is 9000 on success, 9001 or
     * 9002 for a type-only reply, 0010 or 0011 for a failed send, the status hex on refusal, and
     * 0012 on exception. Null means validation failed.
     */
    private HashMap<String, String> fetchSwipeCard(String value, String dateTime,
            byte type, byte timeout, String primary, Object... params)
    {
        // The amount is left-padded with zeros to a multiple of 12 digits, and only its first 6
        // bytes are used; "100" becomes 00 00 00 00 01 00. Both conversions run before the try, so
        // an exception here reaches the caller instead of producing 0012.
        byte[] amountByte = HexUtil.hexToBytes(padToTwelve(String.valueOf(value)));
        // dateTime must convert to at least 6 bytes (12 hex digits), because six are copied into
        // the command below.
        byte[] dateByte = HexUtil.hexToBytes(dateTime);
        isCancel = false;
        HashMap<String, String> map = new HashMap<String, String>();
        try
        {
            AppLogger.write("d", tag, "prepare to swipe card");
            AppLogger.write("d", tag, "swipe card amount is " + value);
            AppLogger.write("d", tag, "swipe card time is " + dateTime);
            AppLogger.write("d", tag, "swipe card trade type is "
                    + HexUtil.bytesToHex(new byte[] { type }));
            AppLogger.write("d", tag, "swipe card timeout  is "
                    + HexUtil.bytesToHex(new byte[] { timeout }));
            if (!isConnected())
            {
                AppLog.error(tag, "no connection avaliable");
                AppLogger.write("d", tag, "swipe card no connection avaliable");
                sendErrorBroadcast("ERROR_SWIPECARD", "no device connect");
                return null;
            }
            
            byte[] defaultCmd = HexUtil.hexToBytes(this.commands
                    .getCommand("SWIPE_CARD"));
            
            // P2 at index 3 starts from the stored DeviceSettings value, which earlier swipe or
            // confirm calls may have changed. It can be adjusted further below before sending.
            defaultCmd[3] = DeviceSettings.getSwipeCardP2();
            
            // The 14 fixed body bytes: amount at 0 to 5, date and time at 6 to 11, type at 12,
            // timeout at 13.
            byte[] pinCmd = new byte[14];
            System.arraycopy(amountByte, 0, pinCmd, 0, 6);
            System.arraycopy(dateByte, 0, pinCmd, 6, 6);
            pinCmd[12] = type;
            pinCmd[13] = timeout;
            
            StringBuffer commonCmd = new StringBuffer();
            // params are read by position. params[0] is the random number when
            // getSwipeRandomLength() > 0. Next, at params[start], comes a Byte downgrade flag when
            // getDowngradeFlagLength() > 0. Any Byte after that adjusts P2. start counts how many
            // params have been consumed.
            if (params != null && params.length > 0)
            {
                int start = 0;
                
                if (DeviceSettings.getSwipeRandomLength() > 0)
                {
                    // The same rules as the PIN random number apply. A String needs an even length
                    // of exactly getSwipeRandomLength() * 2 characters, and a byte[] needs exactly
                    // getSwipeRandomLength() bytes. Any other type returns null with a broadcast.
                    if (params[0] instanceof String)
                    {
                        String ranto = (String) params[0];
                        AppLogger.write("d", tag,
                                "swipe card random is " + ranto);
                        if (ranto.trim().length() % 2 != 0)
                        {
                            AppLog.debug(tag,
                                    "input invalid:input random number length error.");
                            AppLogger
                                    .write("d",
                                            tag,
                                            "input invalid:input random number length error.");
                            sendErrorBroadcast("ERROR_SWIPECARD",
                                    "parameter wrong");
                            return null;
                        }
                        
                        if (ranto.trim().length() != DeviceSettings
                                .getSwipeRandomLength() * 2)
                        {
                            AppLog.debug(
                                    tag,
                                    "input invalid:input random number length not consistent with cmd format");
                            AppLogger
                                    .write("d",
                                            tag,
                                            "input invalid:input random number length not consistent with cmd format");
                            sendErrorBroadcast("ERROR_SWIPECARD",
                                    "parameter wrong");
                            return null;
                        }
                        commonCmd.append(ranto);
                    }
                    else if (params[0] instanceof byte[])
                    {
                        byte[] ranBy = (byte[]) params[0];
                        AppLogger
                                .write("d",
                                        tag,
                                        "swipe card random is "
                                                + HexUtil
                                                        .bytesToHex(ranBy));
                        if (ranBy.length != DeviceSettings
                                .getSwipeRandomLength())
                        {
                            AppLog.debug(
                                    tag,
                                    "input invalid:input random number length not consistent with cmd format");
                            AppLogger
                                    .write("d",
                                            tag,
                                            "input invalid:input random number length not consistent with cmd format");
                            sendErrorBroadcast("ERROR_SWIPECARD",
                                    "parameter wrong");
                            return null;
                        }
                        commonCmd.append(HexUtil.bytesToHex(ranBy));
                    }
                    else
                    {
                        AppLog.debug(
                                tag,
                                "input random number formate error,only String and byte[] is permitted.");
                        sendErrorBroadcast("ERROR_SWIPECARD",
                                "parameter wrong");
                        return null;
                    }
                    AppLog.debug(tag, "detect valid random number input.");
                    AppLogger
                            .write("d", tag, "detect valid random number input.");
                    
                    // Set only after a valid random number, so the downgrade flag is looked for at
                    // params[1]; otherwise it is looked for at params[0].
                    start = 1;
                }
                
                // primary is appended as hex text, unchecked, between the random number and the
                // downgrade flag. Only one of the two branches appends it, so it is never added
                // twice.
                if (primary != null && primary.length() != 0)
                {
                    commonCmd.append(primary);
                }
                
                // A missing downgrade flag is only logged, not rejected. A flag that is present
                // but not a Byte returns null.
                if (DeviceSettings.getDowngradeFlagLength() > 0)
                {
                    // True when no param is left at position start.
                    if ((start + 1) > params.length)
                    {
                        AppLog.debug(tag,
                                "user didn't input downgrade transaction flag");
                        AppLogger.write("d", tag,
                                "user didn't input downgrade transaction flag");
                    }
                    else if (!(params[start] instanceof Byte))
                    {
                        AppLog.debug(
                                tag,
                                "input downgrade transaction flag formate error,only byte is permitted.");
                        sendErrorBroadcast("ERROR_SWIPECARD",
                                "parameter wrong");
                        return null;
                    }
                    else
                    {
                        commonCmd.append(HexUtil
                                .bytesToHex(new byte[] { (Byte) params[start] }));
                        AppLog.debug(tag, "detect valid downgrade flag input.");
                        AppLogger.write("d", tag,
                                "detect valid downgrade flag input.");
                        start = start + 1;
                    }
                }
                
                // A leftover param must be a Byte. It is added to the stored P2, but only when
                // that P2 is 0x00 or 0x80; for any other stored P2 it is checked and then ignored.
                if (params.length > start)
                {
                    if (!(params[start] instanceof Byte))
                    {
                        AppLog.debug(
                                tag,
                                "input swipe card P2 flag formate error,only byte is permitted.");
                        sendErrorBroadcast("ERROR_SWIPECARD",
                                "parameter wrong");
                        return null;
                    }
                    byte defaultCmdP2 = DeviceSettings.getSwipeCardP2();
                    if (defaultCmdP2 == 0x00 || defaultCmdP2 == (byte) 0x80)
                    {
                        byte p2 = (byte) (defaultCmdP2 + (Byte) params[start]);
                        // Example: 0x80 + 1 is 0x81, which as a signed byte is -127, and is
                        // replaced by 1. 0x00 + 2 gives 2 and is kept.
                        p2 = p2 == -127 ? (byte) 1 : p2;
                        defaultCmd[3] = p2;
                    }
                }
                
            }
            else
            {
                // Without params, the call is rejected only when a random number or a downgrade
                // flag is configured. primary is still appended in this branch.
                if (DeviceSettings.getSwipeRandomLength()
                        + DeviceSettings.getDowngradeFlagLength() > 0)
                {
                    AppLog.debug(tag,
                            "no random number or downgrade transaction flag input detected.");
                    sendErrorBroadcast("ERROR_SWIPECARD", "parameter wrong");
                    return null;
                }
                
                if (primary != null && primary.length() != 0)
                {
                    commonCmd.append(primary);
                }
            }
            
            // A P2 of 0x80 is never sent as is. After any adjustment above, it goes out as 0x87.
            if (defaultCmd[3] == (byte) 0x80)
            {
                defaultCmd[3] = (byte) 0x87;
            }
            
            // 5 header bytes plus 14 bytes of amount, time, type and timeout
            byte[] sendCmd = new byte[commonCmd.length() / 2 + 19];
            System.arraycopy(defaultCmd, 0, sendCmd, 0, 5);
            System.arraycopy(pinCmd, 0, sendCmd, 5, pinCmd.length);
            
            // Byte 4 becomes the full data length: the 14 fixed bytes plus the optional ones.
            // Example: a 4-byte random and a downgrade flag add 5 bytes, so sendCmd is 24 bytes
            // and byte 4 is 19. With no optional data, byte 4 keeps the template value.
            if (commonCmd.length() != 0 && commonCmd.length() % 2 == 0)
            {
                byte[] tmpBy = HexUtil.hexToBytes(commonCmd
                        .toString());
                sendCmd[4] = (byte) (tmpBy.length + 14);
                System.arraycopy(tmpBy, 0, sendCmd, 19, tmpBy.length);
            }
            
            byte[] responseBuff = new byte[MAX_RESPONSE_LENGTH];
            // 7000 ms timeout, longer than the 3000 ms used for the PIN and confirm commands.
            int ret = sendCommand(sendCmd, sendCmd.length, responseBuff,
                    7000);
            // P2 values 0x42 and 0x44 are stored only by the type-only reply handled further down.
            // They apply to the one swipe command that follows, and are reset to 0x80 right after
            // it is sent, whatever its outcome.
            if (DeviceSettings.getSwipeCardP2() == (byte) 0x42
                    || DeviceSettings.getSwipeCardP2() == (byte) 0x44)
            {
                DeviceSettings.setSwipeCardP2((byte) 0x80);
            }
            // On a failed send the method waits 300 ms and reports 0011 if isCancel was set
            // meanwhile, otherwise 0010. The flag is then cleared. Only ret == -3 is also
            // broadcast.
            if (ret < 2)
            {
                AppLog.error(tag, "error occurs,ret=" + ret);
                AppLogger.write("d", tag, "error occurs,ret=" + ret);
                Log.e(tag, "error occurs,ret=" + ret);
                if (ret == -3)
                {
                    AppLog.debug(tag, "command interaction timeout!");
                    AppLogger.write("d", tag, "command interaction timeout!");
                    sendErrorBroadcast("ERROR_SWIPECARD", "interaction timeout");
                }
                Thread.currentThread().sleep(300);
                Log.e(tag, "isCancel = " + isCancel);
                String errorCode = "0010";
                if (isCancel)
                {
                    errorCode = "0011";
                }
                isCancel = false;
                map.put("errorCode", errorCode);
                return map;
            }
            
            // Copies exactly the received bytes, so ret - 2 and ret - 1 index the status word.
            byte[] tempbyte = new byte[ret];
            System.arraycopy(responseBuff, 0, tempbyte, 0, ret);
            // Any status other than 90 00 returns the status hex as errorCode and broadcasts it.
            if (tempbyte[ret - 2] != (byte) 0x90
                    || tempbyte[ret - 1] != 0x00)
            {
                AppLog.debug(tag, "failed fetching card information");
                String errorCode = HexUtil.bytesToHex(new byte[] {
                        tempbyte[ret - 2], tempbyte[ret - 1] });
                map.put("errorCode", errorCode);
                // For status 85 10, the data bytes before the status are also returned,
                // hex-encoded, as limitAmt.
                if ("8510".equals(errorCode))
                {
                    map.put("limitAmt", ByteUtils2
                            .bytesToHex(tempbyte, ret - 2));
                }
                AppLogger.write(
                        "d",
                        tag,
                        "failed fetching card information error code is "
                                + errorCode);
                sendErrorBroadcast("ERROR_SWIPECARD", errorCode);
                return map;
            }
            
            // The body is the reply without its first byte (the card type) and the two status
            // bytes, hence ret - 3. Example: a 3-byte reply such as 01 90 00 has an empty body.
            byte[] mesReq = new byte[ret - 3];
            // A reply that carries only the type byte returns no card fields. Type 1 gives
            // errorCode 9001 and stores P2 0x42; any other type gives 9002 and stores 0x44. The
            // next swipe command sends that stored P2.
            if (mesReq.length == 0)
            {
                String errorcode;
                if (tempbyte[0] == 1)
                {
                    errorcode = "9001";
                    DeviceSettings.setSwipeCardP2((byte) 0x42);
                }
                else
                {
                    errorcode = "9002";
                    DeviceSettings.setSwipeCardP2((byte) 0x44);
                }
                map.put("errorCode", errorcode);
                return map;
            }
            System.arraycopy(tempbyte, 1, mesReq, 0, ret - 3);
            AppLogger.write("d", tag,
                    "check card type is " + tempbyte[0]);
            // Type 0: the body is TLV-parsed into card number, expiry date, service code, three
            // tracks, random number, batch number and field36. cardType is 00, and cardholderName
            // is always empty.
            if (tempbyte[0] == 0)
            {
                // Built with the tag numbers 1 to 10. The switch below handles tags 1 to 9.
                TlvParser parser = new TlvParser(new byte[] { 1, 2, 3, 4, 5, 6, 7,
                        8, 9, 10 });
                String cardNumber = "", effectiveDate = "", serviceCode = "", track1 = "", track2 = "", track3 = "", ranTo = "", batchFlowNum = "", field36 = "";
                TlvItem[] items = parser.parse(mesReq);
                // Fewer than 4 items is only logged. The method still returns errorCode 9000, with
                // the fields it found and empty strings for the rest.
                if (items != null && items.length >= 4)
                {
                    String str = "";
                    for (int i = 0; i < items.length; i++)
                    {
                        // Empty values are skipped, so their fields keep the empty default.
                        if (items[i].getValue() == null
                                || items[i].getValue().length == 0)
                        {
                            continue;
                        }
                        str = ByteUtils2.bytesToHex(items[i].getValue(),
                                items[i].getValue().length).toUpperCase(Locale.getDefault());
                        // A tag equal to the configured getBatchFlowNumTag() is stored as
                        // batchFlowNum and skips the switch, so that setting takes precedence over
                        // the fixed case for the same number.
                        if (Integer.valueOf(items[i].getTag()) == DeviceSettings.getBatchFlowNumTag())
                        {
                            AppLog.debug(tag,
                                    "checkCard batchFlowNum:" + str);
                            AppLogger.write("d", tag,
                                    "checkCard batchFlowNum:" + str);
                            batchFlowNum = str;
                            continue;
                        }
                        switch (Integer.valueOf(items[i].getTag()))
                        {
                            case 1:
                                // If an F appears anywhere after the first character, one
                                // character is cut from the end. Example: "1234567890123456F"
                                // gives 16 digits.
                                if (str.indexOf("f") > 0
                                        || str.indexOf("F") > 0)
                                {
                                    str = str.substring(0, str.length() - 1);
                                }
                                cardNumber = str;
                                AppLog.debug(tag, "checkCard cardNumber length:"
                                        + cardNumber.length());
                                AppLogger.write("d", tag,
                                        "checkCard cardNumber length:" + cardNumber.length());
                                break;
                            case 4:
                                effectiveDate = str;
                                AppLog.debug(tag, "checkCard expiryDate:"
                                        + effectiveDate);
                                AppLogger.write("d", tag,
                                        "checkCard expiryDate:"
                                                + effectiveDate);
                                break;
                            case 2:
                                // With track format 1, one trailing F is removed from track 2.
                                // Other formats keep the hex exactly as read.
                                if (DeviceSettings.getTrackFormat() == 1)
                                {
                                    if (str.endsWith("f") || str.endsWith("F"))
                                    {
                                        str = str.substring(0, str.length() - 1);
                                    }
                                }
                                track2 = str;
                                AppLog.debug(tag,
                                        "checkCard encTrack2Ex length:" + track2.length());
                                AppLogger.write("d", tag,
                                        "checkCard encTrack2Ex length:" + track2.length());
                                break;
                            case 3:
                                // Track 3 follows the same format 1 rule as track 2.
                                if (DeviceSettings.getTrackFormat() == 1)
                                {
                                    if (str.endsWith("f") || str.endsWith("F"))
                                    {
                                        str = str.substring(0, str.length() - 1);
                                    }
                                }
                                track3 = str;
                                AppLog.debug(tag,
                                        "checkCard encTrack3Ex length:" + track3.length());
                                AppLogger.write("d", tag,
                                        "checkCard encTrack3Ex length:" + track3.length());
                                break;
                            case 6:
                                ranTo = str;
                                AppLog.debug(tag, "checkCard randomNum:"
                                        + ranTo);
                                AppLogger.write("d", tag,
                                        "checkCard randomNum:" + ranTo);
                                break;
                            case 9:
                                field36 = str;
                                AppLog.debug(tag, "checkCard field36:"
                                        + field36);
                                AppLogger.write("d", tag,
                                        "checkCard field36:" + field36);
                                break;
                            case 5:
                                serviceCode = str;
                                AppLog.debug(tag, "checkCard serviceCode:"
                                        + serviceCode);
                                AppLogger.write("d", tag,
                                        "checkCard serviceCode:" + serviceCode);
                                break;
                            // Tag 7 also fills batchFlowNum when it did not match the configured
                            // batch tag above.
                            case 7:
                                batchFlowNum = str;
                                AppLog.debug(tag,
                                        "checkCard batchFlowNum:" + batchFlowNum);
                                AppLogger.write("d", tag,
                                        "checkCard batchFlowNum:" + batchFlowNum);
                                break;
                            case 8:
                                // track 1 may come back as hex encoded ASCII
                                if (DeviceSettings.getTrackFormat() == 1)
                                {
                                	if (str != null){
                                		// Each decoded byte is cast directly to a char, so
                                		// "3B3132" becomes ";12".
                                		byte[] tempbtt = HexUtil.hexToBytes(str);
                                		 StringBuffer buffer = new StringBuffer();
                                		 for (int ii = 0; ii < tempbtt.length; ii++) {
                                             buffer.append((char) tempbtt[ii]);
                                         }
                                		 str = buffer.toString();
                                	}
                                }
                                track1 = str;
                                AppLog.debug(tag,
                                        "checkCard encTrack1Ex length:" + track1.length());
                                AppLogger.write("d", tag,
                                        "checkCard encTrack1Ex length:" + track1.length());
                                break;
                        }
                    }
                }
                else
                {
                    AppLog.debug(tag, "track data back is not enough！");
                    AppLogger.write("d", tag,
                            "track data back is not enough,tlv len is "
                                    + items.length);
                }
                // Every key is always present; fields that did not arrive are empty strings.
                map.put("errorCode", "9000");
                map.put("cardType", "00");
                map.put("cardNumber", cardNumber);
                map.put("cardholderName", "");
                map.put("expiryDate", effectiveDate);
                map.put("serviceCode", serviceCode);
                map.put("encTrack1Ex", track1);
                map.put("encTrack2Ex", track2);
                map.put("encTrack3Ex", track3);
                map.put("randomNum", ranTo);
                map.put("batchFlowNum", batchFlowNum);
                map.put("field36", field36);
                return map;
            }
            else if (tempbyte[0] == 1)
            {
                // Type 1 reads the card sequence number, card number, IC data, track 2, expiry
                // date, random number, batch number, field36 and signTicketInfo from TLV data.
                // isApplePay is always 00 in this branch.
                map = new HashMap<String, String>();
                // Tag -103 is in the parser's set as well. It is handled before the switch,
                // together with tag 9.
                TlvParser parser = new TlvParser(new byte[] { 1, 2, 3, 4, 5, 6, 7,
                        8, 9, 10, 11, 12, -103 });
                String cardNo = "", icData = "", track2Ex = "", expiryDate = "", randomNum = "", batchFlowNum = "", cardSeqNum = "", signTicketInfo = "", field36 = "";
                TlvItem[] items = parser.parse(mesReq);
                if (items != null && items.length >= 4)
                {
                    String str = "";
                    for (int i = 0; i < items.length; i++)
                    {
                        if (items[i].getValue() == null
                                || items[i].getValue().length == 0)
                        {
                            continue;
                        }
                        str = ByteUtils2.bytesToHex(items[i].getValue(),
                                items[i].getValue().length).toUpperCase(Locale.getDefault());

                        // The configured batch tag is checked first here too, before tags -103 and
                        // 9.
                        if (Integer.valueOf(items[i].getTag()) == DeviceSettings.getBatchFlowNumTag())
                        {
                            AppLog.debug(tag,
                                    "checkCard batchFlowNum:" + str);
                            AppLogger.write("d", tag,
                                    "checkCard batchFlowNum:" + str);
                            batchFlowNum = str;
                            continue;
                        }
                        int tagNumber = Integer.valueOf(items[i].getTag()).intValue();
                        if (tagNumber == -103)
                        {
                            AppLog.debug(tag,
                                    "checkCard signTicketInfo:" + str);
                            AppLogger.write("d", tag,
                                    "checkCard signTicketInfo:" + str);
                            signTicketInfo = str;
                            continue;
                        }
                        if (tagNumber == 9)
                        {
                            AppLog.debug(tag, "checkCard field36:"
                                    + str);
                            AppLogger.write("d", tag,
                                    "checkCard field36:" + str);
                            field36 = str;
                            continue;
                        }
                        switch (tagNumber)
                        {
                            case 3:
                                icData = str;
                                AppLog.debug(tag, "checkCard icData length:" + icData.length());
                                AppLogger.write("d", tag,
                                        "checkCard icData length:" + icData.length());
                                break;
                            case 4:
                                track2Ex = str;
                                AppLog.debug(tag, "checkCard encTrack2Ex length:" + track2Ex.length());
                                AppLogger.write("d", tag,
                                        "checkCard encTrack2Ex length:" + track2Ex.length());
                                break;
                            case 5:
                                expiryDate = str;
                                AppLog.debug(tag, "checkCard expiryDate:" + expiryDate);
                                AppLogger.write("d", tag,
                                        "checkCard expiryDate:" + expiryDate);
                                break;
                            case 7:
                                batchFlowNum = str;
                                AppLog.debug(tag,
                                        "checkCard batchFlowNum:" + batchFlowNum);
                                AppLogger.write("d", tag,
                                        "checkCard batchFlowNum:" + batchFlowNum);
                                break;
                            case 2:
                                // Card numbers follow the same rule as in the track branch: an F
                                // after position 0 removes the last character.
                                if (str.indexOf("f") > 0 || str.indexOf("F") > 0)
                                {
                                    str = str.substring(0, str.length() - 1);
                                }
                                cardNo = str;
                                AppLog.debug(tag,
                                        "checkCard cardNumber length:" + cardNo.length());
                                AppLogger.write("d", tag,
                                        "checkCard cardNumber length:" + cardNo.length());
                                break;
                            case 6:
                                randomNum = str;
                                AppLog.debug(tag,
                                        "checkCard randomNum:" + randomNum);
                                AppLogger.write("d", tag,
                                        "checkCard randomNum:" + randomNum);
                                break;
                            case 1:
                                cardSeqNum = str;
                                AppLog.debug(tag,
                                        "checkCard cardSeqNum:" + cardSeqNum);
                                AppLogger.write("d", tag,
                                        "checkCard cardSeqNum:" + cardSeqNum);
                                break;
                        }
                    }
                }
                else
                {
                    AppLog.debug(tag, "IC card data back is not enough！");
                    AppLogger.write("d", tag,
                            "IC card data back is not enough,tlv len is "
                                    + items.length);
                }
                map.put("errorCode", "9000");
                map.put("cardType", "01");
                map.put("cardSeqNum", cardSeqNum);
                map.put("cardNumber", cardNo);
                map.put("icData", icData);
                map.put("encTrack2Ex", track2Ex);
                map.put("expiryDate", expiryDate);
                map.put("randomNum", randomNum);
                map.put("batchFlowNum", batchFlowNum);
                map.put("signTicketInfo", signTicketInfo);
                map.put("field36", field36);
                map.put("isApplePay", "00");
                return map;
            }
            else if (tempbyte[0] == 2)
            {
                // Type 2 reads the same fields as type 1, except that its IC data is parsed again
                // to set isApplePay.
                map = new HashMap<String, String>();
                String cardSeqNum = "";
                TlvParser parser = new TlvParser(new byte[] { 1, 2, 3, 4, 5, 6, 7,
                        8, 9, 10, 11, 12, -103 });
                String cardNo = "", track2Ex = "", expiryDate = "", randomNum = "", batchFlowNum = "", isSignAndPin = "", field36 = "", icData = "",
                signTicketInfo = "", isApplePay = "00";
                TlvItem[] items = parser.parse(mesReq);
                if (items != null && items.length >= 4)
                {
                    for (int i = 0; i < items.length; i++)
                    {
                        if (items[i].getValue() == null
                                || items[i].getValue().length == 0)
                        {
                            continue;
                        }
                        String str = ByteUtils2.bytesToHex(items[i].getValue(),
                                items[i].getValue().length).toUpperCase(Locale.getDefault());
                        // The configured batch tag again takes precedence over the switch.
                        if (Integer.valueOf(items[i].getTag()) == DeviceSettings.getBatchFlowNumTag())
                        {
                            AppLog.debug(tag,
                                    "checkCard batchFlowNum:" + str);
                            AppLogger.write("d", tag,
                                    "checkCard batchFlowNum:" + str);
                            batchFlowNum = str;
                            continue;
                        }
                        int tagNumber = Integer.valueOf(items[i].getTag()).intValue();
                        if (tagNumber == -103)
                        {
                            AppLog.debug(tag,
                                    "checkCard signTicketInfo:" + str);
                            AppLogger.write("d", tag,
                                    "checkCard signTicketInfo:" + str);
                            signTicketInfo = str;
                            continue;
                        }

                        switch (tagNumber)
                        {
                            case 1:
                                cardSeqNum = str;
                                AppLog.debug(tag,  "checkCard cardSeqNum:" + cardSeqNum);
                                AppLogger.write("d", tag, "checkCard cardSeqNum:" + cardSeqNum);
                                break;
                            case 2:
                                if (str.indexOf("f") > 0 || str.indexOf("F") > 0)
                                {
                                    str = str.substring(0, str.length() - 1);
                                }
                                cardNo = str;
                                AppLog.debug(tag, "checkCard cardNumber length:" + cardNo.length());
                                AppLogger.write("d", tag, "checkCard cardNumber length:" + cardNo.length());
                                break;
                            case 3:
                            	// The IC data is uppercased once more. If it is non-empty,
                            	// even-length hex, it is parsed again with the listed EMV tag
                            	// names so that the 9F10 item can be examined.
                            	icData = str.toUpperCase(Locale.getDefault());
                            	AppLog.debug(tag, "checkCard icData length:" + icData.length());
                            	AppLogger.write("d", tag, "checkCard icData length:" + icData.length());
                            	
                            	TlvParser parser1 = new TlvParser(new String[]{
                            			"84",
                            			"9f26",
                            			"9f27",
                            			"9f10",
                            			"9f37",
                            			"9f36",
                            			"95",
                            			"9a",
                            			"9c",
                            			"9f02",
                            			"5f2a",
                            			"5f34",
                            			"82",
                            			"9f1a",
                            			"9f03",
                            			"9f33",
                            			"9f34",
                            			"9f35",
                            			"9f1e",
                            			"9f09",
                            			"9f41",
                            			"9b",
                            			"50",
                            			"91",
                            			"71",
                            			"72"});
                            	if(icData != null && icData.length() > 0 && icData.length() % 2 == 0)
                            	{
                            		TlvItem[] tagItems = parser1.parse(HexUtil.hexToBytes(icData));
                            		for (int j = 0; j < tagItems.length; j++)
                            		{
                            			// issuer application data (9F10) marks Apple Pay transactions
                            			if ("9f10".equalsIgnoreCase(tagItems[j].getTag()))
                            			{
                            				String respStr = HexUtil.bytesToHex(tagItems[j].getValue()).toUpperCase();
                            				Log.d(tag, respStr);
                            				
                            				// Characters 18 and 19 of the hex string are byte 9 of
                            				// the 9F10 value. A1 there sets isApplePay to 01. 07
                            				// sets it only when the string is longer than 22
                            				// characters and byte 10 (characters 20 and 21) is 01
                            				// or 02. Example: a 12-byte value with 07 02 at bytes
                            				// 9 and 10 yields 01.
                            				if (respStr != null && respStr.length() >= 20)
                            				{
                            					if (respStr.substring(18, 20).equals("A1"))
                            					{
                            						Log.d(tag, "is ApplePay");
                            						isApplePay = "01";
                            					} 
                            					else if (respStr.substring(18, 20).equals("07"))
                            					{
                            						if (respStr.length() > 22
                            								&& (respStr.substring(
                            										20, 22).equals("01") || respStr
                            										.substring(20, 22).equals(
                            												"02")))
                            						{
                            							Log.d(tag, "is ApplePay");
                            							isApplePay = "01";
                            						}
                            					}
                            				}
                            			}
                            		}
                            	}
                            	break;
                            case 4:
                                track2Ex = str;
                                AppLog.debug(tag, "checkCard encTrack2Ex length:" + track2Ex.length());
                                AppLogger.write("d", tag, "checkCard encTrack2Ex length:" + track2Ex.length());
                                break;
                            case 5:
                                expiryDate = str;
                                AppLog.debug(tag, "checkCard expiryDate:" + expiryDate);
                                AppLogger.write("d", tag, "checkCard expiryDate:" + expiryDate);
                                break;
                            case 6:
                                randomNum = str;
                                AppLog.debug(tag, "checkCard randomNum:" + randomNum);
                                AppLogger.write("d", tag, "checkCard randomNum:" + randomNum);
                                break;
                            case 7:
                                batchFlowNum = str;
                                AppLog.debug(tag, "checkCard batchFlowNum:" + batchFlowNum);
                                AppLogger.write("d", tag, "checkCard batchFlowNum:" + batchFlowNum);
                                break;
                            case 8:
                                isSignAndPin = batchFlowNum;
                                AppLog.debug(tag, "checkCard isSignAndPin:" + isSignAndPin);
                                AppLogger.write("d", tag, "checkCard isSignAndPin:" + isSignAndPin);
                                break;
                            case 9:
                                field36 = str;
                                AppLog.debug(tag,"checkCard field36:" + field36);
                                AppLogger.write("d", tag, "checkCard field36:" + field36);
                                break;
                        }
                    }
                }
                else
                {
                    AppLog.debug(tag, "IC card data back is not enough！");
                    AppLogger.write("d", tag, "IC card data back is not enough,tlv len is " + items.length);
                }
                
                // isApplePay stays 00 unless the IC data check above matched.
                map.put("errorCode", "9000");
                map.put("cardType", "02");
                map.put("cardSeqNum", cardSeqNum);
                map.put("cardNumber", cardNo);
                map.put("icData", icData);
                map.put("encTrack2Ex", track2Ex);
                map.put("expiryDate", expiryDate);
                map.put("randomNum", randomNum);
                map.put("batchFlowNum", batchFlowNum);
                map.put("signTicketInfo", signTicketInfo);
                map.put("field36", field36);
                map.put("isApplePay", isApplePay);

                return map;
            }
        }
        catch (Exception e)
        {
            // Any exception in the body, including an interrupted 300 ms sleep, returns the map
            // with errorCode 0012 and an execute error broadcast.
            AppLog.error(tag,
                    "error occurs trying to get swipe card Information.");
            AppLogger.write("d", tag,
                    "error occurs trying to get swipe card Information.");
            e.printStackTrace();
            map.put("errorCode", "0012");
            sendErrorBroadcast("ERROR_SWIPECARD", "execute error");
        }
        // Also reached when the first reply byte is not 0, 1 or 2. In that case no branch ran and
        // the map is returned empty, without an errorCode.
        return map;
    }
    
    /**
     * Returns true only when the reply ends with 90 00. Without a message the template goes out
     * unchanged; with one, message[0] is GBK-encoded into the data field. A missing connection, or
     * a send failure other than a timeout, returns false without a broadcast. Invalid messages,
     * timeouts, refused statuses and exceptions are broadcast under ERROR_CONFIRMTRANSACTION.
     */
    private boolean confirmOrder(String... message)
    {
        try
        {
            AppLogger.write("d", tag, "prepare to confirm transaction");
            if (!isConnected())
            {
                AppLog.error(tag, "no connection avaliable");
                return false;
            }
            
            byte[] paramByte = HexUtil.hexToBytes(this.commands
                    .getCommand("CONFIRM_TRANSACTION"));
            byte[] data = paramByte;
            if (message != null && message.length > 0)
            {
                AppLogger.write("d", tag,
                        "confirm transaction message is " + message[0]);
                StringBuffer pinCommonCmd = new StringBuffer();
                String msgStr = message[0];
                // The limit counts characters, not bytes. GBK uses two bytes for each Chinese
                // character, so ten of them make 20 data bytes. A null message[0] is rejected here
                // as well.
                if (msgStr != null && msgStr.length() <= 10)
                {
                    pinCommonCmd.append(toGbkHex(msgStr));
                }
                else
                {
                    AppLog.error(tag,
                            "message length is not consistent with format");
                    AppLogger.write("d", tag,
                            "message length is not consistent with format");
                    sendErrorBroadcast("ERROR_CONFIRMTRANSACTION",
                            "parameter wrong");
                    return false;
                }
                
                // The layout is the template's first 5 bytes followed by the message bytes from
                // index 5. Example: "Pay" becomes 50 61 79, so index 3 is set to 1 and index 4 to
                // 3.
                data = new byte[paramByte.length + pinCommonCmd.length() / 2];
                AppLog.error(tag,
                        "message:" + pinCommonCmd.toString());
                System.arraycopy(paramByte, 0, data, 0, 5);
                
                if (pinCommonCmd.length() > 0 && pinCommonCmd.length() % 2 == 0)
                {
                    byte[] tmpBy = HexUtil.hexToBytes(pinCommonCmd
                            .toString());
                    System.arraycopy(tmpBy, 0, data, 5, tmpBy.length);
                    data[3] = 1;
                    data[4] = (byte) tmpBy.length;
                }
                else if (pinCommonCmd.length() == 0)
                {
                    data[3] = 2;
                }
                
            }
            
            byte[] responseBuff = new byte[MAX_RESPONSE_LENGTH];
            int ret = sendCommand(data, data.length, responseBuff, 3000);
            
            // After the send, a P2 of 0x42 or 0x44 left by a type-only swipe reply is replaced by
            // 0x87, so the next swipe sends 0x87.
            if (DeviceSettings.getSwipeCardP2() == (byte) 0x42
                    || DeviceSettings.getSwipeCardP2() == (byte) 0x44)
            {
                DeviceSettings.setSwipeCardP2((byte) 0x87);
            }
            
            // A failed send returns false. Only ret == -3 is also broadcast.
            if (ret < 2)
            {
                AppLogger.write("d", tag,
                        "order interaction failed ret is " + ret);
                AppLog.error(tag, "order interaction failed");
                if (ret == -3)
                {
                    AppLog.debug(tag, "command interaction timeout!");
                    sendErrorBroadcast("ERROR_CONFIRMTRANSACTION",
                            "interaction timeout");
                }
                return false;
            }
            // A refused status is broadcast as its four-digit hex and returns false.
            if (responseBuff[ret - 2] == (byte) 0x90
                    && responseBuff[ret - 1] == 0x00)
            {
                AppLog.info(tag, "operation executed success.");
                AppLogger.write("d", tag, "operation executed success.");
                return true;
            }
            else
            {
                AppLogger.write("d", tag,
                        "confirm transaction error code is "
                                + HexUtil.bytesToHex(new byte[] {
                                        responseBuff[ret - 2], responseBuff[ret - 1] }));
                sendErrorBroadcast(
                        "ERROR_CONFIRMTRANSACTION",
                        HexUtil.bytesToHex(new byte[] {
                                responseBuff[ret - 2], responseBuff[ret - 1] }));
                return false;
            }
        }
        catch (Exception e)
        {
            AppLogger.write("d", tag,
                    "error occurs trying to confirm transaction");
            AppLog.error(tag, "error occurs trying to confirm transaction");
            e.printStackTrace();
            // Exceptions return false through the final return, after an execute error broadcast.
            sendErrorBroadcast("ERROR_CONFIRMTRANSACTION", "execute error");
        }
        return false;
    }
    
    /**
     * Left-pads with zeros to the next multiple of 12 characters and leaves exact multiples alone.
     * Example: length 3 gives size 9, so "100" becomes "000000000100". Length 12 gives size 12 and
     * no change, length 15 becomes 24 characters, and an empty string stays empty.
     */
    private String padToTwelve(String str)
    {
        String result = str;
        int size = 12 - str.length() % 12;
        if (size != 12)
        {
            String tmp = "";
            for (int i = 0; i < size; i++)
            {
                tmp = tmp + "0";
            }
            result = tmp + str;
        }
        return result;
    }
    
    /**
     * Encodes the text as GBK and writes each byte as two upper-case hex digits, high nibble
     * first, so "A" (0x41) gives "41". The 0xF0 and 0x0F masks keep negative bytes within the
     * digit table. Returns null only when encoding throws.
     */
    private String toGbkHex(String payMessage)
    {
        try
        {
            byte[] ba = payMessage.getBytes("GBK");
            StringBuilder hex = new StringBuilder(ba.length * 2);
            for (int i = 0; i < ba.length; i++)
            {
                hex.append("0123456789ABCDEF".charAt((ba[i] & 0xF0) >> 4));
                hex.append("0123456789ABCDEF".charAt((ba[i] & 0x0F) >> 0));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Logs only pinErrorCode, never the pinblock, and returns the result unchanged, null included.
     */
    @Override
    public HashMap<String, String> getEncPinblock(String pin, byte mode, Object... params)
    {
        AppLog.verbose(tag, "getEncPinblock invoked");
        HashMap<String, String> rs = fetchEncPinblock(pin, mode, params);
        
        AppLog.debug(tag, "result:" + (rs == null ? null : rs.get("pinErrorCode")));
        
        AppLog.verbose(tag, "getEncPinblock invoked over");
        return rs;
        
    }
    
    /**
     * This overload forwards primary, which is appended to the swipe command's data field.
     */
    @Override
    public HashMap<String, String> swipeCard(String value, String dateTime, byte type,
            byte timeout, String primary, Object... params)
    {
        AppLog.verbose(tag, "swipeCard invoked");
        HashMap<String, String> rs = fetchSwipeCard(value, dateTime, type, timeout, primary,
                params);
        
        AppLog.debug(tag, "result:" + (rs == null ? null : rs.get("errorCode")));
        
        AppLog.verbose(tag, "swipeCard invoked over");
        return rs;
    }
    
    /**
     * This overload passes a null primary, so no primary data is appended.
     */
    @Override
    public HashMap<String, String> swipeCard(String value, String dateTime, byte type,
            byte timeout, Object... params)
    {
        AppLog.verbose(tag, "swipeCard invoked");
        HashMap<String, String> rs = fetchSwipeCard(value, dateTime, type, timeout, null,
                params);
        
        AppLog.debug(tag, "result:" + (rs == null ? null : rs.get("errorCode")));
        
        AppLog.verbose(tag, "swipeCard invoked over");
        return rs;
    }
    
    /**
     * Logs confirmOrder's result and returns it unchanged.
     */
    @Override
    public boolean confirmTransaction(String... message)
    {
        AppLog.verbose(tag, "confirmTransaction invoked");
        boolean rs = confirmOrder(message);
        
        AppLog.debug(tag, "result:" + rs);
        
        AppLog.verbose(tag, "confirmTransaction invoked over");
        return rs;
    }
    
}
