/*
 * Drives a Bluetooth card reader terminal. It discovers devices, frames and sends commands over a
 * shared BluetoothChannel, and parses the terminal's replies into an ApduResponse. Each public
 * command takes one of two paths. On the direct path it calls sendPacket, then one receivePacket,
 * then parseResponse. On the acknowledged path, sendAndReceive first waits for an ack frame, and
 * only after ackOk is the final result read with a longer timeout. When the static cipherKey is
 * set, every outgoing packet gets a MAC appended and every reply's MAC is checked, and a mismatch
 * turns the result code into -2. The latest reply is kept in the response field, and the split
 * buffers and the key are static, so all instances share them.
 */
package com.elvotro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvotro.bluetooth2.ApduResponse;
import com.elvotro.bluetooth2.DataCallback;
import com.elvotro.bluetooth2.DesCrypto;
import com.elvotro.bluetooth2.DeviceCallback;
import com.elvotro.bluetooth2.FrameBuilder;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.fsk.io.StreamExceptions.ReadAbortedException;
import com.elvotro.prefs.ByteUtils2;
import com.elvotro.prefs.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BluetoothCardReader {
    private static byte[] fallbackKey;
    private static int resultOk = 1;
    private static int resultError = 2;
    private static int resultPending = 3;
    private static int resultTimeout = 4;
    /**
     * Read timeout in milliseconds for acks and for single-reply commands. Commands that wait on
     * the user compute their own timeout as (timeoutSeconds + 3) * 1000.
     */
    private static int recvTimeoutMs = 5000;
    /**
     * Codes written into ApduResponse.resultCode for local failures, next to the codes the
     * terminal sends: 1 after a read timeout, -1 (0xFF) when an ack frame could not be read, 10
     * after an aborted read, and -9 when sendSplit cannot pack its lines.
     */
    private static byte errTimeout = 1;
    private static byte errCheck = -1;
    private static byte errUserExit = 10;
    private static byte errBadSplit = -9;
    /**
     * Outcomes of receiveAck as held in CommandResult.status: ackOk for a reply whose result byte
     * is 0x80, ackFalse for any other or missing frame, ackExit for an aborted read and ackNoReply
     * for any other I/O failure.
     */
    private static int ackFalse = 2;
    private static int ackOk = 1;
    private static int ackExit = 3;
    private static int ackNoReply = 4;
    /**
     * Output of splitPackets, read back by sendSplit: the number of extra blocks (0 or 1), the
     * command code and the block buffers. Because they are static, every instance shares them, so
     * two split sends must not interleave.
     */
    private static int splitCount;
    private static int splitCmd;
    private static byte[] splitPart1;
    private static byte[] splitPart2;
    private static byte[] splitPart3;
    // placeholder; the real key is supplied through setCipherKey
    public static byte[] cipherKey = {0, 0, 0, 0, 0, 0, 0, 0};
    private DeviceCallback callback;
    private Context context;
    private FrameBuilder commandBuilder = new FrameBuilder();
    /**
     * Reacts to discovery broadcasts. A found device is logged a second time only when it is not
     * bonded (bond state 12 is BluetoothDevice.BOND_BONDED) and its address is not yet in
     * foundAddresses. The discovery-finished broadcast takes no action.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.bluetooth.device.action.FOUND".equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                BluetoothCardReader.this.log.debug("找到一个蓝牙设备  " + device.getName() + "--" + device.getAddress());
                if (device.getBondState() != 12 && BluetoothCardReader.this.foundAddresses.indexOf(device.getAddress()) == -1) {
                    BluetoothCardReader.this.log.debug("找到一个蓝牙设备  " + device.getName() + "--" + device.getAddress());
                    if (device.getName() != null && device.getName().length() > 5) {
                        device.getName().substring(0, 4);
                    }
                }
            } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
            }
        }
    };
    /**
     * Addresses seen in the current scan. startScan replaces the list with a new one rather than
     * clearing it.
     */
    List<String> foundAddresses = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Channel obtained from BluetoothChannel.getInstance. All sends, read timeouts, reads and
     * aborts go through it.
     */
    private BluetoothChannel mBluetoothChannel;
    private Logger log = Logger.getInstance(BluetoothCardReader.class);
    private byte[] pendingData = null;
    /**
     * Reply of the last command. Each command replaces it with a fresh ApduResponse, and
     * getResult, getCachedResult and getStatusResult simply return it.
     */
    public ApduResponse response;

    /**
     * Callback handed to the channel. Every event is only logged, and onOpen logs a timeout
     * message as it stands.
     */
    class ReceiverCallback implements DataCallback {
        ReceiverCallback() {
        }

        @Override
        public void onData(byte[] value) {
            BluetoothCardReader.this.log.debug("Bluetooth onReceive :" + HexUtil.bytesToHex(value, 0, value.length));
        }

        @Override
        public void onOpen() {
            BluetoothCardReader.this.log.debug("Bluetooth timeout");
        }

        @Override
        public void onError(int count, String message) {
            BluetoothCardReader.this.log.debug("Bluetooth onError" + count + "  " + message);
        }
    }

    /**
     * Outcome of one ack exchange. status starts as ackFalse, so a result that is never updated
     * counts as a failed ack. data holds the raw ack frame, or null.
     */
    public class CommandResult {
        byte[] data;
        int status = BluetoothCardReader.ackFalse;

        public CommandResult() {
        }
    }

    public DeviceCallback getCallback() {
        return this.callback;
    }

    /**
     * Turns the default adapter on if it is off, obtains the channel and registers
     * discoveryReceiver under two filters. close must follow once for each construction, since it
     * unregisters the receiver from both filters at once.
     */
    public BluetoothCardReader(Context ctx, DeviceCallback callback2) {
        this.context = ctx;
        this.callback = callback2;
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!this.mBluetoothAdapter.isEnabled()) {
            this.mBluetoothAdapter.enable();
        }
        this.mBluetoothChannel = BluetoothChannel.getInstance(this.context, new ReceiverCallback());
        this.context.registerReceiver(this.discoveryReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
        this.context.registerReceiver(this.discoveryReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
    }

    /**
     * Replaces the static key for every instance. Passing null turns off MAC appending on send,
     * MAC checking on receive and the 4-byte record in parseResponse.
     */
    public void setCipherKey(byte[] cipherKey2) {
        cipherKey = cipherKey2;
    }

    /**
     * Cancels a running discovery first so the new one starts afresh, and gives foundAddresses a
     * new empty list before discovery begins.
     */
    public void startScan() {
        if (this.mBluetoothAdapter.isDiscovering()) {
            this.mBluetoothAdapter.cancelDiscovery();
        }
        this.foundAddresses = new ArrayList<>();
        this.mBluetoothAdapter.startDiscovery();
    }

    public void stopScan() {
        this.mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * Disconnects the channel and unregisters the discovery receiver. Android's unregisterReceiver
     * throws IllegalArgumentException for a receiver that is no longer registered, so a second
     * close fails.
     */
    public void close() {
        if (this.mBluetoothChannel != null) {
            this.mBluetoothChannel.disconnect();
        }
        this.context.unregisterReceiver(this.discoveryReceiver);
    }

    /**
     * With a key set, it appends a MAC computed by DesCrypto.computeMacAppend and sends. Any
     * exception from the MAC step or the send is reported through onException, nothing further is
     * sent, and the caller still goes on to read a reply. Without a key the data goes out
     * unchanged.
     */
    private void sendPacket(byte[] data, int timeoutSeconds) {
        if (cipherKey != null) {
            try {
                this.log.error("send data:" + HexUtil.bytesToHex(data, 0, data.length));
                data = DesCrypto.computeMacAppend(data, cipherKey);
                this.mBluetoothChannel.sendAndReceive(data, timeoutSeconds);
            } catch (Exception e) {
                this.callback.onException();
                this.log.error("input key error");
            }
        } else {
            this.mBluetoothChannel.sendAndReceive(data, timeoutSeconds);
        }
    }

    /**
     * Sets the channel's read timeout, reads one reply into a 1024-byte buffer and returns a copy
     * trimmed to the length readData reports. ReadAbortedException and other IOExceptions
     * propagate to the caller, which maps them to user exit or timeout.
     */
    private byte[] receivePacket(int timeoutMs) throws IOException {
        byte[] result = new byte[1024];
        this.mBluetoothChannel.setReadTimeout((long) timeoutMs);
        int len = this.mBluetoothChannel.readData(result);
        this.log.debug(" recdata =" + HexUtil.bytesToHex(result, 0, len));
        byte[] retVal = new byte[len];
        System.arraycopy(result, 0, retVal, 0, len);
        return retVal;
    }

    /**
     * Reads the ack for a command that was just sent, within recvTimeoutMs. The result byte at
     * offset 5 decides the outcome: 0x80 (-128 as a signed byte) is ackOk. Anything else is
     * ackFalse, with the frame kept in data so the caller can parse the terminal's own error code.
     */
    private CommandResult receiveAck() {
        CommandResult result = new CommandResult();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            result.data = data;
            if (data == null) {
                this.log.error("recv ack null");
                result.status = ackFalse;
            } else if (getResultCode(data) == -128) {
                this.log.error("recv ack ok");
                result.status = ackOk;
            } else {
                this.log.error("recv ack false");
                result.status = ackFalse;
            }
        } catch (ReadAbortedException e) {
            result.status = ackExit;
        } catch (IOException e2) {
            result.status = ackNoReply;
        }
        return result;
    }

    /**
     * Marks the response as timed out with errTimeout and fires onFinish. A null response is
     * ignored. handleTimeoutError does exactly the same, so the two are interchangeable.
     */
    private void handleTimeout(ApduResponse ret) {
        if (ret != null) {
            ret.resultCode = errTimeout;
            this.callback.onFinish();
            this.log.debug("返回结果" + HexUtil.byteToHex(ret.resultCode));
            this.log.error("命令处理超时");
        }
    }

    private void handleTimeoutError(ApduResponse ret) {
        if (ret != null) {
            ret.resultCode = errTimeout;
            this.callback.onFinish();
            this.log.debug("返回结果" + HexUtil.byteToHex(ret.resultCode));
            this.log.error("命令处理超时");
        }
    }

    /**
     * Marks an aborted read with errUserExit. Unlike the timeout handlers, it fires no callback.
     */
    private void handleUserExit(ApduResponse ret) {
        if (ret != null) {
            ret.resultCode = errUserExit;
            this.log.debug("返回结果" + HexUtil.byteToHex(ret.resultCode));
            this.log.debug("用户退出");
        }
    }

    // frame: 'M', two length bytes (body length, big endian), body, XOR checksum
    private byte[] buildFrame(byte[] body, int bodyLen) {
        // frameLen adds three header bytes and one checksum byte. Example: a 5-byte body gives a
        // 9-byte frame with 'M' (77) at offset 0, length bytes 0x00 0x05, the body at offsets 3 to
        // 7 and the checksum at offset 8.
        int frameLen = bodyLen + 3 + 1;
        byte[] frame = new byte[frameLen];
        System.arraycopy(body, 0, frame, 3, bodyLen);
        frame[0] = 77;
        // bodyLength comes back to bodyLen. For a 300-byte body the high byte is 300 / 256 = 1 and
        // the low byte is 300 % 256 = 44.
        int bodyLength = frameLen - 4;
        frame[1] = (byte) (bodyLength / 256);
        frame[2] = (byte) (bodyLength % 256);
        // The checksum covers every byte before it, header included, so the header bytes must be
        // written before this call.
        frame[frame.length - 1] = (byte) xorChecksum(frame, 0, frame.length - 1);
        return frame;
    }

    /**
     * XORs length bytes starting at start. Bytes are sign-extended to int, but the caller keeps
     * only the low 8 bits, and those equal the XOR of the raw bytes. For 0x4D, 0x00, 0x05 the
     * result is 0x48.
     */
    private int xorChecksum(byte[] data, int start, int length) {
        int checksum = 0;
        for (int i = start; i < start + length; i++) {
            checksum ^= data[i];
        }
        return checksum;
    }

    /**
     * Wraps the command in an 'M' frame, sends it (with a MAC when a key is set) and returns the
     * single reply unparsed. The reply wait is always recvTimeoutMs, and timeoutSeconds reaches
     * only sendPacket. Aborts and I/O failures are rethrown unchanged for the caller to handle.
     */
    public byte[] transmit(byte[] apduCommand, int timeoutSeconds) throws IOException {
        byte[] data;
        this.log.debug("Transparent Model");
        try {
            sendPacket(buildFrame(apduCommand, apduCommand.length), timeoutSeconds);
            data = receivePacket(recvTimeoutMs);
        } catch (ReadAbortedException e) {
            throw e;
        } catch (IOException e2) {
            throw e2;
        }
        return data != null ? data : null;
    }

    /**
     * Sends a fixed command through transmit. It returns the raw reply, or null when the read
     * fails or is aborted.
     */
    public byte[] testCommunication(int timeoutSeconds) {
        byte[] cmd = HexUtil.hexToBytes("00000000000000000000000000000005FF00060000");
        this.log.debug("i30_communicationTest");
        try {
            return transmit(cmd, timeoutSeconds);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as testCommunication, with a different fixed command.
     */
    public byte[] getEquipmentInfo(int timeoutSeconds) {
        byte[] cmd = HexUtil.hexToBytes("00000000000000000000000000000005FF00040000");
        this.log.debug("i30_EquipmentInfo");
        try {
            return transmit(cmd, timeoutSeconds);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the static key last set through setCipherKey, which all instances share.
     */
    public byte[] getCipherKey() {
        String paras = "FC030000" + "FF090100";
        String str = String.valueOf(("FF0406000000000100" + "FF06011E") + "FF420101") + "FF440101";
        String paras2 = String.valueOf(String.valueOf(str) + "FF450101") + "FF40083132333435363738";
        String cmd = String.valueOf("00000000000000000000000000000000") + "FC030000" + "FF090100" + "FF0406000000000100" + "FF06011E" + "FF420101" + "FF440101" + "FF450101" + "FF40083132333435363738" + "00";
        // Hex strings carry two characters per byte, so halving the character count gives a byte
        // count, and the +2 adds one more byte. The count is then written big endian into offsets
        // 14 and 15 of the decoded bytes.
        int len = (paras.length() + paras2.length() + 2) / 2;
        byte[] data = HexUtil.hexToBytes(cmd);
        data[14] = (byte) (len / 256);
        data[15] = (byte) (len % 256);
        return cipherKey;
    }

    /**
     * Direct command with a fixed frame. PSAM number and terminal id are read from the payload
     * through parseTerminalInfo whenever a payload exists, whatever the result code.
     */
    public ApduResponse getPsamNo() {
        this.log.debug("Get_PsamNo");
        sendPacket(FrameBuilder.cmdGetPsamNo, 4000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            this.log.debug("接受数据:" + HexUtil.bytesToHex(data, 0, data.length));
            this.callback.onDataReceived("接受数据:" + HexUtil.bytesToHex(data, 0, data.length));
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
                if (this.response.payload != null) {
                    parseTerminalInfo(this.response);
                }
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Direct command. timeoutSeconds goes into the command body, while the reply is awaited for
     * recvTimeoutMs. On result code 0 the whole payload is stored as randomData.
     */
    public ApduResponse getCardData(int timeoutSeconds) {
        sendPacket(this.commandBuilder.buildVersionRequest(timeoutSeconds), 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
                if (this.response.payload != null && this.response.resultCode == 0) {
                    storeRandom(this.response.payload, this.response);
                }
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Acknowledged command. The ack alone decides the result code for no reply, abort or a bad
     * ack, and only after ackOk is the final reply awaited. On result code 0 with a payload, the
     * whole payload becomes the PIN block. Any other final reply fires onFinish.
     */
    public ApduResponse authenticate(int futureChoice, int pin_type, byte[] pin, byte[] accountOrCard, byte[] authInfo, int timeoutSeconds) {
        byte[] cmdBody = this.commandBuilder.buildTwoFieldFrame(futureChoice, pin_type, pin, accountOrCard, authInfo, timeoutSeconds);
        this.response = new ApduResponse();
        CommandResult result = sendAndReceive(cmdBody);
        if (result.status == ackNoReply) {
            this.callback.onNoReply();
            this.response.resultCode = errTimeout;
            this.log.error("没有收到应答信息");
        } else if (result.status == ackExit) {
            this.response.resultCode = errUserExit;
            this.log.error("用户退出");
        } else if (result.status == ackFalse) {
            // A failed ack with no frame gets errCheck and onCheckError. A failed ack that carried
            // a frame keeps the terminal's own result code from parseResponse. The other
            // acknowledged commands follow the same rule.
            if (result.data == null) {
                this.response.resultCode = errCheck;
                this.callback.onCheckError();
                this.log.error("应答信息校验和错误");
            } else {
                parseResponse(result.data, this.response);
                this.log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(this.response.resultCode));
            }
        } else {
            // onSendStart fires only once the ack has arrived, right before the long wait for the
            // user-driven result.
            this.callback.onSendStart();
            // Example: timeoutSeconds 30 gives a 33000 ms read timeout, three seconds beyond the
            // limit sent to the terminal.
            int resultTimeout2 = (timeoutSeconds + 3) * 1000;
            try {
                byte[] data = receivePacket(resultTimeout2);
                this.log.debug("cardbyte" + HexUtil.bytesToHex(data, 0, data.length));
                if (data != null) {
                    parseResponse(data, this.response);
                    if (this.response.payload != null && this.response.resultCode == 0) {
                        this.log.debug("返回结果：" + ((int) this.response.resultCode));
                        storePin(this.response.payload, this.response);
                    } else {
                        this.log.debug("用户退出");
                        this.callback.onFinish();
                    }
                }
            } catch (ReadAbortedException e) {
                handleUserExit(this.response);
            } catch (IOException e2) {
                handleTimeoutError(this.response);
            }
        }
        return this.response;
    }

    /**
     * Direct command awaited for recvTimeoutMs. On result code 0 with a payload, the payload is
     * stored as the MAC.
     */
    public ApduResponse getMac(int futureChoice, int accountType, byte[] account, byte[] data) {
        this.log.debug("getMAC()");
        sendPacket(FrameBuilder.buildMacFrame(futureChoice, accountType, account, data), 10000);
        this.response = new ApduResponse();
        try {
            byte[] data2 = receivePacket(recvTimeoutMs);
            if (data2 != null) {
                parseResponse(data2, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
                if (this.response.payload != null && this.response.resultCode == 0) {
                    storeMac(this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Direct command whose only outcome is the result code. No payload field is extracted.
     */
    public ApduResponse checkMac(int futureChoice, int pin_type, byte[] pin, byte[] accountOrPan) {
        this.log.debug("CheckMAC()");
        sendPacket(this.commandBuilder.buildEncryptedFrame(futureChoice, pin_type, pin, accountOrPan), 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回的结果：" + ((int) this.response.resultCode));
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Direct command that waits on the user. onWaitStart fires after sending, and the reply is
     * awaited for timeoutSeconds plus 3 seconds. On result code 0 the payload is split into track
     * cipher and a trailing 8-byte PAN.
     */
    public ApduResponse writeBlock(int pinOrPanType, int funcType, byte[] payload, int timeoutSeconds) {
        sendPacket(this.commandBuilder.buildQuickPayFrame(pinOrPanType, funcType, payload, timeoutSeconds), timeoutSeconds);
        this.callback.onWaitStart();
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket((timeoutSeconds + 3) * 1000);
            if (data != null) {
                parseResponse(data, this.response);
                if (this.response.payload != null && this.response.resultCode == 0) {
                    storeCipherAndPan(this.response.payload, this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Same wait pattern, but with onProcessing. On success, parseCardFields reads the payload with
     * funcType as its layout selector.
     */
    public ApduResponse writeSecure(int funcType, byte[] dataIn, byte[] dataOut, byte[] panOrCard, int timeoutSeconds) {
        byte[] cmdBody = this.commandBuilder.buildTlvFrame(funcType, dataIn, dataOut, panOrCard, timeoutSeconds);
        sendPacket(cmdBody, timeoutSeconds);
        this.callback.onProcessing();
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket((timeoutSeconds + 3) * 1000);
            if (data != null) {
                parseResponse(data, this.response);
                if (this.response.payload != null && this.response.resultCode == 0) {
                    parseCardFields(funcType, this.response.payload, this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Walks a fixed layout in order. For futureChoice 2 or 3 there is a length-prefixed
     * card-number cipher, then a length-prefixed track cipher, then a PIN block unless
     * futureChoice is 0, then 8 bytes of PSAM number, 10 bytes of terminal id and 8 bytes of MAC.
     * Each step returns early if it would run past the payload, and fields already read stay in
     * place.
     */
    private void parseCardFields(int futureChoice, byte[] payload, ApduResponse ret) {
        if (payload != null) {
            int pos = 0;
            int len = payload.length;
            if (futureChoice == 2 || futureChoice == 3) {
                int cardCipherLen = HexUtil.toUnsignedInt(payload[0]);
                int pos2 = 0 + 1 + cardCipherLen;
                if (pos2 > len) {
                    return;
                }
                if (cardCipherLen != 0) {
                    ret.inputCardNo = new byte[cardCipherLen];
                    System.arraycopy(payload, 1, ret.inputCardNo, 0, cardCipherLen);
                    this.log.debug("输入卡号：" + HexUtil.bytesToHex(ret.inputCardNo, 0, cardCipherLen));
                } else {
                    pos2 = 0 + 1;
                }
                pos = pos2;
            }
            // Example with futureChoice 1 and a 51-byte payload whose first byte is 16: the track
            // cipher is bytes 1 to 16, and pos3 becomes 17.
            int trackCipherLen = HexUtil.toUnsignedInt(payload[pos]);
            int pos3 = pos + 1 + trackCipherLen;
            if (pos3 <= len) {
                if (trackCipherLen != 0) {
                    ret.trackCipher = new byte[trackCipherLen];
                    System.arraycopy(payload, pos3 - trackCipherLen, ret.trackCipher, 0, trackCipherLen);
                    this.log.debug("磁道密文：" + HexUtil.bytesToHex(ret.trackCipher, 0, trackCipherLen));
                } else {
                    pos3 = pos + 1;
                }
                // the PIN block fills what is left before the 26 trailing bytes (PSAM no, terminal id, MAC)
                int pos4 = pos3;
                if (futureChoice != 0) {
                    // Continuing the example, pinLen = 51 - 17 - 26 = 8. So the PIN is bytes 17 to
                    // 24, the PSAM number 25 to 32, the terminal id 33 to 42 and the MAC 43 to 50.
                    // A pinLen of zero or less leaves pin unset, and the fixed tail starts at
                    // pos3.
                    int pinLen = (len - pos3) - 26;
                    if (pos3 + pinLen > len) {
                        return;
                    }
                    if (pinLen > 0) {
                        ret.pin = new byte[pinLen];
                        System.arraycopy(payload, pos3, ret.pin, 0, pinLen);
                        this.log.debug("密码长度：" + pinLen);
                        pos4 = pos3 + pinLen;
                    }
                }
                // Each pos marks the end of a field, so each copy starts at pos minus that field's
                // length.
                int pos5 = pos4 + 8;
                if (pos5 > len) {
                    return;
                }
                ret.psamNo = new byte[8];
                System.arraycopy(payload, pos5 - 8, ret.psamNo, 0, 8);
                this.log.debug("PSAM卡号：" + HexUtil.bytesToHex(ret.psamNo, 0, 8));
                int pos6 = pos5 + 10;
                if (pos6 > len) {
                    return;
                }
                ret.terminalId = new byte[10];
                System.arraycopy(payload, pos6 - 10, ret.terminalId, 0, 10);
                this.log.debug("终端序列号：" + HexUtil.bytesToHex(ret.terminalId, 0, 10));
                int pos7 = pos6 + 8;
                if (pos7 > len) {
                    return;
                }
                ret.mac = new byte[8];
                System.arraycopy(payload, pos7 - 8, ret.mac, 0, 8);
                this.log.debug("MAC：" + HexUtil.bytesToHex(ret.mac, 0, 8));
            }
        }
    }

    /**
     * Direct command. Whenever a payload exists, whatever the result code, parsePsamInfo reads the
     * PSAM number, the terminal id and optional version text.
     */
    public ApduResponse getTerminalId() {
        sendPacket(FrameBuilder.cmdGetTerminalInfo, 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
                if (this.response.payload != null) {
                    parsePsamInfo(this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Sends a command body and waits for its ack. If the ack is ackFalse (a missing frame or a
     * result byte other than 0x80), it resends once. No reply and abort are not retried. The
     * second ack is returned whatever it holds.
     */
    private CommandResult sendAndReceive(byte[] cmdBody) {
        CommandResult result = new CommandResult();
        sendPacket(cmdBody, 10000);
        CommandResult result2 = receiveAck();
        if (result2.status == ackFalse) {
            this.log.error("send again");
            sendPacket(cmdBody, 10000);
            result2 = receiveAck();
        }
        return result2;
    }

    /**
     * Acknowledged command built by buildTlvMacFrame, with ack outcomes handled as in
     * authenticate. On final result code 0, parseCardFields reads the payload with cmdSubType as
     * its selector.
     */
    public ApduResponse sendCommand(int cmdSubType, byte[] insCode, byte[] params, byte[] authCode, int timeoutSeconds) {
        byte[] cmdBody = this.commandBuilder.buildTlvMacFrame(cmdSubType, insCode, params, authCode, timeoutSeconds);
        this.response = new ApduResponse();
        CommandResult result = sendAndReceive(cmdBody);
        if (result.status == ackNoReply) {
            this.callback.onNoReply();
            this.response.resultCode = errTimeout;
            this.log.error("没有收到应答信息");
        } else if (result.status == ackExit) {
            this.response.resultCode = errUserExit;
            this.log.error("用户退出");
        } else if (result.status == ackFalse) {
            if (result.data == null) {
                this.response.resultCode = errCheck;
                this.callback.onCheckError();
                this.log.error("应答信息校验和错误");
            } else {
                parseResponse(result.data, this.response);
                this.log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(this.response.resultCode));
            }
        } else {
            this.log.error("收到了应答");
            this.callback.onProcessing();
            int resultTimeout = (timeoutSeconds + 3) * 1000;
            try {
                byte[] data = receivePacket(resultTimeout);
                if (data != null) {
                    parseResponse(data, this.response);
                    if (this.response.payload != null && this.response.resultCode == 0) {
                        parseCardFields(cmdSubType, this.response.payload, this.response);
                    }
                } else {
                    handleTimeout(this.response);
                }
            } catch (ReadAbortedException e) {
                handleUserExit(this.response);
            } catch (IOException e2) {
                handleTimeoutError(this.response);
            }
        }
        return this.response;
    }

    /**
     * Direct pass-through of one APDU segment. The reply wait is exactly timeoutSeconds * 1000,
     * with none of the three-second margin the other commands add.
     */
    public ApduResponse sendTransparent(int segCount, int segOffset, byte[] apdu, int timeoutSeconds) {
        this.log.debug("透传指令");
        byte[] cmd = this.commandBuilder.buildRawFrame(segCount, segOffset, apdu, timeoutSeconds);
        sendPacket(cmd, timeoutSeconds);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(timeoutSeconds * 1000);
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
                // Result code -2 is the value parseResponse sets on a MAC mismatch. Such a reply
                // is still split into data type and body, just like one with code 0.
                if (this.response.resultCode != 0 && this.response.resultCode != -2) {
                    this.log.debug("返回错误");
                } else {
                    parseDataField(this.response.payload, this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e) {
            e.printStackTrace();
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * The first payload byte becomes dataType and the rest becomes dataBody. The only caller
     * passes a payload from extractPayload, which never returns an empty array, so payload[0]
     * always exists.
     */
    private void parseDataField(byte[] payload, ApduResponse ret) {
        if (payload == null) {
            return;
        }
        this.log.debug("data" + HexUtil.bytesToHex(payload, 0, payload.length));
        ret.dataType = payload[0];
        ret.dataBody = new byte[(payload.length - 1)];
        System.arraycopy(payload, 1, ret.dataBody, 0, payload.length - 1);
    }

    /**
     * Acknowledged card-read command. On final result code 0, parseResponseFields reads the
     * flag-driven layout, with futureChoice deciding the optional card-number and PIN fields.
     */
    public ApduResponse readCardData(int futureChoice, int pinType, int panType, int displayFlag, byte mode, byte[] amount, byte[] randomData, byte[] extraData, int timeoutSeconds) {
        byte[] cmdBody = this.commandBuilder.buildCardFrame(futureChoice, pinType, panType, displayFlag, mode, amount, randomData, extraData, timeoutSeconds);
        this.response = new ApduResponse();
        CommandResult result = sendAndReceive(cmdBody);
        if (result.status == ackNoReply) {
            this.callback.onNoReply();
            this.response.resultCode = errTimeout;
            this.log.error("没有收到应答信息");
        } else if (result.status == ackExit) {
            this.response.resultCode = errUserExit;
            this.log.error("用户退出");
        } else if (result.status == ackFalse) {
            if (result.data == null) {
                this.response.resultCode = errCheck;
                this.callback.onCheckError();
                this.log.error("应答信息校验和错误");
            } else {
                parseResponse(result.data, this.response);
                this.log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(this.response.resultCode));
            }
        } else {
            this.callback.onProcessing();
            int resultTimeout2 = (timeoutSeconds + 3) * 1000;
            try {
                byte[] data = receivePacket(resultTimeout2);
                if (data != null) {
                    parseResponse(data, this.response);
                    if (this.response.payload != null && this.response.resultCode == 0) {
                        parseResponseFields(futureChoice, this.response.payload, this.response);
                    }
                } else {
                    handleTimeout(this.response);
                }
            } catch (ReadAbortedException e) {
                handleUserExit(this.response);
            } catch (IOException e2) {
                handleTimeoutError(this.response);
            }
        }
        return this.response;
    }

    /**
     * Both shortcuts pass update type 0. They differ only in whether extra is null.
     */
    public ApduResponse renewKeyDefault(byte[] encKey, byte[] macKey) {
        return renewKey(0, encKey, macKey, null);
    }

    public ApduResponse renewKeyWithIndex(byte[] encKey, byte[] macKey, byte[] extra) {
        return renewKey(0, encKey, macKey, extra);
    }

    /**
     * Direct command whose frame comes from FrameBuilder.buildTagFrame. Only the result code comes
     * back.
     */
    public ApduResponse renewKey(int updateType, byte[] encKey, byte[] macKey, byte[] extra) {
        this.log.debug("RenewKey");
        sendPacket(FrameBuilder.buildTagFrame(updateType, encKey, macKey, extra), 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Direct command built by buildPairFrame. Only the result code comes back.
     */
    public ApduResponse changeKey(byte[] encKey, byte[] macKey) {
        sendPacket(this.commandBuilder.buildPairFrame(encKey, macKey), 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Direct command with a fixed frame. On result code 0, parseVendorInfo reads two
     * length-prefixed fields from the payload.
     */
    public ApduResponse getVersion() {
        sendPacket(FrameBuilder.cmdGetVendorInfo, 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
                if (this.response.payload != null && this.response.resultCode == 0) {
                    parseVendorInfo(this.response.payload, this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Waits on the user like writeBlock. On success, the whole payload is stored as the card
     * number.
     */
    public ApduResponse readCard(int timeoutSeconds) {
        sendPacket(this.commandBuilder.buildStatusRequest(timeoutSeconds), timeoutSeconds);
        this.callback.onWaitStart();
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket((timeoutSeconds + 3) * 1000);
            if (data != null) {
                parseResponse(data, this.response);
                if (this.response.payload != null && this.response.resultCode == 0) {
                    storeCardNo(this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    private void storeCardNo(ApduResponse ret) {
        if (ret.payload != null) {
            ret.inputCardNo = ret.payload;
            this.log.debug("card no=" + HexUtil.bytesToHex(ret.inputCardNo, 0, ret.inputCardNo.length));
        }
    }

    /**
     * Waits like readCard. On success, parsePanData splits the payload into track data and a
     * trailing PAN.
     */
    public ApduResponse readBalance(int timeoutSeconds) {
        sendPacket(this.commandBuilder.buildQueryRequest(timeoutSeconds), timeoutSeconds);
        this.callback.onWaitStart();
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket((timeoutSeconds + 3) * 1000);
            if (data != null) {
                parseResponse(data, this.response);
                if (this.response.payload != null && this.response.resultCode == 0) {
                    parsePanData(this.response.payload, this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Direct command with a fixed frame. Only the header fields of the reply are filled in.
     */
    public ApduResponse queryStatus() {
        sendPacket(FrameBuilder.cmdQueryStatus, 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
            this.log.error("time out ");
        }
        return this.response;
    }

    /**
     * Payload and checkValue are left in the response for the caller. Here they are only logged,
     * and only when the result code is 0 and both are present.
     */
    public ApduResponse getTradeData() {
        sendPacket(FrameBuilder.cmdGetTradeData, 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
                if (this.response.resultCode == 0 && this.response.payload != null && this.response.checkValue != null) {
                    this.log.debug("get data=" + HexUtil.bytesToHex(this.response.payload, 0, this.response.payload.length) + "   get checkvalue=" + HexUtil.bytesToHex(this.response.checkValue, 0, this.response.checkValue.length));
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Direct command whose reply type is known only from its tag bytes, so dispatchByType picks
     * the parser. It runs whenever there is a payload, even when the result code is not 0.
     */
    public ApduResponse readTrack(int futureChoice) {
        sendPacket(FrameBuilder.cmdReadTrack, 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
                if (this.response.payload != null) {
                    dispatchByType(futureChoice, this.response);
                }
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Compares the two tag bytes with the FrameBuilder.Tags constants in order and runs the first
     * matching parser. An unknown tag leaves only the header fields set. futureChoice matters only
     * to parseCardFields and parseResponseFields.
     */
    private void dispatchByType(int futureChoice, ApduResponse ret) {
        byte[] tag = ret.tag;
        if (ret.payload != null) {
            if (Arrays.equals(tag, FrameBuilder.Tags.tag02)) {
                parseTerminalInfo(ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0201)) {
                storeRandom(ret.payload, ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0205)) {
                storePin(ret.payload, ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0206)) {
                storeMac(ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0207)) {
                storeCipherAndPan(ret.payload, ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0208)) {
                parseCardFields(futureChoice, ret.payload, ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0280)) {
                parsePsamInfo(ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0288)) {
                parseCardFields(futureChoice, ret.payload, ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0212)) {
                parseVendorInfo(ret.payload, ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0293)) {
                parseResponseFields(futureChoice, ret.payload, ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag03)) {
                storeCardNo(ret);
            } else if (Arrays.equals(tag, FrameBuilder.Tags.tag0301)) {
                parsePanData(ret.payload, ret);
            }
        }
    }

    /**
     * These three getters return the reply of the last command without any I/O. Their arguments
     * are ignored, and before any command has run they return null.
     */
    public ApduResponse getResult(int timeoutMs, byte[] extra) {
        return this.response;
    }

    public ApduResponse getCachedResult(int queryType) {
        return this.response;
    }

    public ApduResponse getStatusResult(boolean isTradeMode, boolean checkCard) {
        return this.response;
    }

    public ApduResponse getTerminalStatus() {
        sendPacket(FrameBuilder.cmdGetTerminalStatus, 10000);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket(recvTimeoutMs);
            if (data != null) {
                parseResponse(data, this.response);
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Encodes the text as GB2312 and packs its first two bytes into one. The low nibble of the
     * first byte becomes the high nibble, and the low nibble of the second byte stays the low
     * nibble. Byte 1 then holds the count of the remaining bytes, which are copied unchanged, so
     * the result is as long as the encoding. Example: "12AB" encodes as 0x31 0x32 0x41 0x42 and
     * yields 0x12 0x02 0x41 0x42. The text must encode to at least two bytes.
     */
    public static byte[] toGbPacket(String data) {
        byte[] dataByte = null;
        try {
            dataByte = data.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] targetByte = new byte[dataByte.length];
        targetByte[0] = (byte) (dataByte[0] << 4 | dataByte[1] & 15);
        targetByte[1] = (byte) (dataByte.length - 2);
        System.arraycopy(dataByte, 2, targetByte, 2, dataByte.length - 2);
        return targetByte;
    }

    // packs the lines into at most two blocks of under 400 bytes each
    private static boolean splitPackets(int cmdCode, String[] gbInput) {
        // Records the command code for sendSplit, then converts each line with toGbPacket.
        splitCmd = cmdCode;
        byte[][] gbPackets = new byte[gbInput.length][];
        for (int i = 0; i < gbInput.length; i++) {
            gbPackets[i] = new byte[gbInput[i].length()];
            gbPackets[i] = toGbPacket(gbInput[i]);
        }
        int totalLen = 0;
        int endIdx1 = 0;
        int len1 = 0;
        int count2 = 0;
        int len2 = 0;
        // The running total decides the block. While it stays below 400, endIdx1 and len1 track
        // the last line of block one and that block's byte total. While it is 400 to 799, count2
        // and len2 track the lines after endIdx1. At 800 or more the lines cannot fit, and false
        // is returned. Example: packets of 150, 200 and 100 bytes give endIdx1 1, len1 350, count2
        // 1, len2 100 and splitCount 1.
        for (int i2 = 0; i2 < gbInput.length; i2++) {
            totalLen += gbPackets[i2].length;
            splitCount = totalLen / 400;
            switch (splitCount) {
                case 0:
                    endIdx1 = i2;
                    len1 = totalLen;
                    break;
                case 1:
                    count2 = i2 - endIdx1;
                    len2 = totalLen - len1;
                    break;
                default:
                    return false;
            }
        }
        // Each block starts with a one-byte line count, so writing begins at offset 1. In the
        // example, block one is 351 bytes starting with 2, and block two is 101 bytes starting
        // with 1.
        int pos1 = 1;
        int pos2 = 1;
        for (int blk = 0; blk <= splitCount; blk++) {
            if (blk == 0) {
                splitPart1 = new byte[(len1 + 1)];
                splitPart1[0] = (byte) (endIdx1 + 1);
                for (int j = 0; j <= endIdx1; j++) {
                    System.arraycopy(gbPackets[j], 0, splitPart1, pos1, gbPackets[j].length);
                    pos1 += gbPackets[j].length;
                }
            } else {
                splitPart2 = new byte[(len2 + 1)];
                splitPart2[0] = (byte) count2;
                for (int j2 = endIdx1 + 1; j2 <= count2 + endIdx1; j2++) {
                    System.arraycopy(gbPackets[j2], 0, splitPart2, pos2, gbPackets[j2].length);
                    pos2 += gbPackets[j2].length;
                }
            }
        }
        // Block two, count byte included, must stay at 400 bytes or fewer.
        if (len2 + 1 > 400) {
            return false;
        }
        return true;
    }

    /**
     * Packs the lines, then sends one block or two in order. With two blocks, the first block's
     * reply is not examined, and only the second reply is returned. A packing failure sends
     * nothing and returns a fresh response with errBadSplit.
     */
    public ApduResponse sendSplit(int cmdCode, String[] dataList, int timeoutSeconds) {
        ApduResponse ret = new ApduResponse();
        if (splitPackets(cmdCode, dataList)) {
            switch (splitCount) {
                case 0:
                    ret = sendBlock(1, 1, splitCmd, splitPart1, timeoutSeconds);
                    break;
                case 1:
                    sendBlock(1, 2, splitCmd, splitPart1, timeoutSeconds);
                    ret = sendBlock(2, 2, splitCmd, splitPart2, timeoutSeconds);
                    break;
            }
        } else {
            ret.resultCode = errBadSplit;
        }
        return ret;
    }

    /**
     * Sends one block framed by buildSetFrame and waits timeoutSeconds plus 3 seconds for its
     * reply. sendSplit passes the block's position first and the total block count second.
     */
    private ApduResponse sendBlock(int blockType, int blockIndex, int cmdCode, byte[] data, int timeoutSeconds) {
        sendPacket(this.commandBuilder.buildSetFrame(blockType, blockIndex, cmdCode, data), timeoutSeconds);
        this.response = new ApduResponse();
        try {
            byte[] response2 = receivePacket((timeoutSeconds + 3) * 1000);
            if (response2 != null) {
                parseResponse(response2, this.response);
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Acknowledged command asking the user for input. On final result code 0, the payload is
     * stored as userInput.
     */
    public ApduResponse requestUserInput(int inputMode, int minLen, int maxLen, int flags, byte[] title, byte[] extraData, int timeoutSeconds) {
        this.response = new ApduResponse();
        CommandResult result = sendAndReceive(this.commandBuilder.buildInputFrame(inputMode, minLen, maxLen, flags, title, extraData, timeoutSeconds));
        if (result.status == ackNoReply) {
            this.callback.onNoReply();
            this.response.resultCode = errTimeout;
            this.log.error("没有收到应答信息");
        } else if (result.status == ackExit) {
            this.response.resultCode = errUserExit;
            this.log.error("用户退出");
        } else if (result.status == ackFalse) {
            if (result.data == null) {
                this.response.resultCode = errCheck;
                this.callback.onCheckError();
                this.log.error("应答信息校验和错误");
            } else {
                parseResponse(result.data, this.response);
                this.log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(this.response.resultCode));
            }
        } else {
            this.log.error("收到了应答");
            this.callback.onProcessing();
            int resultTimeout2 = (timeoutSeconds + 3) * 1000;
            try {
                byte[] data = receivePacket(resultTimeout2);
                if (data != null) {
                    parseResponse(data, this.response);
                    if (this.response.payload != null && this.response.resultCode == 0) {
                        storeUserInput(this.response);
                    }
                } else {
                    handleTimeout(this.response);
                }
            } catch (ReadAbortedException e) {
                handleUserExit(this.response);
            } catch (IOException e2) {
                handleTimeoutError(this.response);
            }
        }
        return this.response;
    }

    private void storeUserInput(ApduResponse ret) {
        if (ret.payload != null) {
            ret.userInput = ret.payload;
            this.log.debug("用户输入" + HexUtil.bytesToHex(ret.userInput, 0, ret.userInput.length));
        }
    }

    /**
     * Acknowledged display command. The final reply yields only a result code.
     */
    public ApduResponse displayData(byte[] data, int timeoutSeconds) {
        this.response = new ApduResponse();
        CommandResult result = sendAndReceive(this.commandBuilder.buildRawPayloadFrame(data, timeoutSeconds));
        if (result.status == ackNoReply) {
            this.callback.onNoReply();
            this.response.resultCode = errTimeout;
            this.log.error("没有收到应答信息");
        } else if (result.status == ackExit) {
            this.response.resultCode = errUserExit;
            this.log.error("USER EXIT");
        } else if (result.status == ackFalse) {
            if (result.data == null) {
                this.response.resultCode = errCheck;
                this.callback.onCheckError();
                this.log.error("应答信息校验和错误");
            } else {
                parseResponse(result.data, this.response);
                this.log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(this.response.resultCode));
            }
        } else {
            this.log.error("收到了应答");
            this.callback.onProcessing();
            int resultTimeout2 = (timeoutSeconds + 3) * 1000;
            try {
                byte[] reply = receivePacket(resultTimeout2);
                if (reply != null) {
                    parseResponse(reply, this.response);
                    this.log.debug("回显结果" + HexUtil.byteToHex(this.response.resultCode));
                } else {
                    handleTimeout(this.response);
                }
            } catch (ReadAbortedException e) {
                handleUserExit(this.response);
            } catch (IOException e2) {
                handleTimeoutError(this.response);
            }
        }
        return this.response;
    }

    /**
     * Acknowledged command. On final result code 0, the payload is stored as userAmount.
     */
    public ApduResponse queryRecord(int timeoutSeconds) {
        this.response = new ApduResponse();
        CommandResult result = sendAndReceive(this.commandBuilder.buildAmountRequest(timeoutSeconds));
        if (result.status == ackNoReply) {
            this.callback.onNoReply();
            this.response.resultCode = errTimeout;
            this.log.error("没有收到应答信息");
        } else if (result.status == ackExit) {
            this.response.resultCode = errUserExit;
            this.log.error("USER EXIT");
        } else if (result.status == ackFalse) {
            if (result.data == null) {
                this.response.resultCode = errCheck;
                this.callback.onCheckError();
                this.log.error("应答信息校验和错误");
            } else {
                parseResponse(result.data, this.response);
                this.log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(this.response.resultCode));
            }
        } else {
            this.log.error("收到了应答");
            this.callback.onProcessing();
            int resultTimeout2 = (timeoutSeconds + 3) * 1000;
            try {
                byte[] data = receivePacket(resultTimeout2);
                if (data != null) {
                    parseResponse(data, this.response);
                    if (this.response.payload != null && this.response.resultCode == 0) {
                        storeUserAmount(this.response);
                    }
                } else {
                    handleTimeout(this.response);
                }
            } catch (ReadAbortedException e) {
                handleUserExit(this.response);
            } catch (IOException e2) {
                handleTimeoutError(this.response);
            }
        }
        return this.response;
    }

    private void storeUserAmount(ApduResponse ret) {
        if (ret.payload != null) {
            ret.userAmount = ret.payload;
            this.log.debug("用户输入金额" + HexUtil.bytesToHex(ret.userAmount, 0, ret.userAmount.length));
        }
    }

    /**
     * Acknowledged exchange for a body the caller has built. The bytes go out as given, apart from
     * the MAC sendPacket appends when a key is set, and only the header of the final reply is
     * parsed.
     */
    public ApduResponse sendRawCommand(byte[] command, int timeoutSeconds) {
        this.response = new ApduResponse();
        CommandResult result = sendAndReceive(command);
        if (result.status == ackNoReply) {
            this.callback.onNoReply();
            this.response.resultCode = errTimeout;
            this.log.error("没有收到应答信息");
        } else if (result.status == ackExit) {
            this.response.resultCode = errUserExit;
            this.log.error("用户退出");
        } else if (result.status == ackFalse) {
            if (result.data == null) {
                this.response.resultCode = errCheck;
                this.callback.onCheckError();
                this.log.error("应答信息校验和错误");
            } else {
                parseResponse(result.data, this.response);
                this.log.debug("应答信息错误，应答结果为" + HexUtil.byteToHex(this.response.resultCode));
            }
        } else {
            this.callback.onProcessing();
            int resultTimeout2 = (timeoutSeconds + 3) * 1000;
            try {
                byte[] data = receivePacket(resultTimeout2);
                if (data != null) {
                    parseResponse(data, this.response);
                } else {
                    handleTimeout(this.response);
                }
            } catch (ReadAbortedException e) {
                handleUserExit(this.response);
            } catch (IOException e2) {
                handleTimeoutError(this.response);
            }
        }
        return this.response;
    }

    /**
     * Like sendRawCommand but without the ack phase: one send, then one read of timeoutSeconds
     * plus 3 seconds.
     */
    public ApduResponse sendDirect(byte[] command, int timeoutSeconds) {
        sendPacket(command, timeoutSeconds);
        this.response = new ApduResponse();
        try {
            byte[] data = receivePacket((timeoutSeconds + 3) * 1000);
            if (data != null) {
                parseResponse(data, this.response);
                this.log.debug("返回结果：" + ((int) this.response.resultCode));
            } else {
                handleTimeout(this.response);
            }
        } catch (ReadAbortedException e) {
            handleUserExit(this.response);
        } catch (IOException e2) {
            handleTimeoutError(this.response);
        }
        return this.response;
    }

    /**
     * Reads the fixed reply header. Byte 2 is the command code, bytes 3-4 the tag, byte 5 the
     * result code and bytes 6-7 the big-endian payload length. The payload starts at byte 8, and a
     * 4-byte record is located through bytes 0-1.
     */
    private void parseResponse(byte[] datas, ApduResponse ret) {
        ret.commandCode = getCommandCode(datas);
        ret.tag = getStatusBytes(datas);
        ret.resultCode = getResultCode(datas);
        ret.payload = extractPayload(datas);
        ret.checkValue = extractRecord(datas);
        String tag = ByteUtils2.bytesToHexAll(ret.tag);
        // A MAC mismatch overrides the terminal's result code with -2 (0xFE), except for replies
        // tagged 02 00, which are never overridden here. With no key, verifyMac returns true and
        // nothing is overridden.
        if (!verifyMac(datas, cipherKey) && !tag.equals("0200")) {
            this.log.debug("校验不对返回 FE");
            ret.resultCode = -2;
        }
    }

    /**
     * True when bytes 3, 4 and 5 are 9, 7 and 10.
     */
    private boolean isCardFlag(byte[] datas) {
        return datas[3] == 9 && datas[4] == 7 && datas[5] == 10;
    }

    private byte getCommandCode(byte[] datas) {
        return datas[2];
    }

    private byte[] getStatusBytes(byte[] datas) {
        byte[] status = new byte[2];
        System.arraycopy(datas, 3, status, 0, 2);
        return status;
    }

    private byte getResultCode(byte[] datas) {
        return datas[5];
    }

    /**
     * Reads 4 bytes starting two before the length held in bytes 0-1. Example: bytes 0x00 0x20
     * give 32 - 2 = 30, so bytes 30 to 33 are copied. Returns null when no key is set.
     */
    private byte[] extractRecord(byte[] datas) {
        if (cipherKey != null) {
            byte[] record = new byte[4];
            System.arraycopy(datas, (HexUtil.toUnsignedInt(datas[0]) * 256) + HexUtil.toUnsignedInt(datas[1]) + -2, record, 0, 4);
            return record;
        }
        return null;
    }

    /**
     * Returns null for a reply shorter than the 8-byte header, for a zero length and for a length
     * larger than what follows the header. Example: a 16-byte reply with 0x00 0x04 at bytes 6-7
     * yields bytes 8 to 11.
     */
    private byte[] extractPayload(byte[] datas) {
        if (datas.length < 8) {
            return null;
        }
        int payloadLen = (HexUtil.toUnsignedInt(datas[6]) * 256) + HexUtil.toUnsignedInt(datas[7]);
        if (payloadLen == 0 || payloadLen > datas.length - 8) {
            return null;
        }
        byte[] fields = new byte[payloadLen];
        System.arraycopy(datas, 8, fields, 0, payloadLen);
        return fields;
    }

    /**
     * The first 8 payload bytes are the PSAM number and the next 10 are the terminal id. A payload
     * too short for a field sets that field, and any later one, to null.
     */
    private void parseTerminalInfo(ApduResponse ret) {
        if (ret.payload != null) {
            if (ret.payload.length < 8) {
                ret.psamNo = null;
                ret.terminalId = null;
                return;
            }
            ret.psamNo = new byte[8];
            System.arraycopy(ret.payload, 0, ret.psamNo, 0, 8);
            this.log.debug("返回卡号：" + HexUtil.bytesToHex(ret.psamNo, 0, ret.psamNo.length));
            if (ret.payload.length < 18) {
                ret.terminalId = null;
                return;
            }
            ret.terminalId = new byte[10];
            System.arraycopy(ret.payload, 8, ret.terminalId, 0, 10);
            this.log.debug("返回终端号：" + HexUtil.bytesToHex(ret.terminalId, 0, ret.terminalId.length));
        } else {
            ret.psamNo = null;
            ret.terminalId = null;
        }
    }

    /**
     * Same 8 + 10 layout, followed at offset 18 by a length byte and then the version bytes. With
     * exactly 18 bytes, versionInfo is null. A zero length byte leaves versionInfo as it was.
     */
    private void parsePsamInfo(ApduResponse ret) {
        if (ret.payload != null) {
            if (ret.payload.length < 8) {
                ret.psamNo = null;
                ret.terminalId = null;
                ret.versionInfo = null;
                return;
            }
            ret.psamNo = new byte[8];
            System.arraycopy(ret.payload, 0, ret.psamNo, 0, 8);
            this.log.debug("PSAM卡号=" + HexUtil.bytesToHex(ret.psamNo, 0, 8));
            if (ret.payload.length < 18) {
                ret.terminalId = null;
                ret.versionInfo = null;
                return;
            }
            ret.terminalId = new byte[10];
            System.arraycopy(ret.payload, 8, ret.terminalId, 0, 10);
            this.log.debug("   终端ID=" + HexUtil.bytesToHex(ret.terminalId, 0, 10));
            if (ret.payload.length > 18) {
                int versionLen = HexUtil.toUnsignedInt(ret.payload[18]);
                if (versionLen != 0) {
                    ret.versionInfo = new byte[versionLen];
                    System.arraycopy(ret.payload, 19, ret.versionInfo, 0, versionLen);
                    this.log.debug("    版本信息=" + HexUtil.bytesToText(ret.versionInfo, 0, ret.versionInfo.length));
                }
                return;
            }
            ret.versionInfo = null;
        }
    }

    /**
     * Two length-prefixed fields in a row: vendor id, then vendor terminal id. A zero length skips
     * a field but still steps over its length byte. Example: 02 AA BB 01 CC gives vendorId AA BB
     * and vendorTerminalId CC.
     */
    private void parseVendorInfo(byte[] payload, ApduResponse ret) {
        if (payload != null) {
            int vendorLen = HexUtil.toUnsignedInt(payload[0]);
            int pos;
            if (vendorLen != 0) {
                ret.vendorId = new byte[vendorLen];
                System.arraycopy(payload, 1, ret.vendorId, 0, vendorLen);
                this.log.debug("return vendor=" + HexUtil.bytesToHex(ret.vendorId, 0, ret.vendorId.length));
                pos = vendorLen + 1;
            } else {
                pos = 1;
            }
            int terIdLen = HexUtil.toUnsignedInt(payload[pos]);
            int pos2 = pos + 1;
            if (terIdLen != 0) {
                ret.vendorTerminalId = new byte[terIdLen];
                System.arraycopy(payload, pos2, ret.vendorTerminalId, 0, terIdLen);
                this.log.debug("ter id=" + HexUtil.bytesToHex(ret.vendorTerminalId, 0, ret.vendorTerminalId.length));
            }
        } else {
            ret.vendorId = null;
            ret.vendorTerminalId = null;
        }
    }

    // track data, 0xFF separated, followed by an 8-byte PAN
    private void parsePanData(byte[] payload, ApduResponse ret) {
        // Example: ten track bytes, two 0xFF bytes, thirty track bytes, then the PAN. This gives
        // track2Data from the first run and track3Data from the second. 0xFF is compared as -1
        // because Java bytes are signed.
        if (payload != null) {
            ret.pan = new byte[8];
            System.arraycopy(payload, payload.length - 8, ret.pan, 0, 8);
            this.log.debug("PAN：" + HexUtil.bytesToHex(ret.pan, 0, ret.pan.length));
            byte[] secondTrack = null;
            int end = payload.length - 8;
            int pos;
            // Every scan stops at end, so the trailing PAN is never taken as track data. Any
            // number of 0xFF bytes between the runs is skipped.
            for (pos = 0; pos < end && payload[pos] != -1; pos++) {
            }
            byte[] firstTrack = new byte[pos];
            System.arraycopy(payload, 0, firstTrack, 0, pos);
            for (; pos < end && payload[pos] == -1; pos++) {
            }
            int next;
            for (next = pos; next < end && payload[next] != -1; next++) {
            }
            int secondLen = next - pos;
            if (secondLen != 0) {
                secondTrack = new byte[secondLen];
                System.arraycopy(payload, pos, secondTrack, 0, secondLen);
            }
            // A first run of 21 bytes or more is taken as track 3 data, and a shorter one as track
            // 2. A second run always becomes track3Data, replacing the first run if both went
            // there.
            if (firstTrack != null) {
                if (firstTrack.length >= 21) {
                    ret.track3Data = firstTrack;
                    this.log.debug("三磁道数据：" + HexUtil.bytesToHex(ret.track3Data, 0, ret.track3Data.length));
                } else {
                    ret.track2Data = firstTrack;
                    this.log.debug("二磁道数据：" + HexUtil.bytesToHex(ret.track2Data, 0, ret.track2Data.length));
                }
            }
            if (secondTrack != null) {
                ret.track3Data = secondTrack;
                this.log.debug("三磁道数据：" + HexUtil.bytesToHex(ret.track3Data, 0, ret.track3Data.length));
            }
        }
    }

    // track data, 0xFF separated
    private void parseTrackData(byte[] payload, ApduResponse ret) {
        // Same splitting as parsePanData, but over the whole payload with no trailing PAN.
        if (payload != null) {
            byte[] secondTrack = null;
            int pos;
            for (pos = 0; pos < payload.length && payload[pos] != -1; pos++) {
            }
            byte[] firstTrack = new byte[pos];
            System.arraycopy(payload, 0, firstTrack, 0, pos);
            for (; pos < payload.length && payload[pos] == -1; pos++) {
            }
            int next;
            for (next = pos; next < payload.length && payload[next] != -1; next++) {
            }
            int secondLen = next - pos;
            if (secondLen != 0) {
                secondTrack = new byte[secondLen];
                System.arraycopy(payload, pos, secondTrack, 0, secondLen);
            }
            if (firstTrack != null) {
                if (firstTrack.length >= 21) {
                    ret.track3Data = firstTrack;
                    this.log.debug("三磁道数据：" + HexUtil.bytesToHex(ret.track3Data, 0, ret.track3Data.length));
                } else {
                    ret.track2Data = firstTrack;
                    this.log.debug("二磁道数据：" + HexUtil.bytesToHex(ret.track2Data, 0, ret.track2Data.length));
                }
            }
            if (secondTrack != null) {
                ret.track3Data = secondTrack;
                this.log.debug("三磁道数据：" + HexUtil.bytesToHex(ret.track3Data, 0, ret.track3Data.length));
            }
        }
    }

    // first byte holds flags: 0x08 card number cipher present, 0x20 plain track data instead of track cipher
    private void parseResponseFields(int futureChoice, byte[] payload, ApduResponse ret) {
        // Walks a length-prefixed layout in order. First comes an optional input card number
        // (futureChoice 2 or 3), then a card-number cipher if flag 0x08 is set. Next come either
        // plain tracks (flag 0x20) or a track cipher, then a PIN unless futureChoice is 0, then
        // PSAM number, terminal id and MAC. Any field that would overrun the payload ends parsing,
        // and fields already set are kept.
        if (payload == null) {
            return;
        }
        int len = payload.length;
        byte flags = payload[0];
        int pos = 2;
        // For futureChoice 2 or 3, byte 1 is the card-number length. With a zero length, pos stays
        // at 2, just past that length byte. Otherwise fields start right after the flags byte.
        if (futureChoice != 2 && futureChoice != 3) {
            pos = 1;
        } else {
            int cardNoLen = HexUtil.toUnsignedInt(payload[1]);
            int end = 2 + cardNoLen;
            if (end > len) {
                return;
            }
            if (cardNoLen != 0) {
                ret.inputCardNo = new byte[cardNoLen];
                System.arraycopy(payload, 2, ret.inputCardNo, 0, cardNoLen);
                this.log.debug("输入卡号：" + HexUtil.bytesToHex(ret.inputCardNo, 0, cardNoLen));
                pos = end;
            }
        }
        if ((flags & 8) == 8) {
            int cipherLen = HexUtil.toUnsignedInt(payload[pos]);
            pos++;
            int end = pos + cipherLen;
            if (end > len) {
                return;
            }
            if (cipherLen != 0) {
                ret.cardNoCipher = new byte[cipherLen];
                System.arraycopy(payload, pos, ret.cardNoCipher, 0, cipherLen);
                this.log.debug("卡号密文：" + HexUtil.bytesToHex(ret.cardNoCipher, 0, cipherLen));
                pos = end;
            }
        }
        int pos3;
        if ((flags & 0x20) == 32) {
            int trackLen = HexUtil.toUnsignedInt(payload[pos]);
            pos3 = pos + 1;
            int end = pos3 + trackLen;
            if (end > len) {
                return;
            }
            if (trackLen != 0) {
                byte[] tracks = new byte[trackLen];
                System.arraycopy(payload, pos3, tracks, 0, trackLen);
                parseTrackData(tracks, ret);
                pos3 = end;
            }
        } else {
            // The track cipher is cut down to its first 24 bytes (48 hex characters), and its last
            // 16 bytes become randomData. This branch therefore needs a cipher of at least 24
            // bytes for the substrings to exist.
            int trackCipherLen = HexUtil.toUnsignedInt(payload[pos]);
            pos3 = pos + 1;
            int end = pos3 + trackCipherLen;
            if (end > len) {
                return;
            }
            if (trackCipherLen != 0) {
                ret.trackCipher = new byte[trackCipherLen];
                System.arraycopy(payload, pos3, ret.trackCipher, 0, trackCipherLen);
                this.log.debug("磁道密文：" + HexUtil.bytesToHex(ret.trackCipher, 0, trackCipherLen));
                String cipherHex = HexUtil.bytesToHex(ret.trackCipher, 0, trackCipherLen);
                String track2Hex = cipherHex.substring(0, 48);
                this.log.debug("二磁道数据:" + track2Hex);
                byte[] track2 = HexUtil.hexToBytes(track2Hex);
                ret.trackCipher = new byte[24];
                System.arraycopy(track2, 0, ret.trackCipher, 0, 24);
                String randomHex = cipherHex.substring(cipherHex.length() - 32);
                this.log.debug("随机数数据:" + randomHex);
                byte[] random = HexUtil.hexToBytes(randomHex);
                ret.randomData = new byte[16];
                System.arraycopy(random, 0, ret.randomData, 0, 16);
                pos3 = end;
            }
        }
        // The PIN field is present only when futureChoice is not 0, which matches the choice the
        // request was built with.
        if (futureChoice != 0) {
            int pinLen = HexUtil.toUnsignedInt(payload[pos3]);
            pos3++;
            int end = pos3 + pinLen;
            if (end > len) {
                return;
            }
            if (pinLen != 0) {
                ret.pin = new byte[pinLen];
                System.arraycopy(payload, pos3, ret.pin, 0, pinLen);
                this.log.debug("密码：" + HexUtil.bytesToHex(ret.pin, 0, pinLen));
                pos3 = end;
            }
        }
        // Example with futureChoice 0 and flags 0x20: 20 | 03 a b c | 08 + 8 PSAM bytes | 0A + 10
        // id bytes | 04 + 4 MAC bytes makes 30 bytes. The tracks end at 5, the PSAM number at 14
        // and the terminal id at 25.
        int psamLen = HexUtil.toUnsignedInt(payload[pos3]);
        int pos4 = pos3 + 1;
        int pos5 = pos4 + psamLen;
        if (pos5 > len) {
            return;
        }
        if (psamLen != 0) {
            ret.psamNo = new byte[psamLen];
            System.arraycopy(payload, pos4, ret.psamNo, 0, psamLen);
            this.log.debug("PSAM卡号：" + HexUtil.bytesToHex(ret.psamNo, 0, psamLen));
        } else {
            pos5 = pos4;
        }
        int terminalLen = HexUtil.toUnsignedInt(payload[pos5]);
        int pos6 = pos5 + 1;
        int pos7 = pos6 + terminalLen;
        if (pos7 > len) {
            return;
        }
        if (terminalLen != 0) {
            ret.terminalId = new byte[terminalLen];
            System.arraycopy(payload, pos6, ret.terminalId, 0, terminalLen);
            this.log.debug("终端序列号：" + HexUtil.bytesToHex(ret.terminalId, 0, terminalLen));
            pos6 = pos7;
        }
        int macLen = HexUtil.toUnsignedInt(payload[pos6]);
        int pos8 = pos6 + 1;
        // The MAC must end exactly at the payload's end. Any extra or missing bytes leave mac
        // unset.
        if (pos8 + macLen != len) {
            return;
        }
        if (macLen != 0) {
            ret.mac = new byte[macLen];
            System.arraycopy(payload, pos8, ret.mac, 0, macLen);
            this.log.debug("MAC：" + HexUtil.bytesToHex(ret.mac, 0, macLen));
        }
    }

    // compares the trailing 4-byte MAC with one computed over the frame body
    private boolean verifyMac(byte[] datas, byte[] key) {
        // With no key, every reply passes. Otherwise the MAC is the last 4 bytes, and the body
        // runs from byte 2 to just before it, skipping the two leading length bytes. For a 20-byte
        // reply the body is bytes 2 to 15 and the MAC is bytes 16 to 19. A DesCrypto failure fires
        // onException and counts as a mismatch.
        if (key == null) {
            return true;
        }
        byte[] mac = new byte[4];
        System.arraycopy(datas, datas.length - 4, mac, 0, 4);
        byte[] body = new byte[datas.length - 6];
        System.arraycopy(datas, 2, body, 0, datas.length - 6);
        try {
            return Arrays.equals(mac, DesCrypto.computeMac(body, key));
        } catch (Exception e) {
            this.callback.onException();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Assigns the payload array itself as mac. Both fields then refer to the same array.
     */
    private void storeMac(ApduResponse ret) {
        if (ret.payload != null) {
            ret.mac = ret.payload;
            this.log.debug("返回的MAC:" + HexUtil.bytesToHex(ret.mac, 0, ret.mac.length));
        }
    }

    /**
     * Logs through this.response, so ret must be this.response, as it is for every caller here.
     */
    private void storePin(byte[] pinBlock, ApduResponse ret) {
        if (pinBlock != null) {
            ret.pin = pinBlock;
            this.log.debug("返回的PIN:" + HexUtil.bytesToHex(this.response.pin, 0, this.response.pin.length));
        }
    }

    /**
     * Logs through this.response like storePin, so ret must be the current response.
     */
    private void storeRandom(byte[] randomBytes, ApduResponse ret) {
        if (randomBytes != null) {
            ret.randomData = randomBytes;
            this.log.debug("返回随机数：" + HexUtil.bytesToHex(this.response.randomData, 0, this.response.randomData.length));
        }
    }

    /**
     * Everything except the last 8 bytes is track cipher, and those 8 bytes are the PAN. The
     * payload must hold at least 8 bytes.
     */
    private void storeCipherAndPan(byte[] payload, ApduResponse ret) {
        if (payload != null) {
            ret.trackCipher = new byte[(payload.length - 8)];
            System.arraycopy(payload, 0, ret.trackCipher, 0, payload.length - 8);
            this.log.debug("磁道密文=" + HexUtil.bytesToHex(ret.trackCipher, 0, ret.trackCipher.length));
            ret.pan = new byte[8];
            System.arraycopy(payload, payload.length - 8, ret.pan, 0, 8);
            this.log.debug("PAN=" + HexUtil.bytesToHex(ret.pan, 0, ret.pan.length));
        }
    }

    /**
     * Asks the channel to abort its current read. Any exception is swallowed, so cancelling never
     * fails for the caller.
     */
    public void cancelCommand() {
        try {
            this.log.error("撤销上次命令");
            this.mBluetoothChannel.abortRead();
        } catch (Exception e) {
        }
    }

    /**
     * Always returns false. The argument is not examined.
     */
    public boolean checkInput(String hexInput) {
        return false;
    }
}
