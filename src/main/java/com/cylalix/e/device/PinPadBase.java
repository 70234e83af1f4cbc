package com.cylalix.e.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.cylalix.apdu.AppLog;
import com.cylalix.apdu.AppLogger;
import com.cylalix.apdu.HexUtil;
import com.cylalix.device.terminal.TerminalCommands;
import com.cylalix.e.adapter.DeviceProxy;
import com.cylalix.e.errors.StateCallback;
import com.cylalix.h.a.tlv.TlvItem;
import com.cylalix.h.a.tlv.TlvParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's commands over the chosen link. Every command is a five-byte header from the
 * model's command set (CLA INS P1 P2 Lc) and its data; the reader answers data and the status
 * word 90 00, or an error status word. The device-information queries (FE 01 01 tag) answer one
 * item of that tag. PinPadDriver adds card reading, PIN entry and the trade confirmation.
 */
public abstract class PinPadBase {
    /** Shows a payment code (P1 0), a line of text (P1 1) or asks whether codes can be shown (P1 2). */
    static final String DISPLAY = "F0D5000000";

    String logTag = PinPadBase.class.getSimpleName();
    /** Devices seen by a BluetoothFoundReceiver. */
    List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    protected final TerminalCommands commands;
    protected final Context context;
    private final DeviceProxy<Boolean, Context, Object> proxy = new DeviceProxy<Boolean, Context, Object>();
    private DeviceType2 deviceType;
    private boolean connected;

    public PinPadBase(TerminalCommands commands, Context context) {
        this.commands = commands;
        this.context = context;
    }

    /** trace writes every exchange with the reader to the log. */
    public void init(boolean trace, boolean unused1, boolean unused2) {
        AppLogger.setEnabled(trace);
    }

    public DeviceProxy getProxy() {
        return proxy;
    }

    public DeviceType2 getDeviceType() {
        return deviceType;
    }

    /** Opens the link of the given kind; a null kind opens none. */
    public boolean initDevice(DeviceType2 type) {
        deviceType = type;
        String name = type == DeviceType2.BT_DEVICE ? "BlueToothDevice"
                : type == DeviceType2.AUDIO_DEVICE ? "AudioDevice"
                : type == DeviceType2.USB_DEVICE ? "USBDevice" : null;
        return name != null && proxy.init(context, name);
    }

    /** Connects to the reader at the Bluetooth address; with connect false, lets it go. */
    public boolean connect(String address, boolean connect) {
        if (!connect) {
            disconnect();
            return true;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        connected = proxy.connect(device);
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean cancel() {
        return proxy.cancel();
    }

    /** Asks the reader to drop the link. */
    public void disconnect() {
        if (connected) {
            transmit(TerminalCommands.DISCONN_DEVICE, null, 3000);
        }
        connected = false;
    }

    protected int sendCommand(byte[] command, int length, byte[] response, int timeout) {
        AppLogger.write("d", logTag, "send length " + length);
        int ret = proxy.exchangeData(command, length, response, timeout);
        if (ret > 0) {
            AppLogger.write("d", logTag, "receive length " + ret);
        }
        return ret;
    }

    public int exchange(byte[] command, int length, byte[] response, int timeout) {
        return sendCommand(command, length, response, timeout);
    }

    /**
     * Sends the command of the key with dataHex (null for none) and returns the answer without its
     * status word; null when the reader does not answer 90 00.
     */
    private byte[] transmit(String commandKey, String dataHex, int timeout) {
        String header = commands.getCommand(commandKey);
        return header == null ? null : transmitHeader(header, dataHex, timeout);
    }

    private byte[] transmitHeader(String header, String dataHex, int timeout) {
        byte[] data = dataHex == null ? new byte[0] : HexUtil.hexToBytes(dataHex);
        byte[] head = HexUtil.hexToBytes(header);
        byte[] command;
        if (data.length < 256) {
            command = new byte[5 + data.length];
            head[4] = (byte) data.length;
            System.arraycopy(head, 0, command, 0, 5);
            System.arraycopy(data, 0, command, 5, data.length);
        } else {
            command = new byte[7 + data.length];
            System.arraycopy(head, 0, command, 0, 4);
            command[5] = (byte) (data.length >> 8);
            command[6] = (byte) data.length;
            System.arraycopy(data, 0, command, 7, data.length);
        }
        byte[] response = new byte[2048];
        int ret = sendCommand(command, command.length, response, timeout);
        if (ret < 2 || response[ret - 2] != (byte) 0x90 || response[ret - 1] != 0x00) {
            AppLog.debug(logTag, "command " + header + " failed: " + ret);
            return null;
        }
        return java.util.Arrays.copyOf(response, ret - 2);
    }

    private boolean done(String commandKey, String dataHex) {
        return transmit(commandKey, dataHex, 3000) != null;
    }

    private String hexOf(byte[] answer) {
        return answer == null ? null : HexUtil.bytesToHex(answer);
    }

    private String textOf(byte[] answer) {
        return answer == null ? null : new String(answer);
    }

    /** The value of the item the device-information query of this key answers. */
    private byte[] info(String commandKey) {
        String header = commands.getCommand(commandKey);
        byte[] answer = header == null ? null : transmitHeader(header, null, 3000);
        if (answer == null) {
            return null;
        }
        TlvItem[] items = new TlvParser(new String[]{header.substring(6, 8)}).parse(answer);
        return items.length == 0 ? null : items[0].getValue();
    }

    public String getSn() {
        return textOf(info(TerminalCommands.QUERY_DEVICESN));
    }

    /** The model number as the hex of its characters. */
    public String getDevicePn() {
        return hexOf(info(TerminalCommands.QUERY_DEVICEPN));
    }

    public String getDeviceVersion() {
        return textOf(info(TerminalCommands.QUERY_DEVICEVERSION));
    }

    public String getKsn() {
        return hexOf(info(TerminalCommands.QUERY_DEVICEKSN));
    }

    /** ksn, factor and cipher, from the items 05, 06 and 07 of the answer. */
    public HashMap getDeviceInfo() {
        byte[] answer = transmit(TerminalCommands.GET_DEVICE_INFO, null, 3000);
        if (answer == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        String[] keys = {"ksn", "factor", "cipher"};
        TlvItem[] items = new TlvParser(new String[]{"05", "06", "07"}).parse(answer);
        for (TlvItem item : items) {
            map.put(keys[Integer.parseInt(item.getTag()) - 5], HexUtil.bytesToHex(item.getValue()));
        }
        return map;
    }

    public String getSubVersion() {
        return textOf(transmit(TerminalCommands.QUERY_DEVICESUBVERSION, null, 3000));
    }

    public String getSubAppInfo() {
        return hexOf(transmit(TerminalCommands.QUERY_DEVICESUBAPPPARAMS, null, 3000));
    }

    public boolean applyDeviceParams(String paramsHex) {
        return done(TerminalCommands.UPDATE_DEVICESUBAPPPARAMS, paramsHex);
    }

    /** The battery state, in hex. */
    public String getPowerState() {
        return hexOf(transmit(TerminalCommands.QUERY_POWER, null, 3000));
    }

    /** Merchant number and terminal number, as text. */
    public String getMerchantTerminalNum() {
        return textOf(transmit(TerminalCommands.QUERY_MERNUM_TERNUM, null, 3000));
    }

    public boolean updateMerchantTerminalNum(String merchantAndTerminal) {
        return done(TerminalCommands.UPDATE_TERMERNUM, HexUtil.toHexAscii(merchantAndTerminal));
    }

    /** batchNum and flowNum, three bytes each. */
    public HashMap getBatchFlowNum() {
        String hex = hexOf(transmit(TerminalCommands.QUERY_BATCHNUM_FLOWNUM, null, 3000));
        if (hex == null || hex.length() < 12) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("batchNum", hex.substring(0, 6));
        map.put("flowNum", hex.substring(6, 12));
        return map;
    }

    public boolean updateBatchFlowNum(String batchAndFlowHex) {
        return done(TerminalCommands.UPDATE_BATCHFLOWNUM, batchAndFlowHex);
    }

    /** Sales slips not printed yet. */
    public int getUnprintedCount() {
        byte[] answer = transmit(TerminalCommands.GET_AMOUNT_OF_UNPRINTED, null, 3000);
        return answer == null || answer.length == 0 ? -1 : answer[0] & 0xFF;
    }

    /** Whether the master key has been loaded. */
    public boolean isMainKeyUpdated() {
        byte[] answer = transmit(TerminalCommands.QUERY_MAINKEY_UPDATED, null, 3000);
        return answer != null && answer.length > 0 && answer[0] == 1;
    }

    /** Whether the track, PIN and MAC keys have been loaded, one byte each. */
    public boolean[] getWorkKeysUpdated() {
        byte[] answer = transmit(TerminalCommands.QUERY_WORKKEYS_UPDATED, null, 3000);
        boolean[] flags = new boolean[3];
        for (int i = 0; answer != null && i < Math.min(3, answer.length); i++) {
            flags[i] = answer[i] == 1;
        }
        return flags;
    }

    /** isKeyboard: "1" when PINs are entered on the reader; null when the reader has no such setting. */
    public HashMap getPinInfo() {
        byte[] answer = transmit(TerminalCommands.QUERY_USERDEFINEDINFO, null, 3000);
        if (answer == null || answer.length == 0) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("isKeyboard", String.valueOf(answer[0]));
        return map;
    }

    /**
     * Loads the work keys, each as key and check value under the master key: the track key, the
     * PIN key and the MAC key. Returns whether each of them was taken.
     */
    public boolean[] updateWorkKeys(String trackKey, String pinKey, String macKey) {
        return new boolean[]{
                done(TerminalCommands.UPDATE_TDK, trackKey),
                done(TerminalCommands.UPDATE_PIK, pinKey),
                done(TerminalCommands.UPDATE_MAK, macKey)};
    }

    /** Loads the master key, as key and check value under the transport key. */
    public boolean updateMainKey(String masterKey) {
        return done(TerminalCommands.UPDATE_MAINKEY, masterKey);
    }

    /** The reader's MAC over data: resultMac. P1 carries the flags. */
    public HashMap<String, String> calculateMac(byte[] data, byte flags) {
        String header = commands.getCommand(TerminalCommands.CALCULATEMAC);
        header = header.substring(0, 4) + HexUtil.bytesToHex(new byte[]{flags}) + header.substring(6);
        byte[] answer = transmitHeader(header, HexUtil.bytesToHex(data), 5000);
        if (answer == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("resultMac", HexUtil.bytesToHex(answer));
        return map;
    }

    /** Hands the issuer's answer (91, 71, 72) to the card; returns the reader's answer in hex. */
    public String sendTradeResponse(String responseHex) {
        return hexOf(transmit(TerminalCommands.TRADE_RESPONSE, responseHex, 5000));
    }

    /** Shows a payment code or a text on the reader for seconds, or asks whether it shows codes. */
    public boolean display(Byte kind, String dataHex, int seconds) {
        String header = DISPLAY.substring(0, 4) + HexUtil.bytesToHex(new byte[]{kind, (byte) seconds}) + "00";
        return transmitHeader(header, dataHex, 3000) != null;
    }

    public boolean setDeviceName(String deviceName) {
        return done(TerminalCommands.SET_DEVICENAME, HexUtil.toHexAscii(deviceName));
    }

    public boolean setDeviceMac(String macAddressHex) {
        return done(TerminalCommands.SET_DEVICEMAC, macAddressHex);
    }

    /** Sets one printer parameter: value is the hex or bytes of its setting. */
    public boolean setPrinterParam(byte parameter, Object value) {
        String hex = value instanceof byte[] ? HexUtil.bytesToHex((byte[]) value) : String.valueOf(value);
        String header = commands.getCommand(TerminalCommands.SET_PRINTER_PARAMS);
        return transmitHeader(header.substring(0, 6) + HexUtil.bytesToHex(new byte[]{parameter}) + "00", hex, 3000) != null;
    }

    /** Prints a sales slip of the given lines ("name:value"); copies in P2. */
    public boolean printSalesSlip(DeviceInfo2 info, HashMap lines, byte copies) {
        StringBuilder text = new StringBuilder();
        for (Object entry : lines.entrySet()) {
            text.append(((Map.Entry) entry).getKey()).append(':').append(((Map.Entry) entry).getValue()).append('\n');
        }
        String header = commands.getCommand(TerminalCommands.PRINT_SALES_SLIP);
        try {
            String hex = HexUtil.bytesToHex(text.toString().getBytes("GBK"));
            return transmitHeader(header.substring(0, 6) + HexUtil.bytesToHex(new byte[]{copies}) + "00", hex, 10000) != null;
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    /** Prints the signature image; the callback hears the end or the reader's status word. */
    public boolean printSignature(byte[] image, StateCallback callback) {
        boolean printed = done(TerminalCommands.PRINT_CHARACTERIZED_SALES_SLIP, HexUtil.bytesToHex(image));
        if (callback != null) {
            if (printed) {
                callback.onComplete();
            } else {
                callback.onError(StateCallback.CODE_41);
            }
        }
        return printed;
    }

    public abstract HashMap<String, String> getEncPinblock(String pin, byte mode, Object... params);

    public abstract HashMap<String, String> swipeCard(String value, String dateTime, byte type,
            byte timeout, String primary, Object... params);

    public abstract HashMap<String, String> swipeCard(String value, String dateTime, byte type,
            byte timeout, Object... params);

    public abstract boolean confirmTransaction(String... message);
}
