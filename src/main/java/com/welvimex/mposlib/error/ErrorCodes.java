/*
 * Holds integer error codes and Chinese error messages for reader operations such as device
 * connection, key loading, card reading, PIN entry, MAC calculation and firmware upgrade. Most
 * codes pair with a message of the same suffix. Some messages, such as the cancel and timeout
 * variants, have no code of their own. Every member is a static constant, so callers read them
 * without an instance.
 */
package com.welvimex.mposlib.error;

public class ErrorCodes {

    /**
     * Card-read cancel, failure and timeout messages share no code constant. The same three-way
     * split repeats below for swipe, amount entry and PIN entry.
     */
    public final static String	ERROR_MESSAGE_READ_CARD_CANCELED		= "取消读卡";
    public final static String	ERROR_MESSAGE_READ_CARD_FAILED	= "读卡失败";
    public final static String ERROR_MESSAGE_READ_CARD_TIMEOUT = "读卡超时";
    /**
     * The hex codes continue the decimal run that ends at 13. 0x0E is 14, and each later code
     * rises by one up to 0x17, which is 23, so codes 1 through 23 are all distinct.
     */
    public final static int		ERROR_CODE_INPUT_AMOUNT					= 0x0E;
    public final static String	ERROR_MESSAGE_SWIPE_CARD_CANCELED		= "取消刷卡";
    public final static String	ERROR_MESSAGE_SWIPE_CARD_FAILED		= "刷卡失败";
    public final static String ERROR_MESSAGE_SWIPE_CARD_TIMEOUT = "刷卡超时";
    public final static int		ERROR_CODE_INPUT_PIN					= 0x0F;
    public final static String	ERROR_MESSAGE_INPUT_INFO		= "输入信息错误";
    public final static String	ERROR_MESSAGE_INPUT_AMOUNT_CANCELED		= "取消输入金额";
    public final static String ERROR_MESSAGE_INPUT_AMOUNT_TIMEOUT = "输入金额超时";
    public final static int		ERROR_CODE_WRITE_BACK_IC_CARD					= 0x10;
    public final static String	ERROR_MESSAGE_READ_PIN		= "读取密码错误";
    public final static String	ERROR_MESSAGE_INPUT_PIN_CANCELED		= "取消输入密码";
    public final static String ERROR_MESSAGE_INPUT_PIN_TIMEOUT = "输入密码超时";
    public final static int		ERROR_CODE_CANCEL_TRANSACTION					= 0x11;
    public final static String	ERROR_MESSAGE_WRITE_BACK_IC_CARD		= "回写IC卡信息错误";
    public final static int		ERROR_CODE_CALCULATE_MAC					= 0x12;
    public final static String	ERROR_MESSAGE_CANCEL_TRANSACTION		= "取消交易错误";
    public final static int		ERROR_CODE_FIRMWARE_UPGRADE					= 0x13;
    public final static String	ERROR_MESSAGE_CALCULATE_MAC		= "计算Mac错误";
    public final static int		ERROR_CODE_QR_CODE					= 0x14;
    public final static String	ERROR_MESSAGE_FIRMWARE_UPGRADE			= "固件升级错误";
    public final static int		ERROR_CODE_STORE_TRANSACTION_DATA					= 0x15;
    public final static String	ERROR_MESSAGE_QR_CODE		= "二维码生成错误";
    /**
     * The scan-device code starts the decimal sequence at 1. Its message sits further down with
     * the other device-management entries.
     */
    public final static int		ERROR_CODE_SCAN_DEVICE					= 1;
    public final static String	ERROR_MESSAGE_STORE_TRANSACTION_DATA		= "存储交易数据错误";
    public final static int		ERROR_CODE_GET_TRANSACTION_DATA					= 0x16;
    public final static String	ERROR_MESSAGE_GET_TRANSACTION_DATA		= "获取交易数据错误";
    public final static int		ERROR_CODE_DISPLAY_TEXT					= 0x17;
    public final static String	ERROR_MESSAGE_DISPLAY_TEXT		= "显示文本错误";

    /**
     * These validation, cancel and timeout messages have no matching integer code in this class.
     */
    public final static String ERROR_MESSAGE_AID_CONTENT = "AID内容错误";
    public final static String ERROR_MESSAGE_MASTER_KEY_FORMAT = "主密钥格式错误";
    public final static String ERROR_MESSAGE_OPERATION_CANCELED = "操作取消";
    public final static String ERROR_MESSAGE_OPERATION_TIMEOUT = "操作超时";
    public final static String ERROR_MESSAGE_RID_CONTENT = "RID内容错误";
    public final static String ERROR_MESSAGE_UPDATE_MAC_KEY = "更新MAC密钥失败";
    public final static String ERROR_MESSAGE_UPDATE_PIN_KEY = "更新PIN密钥失败";
    public final static String ERROR_MESSAGE_UPDATE_TRACK_KEY = "更新TRACK密钥失败";
    public final static String ERROR_MESSAGE_WORK_KEY_FORMAT = "工作密钥格式错误";

    public final static String ERROR_MESSAGE_SCAN_DEVICE = "扫描设备错误";
    /**
     * Device-management codes 2 to 13 run in declaration order, each followed by its message.
     */
    public final static int ERROR_CODE_CONNECT_DEVICE = 2;
    public final static String ERROR_MESSAGE_CONNECT_DEVICE = "连接设备错误";
    public final static int ERROR_CODE_DISCONNECT_DEVICE = 3;
    public final static String ERROR_MESSAGE_DISCONNECT_DEVICE = "断开设备错误";
    public final static int ERROR_CODE_ABNORMAL_DISCONNECT = 4;
    public final static String ERROR_MESSAGE_ABNORMAL_DISCONNECT = "异常断开设备错误";
    public final static int ERROR_CODE_GET_DEVICE_INFO = 5;
    public final static String ERROR_MESSAGE_GET_DEVICE_INFO = "获取设备信息错误";
    public final static int ERROR_CODE_GET_TRANSPORT_KEY = 6;
    public final static String ERROR_MESSAGE_GET_TRANSPORT_KEY = "获取传输密钥错误";
    public final static int ERROR_CODE_UPDATE_MASTER_KEY = 7;
    public final static String ERROR_MESSAGE_UPDATE_MASTER_KEY = "更新主密钥错误";
    public final static int ERROR_CODE_UPDATE_WORK_KEY = 8;
    public final static String ERROR_MESSAGE_UPDATE_WORK_KEY = "更新工作密钥错误";
    public final static int ERROR_CODE_ADD_AID = 9;
    public final static String ERROR_MESSAGE_ADD_AID = "添加AID错误";
    public final static int ERROR_CODE_ADD_RID = 10;
    public final static String ERROR_MESSAGE_ADD_RID = "添加RID错误";
    public final static int ERROR_CODE_GET_CARD_NUMBER = 11;
    public final static String ERROR_MESSAGE_GET_CARD_NUMBER = "获取卡号错误";
    public final static int ERROR_CODE_GET_BATTERY_STATUS = 12;
    public final static String ERROR_MESSAGE_GET_BATTERY_STATUS = "获取电量状态错误";
    /**
     * 13 is the last decimal code. The next in the sequence is ERROR_CODE_INPUT_AMOUNT at 0x0E.
     */
    public final static int ERROR_CODE_SWIPE_CARD = 13;
    public final static String ERROR_MESSAGE_SWIPE_CARD = "刷卡错误";

}
