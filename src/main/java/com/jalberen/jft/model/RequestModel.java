/*
 * Defines the request objects this Android client builds before contacting its servers: an
 * abstract RequestModel root, three abstract families beneath it (app-server, trade-server and
 * file-server), and one static nested class per call. Every concrete class answers three routing
 * questions through overrides: HTTP verb, body style and target URL. The app-server family also
 * carries a trade code in a public TRDE_CODE field, which is copied from getTRDE_CODE while the
 * object is being constructed. A request is built with new, filled through setters and then turned
 * into text by toJson, which lets Gson walk every instance field of the runtime class, or by
 * toString, which lists public fields only. Nested instances share no state, and no setter
 * validates, trims or converts its input.
 */
package com.jalberen.jft.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.jalberen.jft.annotation.FieldFlags;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Root of every request type. Implementing Serializable here makes every nested request
 * serializable as well. Because all nested classes are static, an instance holds no hidden
 * reference to an enclosing object that would also have to be serialized. The class declares no
 * instance fields of its own, so everything a payload contains comes from the subclasses.
 */
public abstract class RequestModel implements Serializable {

    /**
     * Tells whoever sends the request which HTTP verb to use. Every concrete override here returns
     * a constant: POST everywhere except TicketImg, which returns GET, and BankCardAdd, which
     * returns null.
     */
    public abstract RequestMethod getRequestMethod();

    /**
     * Chooses how the payload is encoded. TYPE_PARAMS is returned by every class except four:
     * LotteryRecharge (TYPE_JSON), TicketImg (TYPE_FILE), QueryBankCardType (TYPE_TEXT_HTML) and
     * BankCardAdd (null).
     */
    public abstract RequestType getRequestType();

    /**
     * Target address of the request. Most classes return one shared notify address and differ only
     * in the trade code and fields they carry. A handful return a dedicated address. TicketImg
     * returns whatever setImgUrl last stored, which is null before the first call, and BankCardAdd
     * returns null.
     */
    public abstract String getUrl();

    /**
     * The verbs a request can declare. TicketImg is the only class that picks GET; every other
     * override that returns a value picks POST.
     */
    public enum RequestMethod {
        POST, GET
    }

    /**
     * Body styles available to getRequestType. TYPE_JSON, TYPE_FILE and TYPE_TEXT_HTML are each
     * returned by exactly one class, so a change to how one of them is handled touches a single
     * request type.
     */
    public enum RequestType {
        TYPE_PARAMS, //参数
        TYPE_JSON, //json
        TYPE_FILE,//文件加载
        TYPE_TEXT_HTML,//加载指定url页面
    }

    /**
     * 轧卡交易
     */
    public static final class TradeResult extends AppServerRequestModel{

        /**
         * Card trade report posted as parameters to the shared notify address. Every field is a
         * private String filled through setters, so Gson writes each one that has been set and,
         * with its default settings, leaves out those still null. Because the fields are private,
         * toString never lists them; it reads public fields only, which here means just the
         * inherited TRDE_CODE. Only amount and mobile can be read back, through getAmount and
         * getMobile.
         */
        @FieldFlags
        private String EA;
        @FieldFlags
        private String activityStatus;//是否参与活动
        @FieldFlags
        private String adcd;//省地区代码-城市代码
        /**
         * Amount stays a String, so its format, scale and currency handling are entirely the
         * caller's choice; nothing in this class parses or checks it.
         */
        @FieldFlags
        private String amount;
        @FieldFlags
        private String batNo;
        @FieldFlags
        private String cardExpDate;
        @FieldFlags
        private String cardid;//卡ID
        @FieldFlags
        private String flowingNo;
        @FieldFlags
        private String ic55;
        @FieldFlags
        private String icCardSn;
        @FieldFlags
        private String inputMode;
        @FieldFlags
        private String isMposSelect;
        @FieldFlags
        private String isNameCertify;
        /**
         * latitude and longitude are plain Strings, so coordinates go out in whatever textual form
         * the caller produced.
         */
        @FieldFlags
        private String latitude;//纬度
        @FieldFlags
        private String longitude;//经度
        @FieldFlags
        private String mac;
        @FieldFlags
        private String mobile;
        @FieldFlags
        private String pin;
        @FieldFlags
        private String routeVerison;
        @FieldFlags
        private String signatureUUID;
        @FieldFlags
        private String t0Flag;
        @FieldFlags
        private String terminalSn;
        /**
         * track2 and track3 hold whatever strings the caller passes in. Nothing here checks their
         * length, formatting or encoding before they reach the payload.
         */
        @FieldFlags
        private String track2;
        @FieldFlags
        private String track3;
        @FieldFlags
        private String tradeAddress;
        @FieldFlags
        private String tradeT0Flag;
        @FieldFlags
        private String transferTime;

        @FieldFlags
        private String userId;
        @FieldFlags
        private String value;

        /**
         * This getter and getMobile are the only two reads exposed by this class. Every other
         * field can be written from outside through a setter but not read back.
         */
        public String getAmount() {
            return amount;
        }

        /**
         * The setters that follow are plain assignments with no checks. Passing null clears a
         * field, so it drops out of Gson's default output instead of being sent as an empty value.
         */
        public void setInputMode(String inputMode) {
            this.inputMode = inputMode;
        }

        public void setFlowingNo(String flowingNo) {
            this.flowingNo = flowingNo;
        }

        public void setBatNo(String batNo) {
            this.batNo = batNo;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setTrack2(String track2) {
            this.track2 = track2;
        }

        public void setTrack3(String track3) {
            this.track3 = track3;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setTerminalSn(String terminalSn) {
            this.terminalSn = terminalSn;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

        public void setTransferTime(String transferTime) {
            this.transferTime = transferTime;
        }

        public void setT0Flag(String t0Flag) {
            this.t0Flag = t0Flag;
        }

        public void setSignatureUUID(String signatureUUID) {
            this.signatureUUID = signatureUUID;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setIc55(String ic55) {
            this.ic55 = ic55;
        }

        public void setIcCardSn(String icCardSn) {
            this.icCardSn = icCardSn;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setTradeAddress(String tradeAddress) {
            this.tradeAddress = tradeAddress;
        }

        public void setCardExpDate(String cardExpDate) {
            this.cardExpDate = cardExpDate;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setCardid(String cardid) {
            this.cardid = cardid;
        }

        public void setTradeT0Flag(String tradeT0Flag) {
            this.tradeT0Flag = tradeT0Flag;
        }

        public void setIsNameCertify(String isNameCertify) {
            this.isNameCertify = isNameCertify;
        }

        public void setIsMposSelect(String isMposSelect) {
            this.isMposSelect = isMposSelect;
        }

        public void setEA(String EA) {
            this.EA = EA;
        }

        public void setAdcd(String adcd) {
            this.adcd = adcd;
        }

        public void setActivityStatus(String activityStatus) {
            this.activityStatus = activityStatus;
        }

        public void setRouteVerison(String routeVerison) {
            this.routeVerison = routeVerison;
        }

        /**
         * Unlike the other subclasses, this returns the TRDE_CODE field itself rather than a
         * literal. When the base initializer calls it during construction, the field still holds
         * its default null, so TRDE_CODE starts as null here. It takes a value only when
         * setTRDE_CODE, or a direct assignment to the public field, supplies one.
         */
        @Override
        public String getTRDE_CODE() {
            return TRDE_CODE;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 提交用户认证信息
     */
    public static final class SubmitUserAuthInfo extends AppServerRequestModel {
        /**
         * Identity and bank-card submission carrying trade code U101. TOKEN_ID and mNo are
         * package-private while the other fields are private. Gson does not care about the
         * difference, but it means code in this package can assign those two directly without
         * going through the setters.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        private String bankCard;
        @FieldFlags
        private String bankCardNo;
        @FieldFlags
        private String idCardBack;
        @FieldFlags
        private String idCardDateEnd;
        /**
         * Kept as a separate String next to idCardDateStart and idCardDateEnd. Nothing in this
         * class ties the three together, so which of them to fill, and in what format, is left to
         * the caller.
         */
        @FieldFlags
        private String idCardDateLongTerm;
        @FieldFlags
        private String idCardDateStart;
        @FieldFlags
        private String idCardFace;
        @FieldFlags
        private String idCardNo;
        @FieldFlags
        private String mName;
        @FieldFlags
        String mNo;
        @FieldFlags
        private String ocr;
        @FieldFlags
        private String phoneNo;

        /**
         * The setter name setmNo keeps the field's lower-case m after set. The JSON key comes from
         * the field name mNo, not from this method name.
         */
        public void setmNo(String mNo) {
            this.mNo = mNo;
        }

        public void setmName(String mName) {
            this.mName = mName;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public void setBankCardNo(String bankCardNo) {
            this.bankCardNo = bankCardNo;
        }

        public void setOcr(String ocr) {
            this.ocr = ocr;
        }

        public void setIdCardFace(String idCardFace) {
            this.idCardFace = idCardFace;
        }

        public void setIdCardBack(String idCardBack) {
            this.idCardBack = idCardBack;
        }

        public void setBankCard(String bankCard) {
            this.bankCard = bankCard;
        }

        public void setIdCardDateStart(String idCardDateStart) {
            this.idCardDateStart = idCardDateStart;
        }

        public void setIdCardDateEnd(String idCardDateEnd) {
            this.idCardDateEnd = idCardDateEnd;
        }

        public void setIdCardDateLongTerm(String idCardDateLongTerm) {
            this.idCardDateLongTerm = idCardDateLongTerm;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            // This literal is what the base-class initializer copies into TRDE_CODE when an
            // instance is created. Editing it changes the code of every new instance with no
            // setter call involved, while instances already built keep the old value.
            return "U101";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code U100 with only mNo and TOKEN_ID. The class is declared without final, so
     * it could be subclassed, and a subclass overriding getTRDE_CODE would change what the base
     * initializer stores for that subclass.
     */
    public static class UserAuthStatus extends AppServerRequestModel{
            /**
             * Both fields are package-private with no getters, so once set they can be read only
             * through Gson output or by code in this package.
             */
            @FieldFlags
            String mNo;
            @FieldFlags
            String TOKEN_ID;

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        public void setmNo(String mNo) {
            this.mNo = mNo;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "U100";
        }
    }

    /**
     * 智刷通道(二维码) 开通状态查询接口
     */
    public static class QuerySmartServiceStatus extends AppServerRequestModel {

        /**
         * Carries trade code S001 with a session token and mercId. Both fields are
         * package-private, so package code may assign them directly instead of calling the
         * setters.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "S001";
        }
    }

    /**
     * 手机激活激活开关
     */
    public static class ActivitySwitch extends AppServerRequestModel {

        /**
         * Carries trade code M616 with merchantId, while many neighbouring classes name their
         * merchant field mercId or merchantNo. Gson takes keys from field names, so renaming any
         * of these fields changes the parameter name that goes out.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String merchantId;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M616";
        }
    }

    /**
     * 判断是否是vip
     */
    public static class AccountVip extends AppServerRequestModel {

        /**
         * Carries trade code I005 but, unlike most requests, targets its own dedicated address
         * instead of the shared notify address. TRDE_CODE is still filled during construction as
         * for every other class in this family.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/router/isVip.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "I005";
        }
    }

    /**
     * 地区智刷跳转规则设置
     */
    public static class MerchantSelectSwitch extends AppServerRequestModel {
        /**
         * Carries trade code I004 to a dedicated address, with provCode and cityCode next to the
         * merchant and token. Each code is a free String, and any left unset is left out of Gson's
         * output.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;
        @FieldFlags
        String provCode;
        @FieldFlags
        String cityCode;

        public void setProvCode(String provCode) {
            this.provCode = provCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/router/isStop.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "I004";
        }
    }

    /**
     * 获取广告
     */
    public static class ProjectCommonInfo extends AppServerRequestModel {

        /**
         * Carries trade code M615 with four descriptive Strings and no TOKEN_ID field, so its
         * payload holds no session token. The field named type is unrelated to getRequestType; it
         * is just another String parameter.
         */
        @FieldFlags
        String identification;
        @FieldFlags
        String advertisementType;
        @FieldFlags
        String platform;
        @FieldFlags
        String type;

        public void setType(String type) {
            this.type = type;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setAdvertisementType(String advertisementType) {
            this.advertisementType = advertisementType;
        }

        public void setIdentification(String identification) {
            this.identification = identification;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M615";
        }
    }

    /**
     * 判断当前智刷交易是否开启
     */
    public static class TradeSwitch extends AppServerRequestModel {

        /**
         * Same two fields as ActivitySwitch (TOKEN_ID and merchantId) and the same notify address.
         * The trade code literal, M667 here, is the only thing that separates the two payloads.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String merchantId;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M667";
        }
    }

    /**
     * 获取返现余额
     */
    public static class RebateBalance extends AppServerRequestModel {

        /**
         * Carries trade code M538, keyed by merchantNo. The two setters are the only way to fill
         * it from outside this package.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String merchantNo;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMerchantNo(String merchantNo) {
            this.merchantNo = merchantNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M538";
        }
    }

    /**
     * 通过流水号返回功分流水详情
     */
    public static class SettleDetial extends AppServerRequestModel {

        /**
         * Carries settleNo together with the merchant number and session token, each sent exactly
         * as set.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String merchantNo;
        @FieldFlags
        String settleNo;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setSettleNo(String settleNo) {
            this.settleNo = settleNo;
        }

        public void setMerchantNo(String merchantNo) {
            this.merchantNo = merchantNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "";
        }
    }

    /**
     * 返现流水查询
     */
    public static class SettleList extends AppServerRequestModel {

        /**
         * Carries trade code M537. Its paging values are Strings, so the caller converts page
         * numbers to text; if left null they are dropped from Gson's output. NoticeList differs:
         * its paging fields are primitive ints, which Gson always writes, as 0 when never set.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String merchantNo;
        @FieldFlags
        String settleDate;
        @FieldFlags
        String pageSize;
        @FieldFlags
        String pageNum;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMerchantNo(String merchantNo) {
            this.merchantNo = merchantNo;
        }

        public void setSettleDate(String settleDate) {
            this.settleDate = settleDate;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(String pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M537";
        }
    }

    /**
     * 添加反馈
     */
    public static class AddFeedBack extends AppServerRequestModel {

        /**
         * Carries trade code M703 with contact, text, image and title strings. photoImg is a
         * single String, so any image must already be in text form before it is set.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String merchantNo;
        @FieldFlags
        String phoneNo;
        @FieldFlags
        String contract;
        @FieldFlags
        String backContext;
        @FieldFlags
        String photoImg;
        @FieldFlags
        String title;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        /**
         * The argument given to setMercId is stored in merchantNo. The JSON key is therefore
         * merchantNo, whatever this method is called.
         */
        public void setMercId(String merchantNo) {
            this.merchantNo = merchantNo;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContract(String contract) {
            this.contract = contract;
        }

        public void setBackContext(String backContext) {
            this.backContext = backContext;
        }

        public void setPhotoImg(String photoImg) {
            this.photoImg = photoImg;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M703";
        }
    }

    /**
     * 意见反馈列表
     */
    public static class FeedBackList extends AppServerRequestModel {

        /**
         * Carries trade code M702 with merchantNo and String paging values. The order in which the
         * setters are called has no effect on the payload; only which fields end up non-null
         * matters.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String merchantNo;
        @FieldFlags
        String pageNum;
        @FieldFlags
        String pageSize;

        public void setMerchantNo(String merchantNo) {
            this.merchantNo = merchantNo;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(String pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M702";
        }
    }

    /**
     * 常见问题智能列表
     */
    public static class QuestionList extends AppServerRequestModel {

        /**
         * Carries trade code M701. isHot is a String flag whose accepted values are not checked
         * here, so any text passed in is sent unchanged.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String pageNum;
        @FieldFlags
        String pageSize;
        @FieldFlags
        String isHot;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(String pageNum) {
            this.pageNum = pageNum;
        }

        public void setIsHot(String isHot) {
            this.isHot = isHot;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M701";
        }
    }

    /**
     * 绑定银行卡校验
     */
    public static class AuthBankCard extends AppServerRequestModel {
        /**
         * Holds the same TOKEN_ID and mercId pair as AccountVip, but posts to the shared notify
         * address with trade code M552 instead of AccountVip's dedicated address and code.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M552";
        }
    }

    /**
     * 获取最新二维码数据
     */
    public static class QueryQRCodeResult extends AppServerRequestModel {
        /**
         * Carries trade code T003 and has no session token field. Its three private fields reach
         * the outside only through Gson; toString, which reads public fields only, shows just
         * TRDE_CODE.
         */
        @FieldFlags
        private String UUID;
        @FieldFlags
        private String sign;
        @FieldFlags
        private String E5;

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }

        public void setE5(String e5) {
            this.E5 = e5;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "T003";
        }
    }

    /**
     * 查询二维码扫描结果
     */
    public static class TradeQRCode extends AppServerRequestModel {
        /**
         * Carries trade code T002. Unlike its neighbours it pre-fills two fields with literals and
         * exposes getters for SN, BATNUMBER and FLOWINGNUMBER, so those three values can be read
         * back after the request has been filled.
         */
        @FieldFlags
        private String sign;
        @FieldFlags
        private String E5;
        @FieldFlags
        private String EC;
        @FieldFlags
        private String EB;
        @FieldFlags
        private String adcd;
        /**
         * Starts with a preset literal, so this parameter is present even if setIN_MOD is never
         * called. Calling setIN_MOD(null) removes it from Gson's default output.
         */
        @FieldFlags
        private String IN_MOD = "06";
        @FieldFlags
        private String TTXN_AMT;
        @FieldFlags
        private String MERC_CD;
        /**
         * Also preset by the field initializer. The setter can replace the value, and passing null
         * drops the key from Gson's output entirely.
         */
        @FieldFlags
        private String CCY = "156";

        @FieldFlags
        private String TRADEADDRESS;

        //交易批次号
        @FieldFlags
        private String BATNUMBER;
        @FieldFlags
        private String FLOWINGNUMBER;

        @FieldFlags
        private String SN;

        public void setMERC_CD(String MERC_CD) {
            this.MERC_CD = MERC_CD;
        }

        public void setTTXN_AMT(String TTXN_AMT) {
            this.TTXN_AMT = TTXN_AMT;
        }

        public void setIN_MOD(String IN_MOD) {
            this.IN_MOD = IN_MOD;
        }

        public void setCCY(String CCY) {
            this.CCY = CCY;
        }

        /**
         * No this prefix is needed because the parameter e5 differs from the field E5 only in
         * case. Java names are case-sensitive, so renaming the parameter to E5 would turn this
         * line into a self-assignment that leaves the field unchanged.
         */
        public void setE5(String e5) {
            E5 = e5;
        }

        public void setEC(String EC) {
            this.EC = EC;
        }

        public void setEB(String EB) {
            this.EB = EB;
        }

        public void setTRADEADDRESS(String TRADEADDRESS) {
            this.TRADEADDRESS = TRADEADDRESS;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setAdcd(String adcd) {
            this.adcd = adcd;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        /**
         * SN, BATNUMBER and FLOWINGNUMBER are the only fields of this class with getters, so they
         * are the only values other code can read back from a built TradeQRCode.
         */
        public String getSN() {
            return SN;
        }

        public void setSN(String SN) {
            this.SN = SN;
        }

        public String getBATNUMBER() {
            return BATNUMBER;
        }

        public void setBATNUMBER(String BATNUMBER) {
            this.BATNUMBER = BATNUMBER;
        }

        public String getFLOWINGNUMBER() {
            return FLOWINGNUMBER;
        }

        public void setFLOWINGNUMBER(String FLOWINGNUMBER) {
            this.FLOWINGNUMBER = FLOWINGNUMBER;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "T002";
        }
    }

    /**
     * 小票查询
     */
    public static class SalesSlip extends AppServerRequestModel {
        /**
         * Carries trade code M125 with a session token and a uuid. uuid is private while TOKEN_ID
         * is package-private, which only changes who may assign them directly.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        private String uuid;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M125";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 公告详情
     */
    public static class NoticeDetial extends AppServerRequestModel {
        /**
         * Carries trade code M115. MID is sent exactly as given; no format is applied.
         */
        @FieldFlags
        String MID;
        @FieldFlags
        String TOKEN_ID;

        public void setMID(String MID) {
            this.MID = MID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M115";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 交易列表
     */
    public static class TradeList extends AppServerRequestModel {
        /**
         * Carries trade code M120 with mercId, a date and String paging values, but no TOKEN_ID
         * field. tradeDate is a free String, so its format is whatever the caller supplies.
         */
        @FieldFlags
        String mercId;
        @FieldFlags
        String pageNum;
        @FieldFlags
        String pageSize;
        @FieldFlags
        String tradeDate;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTradeDate(String tradeDate) {
            this.tradeDate = tradeDate;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(String pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M120";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 绑定商户
     */
    public static final class BindMerchant extends AppServerRequestModel {
        /**
         * Carries trade code I002. Every field has both a getter and a setter, so values can be
         * read back after being set. The getters return the stored references unchanged.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String cityCode;
        @FieldFlags
        String ideNo;
        @FieldFlags
        String mcc;
        @FieldFlags
        String mercId;
        @FieldFlags
        String provCode;
        @FieldFlags
        String sn;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getMercId() {
            return mercId;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String getProvCode() {
            return provCode;
        }

        public void setProvCode(String provCode) {
            this.provCode = provCode;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getMcc() {
            return mcc;
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getIdeNo() {
            return ideNo;
        }

        public void setIdeNo(String ideNo) {
            this.ideNo = ideNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "I002";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code I001 with the location and mcc fields that BindMerchant also has, but
     * without ideNo and sn. Getters mirror every setter.
     */
    public static final class ManualMerchantList extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String cityCode;
        @FieldFlags
        String mcc;
        @FieldFlags
        String mercId;
        @FieldFlags
        String provCode;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getMercId() {
            return mercId;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String getProvCode() {
            return provCode;
        }

        public void setProvCode(String provCode) {
            this.provCode = provCode;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getMcc() {
            return mcc;
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "I001";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code I003 with only a session token and mercId, both readable back through
     * getters.
     */
    public static final class UsualMerchantList extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getMercId() {
            return mercId;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "I003";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code M708. The province field here is provinceCode, while BindMerchant and
     * ManualMerchantList call theirs provCode. Because Gson keys come from field names, the
     * parameter names differ between these requests.
     */
    public static final class LocationMccList extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String cityCode;
        @FieldFlags
        String mercId;
        @FieldFlags
        String provinceCode;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getMercId() {
            return mercId;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String getProvinceCode() {
            return provinceCode;
        }

        public void setProvinceCode(String provinceCode) {
            this.provinceCode = provinceCode;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M708";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code M706 with just a session token and mercId, each exposed through a getter
     * and a setter.
     */
    public static final class MccList extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getMercId() {
            return mercId;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M706";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code M707 with province, city and area given as names, while the location
     * requests above use codes. Each name is a free String.
     */
    public static final class LocationCode extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String areaName;
        @FieldFlags
        String cityName;
        @FieldFlags
        String mercId;
        @FieldFlags
        String provinceName;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getMercId() {
            return mercId;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M707";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 添加本地数据列表数据
     */
    public static final class BankCardAddResult extends AppServerRequestModel {

        /**
         * Carries trade code M561 with card, bank and branch details. BankCardAdd and
         * DeleteBankCardInfo return the same code. DeleteBankCardInfo shares the operType, cardNo,
         * cardNm, bankNo and TOKEN_ID field names with this class, so those keys match between the
         * two payloads.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String operType;
        @FieldFlags
        String lbnkNo;
        @FieldFlags
        String mno;
        @FieldFlags
        String actTyp;
        @FieldFlags
        String cardNo;
        @FieldFlags
        String cardNm;
        @FieldFlags
        String bankNo;
        @FieldFlags
        String bankNm;
        @FieldFlags
        String lbnkNm;
        @FieldFlags
        String lbnkProv;
        @FieldFlags
        String lbnkCity;
        @FieldFlags
        String defaultFlg;
        @FieldFlags
        private String idCardNo;//身份证
        @FieldFlags
        String ocr;
        /**
         * Sent under exactly this spelling, because Gson uses the field name as the key. Renaming
         * the field would change the parameter name sent.
         */
        @FieldFlags
        String setttleCardImg;
        @FieldFlags
        String phoneNum;

        public void setOperType(String operType) {
            this.operType = operType;
        }

        public void setLbnkNm(String lbnkNm) {
            this.lbnkNm = lbnkNm;
        }

        public void setActTyp(String actTyp) {
            this.actTyp = actTyp;
        }

        public void setMno(String mno) {
            this.mno = mno;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setCardNm(String cardNm) {
            this.cardNm = cardNm;
        }

        public void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public void setBankNm(String bankNm) {
            this.bankNm = bankNm;
        }

        public void setLbnkProv(String lbnkProv) {
            this.lbnkProv = lbnkProv;
        }

        public void setLbnkCity(String lbnkCity) {
            this.lbnkCity = lbnkCity;
        }

        public void setLbnkNo(String lbnkNo) {
            this.lbnkNo = lbnkNo;
        }

        public void setDefaultFlg(String defaultFlg) {
            this.defaultFlg = defaultFlg;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public void setSetttleCardImg(String setttleCardImg) {
            this.setttleCardImg = setttleCardImg;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setOcr(String ocr) {
            this.ocr = ocr;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M561";
        }
    }

    /**
     * 银联成功获取银行列表
     */
    public static final class LoadBankList extends AppServerRequestModel {

        /**
         * Carries trade code M541 with party, queryType and cityCode. LoadSubBankList declares the
         * same four fields and returns the same code, so the two payloads are built the same way;
         * only the class name differs.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String party;
        @FieldFlags
        String queryType;
        @FieldFlags
        String cityCode;

        public void setQueryType(String queryType) {
            this.queryType = queryType;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public void setParty(String party) {
            this.party = party;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M541";
        }
    }

    /**
     * 关联银联银行地址数据
     */
    public static final class ProvinceCityList extends AppServerRequestModel {

        /**
         * Carries trade code M542 with cityType and supCityCode as free Strings, sent unchanged
         * next to the session token.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String cityType;
        @FieldFlags
        String supCityCode;

        public void setCityType(String cityType) {
            this.cityType = cityType;
        }

        public void setSupCityCode(String supCityCode) {
            this.supCityCode = supCityCode;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M542";
        }
    }

    /**
     * 查询支行信息
     */
    public static final class LoadSubBankList extends AppServerRequestModel {

        /**
         * Same trade code and field names as LoadBankList. A change to either class's fields or
         * code leaves the two payloads out of step.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String party;
        @FieldFlags
        String cityCode;
        @FieldFlags
        String queryType;

        public void setQueryType(String queryType) {
            this.queryType = queryType;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public void setParty(String party) {
            this.party = party;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M541";
        }
    }

    /**
     * 添加银行卡信息
     */
    public static final class BankCardAdd  extends AppServerRequestModel implements  Parcelable {


         /**
          * Card-detail holder that is both Serializable and Parcelable. Its fields are
          * package-private and carry no FieldFlags, yet toJson still serializes them all. toString
          * shows only TRDE_CODE plus the public static fields that reflection finds. The base
          * initializer still runs, so TRDE_CODE becomes M561 whichever constructor builds the
          * object.
          */
         String cardNo;//卡号
         String provinceCode;//省编号
         String proviceName;//省名称
         String cityCode;//市编号
         String cityName;//市名称
         String subBankCode;//支行  联行号
         String subBankName;//支行名称
         String bankName;//银行名称
         String bankCode;//银行编号
         /**
          * Primitive boolean, so it defaults to false and Gson always writes it. In a Parcel it
          * travels as a single byte.
          */
         boolean radioSetDefault;
         String bankCardImageStr;
         String idCardNo;
         String name;
         String ocr;

        /**
         * All three routing overrides of this class return null: method, type and URL. Unlike the
         * other requests, it supplies no verb, encoding or address of its own.
         */
        @Override
        public RequestMethod getRequestMethod() {
            return null;
        }

        @Override
        public RequestType getRequestType() {
            return null;
        }

        @Override
        public String getUrl() {
            return null;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setProvinceCode(String provinceCode) {
            this.provinceCode = provinceCode;
        }

        public void setProviceName(String proviceName) {
            this.proviceName = proviceName;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setSubBankCode(String subBankCode) {
            this.subBankCode = subBankCode;
        }

        public void setSubBankName(String subBankName) {
            this.subBankName = subBankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        /**
         * Getters here return the stored Strings unchanged; nothing is derived or formatted on the
         * way out.
         */
        public String getIdCardNo() {
            return idCardNo;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public void setOcr(String ocr) {
            this.ocr = ocr;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getProvinceCode() {
            return provinceCode;
        }

        public String getProviceName() {
            return proviceName;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getCityName() {
            return cityName;
        }

        public String getSubBankCode() {
            return subBankCode;
        }

        public String getSubBankName() {
            return subBankName;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getOcr() {
            return ocr;
        }

        public void setName(String name) {
            this.name = name;
        }



        public String getName() {
            return name;
        }

        public void setRadioSetDefault(boolean radioSetDefault) {
            this.radioSetDefault = radioSetDefault;
        }

       public boolean isRadioSetDefault() {
           return radioSetDefault;
       }

        public String getBankCardImageStr() {
            return bankCardImageStr;
        }

        public void setBankCardImageStr(String bankCardImageStr) {
            this.bankCardImageStr = bankCardImageStr;
        }

        @Override
        public String getTRDE_CODE() {
            return "M561";
        }

        /**
         * Declaring the Parcel constructor below removes Java's implicit default constructor. This
         * explicit no-argument constructor restores new BankCardAdd() for ordinary callers and for
         * Gson, which uses a no-argument constructor when one exists.
         */
        public BankCardAdd() {

        }

        /**
         * Zero declares that the parcel holds no file descriptors. Only Strings and one byte are
         * written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is a contract with the Parcel constructor below. Fourteen values are
            // written: nine Strings, then radioSetDefault as the tenth, then four more Strings.
            // Adding or moving a value here without the same change there shifts every later read
            // onto the wrong field.
            dest.writeString(this.cardNo);
            dest.writeString(this.provinceCode);
            dest.writeString(this.proviceName);
            dest.writeString(this.cityCode);
            dest.writeString(this.cityName);
            dest.writeString(this.subBankCode);
            dest.writeString(this.subBankName);
            dest.writeString(this.bankName);
            dest.writeString(this.bankCode);
            // The flag is packed into a byte: true is written as 1 and false as 0.
            dest.writeByte(this.radioSetDefault ? (byte) 1 : (byte) 0);

            dest.writeString(this.bankCardImageStr);

            dest.writeString(this.idCardNo);
            dest.writeString(this.name);
            // TRDE_CODE is not written to the parcel. The rebuilt object gets it again from the
            // base initializer, so the receiving side still sees M561 even if the sender had
            // changed it with setTRDE_CODE.
            dest.writeString(this.ocr);
        }

        /**
         * Reads the values back in exactly the order writeToParcel wrote them. The base-class
         * field initializer has already run before these assignments, so TRDE_CODE is M561 here
         * too.
         */
        protected BankCardAdd(Parcel in) {
            this.cardNo = in.readString();
            this.provinceCode = in.readString();
            this.proviceName = in.readString();
            this.cityCode = in.readString();
            this.cityName = in.readString();
            this.subBankCode = in.readString();
            this.subBankName = in.readString();
            this.bankName = in.readString();
            this.bankCode = in.readString();
            // Any non-zero byte counts as true. writeToParcel only ever writes 0 or 1, so the
            // round trip keeps the original value.
            this.radioSetDefault = in.readByte() != 0;
            this.bankCardImageStr = in.readString();

            this.idCardNo = in.readString();
            this.name = in.readString();
            this.ocr = in.readString();
        }

        /**
         * Android looks up this public static field to rebuild instances. createFromParcel hands
         * the parcel to the protected constructor, and newArray returns an array of nulls of the
         * requested size; for example, newArray(3) gives three null slots.
         */
        public static final Creator<BankCardAdd> CREATOR = new Creator<BankCardAdd>() {
            @Override
            public BankCardAdd createFromParcel(Parcel source) {
                return new BankCardAdd(source);
            }

            @Override
            public BankCardAdd[] newArray(int size) {
                return new BankCardAdd[size];
            }
        };
    }

    /**
     * 获取结算卡列表
     */
    public static final class SettleCardList extends AppServerRequestModel {

        /**
         * Carries trade code M502 with only a session token. SendVerifyCode returns the same code.
         */
        @FieldFlags
        String TOKEN_ID;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M502";
        }
    }

    /**
     * 结算银行卡列表
     */
    public static final class SettleBankCardList extends AppServerRequestModel {
        /**
         * Carries trade code M111 with the upper-case keys DAT_TYP and MERC_ID, the same naming
         * AccountProfile and AccountAmount use; Gson writes field names exactly as declared.
         */
        @FieldFlags
        String DAT_TYP;
        @FieldFlags
        String MERC_ID;
        @FieldFlags
        String TOKEN_ID;

        public void setDAT_TYP(String DAT_TYP) {
            this.DAT_TYP = DAT_TYP;
        }

        public String getMERC_ID() {
            return MERC_ID;
        }

        public void setMERC_ID(String MERC_ID) {
            this.MERC_ID = MERC_ID;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M111";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 获取终端设备SN号
     */
    public static final class PosBindList extends AppServerRequestModel{

        /**
         * Carries trade code P101 with a session token and mercId. The getters return exactly what
         * the setters stored.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getMercId() {
            return mercId;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "P101";
        }
    }

    /**
     * 提交进件信息接口
     */
    public static final class IDCardAuth  extends AppServerRequestModel{
        /**
         * Carries trade code M523, the same code AuthConsumerCard returns. The fields ending in
         * Path are plain Strings supplied by the caller. Only name and TOKEN_ID have getters.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        @FieldFlags
        String name;
        @FieldFlags
        String idCardNo;
        @FieldFlags
        String idCardFacePath;
        @FieldFlags
        String idCardBackPath;
        @FieldFlags
        String idCardHandPath;
        @FieldFlags
        String creditCardPath;

        @FieldFlags
        String bankNum;
        @FieldFlags
        String operateLicNumber;
        @FieldFlags
        String operateChineseName;
        @FieldFlags
        String businessAddress;
        @FieldFlags
        String phoneNum;
        @FieldFlags
        String signPath;
        @FieldFlags
        String mcc;
        /**
         * This flag is a package-private field of this class. It is unrelated to the public flag
         * declared in TradeServerRequestModel, which this class does not extend.
         */
        @FieldFlags
        String flag;

        public void setBankNum(String bankNum) {
            this.bankNum = bankNum;
        }

        public void setCreditCardPath(String creditCardPath) {
            this.creditCardPath = creditCardPath;
        }

        public void setIdCardBackPath(String idCardBackPath) {
            this.idCardBackPath = idCardBackPath;
        }

        public void setIdCardFacePath(String idCardFacePath) {
            this.idCardFacePath = idCardFacePath;
        }

        public void setIdCardHandPath(String idCardHandPath) {
            this.idCardHandPath = idCardHandPath;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String  getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOperateChineseName(String operateChineseName) {
            this.operateChineseName = operateChineseName;
        }

        public void setOperateLicNumber(String operateLicNumber) {
            this.operateLicNumber = operateLicNumber;
        }

        public void setBusinessAddress(String businessAddress) {
            this.businessAddress = businessAddress;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setSignPath(String signPath) {
            this.signPath = signPath;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M523";
        }
    }

    /**
     * 提交终端签名图片至服务页
     */
    public static final class UploadSignature extends AppServerRequestModel {

        /**
         * Carries trade code M202, keyed by userId and terminalSn, the same pair of names WorkKey
         * uses. signatureBuffer is a single String, so any binary image must already be encoded as
         * text before setSignatureBuffer is called.
         */
        @FieldFlags
        String userId;
        @FieldFlags
        String terminalSn;
        @FieldFlags
        String signatureBuffer;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setTerminalSn(String terminalSn) {
            this.terminalSn = terminalSn;
        }

        public void setSignatureBuffer(String signatureBuffer) {
            this.signatureBuffer = signatureBuffer;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M202";
        }
    }

    /**
     * 认证通道接口
     */
    public static final class AuthStatus extends AppServerRequestModel {

        /**
         * Carries trade code M524, which StatusSearch also returns. This class adds isMpos to the
         * phone, merchant and token fields that StatusSearch holds.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;
        @FieldFlags
        String phoneNo;
        @FieldFlags
        String isMpos;

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public void setIsMpos(String isMpos) {
            this.isMpos = isMpos;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M524";
        }
    }

    /**
     * 商户详情查询接口
     */
    public static final class AccountProfile extends AppServerRequestModel {

        /**
         * Carries trade code M551 with client details under the upper-case keys OSVERSION,
         * APPVERSION and PLATFORM. Login and DoRegister send similarly named values as lower-case
         * osversion, appversion and platform, and Gson keeps each spelling as written.
         */
        @FieldFlags
        String DAT_TYP;
        @FieldFlags
        String MERC_ID;
        @FieldFlags
        String OSVERSION;
        @FieldFlags
        String APPVERSION;
        @FieldFlags
        String PLATFORM;
        @FieldFlags
        String TOKEN_ID;

        public void setDAT_TYP(String DAT_TYP) {
            this.DAT_TYP = DAT_TYP;
        }

        public String getMERC_ID() {
            return MERC_ID;
        }

        public void setMERC_ID(String MERC_ID) {
            this.MERC_ID = MERC_ID;
        }

        public void setAPPVERSION(String APPVERSION) {
            this.APPVERSION = APPVERSION;
        }

        public void setPLATFORM(String PLATFORM) {
            this.PLATFORM = PLATFORM;
        }

        public void setOSVERSION(String OSVERSION) {
            this.OSVERSION = OSVERSION;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M551";
        }
    }

    /**
     * 商户基本信息查询接口
     */
    public static final class AccountAmount extends AppServerRequestModel {

        /**
         * Carries trade code M112 with DAT_TYP, MERC_ID and a session token. Getters exist only
         * for MERC_ID and TOKEN_ID.
         */
        @FieldFlags
        String DAT_TYP;
        @FieldFlags
        String MERC_ID;
        @FieldFlags
        String TOKEN_ID;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setDAT_TYP(String DAT_TYP) {
            this.DAT_TYP = DAT_TYP;
        }

        public String getMERC_ID() {
            return MERC_ID;
        }

        public void setMERC_ID(String MERC_ID) {
            this.MERC_ID = MERC_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M112";
        }
    }

    /**
     * 获取结算公告列表
     */
    public static final class NoticeList extends AppServerRequestModel {

        /**
         * The paging fields are primitive ints, so they default to 0 and Gson always writes them.
         * For example, a NoticeList with only TOKEN_ID set still sends pageNum 0 and pageSize 0
         * rather than leaving them out.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        int pageNum;
        @FieldFlags
        int pageSize;

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M101";
        }
    }

    /**
     * 结算提现
     */
    public static final class WithDrawSettlement extends AppServerRequestModel {

        /**
         * Carries trade code M603. setAmt is a String, so the amount's format and scale are
         * whatever the caller puts in; there is no parsing or range check here.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;
        @FieldFlags
        String setType;
        @FieldFlags
        String setAmt;
        @FieldFlags
        String cardId;
        @FieldFlags
        String cardNo;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setSetType(String setType) {
            this.setType = setType;
        }

        public void setSetAmt(String setAmt) {
            this.setAmt = setAmt;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M603";
        }
    }

    /**
     * 真实卡查询
     */
    public static final class RealCardInfoCheck extends AppServerRequestModel {

        /**
         * Carries trade code M604 with cardId, cardNo and setType, the same card fields
         * WithDrawSettlement holds, minus its amount.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;
        @FieldFlags
        String cardId;
        @FieldFlags
        String cardNo;
        @FieldFlags
        String setType;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setSetType(String setType) {
            this.setType = setType;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M604";
        }
    }

    /**
     * 账户资金查询
     */
    public static final class AccountMoneyData extends AppServerRequestModel {

        /**
         * Carries trade code M601 with the merchant, setType and a session token, each sent as
         * set.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;
        @FieldFlags
        String setType;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setSetType(String setType) {
            this.setType = setType;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M601";
        }
    }

    /**
     * 结算卡解绑
     */
    public static final class DeleteBankCardInfo extends AppServerRequestModel {

        /**
         * Carries trade code M561, shared with BankCardAddResult and BankCardAdd. Its fields are a
         * subset of BankCardAddResult's field names, so the contents, operType among them, are
         * what differ between these payloads.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String operType;
        @FieldFlags
        String cardNo;
        @FieldFlags
        String cardNm;
        @FieldFlags
        String bankNo;

        public void setOperType(String operType) {
            this.operType = operType;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setCardNm(String cardNm) {
            this.cardNm = cardNm;
        }

        public void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M561";
        }
    }

    /**
     * 手机充值
     */
    public static final class PhoneRecharge extends AppServerRequestModel {
        /**
         * Carries trade code T004 to its own dedicated address instead of the notify address.
         * mobile, userId and value use the same field names as in TradeResult, so Gson emits
         * identical keys for them.
         */
        @FieldFlags
        String mobile;
        @FieldFlags
        String userId;
        @FieldFlags
        String value;

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "T004";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/mobilerecharge/check.htm";
        }
    }

    /**
     * 设定默认卡
     */
    public static final class SetDefaultCard extends AppServerRequestModel {

        /**
         * Carries trade code M563. mno, actNo and uuid are forwarded exactly as given.
         */
        @FieldFlags
        String mno;
        @FieldFlags
        String actNo;
        @FieldFlags
        String uuid;
        @FieldFlags
        String TOKEN_ID;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMno(String mno) {
            this.mno = mno;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setActNo(String actNo) {
            this.actNo = actNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M563";
        }
    }

    /**
     * 获取默认卡号
     */
    public static final class getDefaultCard extends AppServerRequestModel {

        /**
         * The class name starts with a lower-case letter but is used like any other nested type.
         * It carries trade code M551, the same code AccountProfile returns, with just mercId and a
         * session token.
         */
        @FieldFlags
        String mercId;
        @FieldFlags
        String TOKEN_ID;
        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }


        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M551";
        }
    }

    /**
     * 检查是否实名认证
     */
    public static final class StatusSearch extends AppServerRequestModel {

        /**
         * Carries trade code M524 with phone, merchant and token. AuthStatus returns the same code
         * and adds isMpos.
         */
        @FieldFlags
        String phoneNo;
        @FieldFlags
        String mercId;
        @FieldFlags
        String TOKEN_ID;

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M524";
        }
    }

    /**
     * 职业与详细地址查询
     */
    public static final class InfoQuery extends AppServerRequestModel {
        /**
         * Carries trade code M617 with mercId and a session token. InfoSave returns M618 and adds
         * job and idAddr.
         */
        @FieldFlags
        String mercId;
        @FieldFlags
        String TOKEN_ID;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M617";
        }
    }

    /**
     * 职业与详细地址保存
     */
    public static final class InfoSave extends AppServerRequestModel {
        /**
         * Carries trade code M618. Its job and idAddr setters are declared after getUrl, but where
         * a member is declared does not affect the payload.
         */
        @FieldFlags
        String job;
        @FieldFlags
        String idAddr;
        @FieldFlags
        String mercId;
        @FieldFlags
        String TOKEN_ID;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        public void setJob(String job) {
            this.job = job;
        }

        public void setIdAddr(String idAddr) {
            this.idAddr = idAddr;
        }

        @Override
        public String getTRDE_CODE() {
            return "M618";
        }
    }

    /**
     * 绑定实名认证接口
     */
    public static final class AuthConsumerCard extends AppServerRequestModel {

        /**
         * Carries trade code M523, as IDCardAuth does, but its image fields are named transCardImg
         * and idCardImg instead of the IDCardAuth path names. termainalId is sent under exactly
         * that spelling.
         */
        @FieldFlags
        String mercId;
        @FieldFlags
        String phoneNum;
        @FieldFlags
        String bankNum;
        @FieldFlags
        String flag;

        @FieldFlags
        String idCardNo;

        @FieldFlags
        String signPath;
        @FieldFlags
        String transCardImg;
        @FieldFlags
        String idCardImg;

        @FieldFlags
        String name;
        @FieldFlags
        String termainalId;
        @FieldFlags
        String TOKEN_ID;

        public void setSignPath(String signPath) {
            this.signPath = signPath;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setBankNum(String bankNum) {
            this.bankNum = bankNum;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setTransCardImg(String transCardImg) {
            this.transCardImg = transCardImg;
        }

        public void setTermainalId(String termainalId) {
            this.termainalId = termainalId;
        }

        public void setIdCardImg(String idCardImg) {
            this.idCardImg = idCardImg;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M523";
        }
    }

    /**
     * 登出
     */
    public static final class LoginOut extends AppServerRequestModel {

        /**
         * Carries trade code M103. Every field, IMGFILE included, is a String set by the caller
         * and sent unchanged.
         */
        @FieldFlags
        String channelNo;
        @FieldFlags
        String userName;
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String APPVERSION;
        @FieldFlags
        String PLATFORM;
        @FieldFlags
        String OSVERSION;
        @FieldFlags
        String IMGFILE;


        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setAPPVERSION(String APPVERSION) {
            this.APPVERSION = APPVERSION;
        }

        public void setPLATFORM(String PLATFORM) {
            this.PLATFORM = PLATFORM;
        }

        public void setOSVERSION(String OSVERSION) {
            this.OSVERSION = OSVERSION;
        }

        public void setIMGFILE(String IMGFILE) {
            this.IMGFILE = IMGFILE;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M103";
        }
    }

    /**
     * 获取小票图片
     */
    public static final class TicketImg extends FileServerRequestModel {

        /**
         * Downloads a file by GET. After setImgUrl, imgUrl and the inherited public url hold the
         * same value. getUrl reads imgUrl, so assigning the public url field directly changes the
         * serialized url but not the address the request reports.
         */
        private String imgUrl;

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            // Mirrors the address into the inherited public url field. That makes it visible to
            // the reflective toString, which lists public fields only, as well as to Gson.
            this.url = imgUrl;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.GET;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_FILE;
        }

        @Override
        public String getUrl() {
            return imgUrl;
        }
    }

    /**
     * 图片认证上送
     */
    public static final class UploadIdCorrectPhoto extends AppServerRequestModel {

        /**
         * Carries trade code M131. ORDERNO is a boxed Long, so it stays null and is left out of
         * Gson's default output until setORDERNO is called; once set, Gson writes it as a JSON
         * number rather than a string.
         */
        @FieldFlags
        String IMGTYPE;
        @FieldFlags
        String inMno;
        @FieldFlags
        String IMGFILE;
        @FieldFlags
        String OPTYPE;
        @FieldFlags
        String IMGSTYLE;
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        Long ORDERNO;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setIMGFILE(String IMGFILE) {
            this.IMGFILE = IMGFILE;
        }

        public void setIMGTYPE(String IMGTYPE) {
            this.IMGTYPE = IMGTYPE;
        }

        public void setInMno(String inMno) {
            this.inMno = inMno;
        }

        public void setORDERNO(Long ORDERNO) {
            this.ORDERNO = ORDERNO;
        }

        public void setOPTYPE(String OPTYPE) {
            this.OPTYPE = OPTYPE;
        }

        public void setIMGSTYLE(String IMGSTYLE) {
            this.IMGSTYLE = IMGSTYLE;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }

        @Override
        public String getTRDE_CODE() {
            return "M131";
        }
    }

    /**
     * 判断银行卡类型
     */
    public static final class QueryBankCardType extends TradeServerRequestModel {

        /**
         * Part of the trade-server family, so it has no TRDE_CODE. Its payload is the inherited
         * public flag and trade fields, and it is the only request marked TYPE_TEXT_HTML. These
         * setters just assign those public fields, which callers could also set directly.
         */
        public void setFlag(String flag) {
            this.flag = flag;
        }

        /**
         * Writes trade even though its FieldFlags annotation sets readOnly. An annotation element
         * does not stop a Java assignment.
         */
        public void setTrade(String trade) {
            this.trade = trade;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_TEXT_HTML;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/query_card_type_controller/query";
        }
    }

    /**
     * 注册
     */
    public static final class DoRegister extends AppServerRequestModel {
        /**
         * Carries trade code M102, which Login also returns. Compared with Login it holds latiTude
         * and longiTude instead of logintime. Mixed-case names such as USER_NAM and latiTude go
         * out exactly as written, because Gson uses field names as keys.
         */
        @FieldFlags
        String IMEICODE;
        @FieldFlags
        String PASS;
        @FieldFlags
        String USER_NAM;
        @FieldFlags
        String appversion;
        @FieldFlags
        String channelNo;
        @FieldFlags
        String latiTude;
        @FieldFlags
        String longiTude;
        @FieldFlags
        String osversion;
        @FieldFlags
        String platform;

        public void setUSER_NAM(String USER_NAM) {
            this.USER_NAM = USER_NAM;
        }

        public void setOsversion(String osversion) {
            this.osversion = osversion;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setAppversion(String appversion) {
            this.appversion = appversion;
        }

        public void setIMEICODE(String IMEICODE) {
            this.IMEICODE = IMEICODE;
        }

        public void setLongiTude(String longiTude) {
            this.longiTude = longiTude;
        }

        public void setLatiTude(String latiTude) {
            this.latiTude = latiTude;
        }

        public void setPASS(String PASS) {
            this.PASS = PASS;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M102";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 设置密码
     */
    public static final class SetPassWord extends AppServerRequestModel {
        /**
         * Carries trade code M533, shared with UpdatePassWord. This class stores the phone as
         * phoneNo and has no channelNo, while UpdatePassWord uses phoneNO plus channelNo, so the
         * emitted keys differ even though the code is the same.
         */
        @FieldFlags
        String newPwd;
        @FieldFlags
        String phoneNo;
        @FieldFlags
        String reNewPwd;

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public void setNewPwd(String newPwd) {
            this.newPwd = newPwd;
        }

        public void setReNewPwd(String reNewPwd) {
            this.reNewPwd = reNewPwd;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M533";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 修改记录
     */
    public static final class ModifyRecord extends AppServerRequestModel {
        /**
         * Carries trade code M614 with inMno and a session token, both readable back through
         * getters.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String inMno;

        public String getInMno() {
            return inMno;
        }

        public void setInMno(String inMno) {
            this.inMno = inMno;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M614";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 修改手机号
     */
    public static final class ModifyPhone extends AppServerRequestModel {
        /**
         * Carries trade code M613. Every field except TOKEN_ID is private, so the values leave the
         * object only through Gson and through the overridden toString below.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        private String cardno;
        @FieldFlags
        private String creditCardPath;
        @FieldFlags
        private String idCard;
        @FieldFlags
        private String idCardFacePath;
        @FieldFlags
        private String inMno;
        @FieldFlags
        private String oldMerchantAdminTel;
        @FieldFlags
        private String phone;
        @FieldFlags
        private String trueName;
        /**
         * Preset by the field initializer with a literal written in Unicode escapes, which Java
         * reads as ordinary characters. Because it is preset, changeType is sent even when
         * setChangeType is never called.
         */
        @FieldFlags
        private String changeType = "\u6ce8\u518c\u624b\u673a\u53f7";

        /**
         * Replaces the reflective base toString with a fixed list of fields; idCardFacePath and
         * creditCardPath are left out. Nulls print as the word null through string concatenation.
         * For example, with only phone set to 123 the text begins ModifyPhone{phone='123',
         * trueName='null'.
         */
        @Override
        public String toString() {
            return "ModifyPhone{phone='" + phone + "', trueName='" + trueName + "', idCard='" + idCard + "', cardno='"
                    + cardno + "', changeType='" + changeType + "', inMno='" + inMno + "', oldMerchantAdminTel='"
                    + oldMerchantAdminTel + "', TOKEN_ID='" + TOKEN_ID + "'}";
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTrueName() {
            return trueName;
        }

        public void setTrueName(String trueName) {
            this.trueName = trueName;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getCardno() {
            return cardno;
        }

        public void setCardno(String cardno) {
            this.cardno = cardno;
        }

        public String getChangeType() {
            return changeType;
        }

        public void setChangeType(String changeType) {
            this.changeType = changeType;
        }

        public String getInMno() {
            return inMno;
        }

        public void setInMno(String inMno) {
            this.inMno = inMno;
        }

        public String getOldMerchantAdminTel() {
            return oldMerchantAdminTel;
        }

        public void setOldMerchantAdminTel(String oldMerchantAdminTel) {
            this.oldMerchantAdminTel = oldMerchantAdminTel;
        }

        public String getIdCardFacePath() {
            return idCardFacePath;
        }

        public void setIdCardFacePath(String idCardFacePath) {
            this.idCardFacePath = idCardFacePath;
        }

        public String getCreditCardPath() {
            return creditCardPath;
        }

        public void setCreditCardPath(String creditCardPath) {
            this.creditCardPath = creditCardPath;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M613";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 商户注册
     */
    public static final class Register extends AppServerRequestModel {
        /**
         * Carries trade code M504. The three idCardDate fields are private; the rest are
         * package-private. Getters exist only for the identity, card, phone, code, password and
         * image-path values, not for the location or flag fields.
         */
        @FieldFlags
        String cardno;
        @FieldFlags
        String creditCardPath;
        @FieldFlags
        String idCard;
        @FieldFlags
        String idCardBackPath;
        @FieldFlags
        private String idCardDateEnd;
        @FieldFlags
        private String idCardDateLongTerm;
        @FieldFlags
        private String idCardDateStart;
        @FieldFlags
        String idCardFacePath;
        @FieldFlags
        String isBrush;
        @FieldFlags
        String isMpos;
        @FieldFlags
        String latiTude;
        @FieldFlags
        String longiTude;
        @FieldFlags
        String ocr;
        @FieldFlags
        String orgNo;
        @FieldFlags
        String phone;
        @FieldFlags
        String phoneCode;
        @FieldFlags
        String pwd;
        @FieldFlags
        String trueName;

        public void setTrueName(String trueName) {
            this.trueName = trueName;
        }

        public String getTrueName() {
            return trueName;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setCardno(String cardno) {
            this.cardno = cardno;
        }

        public String getCardno() {
            return cardno;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhoneCode(String phoneCode) {
            this.phoneCode = phoneCode;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public void setIdCardFacePath(String idCardFacePath) {
            this.idCardFacePath = idCardFacePath;
        }

        public String getIdCardFacePath() {
            return idCardFacePath;
        }

        public void setIdCardBackPath(String idCardBackPath) {
            this.idCardBackPath = idCardBackPath;
        }

        public String getIdCardBackPath() {
            return idCardBackPath;
        }

        public void setCreditCardPath(String creditCardPath) {
            this.creditCardPath = creditCardPath;
        }

        public String getCreditCardPath() {
            return creditCardPath;
        }

        public void setIsMpos(String isMpos) {
            this.isMpos = isMpos;
        }

        public void setIsBrush(String isBrush) {
            this.isBrush = isBrush;
        }

        public void setLongiTude(String longiTude) {
            this.longiTude = longiTude;
        }

        public void setLatiTude(String latiTude) {
            this.latiTude = latiTude;
        }

        public void setOrgNo(String orgNo) {
            this.orgNo = orgNo;
        }

        public void setOcr(String ocr) {
            this.ocr = ocr;
        }

        public void setIdCardDateStart(String idCardDateStart) {
            this.idCardDateStart = idCardDateStart;
        }

        public void setIdCardDateEnd(String idCardDateEnd) {
            this.idCardDateEnd = idCardDateEnd;
        }

        public void setIdCardDateLongTerm(String idCardDateLongTerm) {
            this.idCardDateLongTerm = idCardDateLongTerm;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M504";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 校验验证码
     */
    public static final class VerifyCode extends AppServerRequestModel {
        /**
         * Carries trade code M503 with verifyCode for the given phone. busineType, channelNo and
         * isBrush are passed along exactly as given.
         */
        @FieldFlags
        String busineType;
        @FieldFlags
        String channelNo;
        @FieldFlags
        String isBrush;
        @FieldFlags
        String phone;
        @FieldFlags
        String verifyCode;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        public String getBusineType() {
            return busineType;
        }

        public void setBusineType(String busineType) {
            this.busineType = busineType;
        }

        public void setIsBrush(String isBrush) {
            this.isBrush = isBrush;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M503";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 发送验证码
     */
    public static final class SendVerifyCode extends AppServerRequestModel {
        /**
         * Carries trade code M502, which SettleCardList also returns. It shares busineType,
         * channelNo, isBrush and phone with VerifyCode, and has imageCode where VerifyCode has
         * verifyCode.
         */
        @FieldFlags
        String busineType;
        @FieldFlags
        String channelNo;
        @FieldFlags
        String imageCode;
        @FieldFlags
        String isBrush;
        @FieldFlags
        String phone;

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        public void setBusineType(String busineType) {
            this.busineType = busineType;
        }

        public void setIsBrush(String isBrush) {
            this.isBrush = isBrush;
        }

        public void setImageCode(String imageCode) {
            this.imageCode = imageCode;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M502";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 校验图片验证码
     */
    public static final class ImageCode extends AppServerRequestModel {
        /**
         * Holds a single code field and posts it to its own dedicated address.
         */
        @FieldFlags
        String code;

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            // Returning null leaves TRDE_CODE null after construction, so Gson's default output
            // omits the key and the reflective toString prints it as null. For example, new
            // ImageCode() with setCode("ab") serializes to {"code":"ab"}.
            return null;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/code/checkImgCode.do";
        }
    }

    /**
     * 修改提现密码
     */
    public static final class DrawPassWord extends AppServerRequestModel {
        /**
         * Carries trade code M104 with old, new and repeated new values. Nothing in this class
         * compares NEWPASS with RENEWPASS.
         */
        @FieldFlags
        String NEWPASS;
        @FieldFlags
        String OLDPASS;
        @FieldFlags
        String RENEWPASS;
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String phoneNo;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        /**
         * The method is spelled setPhoneNO but the field is phoneNo, so this request emits the key
         * phoneNo, while UpdatePassWord emits phoneNO.
         */
        public void setPhoneNO(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public void setOLDPASS(String OLDPASS) {
            this.OLDPASS = OLDPASS;
        }

        public void setNEWPASS(String NEWPASS) {
            this.NEWPASS = NEWPASS;
        }

        public void setRENEWPASS(String RENEWPASS) {
            this.RENEWPASS = RENEWPASS;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M104";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 修改登录密码
     */
    public static final class UpdatePassWord extends AppServerRequestModel {
        /**
         * Carries trade code M533, shared with SetPassWord, and adds channelNo. Nothing here
         * checks that newPwd and reNewPwd match.
         */
        @FieldFlags
        String channelNo;
        @FieldFlags
        String newPwd;
        @FieldFlags
        String phoneNO;
        @FieldFlags
        String reNewPwd;

        public void setPhoneNO(String phoneNO) {
            this.phoneNO = phoneNO;
        }

        public void setNewPwd(String newPwd) {
            this.newPwd = newPwd;
        }

        public void setReNewPwd(String reNewPwd) {
            this.reNewPwd = reNewPwd;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M533";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 手机号校验
     */
    public static final class PhoneNOVerify extends AppServerRequestModel {
        /**
         * Carries trade code M501 with phoneNo. MobileNOVerify returns M534 and stores phoneNO
         * plus channelNo, so the two requests differ in key spelling as well as code.
         */
        @FieldFlags
        String phoneNo;

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M501";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 手机号校验
     */
    public static final class MobileNOVerify extends AppServerRequestModel {
        /**
         * The phone is stored as phoneNO, so that is the key Gson emits for this request.
         */
        @FieldFlags
        String channelNo;
        @FieldFlags
        String phoneNO;

        public void setPhoneNO(String phoneNO) {
            this.phoneNO = phoneNO;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M534";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 获取工作密钥
     */
    public static final class WorkKey extends AppServerRequestModel {
        /**
         * Carries trade code M201 with batNo, terminalSn and userId, the same field names
         * TradeResult uses, so those keys match between the two payloads.
         */
        @FieldFlags
        private String batNo;
        @FieldFlags
        private String terminalSn;
        @FieldFlags
        private String userId;

        public void setTerminalSn(String terminalSn) {
            this.terminalSn = terminalSn;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setBatNo(String batNo) {
            this.batNo = batNo;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M201";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 绑定设备
     */
    public static final class BindDevice extends AppServerRequestModel {
        /**
         * Carries trade code M562. The change-prefixed fields sit beside factId and factSn, and
         * operateType is a free String. Nothing in this class requires any particular combination
         * of them to be filled.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String changeFactId;
        @FieldFlags
        String changeFactSn;
        @FieldFlags
        String factId;
        @FieldFlags
        String factSn;
        @FieldFlags
        String mercId;
        @FieldFlags
        String operateType;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setFactSn(String factSn) {
            this.factSn = factSn;
        }

        public void setFactId(String factId) {
            this.factId = factId;
        }

        public void setChangeFactSn(String changeFactSn) {
            this.changeFactSn = changeFactSn;
        }

        public void setChangeFactId(String changeFactId) {
            this.changeFactId = changeFactId;
        }

        public void setOperateType(String operateType) {
            this.operateType = operateType;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M562";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 彩票消费
     */
    public static final class LotteryRecharge extends TradeServerRequestModel {
        /**
         * The only TYPE_JSON request. Besides payOrderNumber it inherits the public flag and trade
         * fields, for which it declares no setters, so callers assign them directly if they need
         * them.
         */
        @FieldFlags
        String payOrderNumber;

        public void setPayOrderNumber(String payOrderNumber) {
            this.payOrderNumber = payOrderNumber;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_JSON;
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/lottery_consume_controller/consume";
        }
    }

    /**
     * Carries trade code L006 with a merchant and a session token. The lottery and pay-password
     * classes that follow each return a different L-prefixed code.
     */
    public static final class BalanceWithDraws extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L006";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 余额支付
     */
    public static final class BalancePay extends AppServerRequestModel {
        /**
         * Carries trade code L005. payPassword and subPayOrderNo are plain String parameters,
         * handled like every other field.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;
        @FieldFlags
        String payBalanceType;
        @FieldFlags
        String payPassword;
        @FieldFlags
        String subPayOrderNo;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setSubPayOrderNo(String subPayOrderNo) {
            this.subPayOrderNo = subPayOrderNo;
        }

        public void setPayPassword(String payPassword) {
            this.payPassword = payPassword;
        }

        public void setPayBalanceType(String payBalanceType) {
            this.payBalanceType = payBalanceType;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L005";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code L004 with payOrderNumber, the same field name LotteryRecharge uses, plus
     * lotteryUid.
     */
    public static final class OrderTimeCheck extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String lotteryUid;
        @FieldFlags
        String mercId;
        @FieldFlags
        String payOrderNumber;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setPayOrderNumber(String payOrderNumber) {
            this.payOrderNumber = payOrderNumber;
        }

        public void setLotteryUid(String lotteryUid) {
            this.lotteryUid = lotteryUid;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L004";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 修改支付密码
     */
    public static final class UpdatePayPassword extends AppServerRequestModel {
        /**
         * Carries trade code L003 with the current value, a new value and a confirmation. Nothing
         * here compares newPayPwd with confirmNewPayPwd.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String confirmNewPayPwd;
        @FieldFlags
        String mercId;
        @FieldFlags
        String newPayPwd;
        @FieldFlags
        String payPassword;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setPayPassword(String payPassword) {
            this.payPassword = payPassword;
        }

        public void setNewPayPwd(String newPayPwd) {
            this.newPayPwd = newPayPwd;
        }

        public void setConfirmNewPayPwd(String confirmNewPayPwd) {
            this.confirmNewPayPwd = confirmNewPayPwd;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L003";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 设置支付密码
     */
    public static final class AddPayPassword extends AppServerRequestModel {
        /**
         * Carries trade code L002. As in UpdatePayPassword, nothing here checks that payPassword
         * and confirmPayPwd match.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String confirmPayPwd;
        @FieldFlags
        String mercId;
        @FieldFlags
        String payPassword;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setPayPassword(String payPassword) {
            this.payPassword = payPassword;
        }

        public void setConfirmPayPwd(String confirmPayPwd) {
            this.confirmPayPwd = confirmPayPwd;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L002";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code L008 with a merchant and a session token.
     */
    public static final class QueryLotteryDraw extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L008";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code L001. agreeFlag is a free String sent exactly as given.
     */
    public static final class InLotterySystem extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String agreeFlag;
        @FieldFlags
        String mercId;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setAgreeFlag(String agreeFlag) {
            this.agreeFlag = agreeFlag;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L001";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code L009 with nothing but a session token.
     */
    public static final class GetLotterySwitch extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L009";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 是否已设置支付密码
     */
    public static final class IsSetPayPassword extends AppServerRequestModel {
        /**
         * Carries trade code L007 with a merchant and a session token.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String mercId;

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "L007";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 提交人脸认证数据
     */
    public static final class SubmitAuthFaceData extends AppServerRequestModel {
        /**
         * Carries trade code M610. faceImgCode is a single String, so face data must already be in
         * text form. Every field has a getter mirroring its setter.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String authType;
        @FieldFlags
        String faceImgCode;
        @FieldFlags
        String idCard;
        @FieldFlags
        String mercId;
        @FieldFlags
        String name;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String getMercId() {
            return mercId;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setFaceImgCode(String faceImgCode) {
            this.faceImgCode = faceImgCode;
        }

        public String getFaceImgCode() {
            return faceImgCode;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }

        public String getAuthType() {
            return authType;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M610";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 获取人脸认证状态
     */
    public static final class GetAuthFaceStatus extends AppServerRequestModel {
        /**
         * Carries trade code M611 with name, idCard, merchant and token, the same identity field
         * names SubmitAuthFaceData uses.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String idCard;
        @FieldFlags
        String mercId;
        @FieldFlags
        String name;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String getMercId() {
            return mercId;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M611";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code M612. cardImg is a String like every other field, and termainalId keeps
     * that spelling as its emitted key.
     */
    public static final class AuthFaceBankCardStatus extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String bankNum;
        @FieldFlags
        String cardImg;
        @FieldFlags
        String mercId;
        @FieldFlags
        String phoneNum;
        @FieldFlags
        String termainalId;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        public String getMercId() {
            return mercId;
        }

        public void setTermainalId(String termainalId) {
            this.termainalId = termainalId;
        }

        public String getTermainalId() {
            return termainalId;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setBankNum(String bankNum) {
            this.bankNum = bankNum;
        }

        public String getBankNum() {
            return bankNum;
        }

        public void setCardImg(String cardImg) {
            this.cardImg = cardImg;
        }

        public String getCardImg() {
            return cardImg;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M612";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code M609 with only a session token.
     */
    public static final class GetBrushType extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M609";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Carries trade code M666 with factSn and a session token.
     */
    public static final class GetDeviceType extends AppServerRequestModel {
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String factSn;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setFactSn(String factSn) {
            this.factSn = factSn;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M666";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 申请换机
     */
    public static final class ApplyExchangeDevice extends AppServerRequestModel {
        /**
         * Carries trade code M668. DeviceUnbinding declares the same four field names but returns
         * M608, so the trade code alone separates the two payloads.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String applyReason;
        @FieldFlags
        String factSn;
        @FieldFlags
        String mercId;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setApplyReason(String applyReason) {
            this.applyReason = applyReason;
        }

        public void setFactSn(String factSn) {
            this.factSn = factSn;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M668";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 设备解绑
     */
    public static final class DeviceUnbinding extends AppServerRequestModel {
        /**
         * Carries trade code M608 with the same fields as ApplyExchangeDevice.
         */
        @FieldFlags
        String TOKEN_ID;
        @FieldFlags
        String applyReason;
        @FieldFlags
        String factSn;
        @FieldFlags
        String mercId;

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public void setApplyReason(String applyReason) {
            this.applyReason = applyReason;
        }

        public void setFactSn(String factSn) {
            this.factSn = factSn;
        }

        public void setMercId(String mercId) {
            this.mercId = mercId;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M608";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * 登录
     */
    public static final class Login extends AppServerRequestModel {
        /**
         * Carries trade code M102, shared with DoRegister. logintime is a free String, so its
         * format is up to the caller.
         */
        @FieldFlags
        String IMEICODE;
        @FieldFlags
        String PASS;
        @FieldFlags
        String USER_NAM;
        @FieldFlags
        String appversion;
        @FieldFlags
        String channelNo;
        @FieldFlags
        String logintime;
        @FieldFlags
        String osversion;
        @FieldFlags
        String platform;

        public void setUSER_NAM(String USER_NAM) {
            this.USER_NAM = USER_NAM;
        }

        public void setPASS(String PASS) {
            this.PASS = PASS;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        public void setAppversion(String appversion) {
            this.appversion = appversion;
        }

        public void setOsversion(String osversion) {
            this.osversion = osversion;
        }

        public void setIMEICODE(String IMEICODE) {
            this.IMEICODE = IMEICODE;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setLogintime(String logintime) {
            this.logintime = logintime;
        }

        @Override
        public RequestMethod getRequestMethod() {
            return RequestMethod.POST;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.TYPE_PARAMS;
        }

        @Override
        public String getTRDE_CODE() {
            return "M102";
        }

        @Override
        public String getUrl() {
            return "https://merchant.service.example/phoneclient/notify.htm";
        }
    }

    /**
     * Family for calls that name their operation in TRDE_CODE. The field initializer calls the
     * abstract getTRDE_CODE while the subclass is still under construction, before the subclass's
     * own fields are initialized. That works for overrides that just return a literal. For
     * example, new AccountVip() runs this initializer first, getTRDE_CODE returns I005, and
     * TRDE_CODE holds I005 before AccountVip's own fields are set.
     */
    public abstract static class AppServerRequestModel extends RequestModel {

        /**
         * Public, so it is the field the reflective toString reports for this family, and it can
         * be overwritten after construction. Subclasses must not declare their own field named
         * TRDE_CODE, because Gson rejects a class hierarchy that declares the same field name
         * twice.
         */
        @FieldFlags
        public String TRDE_CODE = getTRDE_CODE();

        /**
         * Overrides the value captured at construction. The abstract getter is not consulted
         * again, so after this call getTRDE_CODE and the field can hold different values for
         * subclasses that return a literal.
         */
        public void setTRDE_CODE(String TRDE_CODE) {
            this.TRDE_CODE = TRDE_CODE;
        }

        /**
         * Called from the field initializer above, so an implementation must not rely on its own
         * class's fields; at that moment they still hold their defaults.
         */
        public abstract String getTRDE_CODE();
    }

    /**
     * Family without a trade code. Its two public fields are the shared payload for the
     * trade-server requests and, being public, also appear in toString.
     */
    public abstract static class TradeServerRequestModel extends RequestModel {
        @FieldFlags
        public String flag;
        /**
         * readOnly only records metadata on the field. Java still lets any code assign trade, as
         * QueryBankCardType's setTrade does.
         */
        @FieldFlags(readOnly = true)
        public String trade;
    }

    /**
     * Family for file downloads. url is public, so it appears in both toString and Gson output;
     * TicketImg keeps it in step with its private imgUrl.
     */
    public abstract static class FileServerRequestModel extends RequestModel {
        @FieldFlags
        public String url;
    }

    /**
     * 重写toString方法，拼接公有属性字段的值
     *
     * @return params
     */
    @Override
    public String toString() {
        /**当前对象的类对象*/
        Class superClass = RequestModel.this.getClass();
        // getFields returns public fields only, including inherited ones and public statics.
        // Private request fields therefore never appear, while TRDE_CODE, flag, trade or url do.
        // For BankCardAdd, the public static CREATOR and the Parcelable interface constants are
        // listed too. The reflection API does not promise any order for the array.
        Field[] fields = superClass.getFields();
        StringBuffer params = new StringBuffer();
        /**遍历获取的字段数组*/
        for (int i = 0; i < fields.length; i++) {
            // Each entry is written as two asterisks, the field name, an arrow and the value, with
            // no separator between entries. A Login reads **TRDE_CODE-->M102, and a fresh
            // QueryBankCardType reads **flag-->null**trade-->null in whichever order getFields
            // returned.
            try {
                /**设置属性可访问*/
                fields[i].setAccessible(true);
                /**将属性名和属性值拼接成字符串*/
                params.append("**" + fields[i].getName() + "-->"
                        + fields[i].get(RequestModel.this));
            } catch (IllegalAccessException e) {
                // A failure on one field is printed and that field is skipped. The loop goes on,
                // so the result simply lacks that entry instead of throwing.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Every subclass here inherits at least one public field from its family, so for these
        // request types the text is never empty.
        return params.toString();
    }

    /**
     * Builds a new Gson on each call and serializes against the runtime class, so the subclass's
     * fields and inherited ones such as TRDE_CODE are all included. With Gson's defaults, null
     * fields are omitted, primitives such as NoticeList's ints are always written, and static
     * fields such as BankCardAdd.CREATOR are skipped.
     */
    public String toJson() {
        Gson gson = new Gson();
        // Passing the runtime class rather than RequestModel.class is what makes Gson walk the
        // concrete subclass. RequestModel declares no instance fields, so serializing against it
        // would produce an empty JSON object.
        return gson.toJson(this, RequestModel.this.getClass());
    }
}
