/*
 * Holds the two-byte command codes and builds and checks the device link frames. A frame is laid
 * out as three STX bytes, a zero byte, two protocol-version bytes and a two-byte length (high byte
 * first). These are followed by FMT and type bytes, two command or status bytes, the body, ETX and
 * two CRC bytes computed from offset 3 onward. genRequestData builds outgoing requests, and
 * newRespondFrameACK builds acknowledgements. verifyFrame, getDataLength and extractRespondData
 * check and unpack received frames. setProtocolVersion must run before either builder, because
 * both copy protocolVersion into bytes 4 and 5.
 */
package oaf.datahub.protocol;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.CRC16;

import java.util.concurrent.atomic.AtomicInteger;

public class PackageUtils {
    /**
     * verifyFrame reads the type from offset 8 and accepts only these two values;
     * newRespondFrameACK writes TYPE_ACK there.
     */
    public static final byte TYPE_ACK = 0x01;
    public static final byte TYPE_MESSAGE = 0x00;

    // 查询:IC 响应
    public static final byte[] CMD_SET_SN = {0x2A, 0x01};
    public static final byte[] CMD_GET_BT_INFO = {0x2A, 0x02};
    public static final byte[] CMD_SET_BT_INFO = {0x2A, 0x03};
    public static final byte[] CMD_SET_LED = {0x2A, 0x04};
    public static final byte[] CMD_GET_BAT = {0x2A, 0x05};
    public static final byte[] NOTIFY_BAT = {0x2A, 0x06};   //电池电量上报
    public static final byte[] CMD_SET_BAT = {0x2A, 0x07};  //电池电量设置
    public static final byte[] CMD_POWER_OFF = {0x2A, 0x08};
    public static final byte[] CMD_SET_SLEEP = {0x2A, 0x09};
    public static final byte[] CMD_GET_HW_VER = {0x2A, 0x0A};
    public static final byte[] CMD_ECHO = {0x2A, 0x0B};
    public static final byte[] CMD_OP_BT = {0x2A, 0x0C};
    public static final byte[] CMD_AUTH = {0x2A, 0x0D};
    public static final byte[] CMD_CARD_IC_TRACK = {0X2A,0X0F};   //读取IC卡和磁道信息
    public static final byte[] CMD_CHECK_KEY = {0x2A,0x0E};     // 检测按键数值
    public static final byte[] CMD_SET_SN_1 = {0x2A,0X10};   // 设置终端机身号
    public static final byte[] CMD_GET_SN = {0x2A,0X11};   //获取PSAM 号
    public static final byte[] CMD_SET_MAC = {0x2A,0X12};   //生成MAC

    public static final byte[] CMD_WRITE_PIN = {0x2A,0X13};   // 写 PIN 码
    public static final byte[] CMD_ENCRYPT_IC_DATA = {0x2A,0X14};   // 加密IC卡数据
    public static final byte[] CMD_100P_READ_CARD = {0x2A,0X15};
    public static final byte[] CMD_TERMINAL_TYPE = {0x2A,0x16};


    // 操作 : 终端屏幕
    public static final byte[] CMD_CLEAN_SCEEN = {(byte) 0xA1, 0x01};
    public static final byte[] CMD_SHOW_MULTI_LINE = {(byte) 0xA1, (byte) 0xD8};
    public static final byte[] CMD_DISPLAY_QRCODE = {(byte) 0xA1, (byte) 0xDA};

    // 操作 : 外设输入
    public static final byte[] CMD_PERIPHERAL_INPUT_TEXT = {(byte) 0xB1, (byte) 0xD1};
    public static final byte[] CMD_PERIPHERAL_INPUT_PIN = {(byte) 0XB1, (byte) 0XD2};
    public static final byte[] CMD_PERIPHERAL_INPUT_MONEY = {(byte) 0XB1, (byte) 0XD3};

    // 操作: 数据记录
    public static final byte[] CMD_RECORD_GET_COUNT = {(byte) 0XC1, (byte) 0XD2};
    public static final byte[] CMD_RECORD_GET_RECORD = {(byte) 0XC1, (byte) 0XD3};
    public static final byte[] CMD_RECORD_WRITE_RECORD = {(byte) 0XC1, (byte) 0XD4};
    public static final byte[] CMD_RECORD_DELETE_RECRD = {(byte) 0XC1, (byte) 0XD5};

    // 操作: 寻卡
    public static final byte[] CMD_CARD_CHECK = {(byte) 0XD1, (byte) 0XD1};
    public static final byte[] CMD_CARD_CLOSE = {(byte) 0XD1, (byte) 0XD2};

    // 操作: IC 卡 SAM 卡
    public static final byte[] CMD_ICC_GET_STATE = {(byte) 0xE1, 0x01};
    public static final byte[] CMD_ICC_POWER_ON = {(byte) 0xE1, 0x03};
    public static final byte[] CMD_ICC_POWER_OFF = {(byte) 0xE1, 0x04};
    public static final byte[] CMD_ICC_SEND_APDU = {(byte) 0xE1, 0x05};
    public static final byte[] CMD_M1_AUTHORITY = {(byte) 0xE1, 0x06};
    public static final byte[] CMD_M1_READBLOCK = {(byte) 0xE1, 0x07};
    public static final byte[] CMD_M1_WRITEBLOCK = {(byte) 0xE1, 0x08};
    public static final byte[] CMD_M1_OPERATION = {(byte) 0xE1, 0x09};
    public static final byte[] CMD_M1_UPDATE_PASSWORD = {(byte) 0xE1, 0x0A};

    // 操作 : 设备
    public static final byte[] CMD_DEVICE_GET_INFO = {(byte) 0xF1, (byte) 0xD1};
    public static final byte[] CMD_DEVICE_SET_PK_CERTIFICATE = {(byte) 0XF1, (byte) 0XD2};
    public static final byte[] CMD_DEVICE_DATA_ENCRYANDDECRYPT = {(byte) 0XF1, (byte) 0XD4};
    public static final byte[] CMD_DEVICE_CALCULATION_MAC = {(byte) 0XF1, (byte) 0XD5};
    public static final byte[] CMD_DEVICE_UPDATE_MASTER_KEY = {(byte) 0XF1, (byte) 0XD6};
    public static final byte[] CMD_DEVICE_UPDATE_WORKING_KEY = {(byte) 0XF1, (byte) 0XD7};
    public static final byte[] CMD_DEVICE_CHECK_MAC = {(byte) 0XF1, (byte) 0XD8};
    public static final byte[] CMD_DEVICE_UPDATE_ENC_MASTER_KEY = {(byte) 0XF1, (byte) 0XDA};
    public static final byte[] CMD_DEVICE_DESBYTMSKEY = {(byte) 0XF1, (byte) 0XDB};
    public static final byte[] CMD_GET_TWENTYONE_INFO = {(byte) 0xF1, (byte) 0XDE};
    public static final byte[] CMD_DEVICE_AUTH = {(byte) 0xF1, (byte) 0xDF};

    // 操作 : 打印机
    public static final byte[] CMD_PRINT_INIT = {(byte) 0X1B, (byte) 0X49};
    public static final byte[] CMD_PRINT_GET_STATE = {(byte) 0X1B, (byte) 0X47};
    public static final byte[] CMD_PRINT_MOVING_PAPER = {(byte) 0X1B, (byte) 0X46};
    public static final byte[] CMD_PRINT_WRITE_CONTENT = {(byte) 0X1B, (byte) 0XD4};
    public static final byte[] CMD_PRINT_SET_SPACE_LINE = {(byte) 0x1B, 0X53};
    public static final byte[] CMD_PRINT_SET_CONCENTRATION = {(byte)0X1B,0X53};
    public static final byte[] CMD_PRINT_INFO = {(byte) 0x1B, (byte) 0xD1};
    public static final byte[] CMD_PRINT_QRCODE = {(byte) 0x1B, (byte) 0xD2};


    // 操作: 终端
    public static final byte[] CMD_TERMINAL_SET_PUBLIC_KEY = {0x1C, 0x01};
    public static final byte[] CMD_TERMINAL_SET_AID = {0x1C, 0x02};
    public static final byte[] CMD_TERMINAL_SET_ATTRIBUTE = {0x1C, 0x03};
    public static final byte[] CMD_TERMINAL_GET_ATTRIBUTE = {0x1C, 0x04};
    public static final byte[] CMD_PBOC_START_PBOC_OPTION = {0x1C, 0x05};
    //获取第二阶段授权结果
    public static final byte[] CMD_PBOC_SECOND_AUTHORIZE = {0x1C, 0x06};
    public static final byte[] CMD_PBOC_END_PBOC_OPTION = {0x1C, 0x07};
    public static final byte[] CMD_PBOC_START_QPBOC_OPTION = {0x1C, 0x08};
    public static final byte[] CMD_ENCRYPT_IC_K200_DATA = {0x1C,0X10};  //加密 数据 --> k200

    // 操作: 时间、复位、固件与配置
    public static final byte[] CMD_SET_DEVICE_TIME = {0x1D, 0x04};
    public static final byte[] CMD_GET_DEVICE_TIME = { 0x1D , 0x05 };
    public static final byte[] CMD_DEVICE_RESET_MPOS = {0X1D,0X08};
    public static final byte[] CMD_TERMINAL_UPDATE_APP_FIRMWARE = {0X1D,0X09};
    public static final byte[] CMD_SET_TERMINAL_INFO = {0X1D,0X0D};  // 设置配置信息
    public static final byte[] CMD_GET_TERMINAL_INFO = {0x1D,0x0E} ;  //获取配置信息

    
    // 操作: 下载文件
    public static final byte[] CMD_DOWNLOAD_FILE = {0X1F,(byte)0XD3};

    // 通用字段
    public static final byte[] STX = {0x04, 0x04, 0x04};
    public static final byte[] ETX = {0x03};

    // 应答状态
    public static final byte[] ERROR_SUCCESS = {0x30, 0x30};
    public static final byte[] ERROR_ACK_FAIL = {0x30, 0x3A};
    public static final byte[] ERROR_CRC_FAIL = {0x30, 0x35};

    /**
     * verifyFrame requires the first status byte to equal 0x30 and the second to lie in
     * 0x30..0x39. An ack carrying ERROR_ACK_FAIL therefore fails verification.
     */
    private static final byte[] STATUS_LOW_BOUND = {0x30, 0x30};
    private static final byte[] STATUS_HIGH_BOUND = {0x30, 0x39};

    private static final byte[] PROTOCOL_VERSION_K100 = {0x00, (byte) 0x94};
    private static final byte[] PROTOCOL_VERSION_K200 = {0x02, 0x00};

    public enum ProtocolVersion {K100, K200}

    /**
     * Stays null until setProtocolVersion is called; both frame builders throw
     * NullPointerException before then.
     */
    private byte[] protocolVersion;
    private final AtomicInteger sequenceNumber = new AtomicInteger();

    /**
     * Both enum values are covered. A null argument throws NullPointerException at the switch.
     */
    public void setProtocolVersion(ProtocolVersion protocolVersion) {
        switch (protocolVersion) {
            case K100:
                this.protocolVersion = PROTOCOL_VERSION_K100;
                break;
            case K200:
                this.protocolVersion = PROTOCOL_VERSION_K200;
                break;
        }
    }

    /**
     * Produces a frame of 15 + body.length bytes. A 2-byte body gives a payload length of 6 (0x00
     * 0x06) and a 17-byte frame, with ETX at offset 14 and CRC at 15 and 16. The cmd argument must
     * hold at least two bytes. A payload above 65535 keeps only its low 16 bits in the length
     * field.
     */
    public byte[] genRequestData(byte pid, byte[] cmd, byte[] body) {
        int bodyLength = body.length;
        // The extra 4 covers the FMT, type and two command bytes that follow the length field.
        // getDataLength subtracts the same 4.
        int payloadLength = bodyLength + 4;

        // Calculate packaged length.
        byte[] packageLength = new byte[2];
        packageLength[0] = (byte) ((payloadLength >> 8) & 0xff);
        packageLength[1] = (byte) (payloadLength & 0xff);

        // Initialize data.
        byte[] data = new byte[3 + 1 + 2 + 2 + 1 + 1 + 2 + bodyLength + 1 + 2];
        int index = 0;

        // STX
        data[index++] = STX[0];
        data[index++] = STX[1];
        data[index++] = STX[2];

        // Fixed zero byte
        data[index++] = (byte) 0x00;

        // Protocol version
        data[index++] = protocolVersion[0];
        data[index++] = protocolVersion[1];

        // Package length
        data[index++] = packageLength[0];
        data[index++] = packageLength[1];

        // FMT
        data[index++] = (byte) 0x00;

        // Type
        data[index++] = pid;

        // CMD
        data[index++] = cmd[0];
        data[index++] = cmd[1];

        // Body
        System.arraycopy(body, 0, data, index, bodyLength);
        index += bodyLength;

        // ETX
        data[index++] = ETX[0];

        // Calculate CRC
        byte[] crc = CRC16.Crc16CCITT(data, 3, index);
        data[index++] = crc[0];
        data[index++] = crc[1];

        return data;
    }

    /**
     * Combines bytes 6 and 7, where the builders put the high then low length byte, and removes
     * the 4 non-body bytes. Inputs shorter than 8 bytes throw.
     */
    public int getDataLength(final byte[] data) {
        return ByteUtils.byte2int(data[6], data[7]) - 4;
    }

    public byte[] extractRespondData(final byte[] data) {
        // The body starts at offset 12. min stops a declared length larger than what arrived, and
        // max stops a length field below 4 from giving a negative size. For example, a length
        // field of 10 in a 20-byte frame gives min(6, 8) = 6 bytes copied from offsets 12..17.
        int dataLength = Math.max(0, Math.min(getDataLength(data), data.length - 12));
        byte[] rspData = new byte[dataLength];

        System.arraycopy(data, 12, rspData, 0, dataLength);

        return rspData;
    }

    /**
     * Always builds 16 bytes: length field 4, byte 8 set to 0x01 (TYPE_ACK), the echoed pid at 9,
     * and a status at 10 and 11. The status is ERROR_SUCCESS when crcCheck is true, otherwise
     * ERROR_CRC_FAIL.
     */
    public byte[] newRespondFrameACK(byte pid, boolean crcCheck) {
        byte[] data = new byte[3 + 1 + 2 + 2 + 1 + 1 + 2 + 1 + 2];
        int index = 0;

        data[index++] = STX[0];
        data[index++] = STX[1];
        data[index++] = STX[2];

        data[index++] = 0x00;

        data[index++] = protocolVersion[0];
        data[index++] = protocolVersion[1];

        data[index++] = 0x00;
        data[index++] = 0x04;

        data[index++] = 0x01;

        data[index++] = pid;

        if (crcCheck) {
            data[index++] = ERROR_SUCCESS[0];
            data[index++] = ERROR_SUCCESS[1];
        }
        else {
            data[index++] = ERROR_CRC_FAIL[0];
            data[index++] = ERROR_CRC_FAIL[1];
        }

        data[index++] = ETX[0];

        // index is 13 here, covering the zero byte through ETX, the same start offset
        // genRequestData uses.
        byte[] crc = CRC16.Crc16CCITT(data, 3, index);
        data[index++] = crc[0];
        // No increment, because offset 15 is the last slot.
        data[index] = crc[1];

        return data;
    }

    /**
     * 13 bytes is the shortest frame accepted. Message-type frames are checked only for STX, the
     * zero byte and the type; status and CRC are checked only for ack-type frames.
     */
    public Boolean verifyFrame(byte[] response) {
        if (response == null || response.length < 13)
            return false;

        if (response[0] != STX[0] || response[1] != STX[1] || response[2] != STX[2])
            return false;

        if (response[3] != 0x00)
            return false;

        byte type = response[8];
        if (type != PackageUtils.TYPE_ACK && type != PackageUtils.TYPE_MESSAGE)
            return false;

        if (type == PackageUtils.TYPE_ACK) {
            byte[] cmd = new byte[2];
            cmd[0] = response[10];
            cmd[1] = response[11];

            // The CRC input is the ten bytes at offsets 3..12. In a 16-byte ack these run from the
            // zero byte to the ETX, and the received CRC is taken from the last two bytes.
            byte[] inputData = new byte[10];
            System.arraycopy(response, 3, inputData, 0, 10);

            byte[] inputCRC = new byte[2];
            inputCRC[0] = response[response.length - 2];
            inputCRC[1] = response[response.length - 1];

            // CMD is 2 bytes status.
            if (cmd[0] < STATUS_LOW_BOUND[0] || cmd[0] > STATUS_HIGH_BOUND[0] ||
                    cmd[1] < STATUS_LOW_BOUND[1] || cmd[1] > STATUS_HIGH_BOUND[1])
                return false;

            if (!checkCRC(inputData, inputCRC))
                return false;
        }

        return true;
    }

    /**
     * Recomputes the CRC over all of inputData and requires both bytes to match. inputCRC must
     * hold at least two bytes.
     */
    public boolean checkCRC(byte[] inputData, byte[] inputCRC) {
        byte[] crcData = CRC16.Crc16CCITT(inputData, 0, inputData.length);

        return (crcData[0] == inputCRC[0] && crcData[1] == inputCRC[1]);
    }

}
