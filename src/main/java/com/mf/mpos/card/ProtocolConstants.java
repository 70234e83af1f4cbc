/*
 * Defines the fixed codes this package uses to talk to a card reader. There are two-byte ASCII
 * digit constants, and enums that store an int and narrow it to a single byte through getCode.
 * Several enums carry no code and can only be told apart by ordinal or name. UpdateStage and
 * ResponseCode can also turn a code back into a constant. ErrorCode reads the shared static
 * PosController.locale on every getMessage call to choose between English constant names and
 * Chinese text.
 */
package com.mf.mpos.card;

import java.util.Locale;

/**
 * Holds only static constants and nested enums, so no member here needs an instance of the outer
 * class.
 */
public class ProtocolConstants {
    /**
     * 两字节ASCII码 "00" ~ "08"
     */
    public static final int CODE_0 = 0x3030;
    /**
     * Each constant packs two ASCII characters with the high byte first: the high byte is 0x30
     * ('0') and the low byte is 0x30 + n. For example, CODE_5 = 0x3035 splits into 0x30 and 0x35,
     * which read as "05".
     */
    public static final int CODE_1 = 0x3031;
    public static final int CODE_2 = 0x3032;
    public static final int CODE_3 = 0x3033;
    public static final int CODE_4 = 0x3034;
    public static final int CODE_5 = 0x3035;
    public static final int CODE_6 = 0x3036;
    public static final int CODE_7 = 0x3037;
    public static final int CODE_8 = 0x3038;

    /**
     * CODE_ALT holds the same int as CODE_4 (0x3034). A comparison against either one matches the
     * same value, and a switch cannot list both as case labels because the compiler rejects
     * duplicate constants.
     */
    public static final int CODE_ALT = CODE_4;

    /**
     * 卡类型
     */
    public enum CardType {

        /**
         * 磁条卡
         */
        MAGCARD(1),

        /**
         * IC卡
         */
        IC(2),

        /**
         * 磁条IC卡
         */
        COMBINED(3),

        /**
         * RFID
         */
        RFID(4),

        /**
         * 磁条RFID
         */
        MAG_RFID(5),

        /**
         * IC RFID
         */
        IC_RFID(6),

        /**
         * 磁条IC RFID
         */
        MAG_IC_RFID(7);

        /**
         * Set once by the constructor. getCode casts it to byte, so only the low 8 bits reach the
         * caller.
         */
        private int code;

        CardType(int type) {
            this.code = type;
        }

        /**
         * Codes 1 to 7 fit in a signed byte, so the cast returns them unchanged. Here they happen
         * to equal ordinal() + 1, but only the explicit code stays the same if constants are
         * reordered.
         */
        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 磁道类型
     */
    public enum TrackType {

        /**
         * 2磁道
         */
        TRACK2(2),

        /**
         * 3磁道
         */
        TRACK3(4),

        /**
         * 2、3磁道
         */
        COMBINED(6),

        /**
         * 2磁道，进行数据可读内容检测
         */
        TRACK2_N(18),

        /**
         * 3磁道，进行数据可读内容检测
         */
        TRACK3_N(20),

        /**
         * 2、3磁道，进行数据可读内容检测
         */
        COMBINED_N(22);

        /**
         * The codes add up as bit values: COMBINED (6) is TRACK2 (2) plus TRACK3 (4), and each _N
         * variant is its plain code plus 16. For example, COMBINED_N = 6 + 16 = 22.
         */
        private int code;

        TrackType(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 是否需要掩码
     */
    public enum MaskMode {

        /**
         * 不需要
         */
        NOMASK(0),

        /**
         * 需要（默认）
         */
        MASK(1);

        private int code;

        MaskMode(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * Mac算法
     */
    public enum MacAlgorithm {

        /**
         * UCB 校验
         */
        UCB(0),

        /**
         * X99 校验
         */
        X99(1),

        /**
         * EBC 校验
         */
        EBC(2),

        /**
         * UPAY 校验，default
         */
        ENCRYPTION_MAC_UPAY(0xa),

        /**
         * X99 校验
         */
        ENCRYPTION_MAC_X99(0xb),

        /**
         * X919 校验
         */
        ENCRYPTION_MAC_X919(0xc),

        /**
         * XOR 校验
         */
        ENCRYPTION_MAC_XOR(0xd);

        /**
         * Codes fall in two runs, 0 to 2 and 0xa to 0xd (10 to 13), all below 128, so getCode
         * returns them unchanged. ordinal() cannot stand in for them: ENCRYPTION_MAC_UPAY has
         * ordinal 3 but code 10.
         */
        private int code;

        MacAlgorithm(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 是否需要提示双音
     */
    public enum DoubleSignalMode {

        /**
         * 单音
         */
        SIGNALE(1),

        /**
         * 双音
         */
        DOUBLE(2);

        private int code;

        DoubleSignalMode(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 密钥种类
     */
    public enum KeyKind {

        /**
         * KEK
         */
        KEK(0),

        /**
         * MAINKEY
         */
        MAINKEY(1),

        /**
         * 明文
         */
        PLAINTEXT(2),

        /**
         * KEK 序列号方式
         */
        KEK_SN(3),

        /**
         * 固定密钥
         */
        KEK_FIXED(4);

        /**
         * Codes 0 to 4 match the declaration order, so code and ordinal agree for every constant
         * here.
         */
        private int code;

        KeyKind(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 单双音的提示方式
     */
    public enum SignalMode {

        /**
         * 单音
         */
        SIGNALE(1),

        /**
         * 双音
         */
        DOUBLE(2);

        /**
         * Uses the same codes as DoubleSignalMode (SIGNALE 1, DOUBLE 2). The two are still
         * distinct types, so one cannot be passed where the other is expected, even though their
         * getCode bytes are equal.
         */
        private int code;

        SignalMode(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 磁道字符串变量可以接受的类型
     */
    public enum MagSignalMode {

        /**
         * 只读1磁道
         */
        SIGNALE(1),

        /**
         * 只读2磁道
         */
        DOUBLE(2),

        /**
         * 只读3磁道
         */
        DOUBLEMAG(3);

        /**
         * Codes run 1 to 3, one above each ordinal, with DOUBLEMAG last at 3.
         */
        private int code;

        MagSignalMode(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 存记录操作类型
     */
    public enum RecordListOperation {

        /**
         * 清空列表
         */
        CLEAR(1),

        /**
         * 增加一条记录
         */
        ADD(2),

        /**
         * 删除一条记录
         */
        DELETE(3),

        /**
         * 读取列表
         */
        READLIST(4),

        /**
         * 读取指定
         */
        READAPPOINT(5);

        private int code;

        RecordListOperation(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 操作类型
     */
    public enum ListOperation {

        /**
         * 清除所有
         */
        CLEAR(1),

        /**
         * '增加'操作，对同APP_NAME，APP_AID重写
         */
        ADD(2),

        /**
         *'删除'操作，匹配APP_NAME；APP_NAME为0表示不匹配
         */
        DELETE(3),

        /**
         * 读取整个列表
         */
        READLIST(4),

        /**
         * 读取指定应用的数据信息
         */
        READAPPOINT(5);

        /**
         * Uses the same five codes, 1 to 5, as RecordListOperation, in the same order.
         */
        private int code;

        ListOperation(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 是否允许访问
     */
    public enum AccessPermit {

        /**
         * 禁止
         */
        FORBIT(0),

        /**
         * 允许
         */
        PERMIT(1);

        private int code;

        AccessPermit(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 清除范围
     */
    public enum ClearScope {

        /**
         * 清空全部（default）
         */
        FULL(6),

        /**
         * 用相同的密钥ID，重写密钥，密文转换
         */
        PART(1);

        /**
         * FULL is declared first but has code 6, while PART has code 1, so ordinal order and code
         * order differ. Read the value through getCode, not ordinal().
         */
        private int code;

        ClearScope(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * '是/否'判定标志
     */
    public enum YesNoFlag {

        /**
         * 否
         */
        NO(0x30),

        /**
         * 是
         */
        YES(0x31);

        /**
         * The codes are the ASCII digits '0' (0x30) and '1' (0x31), so getCode gives the byte of a
         * printable character, not a numeric 0 or 1.
         */
        private int code;

        YesNoFlag(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * Two codes, POWEROFF 1 and SUSPEND 2, each one above its ordinal.
     */
    public enum SleepMode {

        /**
         * 掉电模式
         */
        POWEROFF(1),

        /**
         * 挂起模式
         */
        SUSPEND(2);

        private int code;

        SleepMode(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 等待结果
     */
    public enum WaitResult {

        /**
         * 成功
         */
        OK(0),

        /**
         * 超时
         */
        TIMEOUT(2),

        /**
         * 取消
         */
        CANCEL(6);

        /**
         * Codes 0, 2 and 6 are not consecutive. Mapping a byte back to a constant has to compare
         * getCode values, because indexing values() with 2 would give CANCEL instead of TIMEOUT.
         */
        private int code;

        WaitResult(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 密钥索引
     */
    public enum KeyIndex {

        /**
         * Each code equals both the constant's ordinal and the digit in its name, from 0 to 9. No
         * constant exists for any code above 9.
         */
        INDEX0(0), INDEX1(1), INDEX2(2), INDEX3(3), INDEX4(4),
        INDEX5(5), INDEX6(6), INDEX7(7), INDEX8(8), INDEX9(9);

        private int code;

        KeyIndex(int type) {
            this.code = type;
        }

        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * 文件管理类型
     */
    public enum FileError {

        /**
         * 取消打开文件
         */
        CANCEL,

        /**
         * 文件未找到
         */
        FILENOTFOUND,

        /**
         * 其它错误(不可控错误)
         */
        OTHERERROR
    }

    /**
     * 文件升级
     */
    public enum UpdateStage {

        /**
         * 准备升级
         */
        BEGIN,

        /**
         * 升级中
         */
        UPDATEING,

        /**
         * 已完成
         */
        END;

        /**
         * Shifts the one-based code down to an array index: 1 gives BEGIN, 2 gives UPDATEING and 3
         * gives END. A code of 0, a negative code or any code above 3 indexes outside values() and
         * throws ArrayIndexOutOfBoundsException.
         */
        public static UpdateStage fromCode(byte code) {
            return UpdateStage.values()[code - 1];
        }

        /**
         * The inverse of fromCode: BEGIN gives 1 and END gives 3. Because the code comes from
         * ordinal(), reordering or inserting constants changes the codes of the constants after
         * that point.
         */
        public byte getCode() {
            return (byte) (this.ordinal() + 1);
        }

        public String getDescription() {
            switch (this) {
                case BEGIN:
                    return "准备升级";
                case UPDATEING:
                    return "升级中";
                case END:
                    return "已完成";
                default:
                    return "";
            }
        }
    }

    /**
     * 响应码
     */
    public enum ResponseCode {
        SUCC,
        ERRPOR_PARAM,
        ERROR_CMD,
        ERROR_STATUS;

        /**
         * Compares whole strings: "00", "01" and "02" map to the first three constants. Any other
         * string, including "03", "0" and the empty string, falls through to ERROR_STATUS. A null
         * argument throws NullPointerException, since equals is called on it.
         */
        public static ResponseCode fromCode(String code) {
            if (code.equals("00")) {
                return SUCC;
            }
            if (code.equals("01")) {
                return ERRPOR_PARAM;
            }
            if (code.equals("02")) {
                return ERROR_CMD;
            }
            return ERROR_STATUS;
        }

        public String getDescription() {
            switch (this) {
                case SUCC:
                    return "成功";
                case ERRPOR_PARAM:
                    return "参数错误";
                case ERROR_CMD:
                    return "命令失败";
                case ERROR_STATUS:
                    return "非法命令序列";
                default:
                    return "";
            }
        }
    }

    /**
     * EMV授权（仲裁）结果
     */
    public enum AuthResult {

        /**
         * 脱机成功
         */
        SUCC(1),

        /**
         * 脱机AAC二次交易
         */
        GAC2_AAC(2),

        /**
         * 走向联机
         */
        GOTOONLINE(3),

        /**
         * 脱机AAC
         */
        REJECT(4),

        /**
         * 继续重刷IC交易
         */
        GOTOSTRIPE(0xFE),

        /**
         * 交易失败
         */
        FAIL(0xFF);

        /**
         * Holds codes up to 0xFF. The two largest, 0xFE and 0xFF, do not fit a signed byte
         * unchanged.
         */
        private int code;

        AuthResult(int type) {
            this.code = type;
        }

        /**
         * The cast keeps the low 8 bits: GOTOSTRIPE (0xFE) returns -2 and FAIL (0xFF) returns -1.
         * Comparing the result with the int 0xFF only matches after masking it with & 0xFF.
         */
        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * Carries no code, so a constant can only be identified by ordinal() or name().
     */
    public enum CardReadResult {
        /**
         * 用户取消
         */
        USERCACEL,

        /**
         * 磁条卡
         */
        MAGCARD,

        /**
         * IC卡
         */
        ICCARD,

        /**
         * RFID
         */
        RFID,

        /**
         * 强制使用IC卡
         */
        FORCEIC,

        /**
         * 超时
         */
        TIMEOVER,

        /**
         * 校验错误
         */
        CHECKERR;

        /**
         * Every constant currently has its own branch. The final return of name() only applies to
         * constants added without a matching branch.
         */
        public String getDescription() {
            if (this == CardReadResult.USERCACEL) {
                return "用户取消";

            } else if (this == CardReadResult.MAGCARD) {
                return "磁条卡";

            } else if (this == CardReadResult.ICCARD) {
                return "IC卡";

            } else if (this == CardReadResult.RFID) {
                return "RIID卡";

            } else if (this == CardReadResult.FORCEIC) {
                return "强制使用IC卡";

            } else if (this == CardReadResult.TIMEOVER) {
                return "超时";

            } else if (this == CardReadResult.CHECKERR) {
                return "校验错误";
            }

            return this.name();
        }
    }

    /**
     * 密钥加载类型
     */
    public enum KeyLoadType {

        /**
         * 下工作密钥
         */
        WORKKEYLOAD(0),

        /**
         * 下主密钥
         */
        MAINKEYLOAD(1),

        /**
         * 下KEK
         */
        KEKLOAD(2),

        /**
         * 不下主密钥
         */
        DEFAULT(0xFF);

        private int code;

        KeyLoadType(int type) {
            this.code = type;
        }

        /**
         * DEFAULT (0xFF) comes back as the byte -1, while the other three codes, 0 to 2, are
         * returned unchanged.
         */
        public byte getCode() {
            return (byte) (this.code);
        }
    }

    /**
     * Carries no code. Callers tell constants apart by identity, and getMessage turns them into
     * text.
     */
    public enum ErrorCode {
        /**
         * 无错误
         */
        NOERROR,

        /**
         * 命令不支持
         */
        CMDNOTSUPPORT,

        /**
         * 参数错误
         */
        PARAMSERR,

        /**
         * 数据长度错误
         */
        DATALENERR,

        /**
         * 数据解析错误
         */
        PARSEDATAERR,

        /**
         * LRC校验错误
         */
        LRCDATAERR,

        /**
         * 其它错误
         */
        OTHERERR,

        /**
         * 接收超时
         */
        TIMEOUT,

        /**
         * 状态错误
         */
        STATUS,

        /**
         * 连接失败
         */
        CONNFAIL,

        /**
         * 未连接
         */
        CONNDISCONNECT,

        /**
         * 取消
         */
        CANCEL;

        public String getMessage() {
            // Locale.equals compares language, country and variant. Locale.ENGLISH has no country,
            // so a locale such as en_US is not equal to it and takes the Chinese path below.
            if (PosController.locale.equals(Locale.ENGLISH)) {
                return this.name();
            }

            // Only these five constants get Chinese text.
            if (this == CANCEL) {
                return "已取消";
            } else if (this == CMDNOTSUPPORT) {
                return "命令不支持";
            } else if (this == CONNDISCONNECT) {
                return "设备未连接";
            } else if (this == CONNFAIL) {
                return "连接失败";
            } else if (this == TIMEOUT) {
                return "接收超时";
            }

            // Reached by the remaining constants, from NOERROR through STATUS, which return their
            // constant name even outside English.
            return this.name();
        }
    }

    /**
     * Carries no code. The constant kept last in this list has an ordinal equal to the number of
     * functions declared before it, which only holds while it stays last.
     */
    public enum TransFunc {

        /**
         * 余额查询
         */
        FUNC_BALANCE,

        /**
         * 消费
         */
        FUNC_SALE,

        /**
         * 预授权
         */
        FUNC_PREAUTH,

        /**
         * 授权完成-指定授权额
         */
        FUNC_AUTHSALE,

        /**
         * 授权完成-任意授权额
         */
        FUNC_AUTHSALEOFF,

        /**
         * 预授权无卡交易
         */
        FUNC_AUTHSETTLE,

        /**
         * 追加预授权
         */
        FUNC_ADDTO_PREAUTH,

        /**
         * 退货
         */
        FUNC_REFUND,

        /**
         * 消费撤销
         */
        FUNC_VOID_SALE,

        /**
         * 预授权完成撤销
         */
        FUNC_VOID_AUTHSALE,

        /**
         * 预授权无卡交易撤销
         */
        FUNC_VOID_AUTHSETTLE,

        /**
         * 预授权撤销
         */
        FUNC_VOID_PREAUTH,

        /**
         * 退货撤销
         */
        FUNC_VOID_REFUND,

        /**
         * 脱机消费
         */
        FUNC_OFFLINE,

        /**
         * 调账
         */
        FUNC_ADJUST,

        /**
         * 电子现金充值
         */
        FUNC_EP_LOAD,

        /**
         * 电子现金消费
         */
        FUNC_EP_PURCHASE,

        /**
         * 电子现金现金充值
         */
        FUNC_CASH_EP_LOAD,

        /**
         * 电子现金非绑定圈存
         */
        FUNC_NOT_BIND_EP_LOAD,

        /**
         * 分期付款
         */
        FUNC_INSTALMENT,

        /**
         * 分期付款撤销
         */
        FUNC_VOID_INSTALMENT,

        /**
         * 积分消费（银商）
         */
        FUNC_BONUS_IIS_SALE,

        /**
         * 积分消费（银商）撤销
         */
        FUNC_VOID_BONUS_IIS_SALE,

        /**
         * 积分消费（联盟）
         */
        FUNC_BONUS_ALLIANCE,

        /**
         * 积分消费（联盟）撤销
         */
        FUNC_VOID_BONUS_ALLIANCE,

        /**
         * 剩余积分（联盟）
         */
        FUNC_ALLIANCE_BALANCE,

        /**
         * 积分（联盟）兑换
         */
        FUNC_ALLIANCE_REFUND,

        /**
         * 积分签到
         */
        FUNC_INTEGRALSIGNIN,

        FUNC_QPBOC,

        /**
         * 电子现金现金消费
         */
        FUNC_EC_PURCHASE,

        /**
         * 电子现金指定金额现金充值
         */
        FUNC_EC_LOAD,

        /**
         * 电子现金任意金额现金充值
         */
        FUNC_EC_LOAD_CASH,

        /**
         * 电子现金非绑定圈出
         */
        FUNC_EC_NOT_BIND_OUT,

        /**
         * 电子现金非绑定圈入
         */
        FUNC_EC_NOT_BIND_IN,

        /**
         * 电子现金现金充值撤销
         */
        FUNC_EC_VOID_LOAD_CASH,

        /**
         * 电子现金退货
         */
        FUNC_EC_REFUND,

        /**
         * 电子现金余额查询
         */
        FUNC_EC_BALANCE,

        /**
         * 预约消费
         */
        FUNC_APPOINTMENT_SALE,

        /**
         * 预约消费撤销
         */
        FUNC_VOID_APPOINTMENT_SALE,

        /**
         * 磁条卡现金充值
         */
        FUNC_MAG_LOAD_CASH,

        /**
         * 磁条卡账户充值
         */
        FUNC_MAG_LOAD_ACCOUNT,

        /**
         * MOTO消费
         */
        FUNC_PHONE_SALE,

        /**
         * MOTO消费撤销
         */
        FUNC_VOID_PHONE_SALE,

        /**
         * MOTO消费退货
         */
        FUNC_REFUND_PHONE_SALE,

        /**
         * MOTO预授权
         */
        FUNC_PHONE_PREAUTH,

        /**
         * MOTO预授权撤销
         */
        FUNC_VOID_PHONE_PREAUTH,

        /**
         * MOTO授权完成
         */
        FUNC_PHONE_AUTHSALE,

        /**
         * MOTO预授权无卡交易
         */
        FUNC_PHONE_AUTHSALEOFF,

        /**
         * MOTO预授权无卡交易撤销
         */
        FUNC_VOID_PHONE_AUTHSALE,

        /**
         * MOTO余额查询
         */
        FUNC_PHONE_BALANCE,

        /**
         * 订购消费
         */
        FUNC_ORDER_SALE,

        /**
         * 订购消费撤销
         */
        FUNC_VOID_ORDER_SALE,

        /**
         * 订购预授权
         */
        FUNC_ORDER_PREAUTH,

        /**
         * 订购预授权撤销
         */
        FUNC_VOID_ORDER_PREAUTH,

        /**
         * 订购授权完成
         */
        FUNC_ORDER_AUTHSALE,

        /**
         * 订购授权完成撤销
         */
        FUNC_VOID_ORDER_AUTHSALE,

        /**
         * 订购完成无卡交易
         */
        FUNC_ORDER_AUTHSALEOFF,

        /**
         * 订购退货交易
         */
        FUNC_ORDER_REFUND,

        /**
         * 55域IC卡金额脚本返回
         */
        FUNC_EMV_SCRIPE,

        /**
         * EMV退货
         */
        FUNC_EMV_REFUND,
        /*
         * 读取PBOC交易日志
       */
        FUNC_PBOC_LOG,

        /*
         * 从PBOC交易日志中获取电子现金终端交易流水及日志
       */
        FUNC_LOAD_LOG,

        /**
         * 交易冲正
         */
        FUNC_REVERSAL,

        /**
         * 二次授权
         */
        FUNC_TC,

        /**
         * 结算
         */
        FUNC_SETTLE,

        /**
         * 交易种类，用来算数组
         */
        COUNTTRANSTYPECOUNT
    }

    /**
     * 连接类型
     */
    public enum ConnectionType {
        /**
         * 蓝牙
         */
        BLUETOOTH,

        /**
         * 音频
         */
        AUDIO,

        /**
         * BLE
         */
        BLE
    }

    /**
     * Carries no code, so each result is identified only by ordinal() or name(). FALLBACK, being
     * last, has the highest ordinal.
     */
    public enum TransResult {
        /**
         * 成功
         */
        SUCC,

        /**
         * 已接受
         */
        ACCEPT,

        /**
         * 已拒绝
         */
        REJECT,

        /**
         * 已联机
         */
        ONLINE,

        /**
         * 失败
         */
        FAIL,

        FALLBACK
    }
}
