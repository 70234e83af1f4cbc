package com.elvotro.cswiper;

import com.elvotro.bluetooth2.ProductType;
import com.elvotro.bluetooth2.TransactionHeader;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.prefs.ByteUtils2;

/**
 * 指令构建器
 * <p>
 * 提供预定义帧常量以及各类协议帧（十六进制拼接后转换为 byte[]）的构建方法。
 * </p>
 */
public class CommandBuilder {

    /**
     * Shared static buffers visible to every instance; the code here never writes them.
     */
    public static byte[] responseBuffer;
    public static byte[] pendingFrame;


/*- 预定义帧常量 ----------------------*/
    public static byte[] cmdReadMeter   = ByteUtils2.hexToBytes("0009500a0000".toUpperCase());
    public static byte[] cmdReadStatus  = ByteUtils2.hexToBytes("00091b040000".toUpperCase());
    public static byte[] cmdReadRecord  = ByteUtils2.hexToBytes("00092604".toUpperCase());
    public static byte[] cmdReadHistory = ByteUtils2.hexToBytes("00093704".toUpperCase());
    public static byte[] cmdSetup       = ByteUtils2.hexToBytes("000200040000".toUpperCase());
    public static byte[] emptyPayload   = ByteUtils2.hexToBytes("");
    public static byte[] dummyKey       = ByteUtils2.hexToBytes("11223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900");
    public static byte[] cmdQueryVersion= ByteUtils2.hexToBytes("000907040000".toUpperCase());
    public static byte[] cmdQueryConfig = ByteUtils2.hexToBytes("000909040000".toUpperCase());
    public static byte[] cmdSyncClock   = ByteUtils2.hexToBytes("000221050000".toUpperCase());

    /**
     * 构建通用数据帧（标记 0x02 0xFF）
     *
     * @param src  源地址
     * @param dst  目标地址
     * @param data 数据负载
     * @param index 帧序号
     * @return 构建好的完整命令帧 byte[]
     */
    public byte[] buildFrame(int src, int dst, byte[] data, int index) {
        // Frame is an 8-byte header plus data; the length field counts everything after the first
        // 6 bytes, so 2 address bytes plus data. With 4 data bytes, totalLen is 12 and the length
        // field is 00 06.
        int totalLen = 8 + data.length;
        byte[] frame = new byte[totalLen];

        /*- 帧头 ----------------------*/
        frame[0] = 0x00;
        frame[1] = 0x02;
        frame[2] = (byte) 0xFF;
        // The index is truncated to its low 8 bits, so 256 is written as 0.
        frame[3] = (byte) index;
        // These two bytes hold the length big-endian; a data array above 65527 bytes overflows the
        // 2-byte field.
        frame[4] = (byte) ((totalLen - 6) / 256);
        frame[5] = (byte) ((totalLen - 6) % 256);

/*- 写入地址 ----------------------*/
        frame[6] = (byte) src;
        frame[7] = (byte) dst;

/*- 写入数据负载 ----------------------*/
        if (data.length > 0) {
            System.arraycopy(data, 0, frame, 8, data.length);
        }
        return frame;
    }

/**
     * 整数转十六进制字符串：小于 0x100 时补足 2 位，小于 0x10000 时补足 4 位
     * @param value 值
     * @return 十六进制字符串，超出 2 字节时返回提示文字
     */
    public static String formatByte(int value) {
        // Values below 0x10 get one leading zero, so 5 becomes "05". A negative value also lands
        // here and yields "0" followed by eight hex digits.
        if (value < 0x10) {
            return "0" + Integer.toHexString(value);
        }
        if (value >= 0x10 && value < 0x100) {
            return Integer.toHexString(value);
        }
        // Three-digit values are padded to four, so 0x1AB becomes "01ab"; the output width is 2 or
        // 4 depending on the value.
        if (value >= 0x100 && value < 0x1000 ) {
            return "0"  + Integer.toHexString(value);
        }
        if (value >= 0x1000 && value < 0x10000 ) {
            return Integer.toHexString(value);
        }
        // Callers splice this text straight into a hex string, so any value of 0x10000 or more
        // makes the later hex-to-byte conversion receive non-hex characters.
        return "数据表示超过2字节范围";
    }
/**
     * 0–65535 到字的十六进制字符串转换（不足四位自动填 0）
     * @param value 值
     * @return 4 字符十六进制字符串，超出 2 字节时返回提示文字
     */
    public static String formatWord(int value) {
        // Always four lowercase digits for 0 to 0xFFFF; 300 becomes "012c". Callers uppercase the
        // whole string afterwards.
        if (value < 0x10) {
            return "000" + Integer.toHexString(value);
        }
        if (value >= 0x10 && value < 0x100) {
            return "00" + Integer.toHexString(value);
        }
        if (value >= 0x100 && value < 0x1000) {
            return "0" + Integer.toHexString(value);
        }
        if (value >= 0x1000 && value < 0x10000) {
            return Integer.toHexString(value);
        }
        return "数据表示超过2字节范围";
    }

    /**
     * 构建 0x2210 请求帧
     * <p>
     * 格式：0x2210 len(2) addr(1) count(1) data(...)
     * </p>
     *
     * @param addr  起始地址
     * @param count 读取字节数
     * @param data  附加数据
     * @return 完整请求帧
     */
    public byte[] buildReadRequest(int addr, int count, byte[] data) {
        StringBuffer sb = new StringBuffer("00092210");
        // The length field counts the address and count bytes plus the data; 3 data bytes give
        // "0005".
        String dataLenHex  = formatWord(data.length + 2);
        // Both addr and count must stay below 0x100 to take one byte each; larger values produce
        // four hex digits and shift every later field.
        String addrHex     = formatByte(addr);
        String countHex    = formatByte(count);
        String dataHex     = HexUtil.bytesToHex(data, 0, data.length);

        String payload = sb.append(dataLenHex).append(addrHex)
                .append(countHex).append(dataHex).toString();
        return ByteUtils2.hexToBytes(payload.toUpperCase());
    }

    /**
     * 构建 0x2310 请求帧
     *
     * @param extra 可选字符串（null 时跳过）
     * @param data  写入数据（null 时跳过）
     * @return 完整请求帧
     */
    public byte[] buildWriteRequest(String extra, byte[] data) {
        // The length field counts the data bytes plus the string's real byte length.
        StringBuffer sb = new StringBuffer("00092310");
        int extraLen = 0;
        String dataHex  = "";

        if (data != null) {
            dataHex = HexUtil.bytesToHex(data, 0, data.length);
            extraLen = data.length;
        }
        if (extra != null) {
            /* 字符串部分按实际字节数计入长度字段 */
            extraLen += extra.getBytes().length;
            // Uses the platform default charset, so the bytes written for the same string can
            // differ between devices.
            byte[] extraBytes = extra.getBytes();
            String extraHex = HexUtil.bytesToHex(extraBytes, 0, extraBytes.length);
            // The string bytes go before the data bytes in the frame.
            dataHex = extraHex + dataHex;
        }
        return ByteUtils2.hexToBytes(sb.append(formatWord(extraLen))
                .append(dataHex).toString().toUpperCase());
    }

    /**
     * 构建 0x02A0 会话指令帧
     * <p>
     * challenge 首字节最低位为 1 时附带 prefix 段；
     * productType 为 HAN_YIN 时日期与时间取自 transactionHeader。
     * </p>
     *
     * @param nonce             帧头后的 1 字节序号
     * @param bytes             控制字节
     * @param challenge         Challenge 数据（首字节同时作为标志位）
     * @param prefix            前缀数据
     * @param cmdHdr            字符串字段
     * @param mode              尾部数据（可 null）
     * @param transactionHeader 交易头
     * @param productType       产品类型（可 null）
     * @return 构建好的命令帧
     */
    public byte[] buildSessionFrame(int nonce, byte bytes, byte[] challenge, byte[] prefix, String cmdHdr, byte[] mode, TransactionHeader transactionHeader, ProductType productType ) {
        StringBuffer sb = new StringBuffer("0002a0")
                .append(formatByte(nonce));

/*- 处理控制标志位 ----------------------*/
        char[] bits = HexUtil.byteToBinary(challenge[0]).toCharArray();
        boolean[] flags = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            flags[7 - i] = bits[i] == '1';
        }

        // When the low bit is set, prefix must be non-null or the later hex conversion of keyArr
        // fails.
        byte[] keyArr = flags[0] ? prefix : null;
        int keyLen = keyArr != null ? keyArr.length : 0;

/*- 计算数据段长度 ----------------------*/
        int userNameLen = cmdHdr.getBytes().length;
        int hdrLen = transactionHeader.getLength();
        int modeLen = mode != null ? mode.length : 0;
        // The 16 fixed bytes are the control byte, the 4-byte challenge, the 4-byte date, the
        // 3-byte time, the three 01 bytes and the key's length byte; the three 1s are the name,
        // header and tail length bytes. This is the body length after the length field.
        String lengthHex = formatWord(keyLen + 16 + 1 + userNameLen + 1 + hdrLen + 1 + modeLen);
        String bytesHex = formatByte(bytes & 0xFF);
        String challengeHex = HexUtil.bytesToHex(challenge, 0, challenge.length);

        String date = HexUtil.getDateHex();
        String time = HexUtil.getTimeHex();
        // Only HAN_YIN takes its date and time from the transaction header; every other type, or
        // null, uses the current values from HexUtil.
        if (productType != null && productType == ProductType.HAN_YIN) {
            date = transactionHeader.getDate().getValue();
            time = transactionHeader.getTime().getTime();
        }

        String keyStr = "";
        if (keyLen != 0) {
            keyStr = HexUtil.bytesToHex(keyArr, 0, keyLen);
        }
        String modeStr = "";
        if (modeLen != 0) {
            modeStr = HexUtil.bytesToHex(mode, 0, modeLen);
        }

        return ByteUtils2.hexToBytes(sb.append(lengthHex)
                .append(bytesHex)
                .append(challengeHex)
                .append(date)
                .append(time)
                .append(formatByte(1))
                .append(formatByte(1))
                .append(formatByte(1))
                .append(formatByte(keyLen))
                .append(keyStr)
                .append(formatByte(cmdHdr.getBytes().length))
                .append(HexUtil.bytesToHex(cmdHdr.getBytes(), 0, cmdHdr.getBytes().length))
                .append(formatByte(transactionHeader.getLength()))
                .append(transactionHeader.encode())
                .append(formatByte(modeLen))
                .append(modeStr).toString().toUpperCase());
    }

    /**
     * 构建 0x02A0 会话指令帧（不区分产品类型，日期与时间始终取默认值）
     *
     * @param nonce             帧头后的 1 字节序号
     * @param bytes             控制字节
     * @param challenge         Challenge 数据（首字节同时作为标志位）
     * @param prefix            前缀数据
     * @param cmdHdr            字符串字段
     * @param mode              尾部数据（可 null）
     * @param transactionHeader 交易头
     * @return 构建好的命令帧
     */
    public byte[] buildSessionFrameNoMode(int nonce, byte bytes, byte[] challenge, byte[] prefix, String cmdHdr, byte[] mode, TransactionHeader transactionHeader) {
        // Same layout as buildSessionFrame except that the date and time always come from HexUtil.
        StringBuffer sb = new StringBuffer("0002a0")
                .append(formatByte(nonce));

/*- parse challenge as bit flags ----------------------*/
        char[] bits = HexUtil.byteToBinary(challenge[0]).toCharArray();
        boolean[] flags = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            flags[7 - i] = bits[i] == '1';
        }

        byte[] keyArr = flags[0] ? prefix : null;
        int keyLen = keyArr != null ? keyArr.length : 0;

/*- 计算数据段长度 ----------------------*/
        int userNameLen = cmdHdr.getBytes().length;
        int hdrLen = transactionHeader.getLength();
        int modeLen = mode != null ? mode.length : 0;
        String lengthHex = formatWord(keyLen + 16 + 1 + userNameLen + 1 + hdrLen + 1 + modeLen);
        String bytesHex = formatByte(bytes & 0xFF);
        String challengeHex = HexUtil.bytesToHex(challenge, 0, challenge.length);
        String date = HexUtil.getDateHex();
        String time = HexUtil.getTimeHex();

        String keyStr = "";
        if (keyLen != 0) {
            keyStr = HexUtil.bytesToHex(keyArr, 0, keyLen);
        }
        String modeStr = "";
        if (modeLen != 0) {
            modeStr = HexUtil.bytesToHex(mode, 0, modeLen);
        }

        return ByteUtils2.hexToBytes(sb.append(lengthHex)
                .append(bytesHex)
                .append(challengeHex)
                .append(date)
                .append(time)
                .append(formatByte(1))
                .append(formatByte(1))
                .append(formatByte(1))
                .append(formatByte(keyLen))
                .append(keyStr)
                .append(formatByte(cmdHdr.getBytes().length))
                .append(HexUtil.bytesToHex(cmdHdr.getBytes(), 0, cmdHdr.getBytes().length))
                .append(formatByte(transactionHeader.getLength()))
                .append(transactionHeader.encode())
                .append(formatByte(modeLen))
                .append(modeStr).toString().toUpperCase());
    }

    /**
     * 构建共享帧结构
     * <p>
     * 帧格式：0002 03 control(1) len(2) cmd(1) payloadLen(1) payload(...) tailLen(1) tail(...)
     * </p>
     *
     * @param cmd     命令字节
     * @param payload 数据负载（null 用空）
     * @param tail    尾部数据（null 用空）
     * @param control 控制字节
     * @return 构建好的命令帧 byte[]
     */
    public byte[] buildPacket(int cmd, byte[] payload, byte[] tail, int control) {
        // There are 9 fixed bytes: a 6-byte header, the cmd byte and the two 1-byte lengths. The
        // length field counts from byte 6 on, so a 2-byte payload with no tail gives totalLen 11
        // and a length of 5.
        int totalLen = 9;
        if (payload != null) {
            totalLen += payload.length;
        }
        if (tail != null) {
            totalLen += tail.length;
        }

        byte[] frame = new byte[totalLen];
        frame[0] = 0x00;
        frame[1] = 0x02;
        frame[2] = 0x03;
        frame[3] = (byte) control;
        frame[4] = (byte) ((totalLen - 6) / 256);
        frame[5] = (byte) ((totalLen - 6) % 256);
        frame[6] = (byte) cmd;

        int off = 8;
        if (payload != null) {
            frame[7] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, off, payload.length);
            off += payload.length;
        } else {
            frame[7] = 0x00;
        }

        // Bytes 7 and off hold the payload and tail lengths; each is truncated to 8 bits, so
        // either array must be under 256 bytes.
        if (tail != null) {
            frame[off++] = (byte) tail.length;
            System.arraycopy(tail, 0, frame, off, tail.length);
        } else {
            frame[off] = 0x00;
        }

        return frame;
    }

    /**
     * 生成链路检测帧
     *
     * @param retryCount 写入第 4 字节的值
     * @return 链路检测帧 byte[]
     */
    public static byte[] buildLinkCheck(int retryCount) {
        // A fresh array is decoded on every call, so changing byte 3 never touches shared state.
        byte[] base = ByteUtils2.hexToBytes("0003001c0000".toUpperCase());
        base[3] = (byte) retryCount;
        return base;
    }

    /**
     * 生成状态请求帧
     *
     * @param retryCount 写入第 4 字节的值
     * @return 状态请求帧 byte[]
     */
    public static byte[] buildStatusRequest(int retryCount) {
        byte[] base = ByteUtils2.hexToBytes("0003011c0000".toUpperCase());
        base[3] = (byte) retryCount;
        return base;
    }

    /**
     * 生成包数据帧（0x02 0x04 标记）
     *
     * @param addr    命令字
     * @param payload 数据负载（null 空）
     * @param tail    尾部数据（null 空）
     * @return 包数据帧 byte[]
     */
    public static byte[] buildDataFrame(int addr, byte[] payload, byte[] tail) {
        int totalLen = 9;
        if (payload != null) {
            totalLen += payload.length;
        }
        if (tail != null) {
            totalLen += tail.length;
        }

        byte[] frame = new byte[totalLen];
        frame[0] = 0x00;
        frame[1] = 0x02;
        frame[2] = 0x04;
        frame[3] = 0x04;
        frame[4] = (byte) ((totalLen - 6) / 256);
        frame[5] = (byte) ((totalLen - 6) % 256);
        // Here byte 6 is fixed at 0 and addr goes in byte 7, the reverse of buildPacket, where the
        // cmd byte sits at byte 6.
        frame[6] = 0x00;
        frame[7] = (byte) addr;

        int off = 8;
        if (payload != null) {
            // Only the payload carries a length byte; the tail is copied with no length prefix, so
            // the receiver must infer it from the frame length.
            frame[off++] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, off, payload.length);
            off += payload.length;
        } else {
            frame[off++] = 0x00;
        }
        if (tail != null) {
            System.arraycopy(tail, 0, frame, off, tail.length);
        }

        return frame;
    }

    /**
     * 生成控制帧（0x02 0x22 标记）
     *
     * @param addr    命令字
     * @param payload 数据负载（null 空）
     * @param tail    尾部数据（null 空）
     * @return 控制帧 byte[]
     */
    public static byte[] buildControlFrame(int addr, byte[] payload, byte[] tail) {
        int totalLen = 9;
        if (payload != null) {
            totalLen += payload.length;
        }
        if (tail != null) {
            totalLen += tail.length;
        }

        byte[] frame = new byte[totalLen];
        frame[0] = 0x00;
        frame[1] = 0x02;
        frame[2] = 0x22;
        frame[3] = 0x04;
        frame[4] = (byte) ((totalLen - 6) / 256);
        frame[5] = (byte) ((totalLen - 6) % 256);
        frame[6] = 0x00;
        frame[7] = (byte) addr;

        int off = 8;
        if (payload != null) {
            frame[off++] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, off, payload.length);
            off += payload.length;
        } else {
            frame[off++] = 0x00;
        }
        if (tail != null) {
            System.arraycopy(tail, 0, frame, off, tail.length);
        }

        return frame;
    }
}
