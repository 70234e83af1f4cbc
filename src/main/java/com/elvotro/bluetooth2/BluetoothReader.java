/*
 * Drives a Bluetooth card-reader terminal through a request/response protocol. Each public command
 * builds a frame with FrameBuilder or CommandBuilder, sends it through sendEncrypted or a sibling
 * (which passes it through DesCrypto when macKey is set), then blocks in readResponse until
 * BluetoothChannel yields bytes or the timeout expires. Replies get a two-byte length prefix, so
 * the parsers read the tag at offsets 3-4, the status at 5, a big-endian payload length at 6-7 and
 * the payload from 8. getInstance creates one shared object that registers a broadcast receiver
 * and reports events to the CardEventListener in callback. Card transactions await an
 * acknowledgement, then loop over intermediate statuses until a final reply is parsed into an
 * ApduResponse. Fields such as interrupted, randomLen, contactlessFlag and the text packets
 * persist between calls, so a call can depend on earlier ones.
 */
package com.elvotro.bluetooth2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elvotro.bluetooth.BluetoothChannel;
import com.elvotro.common.bluetooth.DeviceInfo;
import com.elvotro.bluetooth.DeviceScanListener;
import com.elvotro.common.prefs.ByteUtils;
import com.elvotro.prefs.ConfigStore;
import com.elvotro.prefs.Logger;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.cswiper.CommandBuilder;
import com.elvotro.mackey.ConstantMacKey;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A single shared object: the constructor is private, getInstance creates it on first use, and
 * closeResource clears the static reference so the next getInstance builds and registers a fresh
 * one.
 */
public class BluetoothReader
{
    /**
     * Hex text turned into bytes once, at class load, into currentEmvConfig; repairPublicKey sends
     * those bytes as the first of its two configuration downloads, with index 0.
     */
    private static final String emvConfigA = "319f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";

    private static final int DEFAULT_RETRIES = 5;

    /**
     * Public, static and written from several transaction methods: statEmvSwiperWithProtocol,
     * statEmvSwiper and statEmvSwiperForCustomer store 0 when status -117 arrives, and
     * icTransaction stores 0 when its wait begins and on -124 or -122, and 1 on -120. It holds -1
     * until one of those paths runs and keeps its value across calls and instances.
     */
    public static int contactlessFlag = -1;

    /**
     * getSdkVersion returns its own copy of this literal rather than reading the constant, so the
     * two must be changed together.
     */
    public  static final String sdkVersion = "IT_SDK_4.3.4.00_20160910";

    public  static final int RESULT_SUCCESS = 0;

    public  static final int RESULT_ERROR = 1;

    /**
     * Decoded once into alternateEmvConfig and sent by repairPublicKey as its second download,
     * with index 1.
     */
    public static final String emvConfigB = "319F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060";

    private static final int DEFAULT_CODE = 0;
    /**
     * Returned by checkAckResult when the terminal-type reply carries a non-zero status, so
     * callers can tell it apart from the file byte returned on success.
     */
    private static final int NO_RESULT = -1;
    /**
     * Read timeout in milliseconds for commands that expect one prompt reply; writeIcCard waits
     * this plus 10000 ms, and the card-wait loops use (timeout + 3) * 1000 instead.
     */
    private static int defaultTimeoutMs = 5000;
    /**
     * Status values stored in AckResult.status. readAck sets ACK_OK when the parser reports status
     * -128 for the reply and ACK_ERROR otherwise, including when nothing arrived; the acknowledged
     * commands test ACK_NO_RESPONSE, ACK_USER_EXIT and ACK_ERROR in that order.
     */
    private static int ACK_ERROR = 2;
    private static int ACK_OK = 1;
    private static int ACK_USER_EXIT = 3;
    private static int ACK_NO_RESPONSE = 4;
    /**
     * Codes written into ApduResponse.code when the acknowledgement step fails: ERR_NO_RESPONSE
     * and ERR_USER_EXIT mirror the two matching ack states, ERR_CHECK marks an ACK_ERROR with no
     * reply bytes at all, and ERR_PARAM is what sendTexts returns when splitTexts rejects the
     * texts.
     */
    private static byte ERR_NO_RESPONSE = 1;
    private static byte ERR_CHECK = -1;
    private static byte ERR_USER_EXIT = 10;
    private static byte ERR_PARAM = -9;
    /**
     * Set by splitTexts to the segment of the last text: 0 when the encoded texts fit in the first
     * 900-byte packet, 1 when a second packet is needed. sendTexts reads it right after splitting
     * to decide how many packets to send.
     */
    private static int segmentIndex;
    /**
     * Command type stored by splitTexts and passed by sendTexts to each text segment it sends.
     */
    private static int cmdType;
    /**
     * Packets built by splitTexts: byte 0 is the number of texts packed in, followed by the
     * encoded texts back to back. secondPacket is rebuilt only when segmentIndex is 1.
     */
    private static byte[] firstPacket;
    private static byte[] secondPacket;
    /**
     * The shared object handed out by getInstance; set back to null by closeResource.
     */
    private static BluetoothReader instance;

    private static byte[] currentEmvConfig = HexUtil.hexStringToBytes(emvConfigA);
    private static final byte[] alternateEmvConfig = HexUtil.hexStringToBytes(emvConfigB);
    /**
     * Addresses already seen during the current search. It stays null until searchDevices runs,
     * and the receiver ignores ACTION_FOUND while it is null; searchDevices clears it so a new
     * search reports devices again.
     */
    private List<String> foundAddresses;

    /**
     * Listener given to searchDevices; the receiver sends found devices, discovery end and
     * disconnects to it, and skips those calls while it is null.
     */
    private DeviceScanListener scanCallback;

    /**
     * Set to true by cancelTrade, sendCancelCommand and stopTrade. A swiper wait loop whose read
     * comes back empty checks it: when true it clears the flag and returns the response without
     * the timeout code or the onCardInserted callback that setTimeoutResult would add.
     */
    private boolean interrupted;

    /**
     * Address passed to the last successful openDevice; the receiver raises the -200 error only
     * for a disconnect of this address.
     */
    private String connectedMac;

    /**
     * Key from ConstantMacKey for the ProductType.XIAN_DAI_JIN_RONG ordinal. While it is non-null,
     * every send path passes the frame and this key through DesCrypto.appendRandomMac before
     * handing it to the transport, and getMacField extracts a trailing 4-byte field from replies.
     */
    protected byte[]  macKey = HexUtil.hexToBytes(ConstantMacKey.getMacKey(ProductType.XIAN_DAI_JIN_RONG.ordinal()));
    Logger log = Logger.getInstance(BluetoothReader.class);
    /**
     * Instance builder for frames that need arguments; fixed commands come from FrameBuilder's
     * static CMD_ arrays instead.
     */
    private FrameBuilder commandBuilder = new FrameBuilder();
    /**
     * When true, parseCardData and icTransaction cut the track data back down using the cipher and
     * plain track lengths after parsing; false leaves the track as parsed.
     */
    public boolean debugFlag = false;
    /**
     * Number of random bytes expected at the tail of the track data: the swiper methods set 8 when
     * flags[0] is false and null goes out as the random, and 4 when the caller's random is sent.
     * parseCardData later strips randomLen * 2 hex digits off the track, so it must be set before
     * the reply is parsed.
     */
    private int randomLen = 0;
    private boolean connecting = false;

    /**
     * Handed to the transport by openDevice just before connecting, so a change made through
     * setAutoConnect takes effect on the next openDevice call.
     */
    private boolean autoConnect = false;

    /**
     * Registered in the constructor for six adapter and device actions but acts on three: device
     * found, discovery finished and ACL disconnect; the other three are received and ignored.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice btDevice = null;
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                log.debug("ACTION_FOUND");
                // The extra key is the framework's BluetoothDevice.EXTRA_DEVICE string.
                btDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                log.debug("Tracer device: " + btDevice);
                if (foundAddresses == null) {
                    return;
                }
                // The address is recorded before the name check below, so a device seen first
                // without a usable name is not reported again later in the same search.
                if (foundAddresses.indexOf(btDevice.getAddress()) == -1) {
                    log.debug("\u627e\u5230\u4e00\u4e2a\u84dd\u7259\u8bbe\u5907  " + btDevice.getName() + "--" + btDevice.getAddress());
                    foundAddresses.add(btDevice.getAddress());

                    // Only devices with a non-null name longer than three characters and a
                    // non-empty address reach the listener.
                    if ((btDevice.getName() != null) && (btDevice.getAddress() != null) && (btDevice.getAddress().length() > 0) &&
                            (btDevice.getName().length() > 3)) {
                        DeviceInfo device = new DeviceInfo();
                        // Without a scan listener the DeviceInfo is built and dropped.
                        if (scanCallback != null) {
                            device.setDevice(btDevice.getName(), btDevice.getAddress());
                            scanCallback.onDeviceFound(device);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                log.debug("ACTION_DISCOVERY_FINISHED");
                if (scanCallback != null)
                    scanCallback.onDiscoveryFinished();
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // The scan listener hears about any ACL disconnect; the card listener gets error
                // -200 only when the dropped device's address equals connectedMac, so a disconnect
                // of some other device is not reported as losing the reader.
                log.debug("ACTION_ACL_DISCONNECTED");
                if (scanCallback != null)
                    scanCallback.onDisconnected();
                if (callback != null) {
                    btDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    log.debug("Tracer \u84dd\u7259\u8bbe\u5907  " + btDevice.getName() + "--" + btDevice.getAddress());
                    log.debug("Tracer currentMac: " + connectedMac);
                    if (connectedMac != null)
                        if (btDevice.getAddress().equals(connectedMac)) {
                            callback.onError(-200, "\u84dd\u7259\u8fde\u63a5\u65ad\u5f00");
                        }
                }
            }
        }
    };

    /**
     * Application context used to register and unregister bluetoothReceiver and to read the prompt
     * texts from ConfigStore in icTransaction.
     */
    private Context context;

    /**
     * Receives progress, prompt and error events. Most command methods call it without a null
     * check, so a listener must be in place before they run.
     */
    private CardEventListener callback;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Transport that does the sending and the blocking reads; obtained once in the constructor
     * together with a BtEventListener for its events.
     */
    private BluetoothChannel transport;
    /**
     * Shared reply parser used by most commands; created with a null argument.
     */
    ResponseParser parser;

    /**
     * Order matters: the adapter is switched on (with a pause) before the transport is obtained,
     * and the receiver is registered before any command can run, so discovery and disconnect
     * events are caught from the start.
     */
    private BluetoothReader(Context paramContext, CardEventListener paramCardEventListener)
    {
        context = paramContext;
        callback = paramCardEventListener;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            try {
                log.debug("\u5f3a\u5236\u6253\u5f00\u84dd\u7259,\u4f11\u7720300ms\u7b49\u5f85\u84dd\u7259\u542f\u52a8");
                // BluetoothAdapter.enable only starts the switch-on, so a fixed 300 ms sleep gives
                // the adapter time before the transport is created; an interrupt ends the wait
                // early and construction continues.
                Thread.sleep(300L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        transport = BluetoothChannel.getInstance(context, new BtEventListener());
        // The action strings are the literal values of the framework's ACTION_FOUND,
        // ACTION_BOND_STATE_CHANGED, ACTION_SCAN_MODE_CHANGED, ACTION_STATE_CHANGED,
        // ACTION_ACL_DISCONNECTED and ACTION_DISCOVERY_FINISHED constants.
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        context.registerReceiver(bluetoothReceiver, intentFilter);
        parser = new ResponseParser(null);
    }

    /**
     * Replaces the listener used by later commands and by the disconnect handling in
     * bluetoothReceiver.
     */
    public void setCallback(CardEventListener paramCardEventListener) {
        callback = null;
        callback = paramCardEventListener;
    }

    public CardEventListener getCallback() {
        return callback;
    }

    /**
     * Synchronized so only one object is built; the context and listener of the first call are
     * kept and later arguments are ignored, so use setCallback to change the listener.
     */
    public static synchronized BluetoothReader getInstance(Context paramContext, CardEventListener paramCardEventListener)
    {
        if (instance == null) {
            instance = new BluetoothReader(paramContext, paramCardEventListener);
        }
        return instance;
    }

    /**
     * Stops the transport's reading but keeps the receiver registered and the shared object alive;
     * closeResource is the full teardown.
     */
    public void closeDevice()
    {
        log.debug("Bluetooth CloseDevice");
        transport.stopReading();
    }

    /**
     * Passes the string straight to transport.reconnect; nothing is framed or sent by this class
     * here.
     */
    public void writeString(String paramString) {
        transport.reconnect(paramString);
    }

    /**
     * Unregisters the receiver once, nulling the field so a second call skips that step, then
     * releases the transport and clears instance so the next getInstance builds a new object with
     * a new registration.
     */
    public void closeResource() {
        log.debug("Bluetooth closeResource");
        if (bluetoothReceiver != null) {
            context.unregisterReceiver(bluetoothReceiver);
            log.debug("unregisterReceiver");
            bluetoothReceiver = null;
        }
        transport.release();
        instance = null;
    }

    /**
     * Only detaches the transport's read receiver; the connection and this object stay as they
     * are.
     */
    public void stopTransport() {
        transport.unregisterReadReceiver();
    }

    /**
     * Fire-and-forget send used by most commands before they call readResponse. When macKey is set
     * and DesCrypto throws, the exception is printed and nothing is sent, so the caller then waits
     * out its full read timeout.
     */
    private synchronized void sendEncrypted(byte[] frame) {
        if (macKey != null)
            try {
                byte[] packet = DesCrypto.appendRandomMac(frame, macKey);
                transport.sendPacket(packet);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        else
            transport.sendPacket(frame);
    }

    /**
     * Same as sendEncrypted but goes through transport.sendPacketTo with the tag string;
     * getTerminalTypeWithString uses it.
     */
    private synchronized void sendWithTag(byte[] frame, String tag) {
        if (macKey != null)
            try {
                byte[] packet = DesCrypto.appendRandomMac(frame, macKey);
                transport.sendPacketTo(packet, tag);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        else
            transport.sendPacketTo(frame, tag);
    }

    private synchronized void sendCommand(byte[] frame)
    {
        log.debug("Bluetooth comm_sendcmd");
        if (macKey != null)
            try {
                transport.sendData(DesCrypto.appendRandomMac(frame, macKey));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        else
            transport.sendData(frame);
    }

    // Prefixes the received bytes with a two-byte big-endian length.
    private synchronized byte[] readResponse(long timeoutMs)
    {
        log.debug("Bluetooth comm_sendcmd");
        // The transport receives the timeout as an int and yields null when no data arrived in
        // time; callers treat null as a timeout or as no reply.
        byte[] received = transport.receiveData((int) timeoutMs);
        if (received != null) {
            // Worked example: 300 received bytes give prefix bytes 300 / 256 = 1 and 300 % 256 =
            // 44 (0x01, 0x2C), then the 300 bytes, 302 in all. With this prefix the frame type
            // lands at offset 2, the tag at 3-4, the status at 5 and the payload length at 6-7.
            byte[] response = new byte[received.length + 2];
            response[0] = (byte)(received.length / 256);
            response[1] = (byte)(received.length % 256);
            System.arraycopy(received, 0, response, 2, received.length);
            return response;
        }

        return null;
    }

    /**
     * Combined send-and-receive used by sendRawFrame, receiveData, receiveDataForType and readKsn;
     * it returns the reply with the same two-byte length prefix as readResponse, or null on
     * timeout or when DesCrypto throws.
     */
    private synchronized byte[] sendAndReceive(byte[] frame, long timeoutMs)
    {
        try {
            // Fixed 100 ms pause before each exchange; it adds to the caller's timeout.
            Thread.sleep(100L);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }

        log.debug("------acme send:" + HexUtil.bytesToHex(frame, 0, frame.length));
        byte[] received;
        if (macKey != null)
            try {
                received = transport.sendAndReceive(DesCrypto.appendRandomMac(frame, macKey), (int) timeoutMs);
            } catch (Exception exception) {
                exception.printStackTrace();
                received = null;
            }
        else
            received = transport.sendAndReceive(frame, (int) timeoutMs);
        if (received != null) {
            byte[] response = new byte[received.length + 2];
            response[0] = (byte)(received.length / 256);
            response[1] = (byte)(received.length % 256);
            System.arraycopy(received, 0, response, 2, received.length);
            return response;
        }

        return null;
    }

    /**
     * Timeout seconds become milliseconds for the read (10 s becomes 10000 ms). Status 0 and -2
     * both go on to parser.parseData; any other status is returned as parsed.
     */
    public ApduResponse sendRawFrame(int commandType, int segment, byte[] payload, int timeoutSec)
    {
        log.debug("\u900f\u4f20\u6307\u4ee4");
        ApduResponse response = new ApduResponse();
        byte[] data = sendAndReceive(commandBuilder
                .buildRawFrame(commandType, segment, payload, timeoutSec),
                (long)(timeoutSec * 1000));
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            if ((response.code != 0) && (response.code != -2)) {
                log.debug("\u8fd4\u56de\u9519\u8bef");
            }
            else
                response = parser.parseData(response.payload, response);
        }
        else {
            // An empty read here is reported as a checksum error, through callback.onError(2,
            // ...), rather than as a timeout.
            setChecksumError(response);
        }
        return response;
    }

    /**
     * First asks for the terminal type; when that reply has status 0 and a KSN field
     * (parseExtendedFields puts it in body), that response is returned and nothing else is sent.
     */
    public ApduResponse receiveData()
    {
        new ApduResponse();
        ApduResponse response = getTerminalTypeRe();
        if ((response.code == 0) && (response.body != null)) {
            return response;
        }

        // Waits up to 50,000,000 ms, about 13.9 hours, for the data reply.
        byte[] data = sendAndReceive(FrameBuilder.CMD_RECEIVE_DATA, 50000000L);
        if (data != null) {
            log.debug("recvdata data " + HexUtil.bytesToHex(data, 0, data.length));
            response = parser.parseResponse(data);
            // A status-0 reply is split by parseDataFrame; other codes are returned as parsed.
            if (response.code == 0)
                parseDataFrame(data, response);
        }
        else
        {
            setTimeoutResult(response);
        }

        return response;
    }

    /**
     * Same exchange as the second half of receiveData, but ProductType.HAN_YIN replies carry a
     * 20-byte KSN block and go to parseExtendedFrame; a null type or any other type uses
     * parseDataFrame.
     */
    public ApduResponse receiveDataForType(ProductType productType)
    {
        ApduResponse response = new ApduResponse();
        byte[] data = sendAndReceive(FrameBuilder.CMD_RECEIVE_DATA, 50000000L);
        if (data != null) {
            log.debug("recvdata data " + HexUtil.bytesToHex(data, 0, data.length));
            response = parser.parseResponse(data);
            if (response.code == 0) {
                if ((productType != null) && (productType == ProductType.HAN_YIN))
                    parseExtendedFrame(data, response);
                else {
                    parseDataFrame(data, response);
                }
            }
        } else {
            setTimeoutResult(response);
        }

        return response;
    }

    /**
     * The declared length at offsets 6-7 counts the body plus seven trailing version bytes.
     * Example: 0x00 0x20 gives 32, so the body is 32 - 7 = 25 bytes at offsets 8-32 and
     * versionBytes are offsets 33-39. A declared length below 7 makes the array size negative and
     * throws.
     */
    private void parseDataFrame(byte[] data, ApduResponse response)
    {
        response.code = data[5];
        int length = (data[6] & 0xFF) * 256 + (data[7] & 0xFF) - 7;
        response.body = new byte[length];

        System.arraycopy(data, 8, response.body, 0, length);
        response.versionBytes = new byte[7];

        System.arraycopy(data, 8 + length, response.versionBytes, 0, 7);
    }

    /**
     * Layout: 20 KSN bytes from offset 8, then the body, then seven version bytes, so the body is
     * the declared length minus 27. Example: declared 60 gives the KSN at 8-27, 33 body bytes at
     * 28-60 and versionBytes at 61-67.
     */
    private void parseExtendedFrame(byte[] data, ApduResponse response)
    {
        response.code = data[5];
        int length = (data[6] & 0xFF) * 256 + (data[7] & 0xFF);
        response.ksn = new byte[20];

        System.arraycopy(data, 8, response.ksn, 0, response.ksn.length);
        int offset = 8 + response.ksn.length;
        response.body = new byte[length - 27];

        System.arraycopy(data, offset, response.body, 0, response.body.length);
        response.versionBytes = new byte[7];

        System.arraycopy(data, offset + response.body.length, response.versionBytes, 0, 7);
    }

    /**
     * Uses sendAndReceive with a 3000 ms limit. A reply that carries no payload is answered by a
     * fresh terminal-type request through getTerminalTypeRe, whose result is returned instead.
     */
    public ApduResponse readKsn()
    {
        ApduResponse response = new ApduResponse();
        byte[] data = sendAndReceive(FrameBuilder.CMD_GET_KSN, 3000L);
        if (data != null) {
            log.debug("recvdata data " + HexUtil.bytesToHex(data, 0, data.length));
            ApduResponse parsed = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + parsed.code);
            if (parsed.payload != null)
            {
                response = parser.parseKsnData(parsed);
            } else {
                log.debug("ksn\u547d\u4ee4\u53d6\u6d88\u540e");
                response = getTerminalTypeRe();
            }
        }
        else {
            setTimeoutResult(response);
        }

        return response;
    }

    /**
     * Returns 1 when the version read through readKsn is 5.07 or higher and nothing is sent;
     * otherwise it downloads both configuration blocks and returns 0 if at least one download
     * answers with code 0, else -1. An exception while reading the version (missing versionBytes,
     * text that is not a number) is printed and gives -1.
     */
    public int repairPublicKey()
    {
        log.debug("\u516c\u94a5\u4fee\u590d");
        ApduResponse ksnResponse = new ApduResponse();
        ksnResponse = readKsn();
        boolean flag = false;
        if (ksnResponse != null) {
            try {
                String version = HexUtil.bytesToString(ksnResponse.versionBytes, 0, ksnResponse.versionBytes.length);
                log.debug("verstr" + version);
                // Takes the four characters after the first 'v'. Example: "...v5.06..." yields
                // "5.06", parsed as 5.06, which is below 5.07 and triggers the downloads. With no
                // 'v' at all, indexOf gives -1 and the first four characters are used.
                version = version.substring(version.indexOf("v") + 1, version.indexOf("v") + 5);
                log.debug("verstr" + version);
                double d = Double.valueOf(version).doubleValue();
                log.debug("ver:" + d);

                if (d < 5.07D) {
                    int i = 0;
                    // Pass 0 sends currentEmvConfig and pass 1 alternateEmvConfig; the pass number
                    // goes to getReadCardDetail as its second argument, and a failure on one pass
                    // does not stop the other.
                    while (i < 2) {
                        byte[] config = currentEmvConfig;
                        if (i == 1)
                            config = alternateEmvConfig;

                        ApduResponse result = getReadCardDetail(0, i, config);
                        if (result.code == 0) {
                            flag = true;
                        }

                        i++;
                    }
                }
                else {
                    return 1;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (!flag) {
            return -1;
        }

        return 0;
    }

    /**
     * Sends the status request (with a fixed 30, not timeoutSec), fires onFinish, then keeps
     * reading with a (timeoutSec + 3) s limit per read. Each frame the parser reports with status
     * -128 fires onFinish again; the loop returns the first frame with a payload and code 0, after
     * parser.copyCardNo, and ends with the timeout code once a read comes back empty.
     */
    public ApduResponse waitForCard(int timeoutSec)
    {
        ApduResponse response = new ApduResponse();
        sendEncrypted(commandBuilder.buildStatusRequest(30));
        callback.onFinish();
        while (true)
        {
            byte[] responseData = readResponse((long) ((timeoutSec + 3) * 1000));
            if (responseData == null) {
                break;
            }
            response = parser.parseResponse(responseData);
            if (parser.getStatus(responseData) == -128) {
                callback.onFinish();
            }

            if ((response.payload != null) && (response.code == 0)) {
                parser.copyCardNo(response);
                return response;
            }
        }
        setTimeoutResult(response);
        return response;
    }

    /**
     * Asks for the entry at index with a single defaultTimeoutMs read; on a status-0 reply with
     * payload parser.copyMac fills the result from it.
     */
    public ApduResponse readByIndex(int index)
    {
        sendEncrypted(commandBuilder.buildVersionRequest(index));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.copyMac(response, response.payload);
            }
        }
        else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Sends the query request, fires onCardRemoved right away, then waits timeoutSec + 3 seconds
     * (30 s gives 33000 ms). A status-0 reply with payload is decoded by
     * parser.parseEncryptedResponse.
     */
    public ApduResponse readTimed(int timeoutSec) {
        sendEncrypted(commandBuilder.buildQueryRequest(timeoutSec));
        callback.onCardRemoved();
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse((timeoutSec + 3) * 1000);
        if (data != null) {
            response = parser.parseResponse(data);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.parseEncryptedResponse(response.payload, response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Same request, callback, wait and decoding as readTimed.
     */
    public ApduResponse readByCode(int timeoutSec) {
        sendEncrypted(commandBuilder.buildQueryRequest(timeoutSec));
        callback.onCardRemoved();
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse((timeoutSec + 3) * 1000);
        if (data != null) {
            response = parser.parseResponse(data);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.parseEncryptedResponse(response.payload, response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Same send, onCardRemoved and (timeoutSec + 3) s wait as readTimed, with the frame from
     * buildFrame and the payload decoded by parser.parseFrameData.
     */
    public ApduResponse sendFrameAndRead(int commandType, int segment, byte[] payload, int timeoutSec)
    {
        sendEncrypted(commandBuilder.buildFrame(commandType, segment, payload, timeoutSec));
        callback.onCardRemoved();
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse((timeoutSec + 3) * 1000);
        if (data != null) {
            response = parser.parseResponse(data);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.parseFrameData(response.payload, response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Sends the control frame built from the two keys and reads one reply within defaultTimeoutMs;
     * a status-0 reply with payload goes through parser.copyDataEnc.
     */
    public ApduResponse sendWithKeys(int commandType, int segment, byte[] firstKey, byte[] secondKey)
    {
        sendEncrypted(commandBuilder.buildControlFrame(commandType, segment, firstKey, secondKey));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.copyDataEnc(response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Returns the first of the four bytes parseTerminalType copies from offsets 8-11 when the
     * status is 0, widened to int and so possibly negative; other statuses give NO_RESULT.
     */
    public int checkAckResult()
    {
        log.debug("\u83b7\u53d6\u7ec8\u7aef\u7c7b\u578b");
        TransactionRecord record = receiveTerminalType();
        byte ackResult = record.getLastCode();
        log.debug("ackResult: " + ackResult);

        if (ackResult == 0) {
            byte[] fileBytes = record.getFileBytes();
            log.debug("\u6210\u529f\uff1a" + ackResult);
            return fileBytes[0];
        }
        log.debug("\u5e94\u7b54\u7ed3\u679c:" + ackResult);
        return NO_RESULT;
    }

    /**
     * Collapses getTerminalTypeRe into 0 for status 0 and -1 for anything else, including the -103
     * and 10 codes that method can set.
     */
    public int getTerminalType() {
        log.debug("\u83b7\u53d6\u7ec8\u7aef\u7c7b\u578b");
        byte ackResult = getTerminalTypeRe().code;
        log.debug("ackResult: " + ackResult);
        if (ackResult == 0) {
            log.debug("\u6210\u529f\uff1a" + ackResult);
            return 0;
        }
        log.debug("\u5e94\u7b54\u7ed3\u679c:" + ackResult);
        return -1;
    }

    /**
     * Used by checkAckResult; an empty read yields a TransactionRecord on which nothing was set.
     */
    private TransactionRecord receiveTerminalType()
    {
        log.debug("getTerminalTypeRe");
        TransactionRecord record = new TransactionRecord();
        sendEncrypted(FrameBuilder.CMD_GET_TERMINAL_TYPE);
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            record = parseTerminalType(data);
        } else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
        }
        return record;
    }

    /**
     * Sends the terminal-type command and decodes the reply with parseDeviceInfo. When the reply
     * carries no terminal number the method drops it and returns readKsn instead; an empty read
     * gives null, so callers must handle null here.
     */
    public ApduResponse getTerminalTypeInfo() {
        log.debug("getTerminalTypeRe");
        sendEncrypted(FrameBuilder.CMD_GET_TERMINAL_TYPE);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null) {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            TransactionRecord record = parseDeviceInfo(data);
            if (record.getTerminalNo() == null) {
                log.debug("\u8bbe\u5907\u7c7b\u578b\u547d\u4ee4\u83b7\u53d6\u6570\u636e\u4fe1\u606f\u592a\u5c11\uff0c\u6539\u7528ksn\u547d\u4ee4");
                return readKsn();
            }
            response = new ApduResponse();
            response.code = record.getLastCode();
            response.status = record.getTerminalType();
            response.macAddress = record.getMacAddress();
            response.dateBytes = record.getVersionDate();
            response.btVersion = record.getBtVersion();
            response.btName = record.getBtName();
            response.terminalNo = record.getTerminalNo();
            response.version = record.getVersion();
            response.terminalKsn = record.getPsamNo();
            response.pinRequired = record.isPinRequired();
            response.signatureRequired = record.isSignatureRequired();
            response.forced = record.isForced();
            response.cancelled = record.isCancelled();
            // When no PSAM number was reported, the terminal number doubles as the KSN and the
            // body.
            if (response.terminalKsn == null) {
                response.terminalKsn = record.getTerminalNo();
                response.body = record.getTerminalNo();
            }
            // Copies the terminal number into versionString while versionString is still null, so
            // callers reading versionString get the terminal number.
            if (response.versionString == null && record.getTerminalNo() != null) {
                response.versionString = new byte[record.getTerminalNo().length];
                System.arraycopy(record.getTerminalNo(), 0, response.versionString, 0, record.getTerminalNo().length);
            }
        }
        else
        {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }

        return response;
    }

    /**
     * yyyyMMddHHmmss gives 14 digits; stringToBcdBytes packs them two per byte into the 7 bytes
     * reserved after the command header. The reply is reduced to its status byte; an empty read
     * returns null.
     */
    public ApduResponse syncTime(Date paramDate)
    {
        log.debug("syncTime");
        byte[] frame = new byte[FrameBuilder.CMD_SYNC_TIME.length + 7];
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        byte[] currentTime = HexUtil.stringToBcdBytes(format.format(paramDate));
        System.arraycopy(FrameBuilder.CMD_SYNC_TIME, 0, frame, 0, FrameBuilder.CMD_SYNC_TIME.length);
        System.arraycopy(currentTime, 0, frame, FrameBuilder.CMD_SYNC_TIME.length, currentTime.length);
        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null) {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parseSimpleAck(data);
        }
        else
        {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }

        return response;
    }

    /**
     * The reply's status and the seven bytes at offsets 8-14 become code and timeBytes through
     * parseTimeResult; an empty read returns null.
     */
    public ApduResponse getTerminalTime()
    {
        log.debug("getTerminalTime");
        sendEncrypted(FrameBuilder.CMD_GET_TIME);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null) {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parseTimeResult(data);
        }
        else
        {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }
        Thread thread = Thread.currentThread();
        log.debug("getTerminalTime thread.getId(): " + thread.getId());
        log.debug("getTerminalTime thread.getName(): " + thread.getName());
        return response;
    }

    /**
     * Appends the caller's bytes unchanged after CMD_LIST_DATA, so inArray must already carry
     * whatever length fields the terminal expects; getListData and initStore use the same header.
     */
    public ApduResponse saveListData(byte[] inArray) {
        log.debug("saveListData");
        byte[] frame = new byte[FrameBuilder.CMD_LIST_DATA.length + inArray.length];
        System.arraycopy(FrameBuilder.CMD_LIST_DATA, 0, frame, 0, FrameBuilder.CMD_LIST_DATA.length);
        System.arraycopy(inArray, 0, frame, FrameBuilder.CMD_LIST_DATA.length, inArray.length);
        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null)
        {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parseSimpleAck(data);
        }
        else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }
        return response;
    }

    /**
     * Body layout: two leading length bytes, then keyindex's length and bytes, then pin's length
     * and bytes. Example: a 2-byte keyindex and an 8-byte pin give 2 + 3 + 1 + 8 = 14 body bytes,
     * with the keyindex at 3-4, the pin length at 5 and the pin at 6-13.
     */
    public ApduResponse sendPin(byte[] keyindex, byte[] pin)
    {
        byte[] body = new byte[keyindex.length + 3 + 1 + pin.length];
        body[0] = (byte)((keyindex.length + 1 + 1 + pin.length) / 255);
        body[1] = (byte)((keyindex.length + 1 + 1 + pin.length) % 255);
        body[2] = (byte)keyindex.length;
        System.arraycopy(keyindex, 0, body, 3, keyindex.length);
        int pinOffset = keyindex.length + 3;
        body[pinOffset] = (byte)pin.length;
        System.arraycopy(pin, 0, body, pinOffset + 1, pin.length);
        int keyLength = keyindex.length;

        log.debug("transPin");
        byte[] frame = new byte[FrameBuilder.CMD_TRANS_PIN.length + body.length];
        System.arraycopy(FrameBuilder.CMD_TRANS_PIN, 0, frame, 0, FrameBuilder.CMD_TRANS_PIN.length);
        System.arraycopy(body, 0, frame, FrameBuilder.CMD_TRANS_PIN.length, body.length);
        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null)
        {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parseAckWithData(data);
        }
        else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }
        return response;
    }

    /**
     * parseListData splits a status-0 reply into an 8-byte header and the rest; an empty read
     * returns null.
     */
    public ApduResponse getListData(byte[] indata)
    {
        log.debug("getListData");
        byte[] frame = new byte[FrameBuilder.CMD_LIST_DATA.length + indata.length];
        System.arraycopy(FrameBuilder.CMD_LIST_DATA, 0, frame, 0, FrameBuilder.CMD_LIST_DATA.length);
        System.arraycopy(indata, 0, frame, FrameBuilder.CMD_LIST_DATA.length, indata.length);
        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null) {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parseListData(data);
        } else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }

        return response;
    }

    /**
     * Sends CMD_LIST_DATA with a fixed tail: the length bytes 0x00 0x03 followed by three zero
     * bytes, so the frame is the header length plus 5. The reply is reduced to its status.
     */
    public ApduResponse initStore()
    {
        log.debug("initStore");
        byte[] frame = new byte[FrameBuilder.CMD_LIST_DATA.length + 2 + 1 + 2];
        System.arraycopy(FrameBuilder.CMD_LIST_DATA, 0, frame, 0, FrameBuilder.CMD_LIST_DATA.length);

        int j = FrameBuilder.CMD_LIST_DATA.length;
        frame[j] = 0;
        frame[j + 1] = 3;
        int k = j + 2;
        frame[k] = 0;
        frame[k + 1] = 0;
        frame[k + 2] = 0;

        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null)
        {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parseSimpleAck(data);
        } else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }

        return response;
    }

    /**
     * Same append-and-acknowledge exchange as saveListData, with the CMD_SAVE_PARAMETERS header.
     */
    public ApduResponse saveParameters(byte[] indata) {
        log.debug("saveParameters");
        byte[] frame = new byte[FrameBuilder.CMD_SAVE_PARAMETERS.length + indata.length];
        System.arraycopy(FrameBuilder.CMD_SAVE_PARAMETERS, 0, frame, 0, FrameBuilder.CMD_SAVE_PARAMETERS.length);
        System.arraycopy(indata, 0, frame, FrameBuilder.CMD_SAVE_PARAMETERS.length, indata.length);
        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null) {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parseSimpleAck(data);
        } else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }
        return response;
    }

    /**
     * Only the acknowledgement is awaited; no second reply is read. An ACK_ERROR with bytes is
     * decoded field by field through parseFrameFields, so its code, tag and payload reach the
     * caller; ACK_OK returns a response with its default fields untouched.
     */
    public ApduResponse sendPayloadAck(byte[] payload, int param)
    {
        ApduResponse response = new ApduResponse();
        AckResult ack = sendFrameAndAwaitAck(commandBuilder.buildRawPayloadFrame(payload, param));

        if (ack.status == ACK_NO_RESPONSE) {
            callback.onError(-1, "\u6ca1\u6709\u6536\u5230\u5e94\u7b54\u4fe1\u606f");
            response.code = ERR_NO_RESPONSE;
            log.error("\u6ca1\u6709\u6536\u5230\u5e94\u7b54\u4fe1\u606f");
            return response;
        }

        if (ack.status == ACK_USER_EXIT) {
            response.code = ERR_USER_EXIT;
            log.error("USER EXIT");
            return response;
        }

        if (ack.status == ACK_ERROR) {
            if (ack.data == null) {
                response.code = ERR_CHECK;
                callback.onError(-1, "\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                log.error("\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                return response;
            }

            log.debug("recvackdata.Ack_Recv: " + ack.data);
            parseFrameFields(ack.data, response);
            log.debug("\u5e94\u7b54\u4fe1\u606f\u9519\u8bef\uff0c\u5e94\u7b54\u7ed3\u679c\u4e3a" + HexUtil.resultToString(response.code));
            return response;
        }

        log.debug("\u6536\u5230\u4e86\u5e94\u7b54");
        return response;
    }

    /**
     * Pulls the fields from their fixed offsets in a prefixed frame: type at 2, tag at 3-4, status
     * at 5, payload from 8 with its length at 6-7, and the MAC field whose position comes from the
     * two-byte prefix.
     */
    private void parseFrameFields(byte[] ack, ApduResponse response)
    {
        response.ackType = getFrameType(ack);
        response.frameTag = getFrameTag(ack);
        response.code = getStatusByte(ack);
        response.payload = getPayloadField(ack);
        response.macBytes = getMacField(ack);
        ByteUtils.bytesToHexAll(response.frameTag);
    }

    private boolean verifyMac(byte[] ack, byte[] maKey)
    {
        if (maKey == null) {
            return true;
        }

        byte[] mac1 = new byte[4];
        System.arraycopy(ack, ack.length - 4, mac1, 0, 4);
        byte[] newack = new byte[ack.length - 6];
        System.arraycopy(ack, 2, newack, 0, ack.length - 6);
        try
        {
            return Arrays.equals(mac1, DesCrypto.computeMac4(newack, maKey));
        } catch (Exception exception) {
            callback.onError(-1, "\u672a\u77e5\u9519\u8bef");
            exception.printStackTrace();
            return false;
        }
    }

    private boolean isErrorFrame(byte[] ack)
    {
        return (ack[3] == 9) && (ack[4] == 7) && (ack[5] == 10);
    }

    private byte getFrameType(byte[] ack) {
        return ack[2];
    }

    private byte[] getFrameTag(byte[] ack) {
        byte[] tag = new byte[2];
        System.arraycopy(ack, 3, tag, 0, 2);
        return tag;
    }

    private byte getStatusByte(byte[] ack) {
        return ack[5];
    }

    /**
     * Reads the two-byte prefix as the frame length L; the array is L + 2 long, so the four bytes
     * at L - 2 to L + 1 are the last four. Example: prefix 0x00 0x20 (32) in a 34-byte array
     * copies offsets 30-33. Null when macKey is null.
     */
    private byte[] getMacField(byte[] ack) {
        if (macKey != null) {
            byte[] mac = new byte[4];
            System.arraycopy(ack, HexUtil.unsignedByte(ack[0]) * 256 + HexUtil.unsignedByte(ack[1]) - 2, mac, 0, 4);
            return mac;
        }
        return null;
    }

    /**
     * A zero length returns null rather than an empty array, which is why callers test payload !=
     * null before decoding. Example: 0x01 0x04 means 260 payload bytes at offsets 8-267.
     */
    private byte[] getPayloadField(byte[] ack)
    {
        int length = HexUtil.unsignedByte(ack[6]) * 256 + HexUtil.unsignedByte(ack[7]);
        if (length != 0) {
            byte[] payload = new byte[length];
            System.arraycopy(ack, 8, payload, 0, length);
            return payload;
        }
        return null;
    }

    /**
     * parseDataBlock copies the declared payload into dataBytes along with the status; an empty
     * read returns null.
     */
    public ApduResponse setShowMsg(byte[] input)
    {
        log.debug("setShowMsg");
        byte[] frame = new byte[FrameBuilder.CMD_SHOW_MSG.length + input.length];
        System.arraycopy(FrameBuilder.CMD_SHOW_MSG, 0, frame, 0, FrameBuilder.CMD_SHOW_MSG.length);
        System.arraycopy(input, 0, frame, FrameBuilder.CMD_SHOW_MSG.length, input.length);
        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null) {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parseDataBlock(data);
        } else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }
        return response;
    }

    /**
     * A reply whose tag bytes (offsets 3-4) are 9 and 7 is mapped to code 10 here without further
     * parsing; getTerminalTypeRe does the same, while writeIcCard and the swiper methods map that
     * tag to code 1.
     */
    public ApduResponse getTerminalParameters(byte[] input)
    {
        log.debug("getTerminalParameters");
        byte[] frame = new byte[FrameBuilder.CMD_TERMINAL_PARAMETERS.length + input.length];
        System.arraycopy(FrameBuilder.CMD_TERMINAL_PARAMETERS, 0, frame, 0, FrameBuilder.CMD_TERMINAL_PARAMETERS.length);
        System.arraycopy(input, 0, frame, FrameBuilder.CMD_TERMINAL_PARAMETERS.length, input.length);
        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        ApduResponse response;
        if (data != null)
        {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            if ((data[3] == 9) && (data[4] == 7)) {
                ApduResponse errorResponse = new ApduResponse();
                errorResponse.code = 10;
                return errorResponse;
            }

            response = parseDataBlock(data);
        } else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            response = null;
        }
        return response;
    }

    /**
     * Collects a multi-frame reply: each frame's payload, minus its first two bytes, is added to
     * blockList. Status -128 adds the block and reads the next frame within 10 s; status 0 also
     * parses the frame fields into the response, adds its block and returns; any other status
     * returns what was gathered. An empty read returns early with the blocks so far.
     */
    public ApduResponse getReadICDetail()
    {
        log.debug("getReadICDetail");
        ApduResponse response = new ApduResponse();
        response.blockList = new ArrayList<>();
        sendEncrypted(FrameBuilder.CMD_READ_IC_DETAIL);
        byte[] data;
        do
        {
            data = readResponse(10000L);
            if (data == null) {
                log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
                return response;
            }
            if (data[5] != -128) {
                if (data[5] == 0) {
                    parseFrameFields(data, response);
                    // Block size is the declared payload length less the two skipped bytes, copied
                    // from offset 10. Example: 0x00 0x12 (18) gives a 16-byte block from offsets
                    // 10-25.
                    byte[] block = new byte[(data[6] & 0xFF) * 256 + (data[7] & 0xFF) - 2];
                    System.arraycopy(data, 10, block, 0, block.length);
                    response.blockList.add(block);
                }
                return response;
            }
            byte[] block = new byte[(data[6] & 0xFF) * 256 + (data[7] & 0xFF) - 2];
            System.arraycopy(data, 10, block, 0, block.length);
            response.blockList.add(block);
        }
        while ((data[5] == -128) || (data[5] == 0));

        return response;
    }

    /**
     * On status 0 copies the payload into checksum; another status or an empty read leaves the
     * response as parsed or fresh, with only a log line.
     */
    public ApduResponse getTerminalCheckSum()
    {
        log.debug("getTerminalCheckSum");
        ApduResponse response = new ApduResponse();
        sendEncrypted(FrameBuilder.CMD_CHECKSUM);
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            parseFrameFields(data, response);
            if (response.code == 0) {
                log.debug("receiveData: " + HexUtil.bytesToHex(response.payload, 0, response.payload.length));
                response.checksum = new byte[response.payload.length];
                System.arraycopy(response.payload, 0, response.checksum, 0, response.checksum.length);
            } else {
                log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            }
        }
        else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
        }

        return response;
    }

    /**
     * Reply handling order: status -103 is returned as code -103, then tag 9/7 as code 10, then
     * status 0 is decoded by parseExtendedFields; other statuses and an empty read leave the
     * default code on a fresh response.
     */
    public ApduResponse getTerminalTypeRe()
    {
        log.debug("getTerminalTypeRe");
        ApduResponse response = new ApduResponse();
        sendEncrypted(FrameBuilder.CMD_GET_TERMINAL_TYPE);
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            log.debug("res[5] = " + data[5]);
            log.debug("res[3] = " + data[3]);
            if (data[5] == -103) {
                response.code = -103;
                return response;
            }

            if ((data[3] == 9) && (data[4] == 7)) {
                response.code = 10;
                return response;
            }

            if (data[5] == 0) {
                log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
                parseExtendedFields(response, data);
            } else {
                log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            }
        } else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
        }
        return response;
    }

    /**
     * Same decoding as getTerminalTypeRe; only the send goes through sendWithTag with paramString.
     */
    public ApduResponse getTerminalTypeWithString(String paramString)
    {
        log.debug("getTerminalTypeRe");
        ApduResponse response = new ApduResponse();
        sendWithTag(FrameBuilder.CMD_GET_TERMINAL_TYPE, paramString);
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            log.debug("res[5] = " + data[5]);
            log.debug("res[3] = " + data[3]);
            if (data[5] == -103) {
                response.code = -103;
                return response;
            }
            if ((data[3] == 9) && (data[4] == 7)) {
                response.code = 10;
                return response;
            }

            if (data[5] == 0) {
                log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
                parseExtendedFields(response, data);
            } else {
                log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            }
        }
        else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
        }

        return response;
    }

    /**
     * Frame tail: paramByte3, the length 0x00 0x02, then paramByte1 and paramByte2. After sending
     * it prompts through onInfo(0, ...) and waits in defaultTimeoutMs reads.
     */
    public ApduResponse queryIcRecord(byte paramByte1, byte paramByte2, byte paramByte3)
    {
        log.debug("queryIcRecord");
        ApduResponse response = new ApduResponse();
        byte[] frame = new byte[FrameBuilder.CMD_QUERY_IC_RECORD.length + 5];
        System.arraycopy(FrameBuilder.CMD_QUERY_IC_RECORD, 0, frame, 0, FrameBuilder.CMD_QUERY_IC_RECORD.length);

        int i = FrameBuilder.CMD_QUERY_IC_RECORD.length;
        frame[i] = paramByte3;
        int j = i + 1;
        frame[j] = 0;
        frame[j + 1] = 2;
        int k = j + 2;
        frame[k] = paramByte1;
        frame[k + 1] = paramByte2;

        sendEncrypted(frame);

        callback.onInfo(0, "\u8bf7\u6325\u5361\u6216\u8005\u63d2\u5165IC\u5361");

        // The loop returns only on a status 0 reply (parsed by parseRecordList) or a status 1
        // reply (after onCardInserted). Statuses -124, -122 and -118 raise onInfo 1, 2 and 3,
        // other statuses onInfo 4, and an empty read onInfo 5; in those cases it reads again, so
        // without a 0 or 1 reply the call does not return.
        while (true)
        {
            byte[] data = readResponse(defaultTimeoutMs);
            if (data != null) {
                log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
                if (data[5] == 0) {
                    parseRecordList(response, data);
                }
                else {
                    if (data[5] == -124) {
                        callback.onInfo(1, "\u5df2\u63d2\u5165IC\u5361\uff0c\u8bf7\u52ff\u62d4\u51fa");
                        continue;
                    }
                    if (data[5] == -122) {
                        callback.onInfo(2, "IC\u5361\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6325\u5361\u6216\u8005\u5237\u5361");
                        continue;
                    }
                    if (data[5] == -118) {
                        callback.onInfo(3, "NFC\u901a\u9053\u8bfb\u53d6\u6570\u636e\u4e2d\uff0c\u8bf7\u52ff\u62ff\u8d70\u5361\u7247");
                        continue;
                    }
                    if (data[5] != 1) {
                        log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
                        callback.onInfo(4, "\u5e94\u7b54\u672a\u77e5");
                        continue;
                    }
                    callback.onCardInserted();
                }
                return response;
            }
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            callback.onInfo(5, "\u672a\u6536\u5230\u6570\u636e");
        }
    }

    /**
     * Single read, no loop: status 0 is decoded by parseAidList, statuses -124, -122, -118 and
     * -106 raise onOfflineRecordInfo 1, 2, 3 and 6, status 1 raises onCardInserted, other statuses
     * raise kind 4 and an empty read kind 5. Apart from status 0 the returned response keeps its
     * default fields.
     */
    public ApduResponse uploadOfflineTradeRecord(byte paramByte) {
        log.debug("uploadOfflineTradeRecord");
        ApduResponse response = new ApduResponse();
        byte[] frame = new byte[FrameBuilder.CMD_UPLOAD_OFFLINE_RECORD.length + 1];
        System.arraycopy(FrameBuilder.CMD_UPLOAD_OFFLINE_RECORD, 0, frame, 0, FrameBuilder.CMD_UPLOAD_OFFLINE_RECORD.length);

        frame[FrameBuilder.CMD_UPLOAD_OFFLINE_RECORD.length] = paramByte;
        sendEncrypted(frame);
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            log.debug("receiveData: " + HexUtil.bytesToHex(data, 0, data.length));
            if (data[5] == 0) {
                parseAidList(response, data);
            }
            else if (data[5] == -124) {
                callback.onOfflineRecordInfo(1, "\u5df2\u63d2\u5165IC\u5361\uff0c\u8bf7\u52ff\u62d4\u51fa");
            }
            else if (data[5] == -122) {
                callback.onOfflineRecordInfo(2, "IC\u5361\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6325\u5361\u6216\u8005\u5237\u5361");
            }
            else if (data[5] == -118) {
                callback.onOfflineRecordInfo(3, "NFC\u901a\u9053\u8bfb\u53d6\u6570\u636e\u4e2d\uff0c\u8bf7\u52ff\u62ff\u8d70\u5361\u7247");
            }
            else if (data[5] == -106) {
                callback.onOfflineRecordInfo(6, "\u8131\u673a\u4ea4\u6613\u8bb0\u5f55\u4e3a\u7a7a");
            }
            else if (data[5] == 1)
                callback.onCardInserted();
            else
            {
                log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
                callback.onOfflineRecordInfo(4, "\u5e94\u7b54\u672a\u77e5");
            }

        }
        else {
            log.debug("\u83b7\u53d6\u6570\u636e\u5f02\u5e38");
            callback.onOfflineRecordInfo(5, "\u672a\u6536\u5230\u6570\u636e");
        }
        return response;
    }

    /**
     * Layout after the status: two length bytes, a PIN byte at 8 (0 means pinFree), a
     * transaction-type byte at 9 (1, 2 or 3; other values leave the field unset), a record count
     * at 10, a record length at 11 and the fixed-size records from 12. Example: count 2 and length
     * 16 give records at 12-27 and 28-43.
     */
    private ApduResponse parseRecordList(ApduResponse response, byte[] data)
    {
        response.code = data[5];
        if (response.code != 0) {
            return response;
        }
        byte lengthHigh = data[6];
        byte lengthLow = data[7];
        response.pinFree = data[8] == 0;
        if (data[9] == 1)
            response.transactionType = CardTransactionType.DIAN_ZHI_XIAN_JIN;
        else if (data[9] == 2)
            response.transactionType = CardTransactionType.TRADE_RECORD;
        else if (data[9] == 3) {
            response.transactionType = CardTransactionType.QUAN_CUN_CORD;
        }
        byte count = data[10];
        response.records = new ArrayList<>();
        byte recordLength = data[11];
        int offset = 12;
        for (int j = 0; j < count; j++) {
            byte[] record = new byte[recordLength];
            System.arraycopy(data, offset, record, 0, recordLength);
            offset += recordLength;
            response.records.add(record);
        }

        return response;
    }

    /**
     * Layout: an AID length at 8 and the AID, three tail bytes, then a two-byte length and that
     * many extra bytes. Example with a 7-byte AID: the AID at 9-15, the tail at 16-18, the length
     * at 19-20 and the extra bytes from 21.
     */
    private ApduResponse parseAidList(ApduResponse response, byte[] data)
    {
        response.code = data[5];
        if (response.code != 0) {
            return response;
        }
        byte lengthHigh = data[6];
        byte lengthLow = data[7];
        response.dataLength = (data[8] & 0xFF);
        response.aidBytes = new byte[response.dataLength];
        System.arraycopy(data, 9, response.aidBytes, 0, response.dataLength);
        int j = 9 + response.dataLength;
        response.tailBytes = new byte[3];
        System.arraycopy(data, j, response.tailBytes, 0, 3);
        j += 3;
        int k = (data[j] & 0xFF) * 255 + (data[(j + 1)] & 0xFF);
        response.extraBytes = new byte[k];
        System.arraycopy(data, j + 2, response.extraBytes, 0, k);

        return response;
    }

    /**
     * Copies file bytes only for status 0 and a frame of at least 12 bytes, which is just enough
     * for offsets 8-11.
     */
    private TransactionRecord parseTerminalType(byte[] data) {
        TransactionRecord record = new TransactionRecord();
        record.setRecordBytes(data);
        byte[] fileBytes = new byte[4];
        record.setLastCode(data[5]);
        if ((data[5] == 0) && (data.length >= 12)) {
            System.arraycopy(data, 8, fileBytes, 0, 4);
            record.setFileBytes(fileBytes);
        }
        return record;
    }

    private ApduResponse parseTimeResult(byte[] data) {
        ApduResponse response = new ApduResponse();
        response.code = data[5];
        response.timeBytes = new byte[7];
        System.arraycopy(data, 8, response.timeBytes, 0, 7);
        return response;
    }

    /**
     * Copies the whole declared payload (length at 6-7) from offset 8 into dataBytes, whatever the
     * status.
     */
    private ApduResponse parseDataBlock(byte[] data) {
        ApduResponse response = new ApduResponse();
        response.code = data[5];
        int i = (data[6] & 0xFF) * 256 + (data[7] & 0xFF);
        response.dataBytes = new byte[i];
        System.arraycopy(data, 8, response.dataBytes, 0, i);
        return response;
    }

    private ApduResponse parseSimpleAck(byte[] data) {
        ApduResponse response = new ApduResponse();
        response.code = data[5];
        return response;
    }

    /**
     * The payload is copied into payloadAlt only for status 0.
     */
    private ApduResponse parseAckWithData(byte[] data) {
        ApduResponse response = new ApduResponse();
        response.code = data[5];
        if (response.code == 0) {
            int i = (data[6] & 0xFF) * 256 + (data[7] & 0xFF);
            response.payloadAlt = new byte[i];
            System.arraycopy(data, 8, response.payloadAlt, 0, i);
        }
        return response;
    }

    /**
     * Status 0 splits the payload: eight header bytes from offset 8, then the remaining length - 8
     * bytes from 16. Example: declared 40 gives the header at 8-15 and 32 list bytes at 16-47.
     */
    private ApduResponse parseListData(byte[] input) {
        ApduResponse response = new ApduResponse();
        response.code = input[5];
        if (response.code == 0) {
            int i = (input[6] & 0xFF) * 256 + (input[7] & 0xFF);
            response.headerBytes = new byte[8];
            System.arraycopy(input, 8, response.headerBytes, 0, 8);
            response.listBody = new byte[i - 8];
            System.arraycopy(input, 16, response.listBody, 0, response.listBody.length);
        }
        return response;
    }

    /**
     * Byte 8 is the terminal type and byte 10 a presence mask; each set bit adds a field in bit
     * order, read as a length byte followed by that many bytes. The terminal number (bit 0) has
     * its length at 12 and data from 13; later fields start where the previous one ended. Example:
     * mask 0x03 with data[12] = 4 gives the terminal number at 13-16, the version length at 17 and
     * the version from 18.
     */
    private TransactionRecord parseDeviceInfo(byte[] data) {
        TransactionRecord record = new TransactionRecord();
        record.setRecordBytes(data);
        record.setLastCode(data[5]);
        record.setTerminalType((int) data[8]);
        int i = 10;
        byte b = data[10];
        if ((b & 0x1) == 1) {
            byte[] field = new byte[data[12]];
            System.arraycopy(data, 13, field, 0, field.length);
            record.setTerminalNo(field);
            log.debug("\u7ec8\u7aef\u53f7: " + HexUtil.bytesToHex(field, 0, field.length));
            i = field.length + 13;
        }
        if ((b & 0x2) >> 1 == 1) {
            byte[] field = new byte[data[i]];
            i++;
            System.arraycopy(data, i, field, 0, field.length);
            record.setVersion(field);
            log.debug("\u7248\u672c\u53f7: " + new String(field, 0, field.length));
            i += field.length;
        }
        if ((b & 0x4) >> 2 == 1) {
            byte[] field = new byte[data[i]];
            i++;
            System.arraycopy(data, i, field, 0, field.length);
            record.setBtName(field);
            log.debug("\u84dd\u7259\u540d\u79f0: " + new String(field, 0, field.length));
            i += field.length;
        }
        if ((b & 0x8) >> 3 == 1) {
            byte[] field = new byte[data[i]];
            i++;
            System.arraycopy(data, i, field, 0, field.length);
            record.setBtVersion(field);
            log.debug("\u84dd\u7259\u7248\u672c: " + new String(field, 0, field.length));
            i += field.length;
        }
        if ((b & 0x10) >> 4 == 1) {
            byte[] field = new byte[data[i]];
            i++;
            System.arraycopy(data, i, field, 0, field.length);
            record.setMacAddress(field);
            log.debug("mac\u5730\u5740: " + new String(field, 0, field.length));
            i += field.length;
        }
        if ((b & 0x20) >> 5 == 1) {
            byte[] field = new byte[data[i]];
            i++;
            System.arraycopy(data, i, field, 0, field.length);
            record.setVersionDate(field);
            log.debug("\u7248\u672c\u65e5\u671f: " + new String(field, 0, field.length));
            i += field.length;
        }
        if ((b & 0x40) >> 6 == 1) {
            // The PSAM field's length byte counts two extra bytes: data[i] - 2 bytes are copied
            // after skipping the length byte and the two bytes that follow it.
            byte[] psamNo = new byte[data[i] - 2];
            if ((data[i + 1] == 144) && (data[i + 2] == 144)) {
                log.debug("psam\u5361\u5361\u53f7:ok");
            }
            i += 3;

            System.arraycopy(data, i, psamNo, 0, psamNo.length);
            record.setPsamNo(psamNo);
            log.debug("psam\u5361\u5361\u53f7: " + HexUtil.bytesToHex(psamNo, 0, psamNo.length));
            i += psamNo.length;
        }
        // Bit 7 adds one flag byte whose bits 0x1, 0x2, 0x4 and 0x8 set the PIN, signature, forced
        // and cancelled flags in turn.
        if ((b & 0x80) >> 7 == 1) {
            log.debug("\u6709\u5bc6\u94a5");
            if ((data[i] & 0x1) == 1)
                record.setPinRequired(true);

            if ((data[i] & 0x2) == 2)
                record.setSignatureRequired(true);

            if ((data[i] & 0x4) == 4)
                record.setForced(true);

            if ((data[i] & 0x8) == 8)
                record.setCancelled(true);
        }

        return record;
    }

    /**
     * Status bytes 8-11 come first: statusBytes[0] becomes status, and the bit characters of
     * statusBytes[2], checked from bits[7] down to bits[2], decide whether the KSN, version,
     * Bluetooth name, Bluetooth version, MAC address and version date follow. Each present field
     * is a length byte plus data, starting at offset 12. Example: bits[7] and bits[6] set with
     * data[12] = 10 put the KSN at 13-22, the version length at 23 and the version from 24.
     */
    private void parseExtendedFields(ApduResponse response, byte[] data)
    {
        response.code = data[5];
        byte b1 = data[6];
        byte b2 = data[7];
        response.statusBytes = new byte[4];
        System.arraycopy(data, 8, response.statusBytes, 0, 4);
        response.status = response.statusBytes[0];
        char[] bits = HexUtil.byteToBitChars(response.statusBytes[2]);
        int i = 12;
        if (bits[7] == '1') {
            response.body = new byte[data[12]];
            System.arraycopy(data, 13, response.body, 0, response.body.length);
            // The KSN is also left in body; receiveData accepts this reply only when body is
            // non-null.
            i = response.body.length + 13;
            log.debug("\u4e0a\u9001\u7ec8\u7aefksn: " + HexUtil.bytesToHex(response.body, 0, response.body.length));
            response.terminalKsn = new byte[response.body.length];
            System.arraycopy(response.body, 0, response.terminalKsn, 0, response.body.length);
        } else {
            log.debug("\u4e0d\u4e0a\u7ec8\u7aefksn");
        }

        if (bits[6] == '1') {
            response.versionString = new byte[data[i]];
            i++;
            System.arraycopy(data, i, response.versionString, 0, response.versionString.length);
            i += response.versionString.length;
            log.debug("\u4e0a\u9001\u7ec8\u7aef\u7248\u672c\u53f7: " + new String(response.versionString));
        }
        else {
            log.debug("\u4e0d\u4e0a\u9001\u7ec8\u7aef\u7248\u672c\u53f7");
        }

        if (bits[5] == '1') {
            response.btName = new byte[data[i]];
            i++;
            System.arraycopy(data, i, response.btName, 0, response.btName.length);
            i += response.btName.length;
            log.debug("\u4e0a\u9001\u84dd\u7259\u540d\u79f0: " + new String(response.btName));
        }
        else {
            log.debug("\u4e0d\u4e0a\u9001\u84dd\u7259\u540d\u79f0");
        }

        if (bits[4] == '1') {
            response.btVersion = new byte[data[i]];
            i++;
            System.arraycopy(data, i, response.btVersion, 0, response.btVersion.length);
            i += response.btVersion.length;
            log.debug("\u4e0a\u9001\u84dd\u7259\u7248\u672c\u53f7: " + new String(response.btVersion));
        }
        else {
            log.debug("\u4e0d\u4e0a\u9001\u84dd\u7259\u7248\u672c\u53f7");
        }

        if (bits[3] == '1') {
            response.macAddress = new byte[data[i]];
            i++;
            System.arraycopy(data, i, response.macAddress, 0, response.macAddress.length);
            i += response.macAddress.length;
            log.debug("\u4e0a\u9001\u84dd\u7259MAC\u5730\u5740: " + new String(response.macAddress));
        }
        else {
            log.debug("\u4e0d\u4e0a\u9001\u84dd\u7259MAC\u5730\u5740");
        }

        if (bits[2] == '1') {
            response.dateBytes = new byte[data[i]];
            i++;
            System.arraycopy(data, i, response.dateBytes, 0, response.dateBytes.length);
            int length = response.dateBytes.length;
            log.debug("\u4e0a\u9001\u7248\u672c\u65e5\u671f: " + new String(response.dateBytes));
        }
        else {
            log.debug("\u4e0d\u4e0a\u9001\u7248\u672c\u65e5\u671f");
        }
    }

    /**
     * Single download step used by repairPublicKey: the frame is built from the two ints and the
     * configuration bytes, and the reply is returned as parsed, or with the timeout code.
     */
    public ApduResponse getReadCardDetail(int paramInt1, int paramInt2, byte[] paramArrayOfByte)
    {
        log.debug("IC\u5361\u53c2\u6570\u4e0b\u8f7d\u547d\u4ee4");
        ApduResponse response = new ApduResponse();
        sendEncrypted(commandBuilder.buildDataFrame(paramInt1, paramInt2, paramArrayOfByte));
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
        }
        else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Allows defaultTimeoutMs + 10000 ms (15 s with the default) for the write. Tag 9/7 maps to
     * code 1; status 0 is further decoded by parser.parseVendor with the full frame.
     */
    public ApduResponse writeIcCard(String paramString, byte[] paramArrayOfByte)
    {
        log.debug("IC\u5361\u56de\u5199\u547d\u4ee4");
        ApduResponse response = new ApduResponse();
        sendEncrypted(commandBuilder.buildStringFrame(paramString, paramArrayOfByte));
        byte[] data = readResponse(defaultTimeoutMs + 10000);
        if (data != null) {
            if ((data[3] == 9) && (data[4] == 7)) {
                response.code = 1;
                return response;
            }
            log.debug("recvdata \u89e3\u6790\u8fd4\u56de\u6570\u636e: " + HexUtil.bytesToHex(data, 0, data.length));
            response = parser.parseResponse(data);
            if (response.code == 0) {
                log.debug("\u89e3\u6790\u8fd4\u56de\u6570\u636e");
                response = parser.parseVendor(data, response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Flow: decode the flag byte, send the card frame and wait for its acknowledgement, fire
     * onFinish, loop over intermediate statuses until a final one, then decode a status-0 reply
     * through parseCardData with the given protocol.
     */
    public ApduResponse statEmvSwiperWithProtocol(byte mode, byte[] flagBytes, byte[] random, String tradeInfo, byte[] extra, int timeout, TransactionType type, ProtocolVersion protocol)
    {
        log.debug("IC\u5361\u4ea4\u6613\u547d\u4ee4");
        ApduResponse response = new ApduResponse();
        interrupted = false;
        // flags[k] takes the character at index 7 - k of the binary string, so flags[0] comes from
        // its last character. That flag decides whether the caller's random goes into the frame (4
        // random bytes expected back) or null does (8 expected).
        char[] flagBits = HexUtil.byteToBinaryString(flagBytes[0]).toCharArray();
        boolean[] flags = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            if (flagBits[i] == '1')
                flags[(7 - i)] = true;
            else
                flags[(7 - i)] = false;
        }
        byte[] randomSrc;
        if (!flags[0]) {
            randomLen = 8;
            randomSrc = null;
        } else {
            randomLen = 4;
            randomSrc = random;
        }

        // An acknowledgement failure ends the call before any card prompt: no reply at all gives
        // ERR_CHECK plus onError(-1, ...), and an error reply is parsed and returned as it stands.
        AckResult ack = sendFrameAndAwaitAck(commandBuilder.buildCardFrame(timeout, mode, flagBytes, randomSrc, tradeInfo, extra, type));
        if (ack.status == ACK_NO_RESPONSE) {
            response.code = ERR_NO_RESPONSE;
            log.error("\u6ca1\u6709\u6536\u5230\u5e94\u7b54\u4fe1\u606f");
            return response;
        }

        if (ack.status == ACK_USER_EXIT) {
            response.code = ERR_USER_EXIT;
            log.error("\u7528\u6237\u9000\u51fa");
            return response;
        }

        if (ack.status == ACK_ERROR) {
            if (ack.data == null) {
                response.code = ERR_CHECK;
                callback.onError(-1, "\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                log.error("\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                return response;
            }
            ApduResponse errorResponse = parser.parseResponse(ack.data);
            log.debug("\u5e94\u7b54\u4fe1\u606f\u9519\u8bef\uff0c\u5e94\u7b54\u7ed3\u679c\u4e3a" + HexUtil.resultToString(errorResponse.code));
            return errorResponse;
        }

        callback.onFinish();
        byte[] cardData;
        while (true) {
            // Each read waits timeout + 3 seconds; for timeout 60 that is 63000 ms.
            cardData = readResponse((long) ((timeout + 3) * 1000));
            if (cardData == null) {
                if (interrupted) {
                    interrupted = false;
                } else {
                    setTimeoutResult(response);
                }
                return response;
            }
            // Statuses -124, -122, -127, -117, -119 and -120 fire their callbacks and keep
            // waiting; -118 keeps waiting silently; -116 and -121 return at once; any other status
            // leaves the loop for the final checks.
            response = parser.parseResponse(cardData);
            if (response.code == -124) {
                callback.onCancel();
                continue;
            }
            if (response.code == -122) {
                log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                callback.onError(-2001, "IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                continue;
            }
            if (response.code == -127) {
                log.debug("\u78c1\u6761\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                callback.onError(-2001, "\u78c1\u6761\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u5237\u5361");
                continue;
            }
            if (response.code == -117) {
                log.debug("\u4f7f\u7528\u975e\u63a5\u5361");
                contactlessFlag = 0;
                callback.onContactlessCard();
                continue;
            }
            if (response.code == -116) {
                log.debug("\u8bfb\u975e\u63a5\u5361\u5931\u8d25");
                return response;
            }
            if (response.code == -119) {
                log.debug("\u8bf7\u79fb\u9664\u5361\u7247");
                callback.onRemoveCard(0, "\u8bf7\u79fb\u9664\u5361\u7247");
                continue;
            }
            if (response.code == -120) {
                log.debug("\u63d0\u793a\u7528\u6237\u8f93\u5165\u5bc6\u7801");
                callback.onCardReady();
                continue;
            }
            if (response.code == -121) {
                log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25");
                return response;
            }
            if (response.code != -118) {
                break;
            }
        }
        if (response.code == -117) {
            log.debug("\u8bfb\u975e\u63a5\u5361\u5931\u8d25");
            return response;
        }
        // Status 1 fires onCardInserted and returns; a tag of 9/7 becomes code 1 without that
        // callback.
        if (response.code == 1) {
            log.debug("\u7528\u6237\u5237\u5361\u8d85\u65f6");
            callback.onCardInserted();
            return response;
        }
        if ((cardData[3] == 9) && (cardData[4] == 7)) {
            response.code = 1;
            return response;
        }
        // On status 0 the full frame is decoded by parseCardData and its fields are copied onto
        // the response; the track-length text built below is only logged.
        if (response.code == 0) {
            log.debug("cardbyte data: " + HexUtil.bytesToHex(cardData, 0, cardData.length));
            TransactionRecord record = parseCardData(cardData, timeout, protocol, null);
            response.code = record.getLastCode();
            response.fileBytes = record.getFileBytes();
            // Falls back to getAlternateKsn when no KSN was parsed; the other swiper methods take
            // getKsn as it is.
            if (record.getKsn() == null) {
                response.terminalKsn = record.getAlternateKsn();
            } else {
                response.terminalKsn = record.getKsn();
            }
            response.trackData = record.getTrackData();
            response.track2Bytes = record.getTrackData();
            response.trackLengths = record.getTrackLengths();
            response.originalTrackLengths = record.getOriginalTrackLengths();
            StringBuffer buffer = new StringBuffer();
            if ((response.trackLengths != null) && (response.trackLengths.length == 3)) {
                buffer.append("track1Length1:" + response.trackLengths[0] + "\n");
                buffer.append("track1Length2:" + response.trackLengths[1] + "\n");
                buffer.append("track1Length3:" + response.trackLengths[2] + "\n");
            } else {
                buffer.append("comret.trackLengths is null");
            }
            if ((response.originalTrackLengths != null) && (response.originalTrackLengths.length == 3)) {
                buffer.append("orignalTrack1Length1:" + response.originalTrackLengths[0] + "\n");
                buffer.append("orignalTrack1Length2:" + response.originalTrackLengths[1] + "\n");
                buffer.append("orignalTrack1Length3:" + response.originalTrackLengths[2] + "\n");
            } else {
                buffer.append("comret.orignalTrackLengths is null");
            }
            log.error("statEmvSwiperI21 ProtocolType buf.toString()" + buffer.toString());
            response.randomBytes = record.getRandom();
            response.cardNo = record.getCardNo();
            response.cardNumber = record.getCardNo();
            response.pan = record.getPan();
            response.expiry = record.getExpiry();
            response.mac = record.getMac();
            response.cardType = record.getCardType();
            response.randomBytes = record.getRandom();
            response.aidBytes = record.getSerialNo();
            response.extraBytes = record.getIcData();
        }
        return response;
    }

    /**
     * Same send, acknowledgement and final decoding as statEmvSwiperWithProtocol, with a narrower
     * wait loop and no protocol passed to parseCardData, so the random is cut from the track end.
     */
    public ApduResponse statEmvSwiper(byte mode, byte[] flagBytes, byte[] random, String tradeInfo, byte[] extra, int timeout, TransactionType type)
    {
        log.debug("IC\u5361\u4ea4\u6613\u547d\u4ee4");
        ApduResponse response = new ApduResponse();
        interrupted = false;
        char[] flagBits = HexUtil.byteToBinaryString(flagBytes[0]).toCharArray();
        boolean[] flags = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            if (flagBits[i] == '1')
                flags[(7 - i)] = true;
            else
                flags[(7 - i)] = false;
        }
        byte[] randomSrc;
        if (!flags[0]) {
            randomLen = 8;
            randomSrc = null;
        } else {
            randomLen = 4;
            randomSrc = random;
        }

        AckResult ack = sendFrameAndAwaitAck(commandBuilder.buildCardFrame(timeout, mode, flagBytes, randomSrc, tradeInfo, extra, type));
        if (ack.status == ACK_NO_RESPONSE) {
            response.code = ERR_NO_RESPONSE;
            log.error("\u6ca1\u6709\u6536\u5230\u5e94\u7b54\u4fe1\u606f");
            return response;
        }

        if (ack.status == ACK_USER_EXIT) {
            response.code = ERR_USER_EXIT;
            log.error("\u7528\u6237\u9000\u51fa");
            return response;
        }

        if (ack.status == ACK_ERROR) {
            if (ack.data == null) {
                response.code = ERR_CHECK;
                callback.onError(-1, "\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                log.error("\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                return response;
            }
            ApduResponse errorResponse = parser.parseResponse(ack.data);
            log.debug("\u5e94\u7b54\u4fe1\u606f\u9519\u8bef\uff0c\u5e94\u7b54\u7ed3\u679c\u4e3a" + HexUtil.resultToString(errorResponse.code));
            return errorResponse;
        }

        callback.onFinish();
        byte[] cardData;
        while (true) {
            cardData = readResponse((long) ((timeout + 3) * 1000));
            if (cardData == null) {
                if (interrupted) {
                    interrupted = false;
                } else {
                    setTimeoutResult(response);
                }
                return response;
            }
            // Statuses -124, -122, -127 and -120 fire callbacks and keep waiting, and -117 stores
            // 0 in contactlessFlag, fires onCancel and keeps waiting; every other status leaves
            // the loop. Unlike statEmvSwiperWithProtocol, -119 and -118 end the wait here.
            response = parser.parseResponse(cardData);
            if (response.code == -124) {
                callback.onCancel();
                continue;
            }
            if (response.code == -122) {
                log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                callback.onError(-2001, "IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                continue;
            }
            if (response.code == -127) {
                log.debug("\u78c1\u6761\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                callback.onError(-2001, "\u78c1\u6761\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u5237\u5361");
                continue;
            }
            if (response.code == -120) {
                log.debug("\u63d0\u793a\u7528\u6237\u8f93\u5165\u5bc6\u7801");
                callback.onCardReady();
                continue;
            }
            if (response.code != -117) {
                break;
            }
            log.debug("\u4f7f\u7528\u975e\u63a5\u5361");
            contactlessFlag = 0;
            callback.onCancel();
        }
        // After the loop -116 and -121 return as they are, and 1 fires onCardInserted first.
        if (response.code == -116) {
            log.debug("\u8bfb\u975e\u63a5\u5361\u5931\u8d25");
            return response;
        }
        if (response.code == -121) {
            log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25");
            return response;
        }
        if (response.code == 1) {
            log.debug("\u7528\u6237\u5237\u5361\u8d85\u65f6");
            callback.onCardInserted();
            return response;
        }
        if ((cardData[3] == 9) && (cardData[4] == 7)) {
            response.code = 1;
            return response;
        }
        if (response.code == 0) {
            log.debug("cardbyte data: " + HexUtil.bytesToHex(cardData, 0, cardData.length));
            TransactionRecord record = parseCardData(cardData, timeout, null, null);
            response.code = record.getLastCode();
            response.fileBytes = record.getFileBytes();
            response.terminalKsn = record.getKsn();
            response.trackData = record.getTrackData();
            response.track2Bytes = record.getTrackData();
            response.trackLengths = record.getTrackLengths();
            response.originalTrackLengths = record.getOriginalTrackLengths();
            StringBuffer buffer = new StringBuffer();
            if ((response.trackLengths != null) && (response.trackLengths.length == 3)) {
                buffer.append("track1Length1:" + response.trackLengths[0] + "\n");
                buffer.append("track1Length2:" + response.trackLengths[1] + "\n");
                buffer.append("track1Length3:" + response.trackLengths[2] + "\n");
            } else {
                buffer.append("comret.trackLengths is null");
            }
            if ((response.originalTrackLengths != null) && (response.originalTrackLengths.length == 3)) {
                buffer.append("orignalTrack1Length1:" + response.originalTrackLengths[0] + "\n");
                buffer.append("orignalTrack1Length2:" + response.originalTrackLengths[1] + "\n");
                buffer.append("orignalTrack1Length3:" + response.originalTrackLengths[2] + "\n");
            } else {
                buffer.append("comret.orignalTrackLengths is null");
            }
            log.error("statEmvSwiperI21 buf.toString()" + buffer.toString());
            response.randomBytes = record.getRandom();
            response.cardNo = record.getCardNo();
            response.cardNumber = record.getCardNo();
            response.pan = record.getPan();
            response.expiry = record.getExpiry();
            response.mac = record.getMac();
            response.cardType = record.getCardType();
            response.randomBytes = record.getRandom();
            response.aidBytes = record.getSerialNo();
            response.extraBytes = record.getIcData();
        }
        return response;
    }

    /**
     * Same flow as statEmvSwiper, but the frame comes from buildCustomerCardFrame with
     * productType, and productType also reaches parseCardData: for HAN_YIN or HAN_XIN the random
     * is taken from the device random field instead of the track tail.
     */
    public ApduResponse statEmvSwiperForCustomer(byte mode, byte[] flagBytes, byte[] random, String tradeInfo, byte[] extra, int timeout, TransactionType type, ProductType productType)
    {
        log.debug("IC\u5361\u4ea4\u6613\u547d\u4ee4");
        ApduResponse response = new ApduResponse();
        interrupted = false;
        char[] flagBits = HexUtil.byteToBinaryString(flagBytes[0]).toCharArray();
        boolean[] flags = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            if (flagBits[i] == '1')
                flags[(7 - i)] = true;
            else
                flags[(7 - i)] = false;
        }
        byte[] randomSrc;
        if (!flags[0]) {
            log.debug("\u968f\u673a\u6570\u7531Acme\u4ea7\u751f\uff0c\u6240\u4ee5\u4f20null");
            randomLen = 8;
            randomSrc = null;
        } else {
            log.debug("\u968f\u673a\u6570\u7531\u53cc\u65b9\u4ea7\u751f");
            randomLen = 4;
            randomSrc = random;
        }

        AckResult ack = sendFrameAndAwaitAck(commandBuilder.buildCustomerCardFrame(timeout, mode, flagBytes, randomSrc, tradeInfo, extra, type, productType));
        if (ack.status == ACK_NO_RESPONSE) {
            response.code = ERR_NO_RESPONSE;
            log.error("\u6ca1\u6709\u6536\u5230\u5e94\u7b54\u4fe1\u606f");
            return response;
        }

        if (ack.status == ACK_USER_EXIT) {
            response.code = ERR_USER_EXIT;
            log.error("\u7528\u6237\u9000\u51fa");
            return response;
        }

        if (ack.status == ACK_ERROR) {
            if (ack.data == null) {
                response.code = ERR_CHECK;
                callback.onError(-1, "\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                log.error("\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                return response;
            }
            ApduResponse errorResponse = parser.parseResponse(ack.data);
            log.debug("\u5e94\u7b54\u4fe1\u606f\u9519\u8bef\uff0c\u5e94\u7b54\u7ed3\u679c\u4e3a" + HexUtil.resultToString(errorResponse.code));
            return errorResponse;
        }

        callback.onFinish();
        byte[] cardData;
        while (true) {
            cardData = readResponse((long) ((timeout + 3) * 1000));
            if (cardData == null) {
                if (interrupted) {
                    interrupted = false;
                } else {
                    setTimeoutResult(response);
                }
                return response;
            }
            response = parser.parseResponse(cardData);
            if (response.code == -124) {
                callback.onCancel();
                continue;
            }
            if (response.code == -122) {
                log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                callback.onError(-2001, "IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                continue;
            }
            if (response.code == -127) {
                log.debug("\u78c1\u6761\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                callback.onError(-2001, "\u78c1\u6761\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u5237\u5361");
                continue;
            }
            if (response.code == -120) {
                log.debug("\u63d0\u793a\u7528\u6237\u8f93\u5165\u5bc6\u7801");
                callback.onCardReady();
                continue;
            }
            if (response.code != -117) {
                break;
            }
            log.debug("\u4f7f\u7528\u975e\u63a5\u5361");
            contactlessFlag = 0;
            callback.onCancel();
        }
        if (response.code == -116) {
            log.debug("\u8bfb\u975e\u63a5\u5361\u5931\u8d25");
            return response;
        }
        if (response.code == -121) {
            log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25");
            return response;
        }
        if (response.code == 1) {
            log.debug("\u7528\u6237\u5237\u5361\u8d85\u65f6");
            callback.onCardInserted();
            return response;
        }
        if ((cardData[3] == 9) && (cardData[4] == 7)) {
            response.code = 1;
            return response;
        }
        if (response.code == 0) {
            log.debug("cardbyte data: " + HexUtil.bytesToHex(cardData, 0, cardData.length));
            TransactionRecord record = parseCardData(cardData, timeout, null, productType);
            response.code = record.getLastCode();
            response.fileBytes = record.getFileBytes();
            response.terminalKsn = record.getKsn();
            response.trackData = record.getTrackData();
            response.track2Bytes = record.getTrackData();
            response.trackLengths = record.getTrackLengths();
            response.originalTrackLengths = record.getOriginalTrackLengths();
            StringBuffer buffer = new StringBuffer();
            if ((response.trackLengths != null) && (response.trackLengths.length == 3)) {
                buffer.append("track1Length1:" + response.trackLengths[0] + "\n");
                buffer.append("track1Length2:" + response.trackLengths[1] + "\n");
                buffer.append("track1Length3:" + response.trackLengths[2] + "\n");
            } else {
                buffer.append("comret.trackLengths is null");
            }
            if ((response.originalTrackLengths != null) && (response.originalTrackLengths.length == 3)) {
                buffer.append("orignalTrack1Length1:" + response.originalTrackLengths[0] + "\n");
                buffer.append("orignalTrack1Length2:" + response.originalTrackLengths[1] + "\n");
                buffer.append("orignalTrack1Length3:" + response.originalTrackLengths[2] + "\n");
            } else {
                buffer.append("comret.orignalTrackLengths is null");
            }
            log.error("statEmvSwiperI21 Customer buf.toString()" + buffer.toString());
            response.randomBytes = record.getRandom();
            response.cardNo = record.getCardNo();
            response.cardNumber = record.getCardNo();
            response.originalTrackLengths = record.getOriginalTrackLengths();
            response.pan = record.getPan();
            response.expiry = record.getExpiry();
            response.mac = record.getMac();
            response.cardType = record.getCardType();
            response.aidBytes = record.getSerialNo();
            response.extraBytes = record.getIcData();
        }
        return response;
    }

    /**
     * Accepts only a reply with tag bytes 2 and 4 and status 0, returning its payload (length at
     * 6-7, data from 8); any other reply or an empty read returns null.
     */
    public byte[] psamEncrypt(int paramInt, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    {
        log.debug("psamEnc()");
        sendEncrypted(CommandBuilder.buildDataFrame(paramInt, paramArrayOfByte1, paramArrayOfByte2));
        byte[] data = readResponse(defaultTimeoutMs);
        byte[] result;
        if ((data != null) && (data[3] == 2) && (data[4] == 4) && (data[5] == 0)) {
            result = new byte[data[6] * 256 + data[7]];
            System.arraycopy(data, 8, result, 0, result.length);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Same as psamEncrypt, but the accepted tag is 2 and 34.
     */
    public byte[] psamDecrypt(int paramInt, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    {
        log.debug("psamDec()");
        sendEncrypted(CommandBuilder.buildControlFrame(paramInt, paramArrayOfByte1, paramArrayOfByte2));
        byte[] data = readResponse(defaultTimeoutMs);
        byte[] result;
        if ((data != null) && (data[3] == 2) && (data[4] == 34) && (data[5] == 0)) {
            result = new byte[data[6] * 256 + data[7]];
            System.arraycopy(data, 8, result, 0, result.length);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Variant of statEmvSwiper with the frame from buildCardFrameAlt: the loop keeps waiting only
     * on -124, -122, -127 and -120, so -117 and other statuses end it, and there is no tag 9/7
     * check.
     */
    public ApduResponse icTradeStatEmv(byte paramByte, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, String paramString, byte[] paramArrayOfByte3, int paramInt, TransactionType type)
    {
        log.debug("IC\u5361\u4ea4\u6613\u547d\u4ee4");
        log.debug("statEmvSwiperI21ForFabrikam");
        ApduResponse response = new ApduResponse();
        interrupted = false;
        char[] flagBits = HexUtil.byteToBinaryString(paramArrayOfByte1[0]).toCharArray();
        boolean[] flags = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            if (flagBits[i] == '1')
                flags[(7 - i)] = true;
            else
                flags[(7 - i)] = false;
        }
        byte[] randomSrc;
        if (!flags[0])
        {
            randomLen = 8;
            randomSrc = null;
        } else {
            randomLen = 4;
            randomSrc = paramArrayOfByte2;
        }

        AckResult ack = sendFrameAndAwaitAck(commandBuilder.buildCardFrameAlt(paramInt, paramByte, paramArrayOfByte1, randomSrc, paramString, paramArrayOfByte3, type));

        if (ack.status == ACK_NO_RESPONSE) {
            response.code = ERR_NO_RESPONSE;
            log.error("\u6ca1\u6709\u6536\u5230\u5e94\u7b54\u4fe1\u606f");
            return response;
        }

        if (ack.status == ACK_USER_EXIT) {
            response.code = ERR_USER_EXIT;
            log.error("\u7528\u6237\u9000\u51fa");
            return response;
        }

        if (ack.status == ACK_ERROR) {
            if (ack.data == null) {
                response.code = ERR_CHECK;
                callback.onError(-1, "\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                log.error("\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                return response;
            }

            ApduResponse errorResponse = parser.parseResponse(ack.data);

            log.debug("\u5e94\u7b54\u4fe1\u606f\u9519\u8bef\uff0c\u5e94\u7b54\u7ed3\u679c\u4e3a" + HexUtil.resultToString(errorResponse.code));
            return errorResponse;
        }

        callback.onFinish();

        byte[] cardData;
        while (true) {
            cardData = readResponse((long) ((paramInt + 3) * 1000));
            if (cardData == null) {
                if (interrupted) {
                    interrupted = false;
                } else {
                    setTimeoutResult(response);
                }
                return response;
            }
            response = parser.parseResponse(cardData);

            if (response.code == -124) {
                callback.onCancel();
                continue;
            }
            if (response.code == -122) {
                log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                callback.onError(-2001, "IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                continue;
            }
            if (response.code == -127) {
                log.debug("\u78c1\u6761\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                callback.onError(-2001, "\u78c1\u6761\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u5237\u5361");
                continue;
            }
            if (response.code != -120) {
                break;
            }
            log.debug("\u63d0\u793a\u7528\u6237\u8f93\u5165\u5bc6\u7801");
            callback.onCardReady();
        }
        if (response.code == -121) {
            log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25");
            return response;
        }
        if (response.code == 1) {
            log.debug("\u7528\u6237\u5237\u5361\u8d85\u65f6");
            callback.onCardInserted();
            return response;
        }
        // Decoded as ProductType.HAN_XIN, so the random comes from the device random field;
        // randomBytes is replaced by getDeviceRandom whenever that is non-null.
        if (response.code == 0) {
            log.debug("cardbyte data: " + HexUtil.bytesToHex(cardData, 0, cardData.length));
            TransactionRecord record = parseCardData(cardData, paramInt, null, ProductType.HAN_XIN);
            response.code = record.getLastCode();
            response.fileBytes = record.getFileBytes();
            response.terminalKsn = record.getKsn();
            response.trackData = record.getTrackData();
            response.track2Bytes = record.getTrackData();
            response.trackLengths = record.getTrackLengths();
            response.trackLengths = record.getTrackLengths();
            response.originalTrackLengths = record.getOriginalTrackLengths();
            response.randomBytes = record.getRandom();
            response.cardNo = record.getCardNo();
            response.cardNumber = record.getCardNo();
            response.pan = record.getPan();
            response.expiry = record.getExpiry();
            response.mac = record.getMac();
            response.cardType = record.getCardType();
            response.randomBytes = record.getRandom();
            if (record.getDeviceRandom() != null) {
                response.randomBytes = record.getDeviceRandom();
            }
            response.aidBytes = record.getSerialNo();
            response.extraBytes = record.getIcData();
        }

        return response;
    }

    /**
     * Decodes a status-0 card reply into a TransactionRecord. Card kind 1 at offset 12 takes the
     * first layout below; other kinds keep the low two bits, send type 3 down the contactless path
     * and the rest through a shorter layout. Non-zero statuses return a record with only the code
     * and raw bytes set.
     */
    private TransactionRecord parseCardInfo(byte[] data)
    {
        TransactionRecord record = new TransactionRecord();
        record.setRecordBytes(data);
        byte ackResult = data[5];
        record.setLastCode(ackResult);
        byte cardKind = data[12];

        if (ackResult == 0) {
            if (cardKind == 1) {
                byte lengthHigh = data[6];
                byte lengthLow = data[7];
                byte[] flagBytes = {data[8], data[9], data[10], data[11]};
                record.setFlagBytes(flagBytes);
                record.setCardType(data[12]);
                byte trackLength = data[13];
                record.setTrackDataLength(trackLength);
                byte[] track = new byte[trackLength];
                System.arraycopy(data, 14, track, 0, track.length);
                record.setTrackData(track);
                // flags0 and flags3 come from flag bytes 0 and 3 the same way as in the swiper
                // methods: flagsN[k] is character 7 - k of the binary string.
                char[] bits0 = HexUtil.byteToBinaryString(flagBytes[0]).toCharArray();
                char[] bits3 = HexUtil.byteToBinaryString(flagBytes[3]).toCharArray();
                boolean[] flags0 = new boolean[8];
                boolean[] flags3 = new boolean[8];
                for (int i = 7; i >= 0; i--) {
                    if (bits0[i] == '1')
                        flags0[(7 - i)] = true;
                    else {
                        flags0[(7 - i)] = false;
                    }
                    if (bits3[i] == '1')
                        flags3[(7 - i)] = true;
                    else {
                        flags3[(7 - i)] = false;
                    }
                }
                int offset;
                // Layout from offset 14 for kind 1: track, optional extra block (flags3[1]),
                // optional 3 cipher track lengths (flags0[7]), optional 3 plain lengths
                // (flags0[3]), 4 expiry bytes, length-prefixed card number, 8 PAN bytes unless
                // flags0[5], length-prefixed serial, 3 CVM bytes, IC data with a two-byte length,
                // a length-prefixed KSN, and 8 MAC bytes after the KSN when flags0[1]. Example: a
                // 20-byte track and no extra block put the next field at 34.
                if (flags3[1]) {
                    int lengthPos = 14 + trackLength;
                    byte extraLength = data[lengthPos];
                    record.setExtraLength((int) extraLength);
                    int start = lengthPos + 1;
                    byte[] extra = new byte[extraLength];
                    System.arraycopy(data, start, extra, 0, extraLength);
                    record.setExtraData(extra);
                    offset = start + extraLength;
                } else {
                    offset = 14 + trackLength;
                }

                if (flags0[7]) {
                    byte[] lengths = new byte[3];
                    System.arraycopy(data, offset, lengths, 0, lengths.length);
                    record.setTrackLengths(lengths);
                    offset += 3;
                }

                if (flags0[3]) {
                    log.debug("\u7ec8\u7aef\u4e0a\u9001\u78c1\u9053\u7684\u539f\u59cb\u957f\u5ea6");
                    byte[] lengths = new byte[3];
                    System.arraycopy(data, offset, lengths, 0, lengths.length);
                    record.setOriginalTrackLengths(lengths);
                    offset += 3;
                }
                else {
                    log.debug("\u7ec8\u7aef\u4e0d\u4e0a\u9001\u78c1\u9053\u7684\u539f\u59cb\u957f\u5ea6");
                }
                byte[] expiry = new byte[4];
                System.arraycopy(data, offset, expiry, 0, expiry.length);
                record.setExpiry(expiry);
                offset += 4;

                byte cardNoLength = data[offset];
                record.setCardNoLength(cardNoLength);
                offset++;
                byte[] cardNo = new byte[cardNoLength];
                System.arraycopy(data, offset, cardNo, 0, cardNo.length);
                record.setCardNo(cardNo);
                offset += cardNoLength;

                if (!flags0[5]) {
                    byte[] pan = new byte[8];
                    System.arraycopy(data, offset, pan, 0, pan.length);
                    record.setPan(pan);
                    offset += pan.length;
                }

                byte serialLength = data[offset];
                record.setSerialNoLength(serialLength);
                offset++;
                byte[] serialNo = new byte[serialLength];
                System.arraycopy(data, offset, serialNo, 0, serialNo.length);
                record.setSerialNo(serialNo);
                offset += serialLength;

                byte[] cvm = new byte[3];
                System.arraycopy(data, offset, cvm, 0, cvm.length);
                record.setCvm(cvm);
                offset += 3;

                // The high byte is used signed and the low byte converted to unsigned. Example:
                // 0x01 0xF0 gives 256 + (-16 + 256) = 496.
                int icLength = data[offset] * 256;
                offset++;
                int lowByte = data[offset];
                icLength += lowByte < 0 ? lowByte + 256 : lowByte;
                record.setIcDataLength(icLength);
                offset++;
                byte[] icData = new byte[icLength];
                System.arraycopy(data, offset, icData, 0, icData.length);
                record.setIcData(icData);
                offset += icLength;

                byte ksnLength = data[offset];
                record.setKsnLength(ksnLength);
                offset++;
                byte[] ksn = new byte[ksnLength];
                System.arraycopy(data, offset, ksn, 0, ksn.length);
                record.setKsn(ksn);

                // The MAC sits right after the KSN; offset was not advanced past the KSN, hence
                // offset + ksnLength.
                if (flags0[1]) {
                    byte[] mac = new byte[8];
                    System.arraycopy(data, offset + ksnLength, mac, 0, mac.length);
                    record.setMac(mac);
                }
            } else {
                byte lengthHigh = data[6];
                byte lengthLow = data[7];
                byte[] flagBytes = {data[8], data[9], data[10], data[11]};
                record.setFlagBytes(flagBytes);
                // Only the two low bits pick the card type; bits 0x20 and 0x10 of the same byte
                // are read separately on the contactless path.
                byte cardType = (byte)(data[12] & 0x3);
                record.setCardType(cardType);
                if (cardType == 3) {
                    log.debug("\u975e\u63a5\u5361");
                    if ((data[12] & 0x20) == 32)
                        log.debug("\u7ec8\u7aef\u662f\u5426\u5b58\u5728\u5f85\u4e0a\u9001\u7684\u8131\u673a\u4ea4\u6613 :\u662f");
                    else {
                        log.debug("\u7ec8\u7aef\u662f\u5426\u5b58\u5728\u5f85\u4e0a\u9001\u7684\u8131\u673a\u4ea4\u6613 :\u5426");
                    }
                    // With bit 0x10 set, byte 13 is a result code: 1 and 3 parse the contactless
                    // fields from offset 14 (as ONLINE_TRADE and OFFLINE_TRADE), 2 stores byte 14
                    // as the reject code; other values leave only the flags and type set.
                    if ((data[12] & 0x10) == 16) {
                        log.debug("\u5361\u4ea4\u6613\u65b9\u5f0f :\u8131\u673a\t");
                        record.setTradeResult(data[13]);
                        if (record.getTradeResult() == 1) {
                            record.setTradeType(TradeType.ONLINE_TRADE);
                            log.debug("\u8054\u673a\u4ea4\u6613");
                            parseContactlessFields(data, 14, flagBytes, record);
                        } else if (record.getTradeResult() == 2) {
                            log.debug("\u8131\u673a\u4ea4\u6613\u62d2\u7edd");
                            record.setRejectCode(data[14]);
                            record.setTradeType(TradeType.OFFLINE_TRADE);
                        } else if (record.getTradeResult() == 3) {
                            record.setTradeType(TradeType.OFFLINE_TRADE);
                            log.debug("\u8131\u673a\u6279\u51c6");
                            parseContactlessFields(data, 14, flagBytes, record);
                        }
                    }
                    else
                    {
                        // Without bit 0x10 the same field sequence as parseContactlessFields is
                        // read inline, with the track length at 13 read unsigned and the track
                        // from 14.
                        log.debug("\u5361\u4ea4\u6613\u65b9\u5f0f :\u8054\u673a\t");
                        record.setTradeType(TradeType.ONLINE_TRADE);
                        int trackLen = data[13] & 0xFF;
                        log.debug("trackLen: " + trackLen);
                        byte[] track = new byte[trackLen];
                        System.arraycopy(data, 14, track, 0, trackLen);
                        record.setTrackData(track);
                        log.debug("\u78c1\u9053\u6570\u636e\u548c\u968f\u673a\u6570: " + HexUtil.toHexString(track));
                        // The four random bytes are the last four of the track: for a 24-byte
                        // track, k = 14 + 20 = 34 and the random is 34-37, after which k points
                        // past the track at 38.
                        int k = 14 + (trackLen - 4);
                        byte[] random = new byte[4];
                        System.arraycopy(data, k, random, 0, 4);
                        record.setRandom(random);
                        log.debug("\u968f\u673a\u6570: " + HexUtil.toHexString(random));
                        k += 4;
                        if ((flagBytes[0] & 0x80) == 128) {
                            log.debug("\u4e0a\u9001\u4e86\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
                            byte[] lengths = new byte[3];
                            System.arraycopy(data, k, lengths, 0, 3);
                            k += 3;
                            record.setTrackLengths(lengths);
                            log.debug("trackLengths: " + HexUtil.toHexString(lengths));
                        } else {
                            log.error("\u6ca1\u6709\u4e0a\u9001\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
                        }

                        if ((flagBytes[0] & 0x8) == 8) {
                            log.debug("\u4e0a\u9001\u4e86\u660e\u6587\u78c1\u9053\u957f\u5ea6");
                            byte[] lengths = new byte[3];
                            System.arraycopy(data, k, lengths, 0, 3);
                            k += 3;
                            record.setOriginalTrackLengths(lengths);
                            log.debug("orignalTrackLengths: " + HexUtil.toHexString(lengths));
                        } else {
                            log.debug("\u6ca1\u6709\u4e0a\u9001\u660e\u6587\u78c1\u9053\u957f\u5ea6");
                        }

                        log.debug("\u6709\u5361\u6709\u6548\u671f");
                        byte[] expiry = new byte[4];
                        System.arraycopy(data, k, expiry, 0, 4);
                        k += 4;
                        record.setExpiry(expiry);
                        log.debug("\u5361\u6709\u6548\u671f: " + HexUtil.toHexString(expiry));
                        log.debug("\u6709\u5361\u53f7");

                        byte cardNoLen = data[k];
                        log.debug("cardNoLen: " + cardNoLen);
                        k++;
                        byte[] cardNo = new byte[cardNoLen];
                        System.arraycopy(data, k, cardNo, 0, cardNoLen);
                        k += cardNoLen;
                        record.setCardNo(cardNo);
                        log.debug("\u5361\u53f7: " + HexUtil.toHexString(cardNo));

                        if ((flagBytes[0] & 0x20) == 32) {
                            log.debug("\u6ca1\u6709pan");
                        } else {
                            log.debug("\u6709pan");
                            byte[] pan = new byte[8];
                            System.arraycopy(data, k, pan, 0, 8);
                            k += 8;
                            record.setPan(pan);
                            log.debug("pan: " + HexUtil.toHexString(pan));
                        }

                        byte serialLength = data[k];
                        k++;
                        byte[] serialNo = new byte[serialLength];
                        System.arraycopy(data, k, serialNo, 0, serialLength);
                        k += serialLength;
                        record.setSerialNo(serialNo);
                        log.debug("\u5361\u5e8f\u5217\u53f7: " + HexUtil.toHexString(serialNo));
                        byte[] cvm = new byte[3];
                        System.arraycopy(data, k, cvm, 0, 3);
                        k += 3;
                        record.setCvm(cvm);
                        log.debug("CVM: " + HexUtil.toHexString(cvm));

                        if ((flagBytes[3] & 0x8) == 8) {
                            log.debug("\u4e0a\u9001\u4e86\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
                            byte[] balance = new byte[6];
                            System.arraycopy(data, k, balance, 0, 6);
                            record.setBalance(balance);
                            log.debug("\u7535\u5b50\u73b0\u91d1\u4f59\u989d: " + HexUtil.bytesToHex(balance, 0, balance.length));
                            k += 6;
                        } else {
                            log.debug("\u6ca1\u6709\u4e0a\u9001\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
                        }
                        int icLength = (data[k] & 0xFF) * 256 + (data[(k + 1)] & 0xFF);
                        k += 2;
                        byte[] icData = new byte[icLength];
                        System.arraycopy(data, k, icData, 0, icLength);
                        k += icLength;
                        record.setIcData(icData);
                        log.debug("55\u57df: " + HexUtil.toHexString(icData));

                        byte psamLength = data[k];
                        k++;
                        byte[] psamNo = new byte[psamLength];
                        System.arraycopy(data, k, psamNo, 0, psamLength);
                        k += psamLength;
                        record.setPsamCardNo(psamNo);
                        log.debug("psam\u5361\u53f7: " + HexUtil.toHexString(psamNo));
                        if ((flagBytes[1] & 0x20) == 32) {
                            byte terminalNoLength = data[k];
                            k++;
                            byte[] terminalNo = new byte[terminalNoLength];
                            System.arraycopy(data, k, terminalNo, 0, terminalNoLength);
                            k += terminalNoLength;
                            record.setTerminalNo(terminalNo);
                            log.debug("\u7ec8\u7aef\u53f7: " + HexUtil.toHexString(terminalNo));
                        } else {
                            log.debug("\u65e0\u7ec8\u7aef\u53f7");
                        }
                        if ((flagBytes[0] & 0x2) == 2) {
                            byte[] mac = new byte[8];
                            System.arraycopy(data, k, mac, 0, 8);
                            record.setMac(mac);
                            log.debug("\u6709macdestcomretReturn_PSAMMAC: " + HexUtil.toHexString(mac));
                        } else {
                            log.debug("\u65e0mac");
                        }
                    }
                    // The contactless path returns here, skipping the log line and the shared
                    // return below.
                    return record;
                }

                // Non-contactless kinds other than 1 follow the kind-1 layout without serial
                // number, CVM and IC data: the KSN follows the PAN directly.
                int trackLength = (int) ByteUtils.readPartialLong(data, 13, 1);
                record.setTrackDataLength(data[13]);
                byte[] track = new byte[trackLength];
                System.arraycopy(data, 14, track, 0, track.length);
                record.setTrackData(track);
                char[] bits0 = HexUtil.byteToBinaryString(flagBytes[0]).toCharArray();
                char[] bits3 = HexUtil.byteToBinaryString(flagBytes[3]).toCharArray();
                boolean[] flags0 = new boolean[8];
                boolean[] flags3 = new boolean[8];
                for (int i1 = 7; i1 >= 0; i1--) {
                    if (bits0[i1] == '1')
                        flags0[(7 - i1)] = true;
                    else {
                        flags0[(7 - i1)] = false;
                    }
                    if (bits3[i1] == '1')
                        flags3[(7 - i1)] = true;
                    else {
                        flags3[(7 - i1)] = false;
                    }
                }
                int offset;
                if (flags3[1]) {
                    int lengthPos = 14 + trackLength;
                    byte extraLength = data[lengthPos];
                    record.setExtraLength((int) extraLength);
                    int start = lengthPos + 1;
                    byte[] extra = new byte[extraLength];
                    System.arraycopy(data, start, extra, 0, extraLength);
                    record.setExtraData(extra);
                    offset = start + extraLength;
                } else {
                    offset = 14 + trackLength;
                }

                if (flags0[7]) {
                    byte[] lengths = new byte[3];
                    System.arraycopy(data, offset, lengths, 0, lengths.length);
                    record.setTrackLengths(lengths);
                    offset += 3;
                }

                if (flags0[3]) {
                    byte[] lengths = new byte[3];
                    System.arraycopy(data, offset, lengths, 0, lengths.length);
                    record.setOriginalTrackLengths(lengths);
                    offset += 3;
                }

                byte[] expiry = new byte[4];
                System.arraycopy(data, offset, expiry, 0, expiry.length);
                record.setExpiry(expiry);
                offset += 4;

                byte cardNoLength = data[offset];
                record.setCardNoLength(cardNoLength);
                offset++;
                byte[] cardNo = new byte[cardNoLength];
                System.arraycopy(data, offset, cardNo, 0, cardNo.length);
                record.setCardNo(cardNo);
                offset += cardNoLength;

                if (!flags0[5]) {
                    byte[] pan = new byte[8];
                    System.arraycopy(data, offset, pan, 0, pan.length);
                    record.setPan(pan);
                    offset += pan.length;
                }

                byte ksnLength = data[offset];
                record.setKsnLength(ksnLength);
                offset++;
                byte[] ksn = new byte[ksnLength];
                System.arraycopy(data, offset, ksn, 0, ksn.length);
                record.setKsn(ksn);

                if (flags0[1]) {
                    byte[] mac = new byte[8];
                    System.arraycopy(data, offset + ksnLength, mac, 0, mac.length);
                    record.setMac(mac);
                }
            }

            log.debug("ic\u5361\u8fd4\u56de\u6570\u636e\u89e3\u6790\u5b8c\u6210");
            return record;
        }
        // Status -122 and other failures both return the record with only the code and raw bytes.
        if (ackResult == -122) {
            log.debug("ic\u5361\u64cd\u4f5c\u5931\u8d25,ackResult:" + ackResult);
            return record;
        }
        log.debug("ic\u5361\u64cd\u4f5c\u5931\u8d25,ackResult:" + ackResult);
        return record;
    }

    // Parses the contactless fields that start with the track length at lengthPos.
    private void parseContactlessFields(byte[] data, int lengthPos, byte[] flagBytes, TransactionRecord record)
    {
        // The track includes a 4-byte random at its end, which is stored separately and also left
        // inside the track.
        byte trackLength = data[lengthPos];
        byte[] track = new byte[trackLength];
        System.arraycopy(data, lengthPos + 1, track, 0, trackLength);
        record.setTrackData(track);
        log.debug("\u78c1\u9053\u6570\u636e\u548c\u968f\u673a\u6570: " + HexUtil.toHexString(track));
        // Example: lengthPos 14 and trackLength 20 put the track at 15-34 and m = 14 + 1 + 16 =
        // 31, so the random is 31-34 and m then moves to 35.
        int m = lengthPos + 1 + (trackLength - 4);
        byte[] random = new byte[4];
        System.arraycopy(data, m, random, 0, 4);
        record.setRandom(random);
        log.debug("\u968f\u673a\u6570: " + HexUtil.toHexString(random));
        m += 4;
        // Bit 0x80 of flag byte 0 adds three cipher track lengths and bit 0x08 three plain
        // lengths, in that order, before the 4-byte expiry.
        if ((flagBytes[0] & 0x80) == 128) {
            log.debug("\u4e0a\u9001\u4e86\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
            byte[] lengths = new byte[3];
            System.arraycopy(data, m, lengths, 0, 3);
            m += 3;
            record.setTrackLengths(lengths);
            log.debug("trackLengths: " + HexUtil.toHexString(lengths));
        } else {
            log.debug("\u6ca1\u6709\u4e0a\u9001\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
        }

        if ((flagBytes[0] & 0x8) == 8) {
            log.debug("\u4e0a\u9001\u4e86\u660e\u6587\u78c1\u9053\u957f\u5ea6");
            byte[] lengths = new byte[3];
            System.arraycopy(data, m, lengths, 0, 3);
            m += 3;
            record.setOriginalTrackLengths(lengths);
            log.debug("orignalTrackLengths: " + HexUtil.toHexString(lengths));
        } else {
            log.debug("\u6ca1\u6709\u4e0a\u9001\u660e\u6587\u78c1\u9053\u957f\u5ea6");
        }

        log.debug("\u6709\u5361\u6709\u6548\u671f");
        byte[] expiry = new byte[4];
        System.arraycopy(data, m, expiry, 0, 4);
        m += 4;
        record.setExpiry(expiry);
        log.debug("\u5361\u6709\u6548\u671f: " + HexUtil.toHexString(expiry));

        byte cardNoLength = data[m];
        m++;
        byte[] cardNo = new byte[cardNoLength];
        System.arraycopy(data, m, cardNo, 0, cardNoLength);
        m += cardNoLength;
        log.debug("\u6709\u5361\u53f7");
        record.setCardNo(cardNo);
        log.debug("\u5361\u53f7: " + HexUtil.toHexString(cardNo));
        // Bit 0x20 of flag byte 0 means no 8-byte PAN follows the card number.
        if ((flagBytes[0] & 0x20) == 32) {
            log.debug("\u6ca1\u6709pan");
        } else {
            log.debug("\u6709pan");
            byte[] pan = new byte[8];
            System.arraycopy(data, m, pan, 0, 8);
            m += 8;
            record.setPan(pan);
            log.debug("pan: " + HexUtil.toHexString(pan));
        }

        byte serialLength = data[m];
        m++;
        byte[] serialNo = new byte[serialLength];
        System.arraycopy(data, m, serialNo, 0, serialLength);
        m += serialLength;
        record.setSerialNo(serialNo);
        log.debug("\u5361\u5e8f\u5217\u53f7: " + HexUtil.toHexString(serialNo));
        byte[] cvm = new byte[3];
        System.arraycopy(data, m, cvm, 0, 3);
        m += 3;
        record.setCvm(cvm);
        log.debug("CVM: " + HexUtil.toHexString(cvm));

        // Bit 0x08 of flag byte 3 adds a 6-byte balance before the IC data, whose two-byte length
        // is read unsigned.
        if ((flagBytes[3] & 0x8) == 8) {
            log.debug("\u4e0a\u9001\u4e86\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
            byte[] balance = new byte[6];
            System.arraycopy(data, m, balance, 0, 6);
            record.setBalance(balance);
            log.debug("\u7535\u5b50\u73b0\u91d1\u4f59\u989d: " + HexUtil.bytesToHex(balance, 0, balance.length));
            m += 6;
        } else {
            log.debug("\u6ca1\u6709\u4e0a\u9001\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
        }
        int icLength = (data[m] & 0xFF) * 256 + (data[(m + 1)] & 0xFF);
        m += 2;
        byte[] icData = new byte[icLength];
        System.arraycopy(data, m, icData, 0, icLength);
        m += icLength;
        record.setIcData(icData);
        log.debug("55\u57df: " + HexUtil.toHexString(icData));

        byte psamLength = data[m];
        m++;
        byte[] psamNo = new byte[psamLength];
        System.arraycopy(data, m, psamNo, 0, psamLength);
        m += psamLength;
        record.setPsamCardNo(psamNo);
        log.debug("psam\u5361\u53f7: " + HexUtil.toHexString(psamNo));
        // Bit 0x20 of flag byte 1 adds a length-prefixed terminal number, and bit 0x02 of flag
        // byte 0 a trailing 8-byte MAC.
        if ((flagBytes[1] & 0x20) == 32) {
            byte terminalNoLength = data[m];
            m++;
            byte[] terminalNo = new byte[terminalNoLength];
            System.arraycopy(data, m, terminalNo, 0, terminalNoLength);
            m += terminalNoLength;
            record.setTerminalNo(terminalNo);
            log.debug("\u7ec8\u7aef\u53f7: " + HexUtil.toHexString(terminalNo));
        } else {
            log.debug("\u65e0\u7ec8\u7aef\u53f7");
        }
        if ((flagBytes[0] & 0x2) == 2) {
            byte[] mac = new byte[8];
            System.arraycopy(data, m, mac, 0, 8);
            record.setMac(mac);
            log.debug("mac: " + HexUtil.toHexString(mac));
        } else {
            log.debug("\u65e0mac");
        }
    }

    /**
     * Runs parseCardInfo on a status-0 reply, then post-processes the track: it separates the
     * random from the track where the layout carries it there, builds hex strings for logging and,
     * with debugFlag, re-cuts the track by the reported lengths. timeout is not read here.
     */
    private TransactionRecord parseCardData(byte[] data, int timeout, ProtocolVersion protocol, ProductType productType)
    {
        TransactionRecord record = new TransactionRecord();
        record.setRecordBytes(data);
        byte ackResult = data[5];
        record.setLastCode(ackResult);
        boolean[] flags = new boolean[8];
        if (ackResult == 0) {
            record = parseCardInfo(data);

            log.debug("\u5237\u5361\u6570\u636e\u89e3\u6790\u5b8c\u6210\uff0c\u6b63\u8fd4\u56de\u663e\u793a\u5230\u754c\u9762");
            if (record.getLastCode() != 0) {
                return record;
            }
        }
        else if (ackResult == 0)
        {
            log.debug("\u5df2\u5237\u5361\uff0c\u8fd4\u56de\u5237\u5361\u6570\u636e");
            byte lengthHigh = data[6];
            byte lengthLow = data[7];
            byte[] flagBytes = {data[8], data[9], data[10], data[11]};
            record.setFlagBytes(flagBytes);
            char[] bits = HexUtil.byteToBinaryString(flagBytes[0]).toCharArray();
            for (int i = 7; i >= 0; i--) {
                if (bits[i] == '1')
                    flags[(7 - i)] = true;
                else {
                    flags[(7 - i)] = false;
                }
            }
            int cardType = data[12] & 0xF;
            record.setCardType((byte) cardType);

            if (cardType == 3) {
                return record;
            }

            int trackLength = (int) ByteUtils.readPartialLong(data, 13, 1);
            record.setTrackDataLength(data[13]);
            byte[] track = new byte[trackLength];
            System.arraycopy(data, 14, track, 0, track.length);
            record.setTrackData(track);
            int k = 14 + trackLength;
            if (flags[7]) {
                log.debug("\u7ec8\u7aef\u4e0a\u9001\u78c1\u9053\u5bc6\u6587\u957f\u5ea6");
                byte[] lengths = new byte[3];
                System.arraycopy(data, k, lengths, 0, lengths.length);
                record.setTrackLengths(lengths);
                k += 3;
            } else {
                log.debug("\u7ec8\u7aef\u4e0d\u4e0a\u9001\u78c1\u9053\u5bc6\u6587\u957f\u5ea6");
            }

            if (flags[3]) {
                log.debug("\u7ec8\u7aef\u4e0a\u9001\u78c1\u9053\u7684\u539f\u59cb\u957f\u5ea6");
                byte[] lengths = new byte[3];
                System.arraycopy(data, k, lengths, 0, lengths.length);
                record.setOriginalTrackLengths(lengths);
                k += 3;
            } else {
                log.debug("\u7ec8\u7aef\u4e0d\u4e0a\u9001\u78c1\u9053\u7684\u539f\u59cb\u957f\u5ea6");
            }
            byte[] expiry = new byte[4];
            System.arraycopy(data, k, expiry, 0, expiry.length);
            record.setExpiry(expiry);
            k += 4;

            byte cardNoLength = data[k];
            record.setCardNoLength(cardNoLength);
            k++;
            byte[] cardNo = new byte[cardNoLength];
            System.arraycopy(data, k, cardNo, 0, cardNo.length);
            record.setCardNo(cardNo);
            k += cardNoLength;

            if (!flags[5]) {
                byte[] pan = new byte[8];
                System.arraycopy(data, k, pan, 0, pan.length);
                record.setPan(pan);
                k += pan.length;
            }
            byte ksnLength = data[k];
            record.setKsnLength(ksnLength);
            k++;
            byte[] ksn = new byte[ksnLength];
            System.arraycopy(data, k, ksn, 0, ksn.length);
            record.setKsn(ksn);
            if (flags[1]) {
                byte[] mac = new byte[8];
                System.arraycopy(data, k + ksnLength, mac, 0, mac.length);
                record.setMac(mac);
            }
        }
        byte[] ksnBytes = record.getKsn();
        String ksn = "";
        if (ksnBytes != null) {
            ksn = HexUtil.bytesToHex(ksnBytes, 0, ksnBytes.length);
        }

        String track = "";
        byte[] trackBytes = record.getTrackData();
        if (trackBytes != null) {
            track = HexUtil.bytesToHex(trackBytes, 0, trackBytes.length);
        }

        byte[] trackLengths = record.getTrackLengths();
        byte track1Length;
        int track2Length;
        byte track3Length;
        if ((trackLengths != null) && (trackLengths.length >= 3)) {
            track1Length = trackLengths[0];
            track2Length = trackLengths[1];
            track3Length = trackLengths[2];
        } else {
            track3Length = 0;
            track1Length = 0;
            track2Length = 0;
        }

        // Plain lengths, when present, replace the cipher lengths in the three values; those
        // values feed the log and the debugFlag trimming.
        byte[] originalLengths = record.getOriginalTrackLengths();
        if ((originalLengths != null) && (originalLengths.length >= 3)) {
            track1Length = originalLengths[0];
            track2Length = originalLengths[1];
            track3Length = originalLengths[2];
        }

        String random = "";
        byte[] randomBytes = record.getRandom();
        if (randomBytes != null) {
            random = HexUtil.bytesToHex(randomBytes, 0, randomBytes.length);
        }
        String cardNo = "";
        byte[] cardNoBytes = record.getCardNo();
        if (cardNoBytes != null) {
            cardNo = new String(cardNoBytes);
        }

        String pan = "";
        byte[] panBytes = record.getPan();
        if (panBytes != null) {
            pan = HexUtil.bytesToHex(panBytes, 0, panBytes.length);
        }

        String expiry = "";
        byte[] expiryBytes = record.getExpiry();
        if (expiryBytes != null) {
            expiry = new String(expiryBytes);
        }

        String mac = "";
        byte[] macBytes = record.getMac();
        if (macBytes != null) {
            mac = HexUtil.bytesToHex(macBytes, 0, macBytes.length);
        }
        byte cardType = record.getCardType();
        byte[] serialNo = record.getSerialNo();
        byte[] icData = record.getIcData();

        // When bit 0x10 of flag byte 0 is clear the track is post-processed: HAN_YIN and HAN_XIN
        // take the device random, a null protocol or PROTOCOL_32 cuts randomLen bytes off the
        // track tail, and other protocols keep the track. Example: a 24-byte track (48 hex digits)
        // with randomLen 8 gives a 16-digit random and a 32-digit, 16-byte track.
        if ((record.getFlagBytes()[0] & 0x10) != 16) {
            log.debug("\u78c1\u9053\u539f\u59cb\u6570\u636e:" + track);
            if ((productType != null) && ((productType == ProductType.HAN_YIN) || (productType == ProductType.HAN_XIN))) {
                random = HexUtil.toHexString(record.getDeviceRandom());
                record.setRandom(HexUtil.hexToBytes(random));
            }
            else if ((protocol == null) || (protocol == ProtocolVersion.PROTOCOL_32)) {
                random = track.substring(track.length() - randomLen * 2);
                record.setRandom(HexUtil.hexToBytes(random));
                track = track.substring(0, track.length() - randomLen * 2);
            }
            record.setTrackData(HexUtil.hexToBytes(track));
        } else {
            log.debug("\u78c1\u9053\u660e\u6587");
        }

        log.debug("ksn:" + ksn);
        log.debug("\u78c1\u9053:" + track);
        log.debug("1\u78c1\u9053\u957f\u5ea6:" + track1Length);
        log.debug("2\u78c1\u9053\u957f\u5ea6:" + track2Length);
        log.debug("3\u78c1\u9053\u957f\u5ea6:" + track3Length);
        log.debug("\u968f\u673a\u6570:" + random);
        log.debug("\u5361\u53f7:" + cardNo);
        if (pan != null) {
            log.debug("PAN:" + pan);
        }
        log.debug("\u5361\u6709\u6548\u671f:" + expiry);
        if (mac != null) {
            log.debug("MAC:" + mac);
        }
        log.debug("\u5361\u7c7b\u578b:" + cardType);
        if (serialNo != null) {
            log.debug("\u5361\u5e8f\u5217\u53f7:" + HexUtil.bytesToHex(serialNo, 0, serialNo.length));
        }
        if (icData != null) {
            log.debug("IC\u536155\u57df\u6570\u636e:" + HexUtil.bytesToHex(icData, 0, icData.length));
        }

        // Cipher track 2 is the first trackLengths[1] bytes of the track, and its plain digits are
        // the leading track2Length characters of that hex text. With track 3 present the plain
        // digits of both tracks are joined; otherwise an odd plain length is raised by one so
        // hexToBytes gets an even digit count (37 becomes 38 digits, 19 bytes). The stored lengths
        // hold the plain lengths at 1 and 2 and 0 at index 0.
        if (debugFlag) {
            byte track2CipherLength = record.getTrackLengths()[1];
            String track2 = track.substring(0, record.getTrackLengths()[1] * 2);

            log.debug("2\u78c1\u9053\u5bc6\u6587\u957f\u5ea6:" + track2CipherLength + "2\u78c1\u9053\u660e\u6587\u957f\u5ea6:" + track2Length);
            log.debug("2\u78c1\u9053\u5bc6\u6587" + track2);
            log.debug("2\u78c1\u9053\u660e\u6587" + track2.substring(0, track2Length));
            byte track3CipherLength = record.getTrackLengths()[2];

            if (track3CipherLength > 0) {
                String track3 = track.substring(track2CipherLength * 2);
                log.debug("3\u78c1\u9053\u5bc6\u6587\u957f\u5ea6:" + track3CipherLength + "3\u78c1\u9053\u660e\u6587\u957f\u5ea6:"
                        + track3Length);
                log.debug("3\u78c1\u9053\u5bc6\u6587" + track3);
                log.debug("3\u78c1\u9053\u660e\u6587" + track3.substring(0, track3Length));
                record.setTrackData(HexUtil.hexToBytes(track2.substring(0, track2Length) + track3.substring(0, track3Length)));
            }
            else {
                if (track2Length % 2 == 1) {
                    log.debug("2\u78c1\u9053\u4e3a\u5947\u6570\u88650");
                    track2Length++;
                    track2 = track2 + 0;
                }
                record.setTrackData(HexUtil.hexToBytes(track2.substring(0, track2Length)));
            }
            byte[] lengths = new byte[3];
            lengths[1] = (byte) track2Length;
            lengths[2] = (byte) track3Length;
            record.setTrackLengths(lengths);
        }
        return record;
    }

    /**
     * Card transaction whose frame may carry prompt texts; after the usual acknowledgement checks
     * it waits for a final status while updating contactlessFlag, and decodes status 0 through
     * parser.parseCardResponse with paramInt1.
     */
    public ApduResponse icTransaction(int paramInt1, int paramInt2, int paramInt3, int paramInt4, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, String paramString, byte[] paramArrayOfByte3, int paramInt5, TransactionType type)
    {
        log.debug("IC\u5361\u4ea4\u6613\u547d\u4ee4");
        ApduResponse response = new ApduResponse();
        String readCardMsg = ConfigStore.getReadCardMsg(context);
        String inputCardMsg = ConfigStore.getInputCardMsg(context);
        log.debug("readCardMsg: " + readCardMsg);
        log.debug("inputCardMsg: " + inputCardMsg);
        log.debug("flag[2]: " + (paramArrayOfByte1[2] & 0xFF));
        byte[] frame;
        // The top bit of the third flag byte chooses the frame: (flags[2] & 0xFF) >> 7 is 1 for
        // 0x80-0xFF, giving buildCardMessageFrame with the two prompt texts from ConfigStore, and
        // 0 for lower values, giving buildCardRequestFrame without them.
        if ((byte)((paramArrayOfByte1[2] & 0xFF) >> 7) == 1) {
            log.debug("ContosoIC\u5361\u4ea4\u6613");
            frame = commandBuilder.buildCardMessageFrame((byte)paramInt1, paramInt2, paramInt3, paramInt4, paramArrayOfByte1, paramArrayOfByte2, paramString, paramArrayOfByte3, type, paramInt5, readCardMsg, inputCardMsg);
        }
        else
        {
            frame = commandBuilder.buildCardRequestFrame((byte)paramInt1, paramInt2, paramInt3, paramInt4, paramArrayOfByte1, paramArrayOfByte2, paramString, paramArrayOfByte3, type, paramInt5);
        }

        AckResult ack = sendFrameAndAwaitAck(frame);
        if (ack.status == ACK_NO_RESPONSE) {
            response.code = ERR_NO_RESPONSE;
            log.error("\u6ca1\u6709\u6536\u5230\u5e94\u7b54\u4fe1\u606f");
            return response;
        }

        if (ack.status == ACK_USER_EXIT) {
            response.code = ERR_USER_EXIT;
            log.error("\u7528\u6237\u9000\u51fa");
            return response;
        }

        if (ack.status == ACK_ERROR) {
            if (ack.data == null) {
                response.code = ERR_CHECK;
                callback.onError(-1, "\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                log.error("\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                return response;
            }
            ApduResponse errorResponse = parser.parseResponse(ack.data);

            log.debug("\u5e94\u7b54\u4fe1\u606f\u9519\u8bef\uff0c\u5e94\u7b54\u7ed3\u679c\u4e3a" + HexUtil.resultToString(errorResponse.code));
            return errorResponse;
        }

        callback.onFinish();
        // contactlessFlag is reset to 0 for this transaction; -124 and -122 set it to 0 again and
        // -120 sets it to 1.
        contactlessFlag = 0;

        while (true) {
            byte[] cardData = readResponse((long) ((paramInt5 + 3) * 1000));
            // Unlike the swiper methods, an empty read here reports a timeout even after
            // cancelTrade has set interrupted.
            if (cardData == null) {
                setTimeoutResult(response);
                return response;
            }
            response = parser.parseResponse(cardData);

            if (response.code == -124) {
                callback.onCancel();
                contactlessFlag = 0;
                continue;
            }
            if (response.code == -122) {
                log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25, \u7ee7\u7eed\u63d2\u5361");
                contactlessFlag = 0;
                continue;
            }
            if (response.code == -120) {
                log.debug("\u63d0\u793a\u7528\u6237\u8f93\u5165\u5bc6\u7801");
                contactlessFlag = 1;
                callback.onCardReady();
                continue;
            }
            // Besides the three statuses above, -118 also keeps waiting; -127 and other statuses
            // end the loop.
            if (response.code != -118) {
                break;
            }
            log.debug("\u4f7f\u7528\u975e\u63a5\u5361");
        }

        // After the loop -117, -121 and 1 return as they are, with no callback for status 1.
        if (response.code == -117) {
            log.debug("\u8bfb\u975e\u63a5\u5361\u5931\u8d25");
            return response;
        }
        if (response.code == -121) {
            log.debug("IC\u5361\u64cd\u4f5c\u5931\u8d25");
            return response;
        }
        if (response.code == 1) {
            log.debug("\u7528\u6237\u5237\u5361\u8d85\u65f6");
            return response;
        }
        if (response.code == 0) {
            response = parser.parseCardResponse(paramInt1, response.payload, response);

            // Same trimming as in parseCardData, but driven by the trackLengths and
            // plainTrackLengths the parser set on the response, and the result replaces
            // track2Bytes.
            if (debugFlag) {
                byte track2CipherLength = response.trackLengths[1];
                int track2Length = response.plainTrackLengths[1];
                String track = HexUtil.bytesToHex(response.track2Bytes, 0, response.track2Bytes.length);

                int track2End = track2CipherLength * 2;
                String track2 = track.substring(0, track2End);
                log.debug("2\u78c1\u9053\u5bc6\u6587\u957f\u5ea6:" + track2CipherLength + "2\u78c1\u9053\u660e\u6587\u957f\u5ea6:" + track2Length);
                log.debug("2\u78c1\u9053\u5bc6\u6587" + track2);
                log.debug("2\u78c1\u9053\u660e\u6587" + track2.substring(0, track2Length));
                byte track3CipherLength = response.trackLengths[2];
                byte track3Length = response.plainTrackLengths[2];

                if (track3CipherLength > 0) {
                    String track3 = track.substring(track2End);
                    log.debug("3\u78c1\u9053\u5bc6\u6587\u957f\u5ea6:" + track3CipherLength + "3\u78c1\u9053\u660e\u6587\u957f\u5ea6:"
                            + track3Length);
                    log.debug("3\u78c1\u9053\u5bc6\u6587" + track3);
                    log.debug("3\u78c1\u9053\u660e\u6587" + track3.substring(0, track3Length));
                    response.track2Bytes = HexUtil.hexToBytes(track2.substring(0, track2Length) + track3.substring(0, track3Length));
                }
                else {
                    if (track2Length % 2 == 1) {
                        log.debug("2\u78c1\u9053\u4e3a\u5947\u6570\u88650");
                        track2Length++;
                        track2 = track2 + 0;
                    }
                    response.track2Bytes = HexUtil.hexToBytes(track2.substring(0, track2Length));
                }
            }
        }
        return response;
    }

    /**
     * Sends and then reads one acknowledgement within defaultTimeoutMs; the returned AckResult
     * keeps the raw reply in data whatever its status.
     */
    private AckResult sendFrameAndAwaitAck(byte[] frame) {
        new AckResult();
        sendEncrypted(frame);
        AckResult ack = readAck();
        int status = ack.status;
        return ack;
    }

    /**
     * An empty read gives ACK_ERROR with null data, which callers turn into ERR_CHECK; a reply
     * with parser status -128 gives ACK_OK; any other reply gives ACK_ERROR with its bytes, which
     * callers parse and return as the error result.
     */
    private AckResult readAck() {
        AckResult ack = new AckResult();
        byte[] data = readResponse(defaultTimeoutMs);
        ack.data = data;
        if (data == null) {
            log.error("recv ack null");
            ack.status = ACK_ERROR;
            return ack;
        }
        if (parser.getStatus(data) == -128) {
            log.error("recv ack ok");
            ack.status = ACK_OK;
            return ack;
        }
        log.error("recv ack false");
        ack.status = ACK_ERROR;
        return ack;
    }

    /**
     * Acknowledged exchange: after ACK_OK it fires onFinish and reads one result within timeoutSec
     * + 3 seconds; a status-0 reply with payload is decoded by parser.parseInputResponse with
     * paramInt1.
     */
    public ApduResponse requestInput(int paramInt1, int paramInt2, int paramInt3, int paramInt4, byte paramByte, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, int timeoutSec) {
        byte[] frame = commandBuilder.buildInputFrame(paramInt1, paramInt2, paramInt3, paramInt4, paramByte, paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3, timeoutSec);
        ApduResponse response = new ApduResponse();
        AckResult ack = sendFrameAndAwaitAck(frame);
        if (ack.status == ACK_NO_RESPONSE) {
            response.code = ERR_NO_RESPONSE;
            log.error("\u6ca1\u6709\u6536\u5230\u5e94\u7b54\u4fe1\u606f");
            return response;
        }
        if (ack.status == ACK_USER_EXIT) {
            response.code = ERR_USER_EXIT;
            log.error("\u7528\u6237\u9000\u51fa");
            return response;
        }
        if (ack.status == ACK_ERROR) {
            if (ack.data == null) {
                response.code = ERR_CHECK;
                callback.onError(-1, "\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                log.error("\u5e94\u7b54\u4fe1\u606f\u6821\u9a8c\u548c\u9519\u8bef");
                return response;
            }
            ApduResponse errorResponse = parser.parseResponse(ack.data);
            log.debug("\u5e94\u7b54\u4fe1\u606f\u9519\u8bef\uff0c\u5e94\u7b54\u7ed3\u679c\u4e3a" + HexUtil.resultToString(errorResponse.code));
            return errorResponse;
        }
        callback.onFinish();
        byte[] data = readResponse((long) ((timeoutSec + 3) * 1000));
        if (data != null) {
            response = parser.parseResponse(data);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.parseInputResponse(paramInt1, response.payload, response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Order matters: interrupted is set first so a swiper loop blocked on readResponse, once its
     * read comes back empty, returns without reporting a timeout; the transport's pending wait is
     * cancelled next, then CMD_CANCEL is sent and its reply read. An empty read returns a fresh
     * response.
     */
    public ApduResponse cancelTrade() {
        interrupted = true;
        cancelLastCommand();
        sendEncrypted(FrameBuilder.CMD_CANCEL);
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        return data != null ? parser.parseResponse(data) : response;
    }

    /**
     * Same cancel sequence as cancelTrade, with a caller-built frame.
     */
    public ApduResponse sendCancelCommand(byte[] frame) {
        interrupted = true;
        cancelLastCommand();
        sendEncrypted(frame);
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        return data != null ? parser.parseResponse(data) : response;
    }

    /**
     * Same cancel sequence as cancelTrade, with CMD_STOP.
     */
    public ApduResponse stopTrade() {
        interrupted = true;
        cancelLastCommand();
        sendEncrypted(FrameBuilder.CMD_STOP);
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        return data != null ? parser.parseResponse(data) : response;
    }

    /**
     * Asks the transport to cancel with -2000; exceptions are swallowed so the cancel commands go
     * on to their send.
     */
    public void cancelLastCommand() {
        try {
            log.error("\u64a4\u9500\u4e0a\u6b21\u547d\u4ee4");
            transport.cancel(-2000L);
        } catch (Exception exception) {}
    }

    /**
     * Sends the PIN frame, fires onCardReady straight away and waits timeoutSec + 3 seconds; a
     * status-0 reply with payload goes through parser.parsePinResponse.
     */
    public ApduResponse inputPin(int paramInt1, int paramInt2, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, int timeoutSec) {
        sendEncrypted(commandBuilder.buildPinInputFrame(paramInt1, paramInt2, paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3, timeoutSec));
        callback.onCardReady();
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse((long) ((timeoutSec + 3) * 1000));
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.parsePinResponse(response.payload, response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Single defaultTimeoutMs exchange; a status-0 reply with payload is decoded by
     * parser.parseMacResponse.
     */
    public ApduResponse getMac(int paramInt1, int paramInt2, int paramInt3, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3) {
        log.debug("getMAC()");
        sendEncrypted(commandBuilder.buildMacFrame(0, paramInt2, paramInt3, paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.parseMacResponse(response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Like getMac, but the frame comes from the static FrameBuilder.buildMacFrameAlt.
     */
    public ApduResponse getMacAlt(int paramInt1, int paramInt2, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
        log.debug("getMAC()");
        sendEncrypted(FrameBuilder.buildMacFrameAlt(paramInt1, paramInt2, paramArrayOfByte1, paramArrayOfByte2));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            if ((response.payload != null) && (response.code == 0)) {
                response = parser.parseMacResponse(response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Only the parsed code matters here; no payload decoding follows.
     */
    public ApduResponse checkMac(int paramInt1, int paramInt2, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
        log.debug("CheckMAC()");
        sendEncrypted(commandBuilder.buildCheckMacFrame(paramInt1, paramInt2, paramArrayOfByte1, paramArrayOfByte2));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7684\u7ed3\u679c\uff1a" + response.code);
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * One text packet: segment is its 1-based number and total the packet count, both passed into
     * buildTextFrame. The reply read allows timeoutSec + 3 seconds.
     */
    private ApduResponse sendTextSegment(int segment, int total, int type, byte[] packet, int timeoutSec) {
        sendEncrypted(commandBuilder.buildTextFrame(segment, total, type, packet));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse((long) ((timeoutSec + 3) * 1000));
        if (data != null) {
            response = parser.parseResponse(data);
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    // Encodes the text as GB2312 and packs the first two bytes into a header byte and a length byte.
    // A text shorter than two bytes gives null.
    public static byte[] encodeText(String text) {
        byte[] bytes;
        try {
            // GB2312 keeps ASCII characters as single bytes, so digits and Latin letters map to
            // their ASCII codes.
            bytes = text.getBytes("GB2312");
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            bytes = null;
        }
        if (bytes == null || bytes.length < 2)
            return null;
        byte[] encoded = new byte[bytes.length];
        // Low nibble of the first byte moved up, combined with the low nibble of the second.
        // Example: "12AB" encodes as 0x31 0x32 0x41 0x42; (0x31 << 4 | 0x2) truncates to 0x12, the
        // second byte becomes 2 (bytes left), then 'A' and 'B' follow, four bytes in all.
        encoded[0] = (byte) (bytes[0] << 4 | bytes[1] & 0xf);
        // The second byte counts the bytes after the two-byte header, so the encoded array has the
        // same length as the GB2312 bytes.
        encoded[1] = (byte) (bytes.length - 2);
        System.arraycopy(bytes, 2, encoded, 2, bytes.length - 2);
        return encoded;
    }

    // Splits the encoded texts into at most two packets of 900 bytes each.
    private static boolean splitTexts(int type, String[] texts) {
        cmdType = type;
        byte[][] encoded = new byte[texts.length][];
        for (int i = 0; i < texts.length; i++) {
            encoded[i] = new byte[texts[i].length()];
            encoded[i] = encodeText(texts[i]);
            if (encoded[i] == null)
                return false;
        }
        int total = 0;
        int firstLast = 0;
        int firstLength = 0;
        int secondCount = 0;
        int secondLength = 0;
        // A running total of encoded bytes divided by 900 gives each text's segment. Example with
        // lengths 500, 300 and 400: totals 500 and 800 keep the first two in segment 0 (firstLast
        // 1, firstLength 800), and 1200 puts the third in segment 1 (secondCount 1, secondLength
        // 400). A total of 1800 or more returns false.
        for (int i = 0; i < texts.length; i++) {
            total += encoded[i].length;
            segmentIndex = total / 900;
            switch (segmentIndex) {
                case 0:
                    firstLast = i;
                    firstLength = total;
                    break;
                case 1:
                    secondCount = i - firstLast;
                    secondLength = total - firstLength;
                    break;
                default:
                    return false;
            }
        }
        int secondOffset = 1;
        int firstOffset = 1;
        // Each packet starts with a count byte followed by its encoded texts; in the example above
        // the packets are 801 and 401 bytes.
        for (int segment = 0; segment <= segmentIndex; segment++) {
            if (segment == 0) {
                firstPacket = new byte[firstLength + 1];
                firstPacket[0] = (byte) (firstLast + 1);
                for (int j = 0; j <= firstLast; j++) {
                    System.arraycopy(encoded[j], 0, firstPacket, firstOffset, encoded[j].length);
                    firstOffset += encoded[j].length;
                }
            } else {
                secondPacket = new byte[secondLength + 1];
                secondPacket[0] = (byte) secondCount;
                for (int j = firstLast + 1; j <= secondCount + firstLast; j++) {
                    System.arraycopy(encoded[j], 0, secondPacket, secondOffset, encoded[j].length);
                    secondOffset += encoded[j].length;
                }
            }
        }
        // The second packet, count byte included, must also fit in 900 bytes.
        return secondLength + 1 <= 900;
    }

    /**
     * With two packets, the reply to the first is discarded and the second packet's reply is
     * returned; a rejected split returns ERR_PARAM without sending.
     */
    public ApduResponse sendTexts(int type, String[] texts, int timeoutSec) {
        ApduResponse response = new ApduResponse();
        if (splitTexts(type, texts)) {
            if (segmentIndex == 0) {
                response = sendTextSegment(1, 1, cmdType, firstPacket, timeoutSec);
            } else if (segmentIndex == 1) {
                sendTextSegment(1, 2, cmdType, firstPacket, timeoutSec);
                response = sendTextSegment(2, 2, cmdType, secondPacket, timeoutSec);
            }
        } else {
            response.code = ERR_PARAM;
        }
        return response;
    }

    /**
     * Shorthand for loadWorkKeysAt with index 0.
     */
    public ApduResponse loadWorkKeys(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3) {
        return loadWorkKeysAt(0, paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3);
    }

    /**
     * Sends the work-key frame from FrameBuilder.buildWorkKeyFrame and returns the parsed reply;
     * no payload is decoded.
     */
    public ApduResponse loadWorkKeysAt(int index, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3) {
        sendEncrypted(FrameBuilder.buildWorkKeyFrame(index, paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Wraps one key as entry index 0 for loadMasterKeys.
     */
    public ApduResponse loadMasterKey(byte[] key) {
        ArrayList<KeyEntry> list = new ArrayList<>();
        KeyEntry entry = new KeyEntry();
        entry.setIndex(0);
        entry.setData(key);
        list.add(entry);
        return loadMasterKeys(list);
    }

    /**
     * Builds one hex string from the entries, each as "0", the index, HexUtil.lengthToHex of the
     * key length and the key's hex digits, converts it to bytes and sends it with the entry count.
     * A null or empty list returns a fresh response without sending anything.
     */
    public ApduResponse loadMasterKeys(ArrayList<KeyEntry> list) {
        ApduResponse response = new ApduResponse();
        if (list != null && list.size() > 0) {
            String keys = "";
            for (int i = 0; i < list.size(); i++) {
                KeyEntry entry = list.get(i);
                int length = entry.getData().length;
                keys = new StringBuilder(String.valueOf(keys)).append("0").append(entry.getIndex())
                        .append(HexUtil.lengthToHex(length)).append(HexUtil.bytesToHex(entry.getData(), 0, entry.getData().length))
                        .toString();
            }
            log.debug("TMKS String length :" + keys.length());
            byte[] keyBytes = HexUtil.hexToBytes(keys);
            sendEncrypted(commandBuilder.buildKeyFrame(list.size(), keyBytes));
            byte[] data = readResponse(defaultTimeoutMs);
            if (data != null) {
                response = parser.parseResponse(data);
                log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            } else {
                setTimeoutResult(response);
            }
            return response;
        }
        return response;
    }

    /**
     * On status 0 copies the payload (length at 6-7, data from 8) into randomBytes; other statuses
     * keep only the parsed fields.
     */
    public ApduResponse getRandomData(byte[] request) {
        ApduResponse response = new ApduResponse();
        sendEncrypted(commandBuilder.buildDataRequest(request));
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            if (response.code == 0) {
                log.debug("recvdata:" + HexUtil.bytesToHex(data, 0, data.length));
                int length = data[7] + data[6] * 256;
                byte[] result = new byte[length];
                System.arraycopy(data, 8, result, 0, length);
                response.randomBytes = result;
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * This and the next two commands send one frame and return the parsed reply, or the timeout
     * code when nothing arrives within defaultTimeoutMs.
     */
    public ApduResponse setParameter(int index, byte[] value, int flag) {
        sendEncrypted(commandBuilder.buildParamFrame(index, value, flag));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    public ApduResponse sendStrings(String first, String second) {
        sendEncrypted(FrameBuilder.buildStringPairFrame(first, second));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    public ApduResponse sendByteArrays(byte[] first, byte[] second) {
        sendEncrypted(commandBuilder.buildUpdateFrame(first, second));
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * A status-0 reply with payload is decoded into the same response by
     * parser.parseQueryResponse.
     */
    public ApduResponse queryDeviceState() {
        sendEncrypted(FrameBuilder.CMD_QUERY);
        ApduResponse response = new ApduResponse();
        byte[] data = readResponse(defaultTimeoutMs);
        if (data != null) {
            response = parser.parseResponse(data);
            log.debug("\u8fd4\u56de\u7ed3\u679c\uff1a" + response.code);
            if ((response.payload != null) && (response.code == 0)) {
                parser.parseQueryResponse(response.payload, response);
            }
        } else {
            setTimeoutResult(response);
        }
        return response;
    }

    /**
     * Sets the parser's checksum code and reports it through callback.onError(2, ...); a null
     * response is left alone.
     */
    private void setChecksumError(ApduResponse response) {
        if (response != null) {
            response.code = ResponseParser.CHECKSUM_ERROR;
            callback.onError(2, "\u6570\u636e\u6821\u9a8c\u548c\u9519\u8bef");
            log.debug("\u8fd4\u56de\u7ed3\u679c" + HexUtil.resultToString(response.code));
            log.error("\u6821\u9a8c\u548c\u9519\u8bef");
        }
    }

    /**
     * Sets the parser's timeout code and fires callback.onCardInserted, so listeners see that
     * callback on timeouts as well as on status-1 results; a null response is left alone.
     */
    private void setTimeoutResult(ApduResponse response) {
        if (response != null) {
            response.code = ResponseParser.TIMEOUT;
            callback.onCardInserted();
            log.debug("\u8fd4\u56de\u7ed3\u679c" + HexUtil.resultToString(response.code));
            log.error("\u547d\u4ee4\u5904\u7406\u8d85\u65f6");
        }
    }

    private void setUserExitResult(ApduResponse response) {
        if (response != null) {
            response.code = ResponseParser.USER_EXIT;
            callback.onCardInserted();
            log.debug("\u8fd4\u56de\u7ed3\u679c" + HexUtil.resultToString(response.code));
            log.error("\u7528\u6237\u9000\u51fa");
        }
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    /**
     * Switches the adapter on with a 200 ms pause if needed, stops any running discovery before
     * connecting, then passes autoConnect to the transport. Returns 0 and records connectedMac on
     * success; on failure it returns -1 and connectedMac keeps its earlier value.
     */
    public int openDevice(String address) {
        log.debug("Bluetooth openDevice" + address);
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            try {
                Thread.sleep(200L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        transport.setAutoConnect(autoConnect);
        if (transport.connect(address)) {
            connectedMac = address;
            return 0;
        }
        return -1;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean enabled) {
        autoConnect = enabled;
    }

    /**
     * Resets foundAddresses so devices from a previous search are reported again, then starts
     * discovery; results arrive through bluetoothReceiver rather than as a return value, and
     * onDiscoveryFinished marks the end.
     */
    @SuppressLint("NewApi")
    public void searchDevices(DeviceScanListener listener) {
        log.debug("searchDevices");
        scanCallback = listener;
        if (foundAddresses == null) {
            foundAddresses = new ArrayList<>();
        } else {
            foundAddresses.clear();
        }
        if (bluetoothAdapter != null) {
            log.debug("startDiscovery");
            bluetoothAdapter.startDiscovery();
        }
    }

    private int getSdkInt() {
        int sdkInt = 0;
        try {
            sdkInt = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException exception) {}
        return sdkInt;
    }

    public void stopSearch() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    public String getSdkVersion() {
        return "IT_SDK_4.3.4.00_20160910";
    }

    /**
     * Holds the acknowledgement reply and its status; status starts at ACK_ERROR until readAck
     * decides otherwise.
     */
    private class AckResult {
        byte[] data;
        int status = BluetoothReader.ACK_ERROR;
    }

    /**
     * Events from the transport: received data and send timeouts are only logged, while errors go
     * to callback.onMessage and also to callback.onError when the code is -2.
     */
    private final class BtEventListener implements ChannelListener {
        @Override
        public void onReceive(byte[] data) {
            log.debug("------acme Bluetooth onReceive :" + HexUtil.bytesToHex(data, 0, data.length));
        }

        @Override
        public void onSendTimeout() {
            log.debug("Bluetooth send timeout");
        }

        @Override
        public void onError(int code, String message) {
            callback.onMessage(message);
            log.debug(message);
            if (code == -2) {
                callback.onError(code, message);
            }
        }
    }

    /**
     * Index and key bytes for one master-key entry in loadMasterKeys.
     */
    class KeyEntry {
        int index;
        byte[] data;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

    private final class WaitTask implements Runnable {
        private byte[] data;

        public WaitTask(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            while (data == null) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }
    }
}
