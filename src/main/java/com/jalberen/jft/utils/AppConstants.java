/*
 * Groups the app's shared string and int constants into nested interfaces by topic: crypto
 * settings, channel and business codes, status and switch flags, error names, and the keys used
 * for stored and passed values. Every field is implicitly public, static and final because it sits
 * in an interface, so callers read them as AppConstants.Group.NAME and no instance is ever made.
 * Many values repeat within and across groups ("00", "01", "1", "2"). Two constants from different
 * groups can therefore compare equal as strings, and only the caller's context tells them apart.
 */
package com.jalberen.jft.utils;

/**
 * 全局常量统一定义类
 */
public interface AppConstants {

    /**
     * 算法配置
     */
    interface CryptoConfig {
        /**
         * Interface String fields initialised with literals are compile-time constants and are
         * inlined into the classes that use them, so a changed value only reaches classes that are
         * recompiled.
         */
        String AUTH_KEY = "YOUR_AUTH_KEY";
        /** 轧卡因子 */
        String CARD_FACTOR = "YOUR_CARD_FACTOR";
        /** 公钥 */
        String PUBLIC_KEY = "3081890281810092d9d8d04fb5f8ef9b8374f21690fd46fdbf49b40eeccdf416b4e2ac2044b0cfe3bd67eb4416b26fd18c9d3833770a526fd1ab66a83ed969af74238d6c900403fc498154ec74eaf420e7338675cad7f19332b4a56be4ff946b662a3c2d217efbe4dc646fb742b8c62bfe8e25fd5dc59e7540695fa8b9cd5bfd9f92dfad009d230203010001";
        String ENCRYPT_KEY ="YOUR_ENCRYPT_KEY";
    }

    /**
     * 渠道号定义
     */
    interface ChannelCodes {
        /** 秒到渠道号 */
        String SECOND_ARRIVAL = "1004";
        /** T0渠道号 */
        String T0 = "1005";
        /**
         * These three codes differ only in width; "01", "001" and "000" never equal one another,
         * so the caller must pick the one whose length the receiver compares against.
         */
        String CODE_01 = "01";
        String CODE_001 = "001";
        String CODE_000 = "000";
    }

    /**
     * 业务开关标识
     */
    interface SwitchFlags {
        /** 提现业务开启 */
        String WITHDRAW_OPEN = "01";
        /** 提现业务关闭 */
        String WITHDRAW_CLOSED = "00";
    }

    /**
     * 账户状态标识
     */
    interface StatusFlags {
        /** 未开通 */
        String NOT_OPENED = "null";
        /** 注册微营销中 */
        String REGISTERING = "1";
        /** 已开通 */
        String OPENED = "2";
        /** 查询余额 注册失败 */
        String BALANCE_REGISTER_FAILED = "1";
        /** 查询余额 注册成功 */
        String BALANCE_REGISTER_SUCCESS = "2";
    }

    /**
     * 彩票状态Key
     */
    interface LotteryStatusKeys {
        /** 彩票业务状态 */
        String BUSINESS_STATUS = "APP_LOTTERY_BUSINESS_STATUS";
        /** 彩票支付状态 */
        String PAY_STATUS = "APP_LOTTERY_PAY_STATUS";
    }

    /**
     * 开启/关闭标识
     */
    interface OnOffFlags {
        /** 开 */
        String ON = "01";
        /** 关 */
        String OFF = "00";
    }

    /**
     * 语言标识
     */
    interface LanguageCodes {
        /** 中文 */
        String ZH = "zh";
        /** 英文 */
        String EN = "en";
        /** 维语 */
        String UG = "ug";
    }

    // ========== 请求参数常量 ==========
    /** 商户号请求常量 */
    interface MerchantCodes {
        /**
         * CODE_00 to CODE_99 and TYPE_00 to TYPE_02 hold the same kind of two-digit strings; for
         * example, TYPE_00 equals CODE_00, so either sends the same value.
         */
        String CODE_00 = "00";
        String CODE_01 = "01";
        String CODE_02 = "02";
        String CODE_03 = "03";
        String CODE_99 = "99";
        /** 分润商户地址key */
        String MERCHANT_ADDRESS_KEY = "金控商户地址";
        /** 分润商户key */
        String MERCHANT_KEY = "金控商户";
        /**
         * VALUE_1000000 is a string, not a number; compare it with equals, or parse it before
         * doing arithmetic.
         */
        String VALUE_1000000 = "1000000";
        String TYPE_00 = "00";
        String TYPE_01 = "01";
        String TYPE_02 = "02";
        String ITEM_01 = "01";
        String ITEM_02 = "02";
        String ITEM_03 = "03";
        String ITEM_04 = "04";
        String ITEM_05 = "05";
        String ITEM_06 = "06";
    }

    // ========== 数量/分页常量 ==========
    /** 数量常量 */
    interface LevelFlags {
        /**
         * These are ints, while PreferenceKeys.LEVEL_1 to LEVEL_3 are the strings "1" to "3"; an
         * Integer never equals a String, so mixing the two groups in equals never matches.
         */
        int LEVEL_1 = 1;
        int LEVEL_2 = 2;
    }

    // ========== 验证常量 ==========
    /** 登录/交易类型标识 */
    interface TypeCodes {
        /**
         * TypeCodes repeat the same "00" to "03" strings used by MerchantCodes, so only the
         * calling context shows which meaning a value has.
         */
        String TYPE_00 = "00";
        String TYPE_01 = "01";
        String TYPE_02 = "02";
        String TYPE_03 = "03";
    }

    /**
     * 二进制编码常量
     */
    interface BinaryCodes {
        /**
         * These codes are compared as strings, so leading zeros count: "00010" and "000110" differ
         * in length and never match each other.
         */
        String CODE_00010 = "00010";
        String CODE_00011 = "00011";
        String CODE_000110 = "000110";
        String CODE_000111 = "000111";
    }

    /**
     * 页面参数Key
     */
    interface RegisterResultKeys {
        /**
         * The value string, not the constant name, is what ends up in a map or bundle; renaming a
         * constant is harmless, but editing its string changes the key.
         */
        String RESULT_TYPE = "register_result_type";
        String RESULT_CONTENT = "register_result_content";
        String SET_PASSWORD = "set_password";
    }

    /**
     * 模式编码
     */
    interface ModeCodes {
        /**
         * ModeCodes are two-digit strings; ModeFlags below hold the same numbers as ints (1 and
         * 2), so converting between them needs zero-padded formatting.
         */
        String MODE_01 = "01";
        String MODE_02 = "02";
    }

    /**
     * 区域编码
     */
    interface RegionCodes {
        /**
         * Region codes keep their leading zeros as strings; parsing "043" to an int gives 43, and
         * turning that back into a string no longer equals the constant.
         */
        String CODE_000 = "000";
        String CODE_162 = "162";
        String CODE_043 = "043";
        String CODE_148 = "148";
    }

    /**
     * Int counterparts of ModeCodes: MODE_1 is 1 while ModeCodes.MODE_01 is "01".
     */
    interface ModeFlags {
        int MODE_1 = 1;
        int MODE_2 = 2;
    }

    /**
     * 业务类型编码
     */
    interface BusinessTypeCodes {
        /**
         * Each business type code pairs a letter prefix with a two-digit suffix, and all eight
         * strings are distinct.
         */
        String CODE_P01 = "P01";
        String CODE_P02 = "P02";
        String CODE_W01 = "W01";
        String CODE_W02 = "W02";
        String CODE_A01 = "A01";
        String CODE_A02 = "A02";
        String CODE_U01 = "U01";
        String CODE_U02 = "U02";
    }

    /**
     * StateFlags repeat the values of OnOffFlags.OFF and ON, "00" and "01".
     */
    interface StateFlags {
        String STATE_00 = "00";
        String STATE_01 = "01";
    }

    // ========== 升级常量 ==========
    /** 升级标识 */
    interface ResultCodes {
        /** 商户不需要升级 */
        int NO_UPGRADE = 1;
        /** 需要升级 */
        int FORCE_UPGRADE = -1;
        /** 需要通知商户升级 */
        int NOTIFY_UPGRADE = 0;
    }

    /**
     * 错误类型
     */
    interface ErrorTypes {
        /**
         * Error type names are fixed strings; CODE_0002 is the only one holding a numeric code
         * rather than a name.
         */
        String REQUEST_ERROR = "RequestError";
        String RESPONSE_PARAM_ERROR = "ResponseParamError";
        String CLASS_CAST_ERROR = "ClassCastError";
        String ILLEGAL_ACCESS_ERROR = "IllegalAccessError";
        String SOCKET_TIMEOUT_ERROR = "SocketTimeOutError";
        String UNKNOWN_ERROR = "UnknownError";
        String FILE_DOWNLOAD_ERROR = "FileDownloadError";
        String CODE_0002 = "0002";
    }

    // ========== 其他常量 ==========
    /**
     * 登录方式常量
     */
    interface LoginTypeConstants {
        /** 未设置 */
        int NONE = 0;
        /** 手势密码 */
        int GESTURE = 1;
        /** 用户名密码 */
        int USERNAME_PASSWORD = 2;
        /** 指纹登录 */
        int FINGERPRINT = 3;
    }

    /**
     * 手势密码相关常量
     */
    interface GesturePwdConstants {
        /** 设置手势密码 */
        int MODE_SET = 0;
        /** 重设密码 */
        int MODE_RESET = 1;
        /** 清除手势密码 */
        int MODE_CLEAR = 2;
        /** 保存用户手势密码Key */
        String KEY_GESTURE_PWD = "gesture_pwd_key";
    }

    /**
     * 存储及页面参数Key
     */
    interface PreferenceKeys {
        /**
         * This group mixes lookup keys with plain values (VALUE_60, CODE_02, YES/NO, flag and
         * state codes) and two ints; only the string entries can serve as keys for string-keyed
         * stores.
         */
        String INTENT_BUNDLE_NAME = "Intent_bundle_name";
        String LOGIN_TYPE = "login_type";
        String LOGIN_TYPE_GESTURE = "login_type_gesture";
        String LOGIN_TYPE_USERNAME_PWD = "login_type_username_pwd";
        String PROVINCE_LIST = "Province_List";
        /**
         * PROVINCE_LIST_ALT holds the same string as PROVINCE_LIST, so both constants read and
         * write the same entry.
         */
        String PROVINCE_LIST_ALT = "Province_List";
        String MERC_ID = "MERC_ID";
        /**
         * TOKEN_ID is the key that SecurityUtils overwrites with an empty string when the login
         * countdown ends.
         */
        String TOKEN_ID = "TOKEN_ID";
        String INMNO = "INMNO";
        String LOGIN_NAME = "LOGIN_NAME";
        String UPGRADE = "UPGRADE";
        String ACCOUNT_STATUS = "ACCOUNTSTATUS";
        String IS_BRUSH = "ISBRUSH";
        String IS_BRUSH_TRADE = "ISBRUSH_TRADE";
        String TRADE_TYPE = "trade_type";
        String IS_BRUSH_T0 = "IS_BRUSH_T0";
        String MOBILE_OPERATE_TYPE = "MOBILEOPERATETYPE";
        String LOGIN_TIME = "LOGINTIME";
        String LOGIN_MODULE = "LOGINMODULE";
        String LOCAL_PROVINCE = "LOCALPROVINCE";
        String LOCAL_CITY = "LOCALCITY";
        String LATITUDE = "LATITUDE";
        /**
         * The key actually used is the value "LONTITUDE", not the constant name; an entry saved
         * under this spelling is found only with this exact string.
         */
        String LONGITUDE = "LONTITUDE";
        String ADCD = "ADCD";
        String UPDATE_ACCOUNT_AMOUNT = "UPDATE_ACCOUNT_AMOUNT";
        String UPDATE_ACCOUNT_PROFILE = "UPDATE_ACCOUNT_PROFILE";
        String UPDATE_AUTH_STATUS = "UPDATE_AUTH_STATUS";
        String UPDATE_DEFAULT_SETTLE_CARD = "UPDATE_DEFAULT_SETTLE_CARD";
        String UPDATE_DEFAULT_SETTLE_CARD_INFO = "UPDATE_DEFAULT_SETTLE_CARD_INFO";
        String UPDATE_TRADE_TYPE_SWITCH_INFO = "UPDATE_TRADE_TYPE_SWITCH_INFO";
        String UPDATE_WORK_KEY_TIME = "UpdateWorkKey_Time";
        String CARD_RESULT = "CardResult";
        String TRADE_SUM = "TradeSum";
        String TRADE_AMOUNT = "tradeAmount";
        String POS_FACT_ID = "Pos_FactId";
        /**
         * Unlike its neighbours, SIGN_PIC_FILE_NAME is a file name with an extension rather than a
         * lookup key.
         */
        String SIGN_PIC_FILE_NAME = "sign_pic.jpg";
        String SIGN_PIC_PATH = "sign_pic_path";
        String TRADE_DATA = "tradeData";
        String FLOWING_NO = "flowingNo";
        String BAT_NO = "batNo";
        String PHONE_RECHARGE = "PhoneRecharge";
        String LOTTERY_PAY_ORDER_NUMBER = "lottery_payordernumber";
        String IS_AUTH_SWIPER_CARD = "Is_Auth_SwiperCard";
        String BANK_CARD_NUM_EMPTY = "bankCardNumEmpty";
        String VALUE_60 = "60";
        String SELECT_POS = "selectPos";
        String TRADE_ADDRESS = "tradeAddress";
        String JK_UPLOAD = "jk_upload";
        String AUTH_OTHER_CARD = "AuthOtherCard";
        String LOGIN_PASSWORD = "loggin_password";
        String DEVICE_TYPE = "device_type";
        /**
         * SecurityUtils also uses DEVICE_STATUS_CODE as the attribute name it removes from
         * WalletApplication on login timeout.
         */
        String DEVICE_STATUS_CODE = "device_status_code";
        String ONLY_CONNECT_DEVICE = "only_connect_device";
        String NAME_CERTIFY = "name_certify";
        String AUTH_FACE_STATUS = "Auth_face_status";
        String IS_COME_FROM_BLUETOOTH = "isComeFromBluetooth";
        String SWITCH_LANGUAGE = "Switch_Language";
        String WARN_UPGRADE = "Warn_upgrade";
        String ACCOUNT_VIP = "Account_Vip";
        String SWIPE_TRADE_TYPE = "swipe_trade_type";
        String SETTLE_BANK_LIST = "SETTLE_BANK_LIST";
        String SETTLE_BANK_ADD = "SettleBankAdd";
        String CURRENT_DEVICE_SN = "current_device_sn";
        String CODE_02 = "02";
        String IS_MPOS_SELECT = "is_mpos_select";
        /**
         * DEFAULT_CODE and DEFAULT_CODE_2 are both six zeros and compare equal.
         */
        String DEFAULT_CODE = "000000";
        String DEFAULT_CODE_2 = "000000";
        /**
         * When this is passed to FileProvider, it has to equal the authority declared for the
         * provider, or building a content URI fails.
         */
        String FILE_PROVIDER_AUTHORITY = "com.jalberen.jft.fileprovider";
        String FLAG_30 = "30";
        String FLAG_31 = "31";
        String FLAG_32 = "32";
        String STATE_30 = "30";
        String STATE_31 = "31";
        /**
         * This absolute directory ends in a slash, so UPDATE_APK_DIR + UPDATE_APK_NAME gives the
         * full file path.
         */
        String UPDATE_APK_DIR = "/sdcard/updateAPK/";
        String UPDATE_APK_NAME = "jftupdate.apk";
        /**
         * YES and NO are the strings "1" and "0"; INT_FLAG_0 and INT_FLAG_1 below hold the same
         * digits as ints.
         */
        String YES = "1";
        String NO = "0";
        int INT_FLAG_0 = 0;
        int INT_FLAG_1 = 1;
        String IS_SUPPORT = "is_support";
        String NO_PIN_AMOUNT = "no_pin_amount";
        String NO_PRINT_AMOUNT = "no_print_amount";
        String POS_SN = "Pos_Sn";
        String JFT = "JFT";
        String IS_BLACK = "is_black";
        /**
         * STATUS_*, LEVEL_* and TYPE_* share the values "1" and "2", so a value alone does not
         * show which group it came from.
         */
        String STATUS_1 = "1";
        String STATUS_2 = "2";
        String LEVEL_1 = "1";
        String LEVEL_2 = "2";
        String LEVEL_3 = "3";
        String TYPE_1 = "1";
        String TYPE_2 = "2";
        String AD_SUB_LIST = "AD_SUB_LIST";
        String IS_INPUT_LOCATION = "is_input_location";
        String MANUAL_LOCATION = "manual_location";
        String SERVICE_ACTIVITY_SWITCH_CODE = "service_activity_switch_code";
        String SERVICE_ACTIVITY_SWITCH_NAME = "service_activity_switch_name";
        String SERVICE_ACTIVITY_SWITCH_CONTENT = "service_activity_switch_content";
        /**
         * SWITCH_00 and SWITCH_01 equal OnOffFlags.OFF and ON by value.
         */
        String SWITCH_00 = "00";
        String SWITCH_01 = "01";
        String SMART_SERVICE_SWITCH_STATUS = "smart_service_switch_status";
        String IS_SMART_SERVICE_ONE = "is_smart_service_one";
        String USER_AUTH_STATUS_INFO = "USER_AUTH_STATUS_INFO";
    }

    /**
     * Three consecutive int options, 1 to 3.
     */
    interface OptionFlags {
        int OPTION_1 = 1;
        int OPTION_2 = 2;
        int OPTION_3 = 3;
    }

}
