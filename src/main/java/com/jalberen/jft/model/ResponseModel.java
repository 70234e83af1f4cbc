/*
 * Defines the response models that server replies are read into, grouped under four abstract
 * bases: app server, trade server, file server and lottery server. Each base holds the status
 * fields its family can carry, and a getter that picks one of them to check against that base's
 * SUCCESS_CODE. Most concrete classes add only payload fields and plain getters. A few override
 * the status getters to read a single field or to remap a code. Nested item classes describe list
 * entries, and several implement Parcelable with paired write and read methods whose slot order
 * must match exactly. Every subclass inherits the reflective toString below, and none overrides
 * it.
 */
package com.jalberen.jft.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Root of every response model here; being Serializable lets any subclass instance, with the
 * fields of its intermediate base, go through Java object serialization without each class
 * declaring it again.
 */
public abstract class ResponseModel implements Serializable {

    /**
     * Builds a debug string by reflection over getFields, which returns only public fields,
     * declared or inherited, and static ones included; package-private and private payload fields
     * are not listed. For InfoQuery the entries are SUCCESS_CODE from AppServerResponseModel plus
     * the public job and idAddr, giving text such as **SUCCESS_CODE-->0000**job-->null in an order
     * the reflection API does not fix.
     */
    @Override
    public String toString() {
        Field[] fields = getClass().getFields();
        // Entries are run together with no separator except the ** prefix that each one carries.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            try {
                fields[i].setAccessible(true);
                // Field.get on a static field ignores the target object and returns the class
                // value, which is how each base's SUCCESS_CODE shows up; a null value is
                // concatenated as the text null.
                sb.append("**" + fields[i].getName() + "-->" + fields[i].get(this));
            } catch (IllegalAccessException e) {
                // A field that cannot be read is printed to the error stream and skipped, and the
                // loop carries on, so one failure never drops the fields after it.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // With no public fields in the hierarchy the result is the empty string, as for TicketImg,
        // whose only field is the package-private data of FileServerResponseModel.
        return sb.toString();
    }

    /**
     * app服务返回基类，其他所有的AppServer模块返回gson基类
     */
    public abstract static class AppServerResponseModel extends ResponseModel {
        /**
         * Success value for the app-server family; the trade and lottery bases each declare their
         * own "00", so the constant that applies depends on which base a model extends.
         */
        public static final String SUCCESS_CODE = "0000";
        /**
         * Code and message arrive in up to three spellings kept side by side; the getters below
         * merge them by taking the first that holds text. No setter exists in this class, so in
         * this file only subclasses or reflection fill these fields.
         */
        String RETURNCODE;
        String RETURNCON;
        String returnCode;
        String returnCon;

        /**
         * Last fallback pair; it is returned unchecked, so when none of the three spellings was
         * filled the getters yield null or an empty string rather than a default.
         */
        String retcode;
        String retmsg;

        /**
         * Fixed precedence: RETURNCODE, then returnCode, then retcode. Each of the first two wins
         * only when TextUtils.isEmpty reports it non-null and non-empty. Example: RETURNCODE null,
         * returnCode "" and retcode "0000" gives "0000"; all three null gives null. Subclasses
         * that override this to read RETURNCODE alone lose both fallbacks.
         */
        public String getRETURNCODE() {
            if (!TextUtils.isEmpty(RETURNCODE)) {
                return RETURNCODE;
            }
            if (!TextUtils.isEmpty(returnCode)) {
                return returnCode;
            }
            return retcode;
        }

        /**
         * Same precedence for the message: RETURNCON, then returnCon, then retmsg without a check.
         * With RETURNCON "" and returnCon "ok" the result is "ok" and retmsg is never looked at.
         */
        public String getRETURNCON() {
            if (!TextUtils.isEmpty(RETURNCON)) {
                return RETURNCON;
            }
            if (!TextUtils.isEmpty(returnCon)) {
                return returnCon;
            }
            return retmsg;
        }
    }

    /**
     * 交易服务结果返回基类，所有基于基础核心的TradeServer模块返回基类
     */
    public abstract static class TradeServerResponseModel extends ResponseModel {
        /**
         * Trade-family success value; QueryQRCodeResult and TradeQRCode report their "B0" code as
         * this same "00".
         */
        public static final String SUCCESS_CODE = "00";

        /**
         * Two spellings for code and message, plus errorMsg, which only the message getter
         * consults.
         */
        String RETURNCODE;
        String RETURNCON;
        String returnCode;
        String returnCon;

        String errorMsg;

        /**
         * Returns RETURNCODE when it holds text, otherwise returnCode as it stands, which may
         * itself be empty or null. There is no third fallback here, and errorMsg is never used as
         * a code.
         */
        public String getRETURNCODE() {
            if (TextUtils.isEmpty(RETURNCODE)) {
                return returnCode;
            }
            return RETURNCODE;
        }

        public String getRETURNCON() {
            // An empty RETURNCON sends the choice to returnCon, or to errorMsg only when returnCon
            // is null; a non-empty RETURNCON is taken as is. An empty but non-null returnCon still
            // beats errorMsg: RETURNCON null, returnCon "" and errorMsg "x" gives "" here.
            String str = TextUtils.isEmpty(RETURNCON) ? (returnCon == null ? errorMsg : returnCon) : (RETURNCON == null ? errorMsg : RETURNCON);
            // Turns null or empty into "", so unlike getRETURNCODE this never returns null and
            // callers need no null check on the message.
            return TextUtils.isEmpty(str) ? "" : str;

        }
    }

    /**
     * 文件服务结果返回基类
     */
    public abstract static class FileServerResponseModel extends ResponseModel {
        /**
         * The sole payload of file-server models; this base has no status code, message or success
         * constant, so TicketImg exposes only getData.
         */
        String data;

        public String getData() {
            return data;
        }
    }

    /**
     * Lottery-family base: status is read straight from respCode and respMsg, with no alternate
     * spellings and no empty checks, so an absent code reads as null.
     */
    public abstract static class LotteryServerResponseModel extends ResponseModel {
        /**
         * Same text as the trade-family success value, but a separate constant, so either can
         * change without affecting the other family.
         */
        public static final String SUCCESS_CODE = "00";
        String respCode;
        String respMsg;

        public String getRespCode() {
            return respCode;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }

    /**
     * A plain entry of GetLotterySwitch's list, not a ResponseModel, so it has no status fields
     * and only Object's toString; it pairs a type string with a value string, both settable.
     */
    public static final class FunctionSwitch {
        String codeType;
        String codeValue;

        public String getCodeType() {
            return codeType;
        }

        public void setCodeType(String codeType) {
            this.codeType = codeType;
        }

        public String getCodeValue() {
            return codeValue;
        }

        public void setCodeValue(String codeValue) {
            this.codeValue = codeValue;
        }
    }

    /**
     * Lottery-family response whose payload is the list of FunctionSwitch entries; its status
     * comes from respCode and respMsg.
     */
    public static final class GetLotterySwitch extends LotteryServerResponseModel {
        ArrayList<FunctionSwitch> functionSwitch;

        /**
         * Hands back the stored ArrayList itself, so changes made through the returned list change
         * this response too; null when no list was set.
         */
        public ArrayList<FunctionSwitch> getFunctionSwitch() {
            return functionSwitch;
        }
    }

    /**
     * Trade-family response carrying the batch number, two amount limits and the working key, all
     * held as strings and not parsed here; its status comes from the TradeServerResponseModel
     * getters.
     */
    public static final class WorkKey extends TradeServerResponseModel {
        String batNo;//批次号
        String noPinAmount;//限制金额
        String noPrintAmount;//限制打印金额
        String wk;//工作密钥

        public String getBatNo() {
            return batNo;
        }

        public String getWk() {
            return wk;
        }

        public String getNoPinAmount() {
            return noPinAmount;
        }

        public String getNoPrintAmount() {
            return noPrintAmount;
        }
    }

    public static final class MobileNOVerify extends AppServerResponseModel {
        /**
         * An int field that is never assigned stays 0, which by the meanings in the field comments
         * reads as not registered, and for isAuth as not authenticated.
         */
        int isReg;//是否注册，0否，1是
        int isAuth;//是否认证,0否，1是

        public int getIsReg() {
            return isReg;
        }

        public int getIsAuth() {
            return isAuth;
        }
    }

    /**
     * Carries no payload; only the inherited status fields and their fallback getters apply.
     */
    public static final class PhoneNOVerify extends AppServerResponseModel {

    }

    /**
     * Adds only the verification code string to the app-server status fields.
     */
    public static final class SendVerifyCode extends AppServerResponseModel {
        String verifyCode;//验证码

        public String getVerifyCode() {
            return verifyCode;
        }
    }

    /**
     * Carries a verification code and phone number; phoneNo alone has a setter, so it can be
     * filled or replaced after the response is built, while verifyCode cannot be changed here.
     */
    public static final class VerifyCode extends AppServerResponseModel {
        String verifyCode;
        String phoneNo;

        public String getVerifyCode() {
            return verifyCode;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }
    }

    /**
     * Both overrides only call the base getters, so the RETURNCODE, returnCode, retcode precedence
     * and its message counterpart stay in force.
     */
    public static final class Register extends AppServerResponseModel {
        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }

    /**
     * Same pass-through overrides as Register; removing them changes nothing about how status is
     * chosen.
     */
    public static final class ModifyPhone extends AppServerResponseModel {
        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }

    /**
     * Holds a list of Record entries; Record is an inner class, so each entry needs an enclosing
     * ResponseModel instance in order to be created.
     */
    public static final class ModifyRecord extends AppServerResponseModel {
        private ArrayList<Record> RESULTLIST;// 返回结果集合

        public ArrayList<Record> getRESULTLIST() {
            return RESULTLIST;
        }

        public void setRESULTLIST(ArrayList<Record> RESULTLIST) {
            this.RESULTLIST = RESULTLIST;
        }

        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }

    /**
     * Not static, so each instance keeps a hidden reference to an enclosing ResponseModel and
     * cannot be made with a plain new Record() outside one. Its four strings have getters only.
     */
    public class Record {
        private String changeMobile;
        private String changeType;
        private String mobile;
        private String updateTime;

        public String getChangeMobile() {
            return changeMobile;
        }

        public String getChangeType() {
            return changeType;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }

    public static final class UpdatePassWord extends AppServerResponseModel {
    }

    /**
     * App-server profile with merchant, token and settlement fields; BNKCRDCOUNT is an int, so an
     * absent count reads as 0, while the string fields stay null when unset.
     */
    public static final class AccountProfile extends AppServerResponseModel {
        private String MERC_CNM;
        private String MERC_SN;
        private String TOKEN_ID;
        private int BNKCRDCOUNT;
        private String LASTLOGINTIME;
        private String NOCURRENTSTL;
        private String STLCYCLE;
        private String STLTYP;
        private String ACCOUNTTYP;
        private String depositStatus;//是否交保证金
        private String accountStatus;


        public String getMERC_CNM() {
            return MERC_CNM;
        }

        public String getMERC_SN() {
            return MERC_SN;
        }

        public String getDepositStatus() {
            return depositStatus;
        }

        public String getLASTLOGINTIME() {
            return LASTLOGINTIME;
        }

        public String getNOCURRENTSTL() {
            return NOCURRENTSTL;
        }

        public String getACCOUNTTYP() {
            return ACCOUNTTYP;
        }

        public String getSTLTYP() {
            return STLTYP;
        }

        public String getSTLCYCLE() {
            return STLCYCLE;
        }

        public int getBNKCRDCOUNT() {
            return BNKCRDCOUNT;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public String getAccountStatus() {
            return accountStatus;
        }
    }

    /**
     * Amounts are kept as strings, with no parsing here; the status overrides below bypass the
     * base fallback chain.
     */
    public static final class AccountMoneyData extends AppServerResponseModel {
        private String setAmt, totalAmt, fee;

        public String getFee() {
            return fee;
        }

        /**
         * Reads RETURNCODE alone, so a reply that fills only returnCode or retcode reports null
         * here, where the base getter would have returned that value.
         */
        @Override
        public String getRETURNCODE() {
            return RETURNCODE;
        }

        /**
         * Likewise returns RETURNCON alone, ignoring returnCon and retmsg.
         */
        @Override
        public String getRETURNCON() {
            return RETURNCON;
        }

        public String getSetAmt() {
            return setAmt;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        private String TOKEN_ID;

        public String getTotalAmt() {
            return totalAmt;
        }

    }

    /**
     * App-server login result with a token, merchant id and several flag strings; the fields are
     * interleaved with their getters, and status still comes from the base fallback chain.
     */
    public static final class Login extends AppServerResponseModel {
        String TOKEN_ID;
        String MERC_ID;
        String ISFIRST;

        public String getISFIRST() {
            return ISFIRST;
        }

        public String getMERC_ID() {
            return MERC_ID;
        }

        String inMno;

        public String getInMno() {
            return inMno;
        }

        String mobileOperateType;
        String isBrush;

        public String getIsBrush() {
            return isBrush;
        }

        public String getMobileOperateType() {
            return mobileOperateType;
        }
        String upgrade;

        public String getAccountStatus() {
            return accountStatus;
        }

        String accountStatus;

        public String getUpgrade() {
            return upgrade;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        /**
         * Despite its boolean-style name this returns the isBlack string unchanged, null when
         * unset, so the value has to be compared as text.
         */
        public String isBlack() {
            return isBlack;
        }

        String isBlack;
    }

    public static final class SettleCardList extends AppServerResponseModel {

        String settleCardList;  //商户结算卡列表
    }

    /**
     * Both lists are held as plain strings, not as parsed collections.
     */
    public static final class PosBindList extends AppServerResponseModel {
        String posList;//该商户已绑定的机具型号
        String posDetailList;

        public String getPosList() {
            return posList;
        }

        public String getPosDetailList() {
            return posDetailList;
        }
    }

    public static final class BindDevice extends AppServerResponseModel {
    }

    /**
     * Carries the same token, merchant id, inMno, mobileOperateType and isBrush fields as Login,
     * without ISFIRST, upgrade, accountStatus or isBlack.
     */
    public static final class DoRegister extends AppServerResponseModel {
        String MERC_ID;
        String TOKEN_ID;

        public String getMERC_ID() {
            return MERC_ID;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        String inMno;

        public String getInMno() {
            return inMno;
        }

        String mobileOperateType;
        String isBrush;//是否是刷脸交易 "0"：非刷脸交易终端;1:刷脸交易终端
        //inMno	入网机构
        //mobileOperateType	商户手机推荐码

        public String getIsBrush() {
            return isBrush;
        }

        public String getMobileOperateType() {
            return mobileOperateType;
        }
    }

    /**
     * Every field here has both a getter and a setter, so an instance can be filled or altered in
     * code; the two status overrides only pass through to the base chain.
     */
    public static final class GetDeviceType extends AppServerResponseModel {
        private String deviceType;
        private String message;
        private String isBlack;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        private String TOKEN_ID;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getIsBlack() {
            return isBlack;
        }

        public String getServiceFee() {
            return serviceFee;
        }

        public void setServiceFee(String serviceFee) {
            this.serviceFee = serviceFee;
        }

        public void setIsBlack(String isBlack) {
            this.isBlack = isBlack;
        }

        private String serviceFee;

        public String getServiceFee2() {
            return serviceFee2;
        }

        public void setServiceFee2(String serviceFee2) {
            this.serviceFee2 = serviceFee2;
        }

        private String serviceFee2;

        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }

    /**
     * Lottery-family result that adds only a token; its status is read from respCode and respMsg.
     */
    public static final class BalancePay extends LotteryServerResponseModel {
        String TOKEN_ID;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }
    }

    public static final class BalanceWithDraws extends LotteryServerResponseModel {
        String TOKEN_ID;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }
    }

    /**
     * Balance breakdown as strings per the field comments; ISUSEREXIST is an int and reads 0 when
     * never set.
     */
    public static final class AccountAmount extends AppServerResponseModel {

        private String NOCURRENTSTL;//余额汇总
        private String CASHACCOUNTBAL;
        private int ISUSEREXIST;
        private String lotteryFlag;
        private String deviceDeposit;//押金
        private String drawBalance;//可提现金额
        private String freezeBalance;//冻结金额
        private String riskControlFreeze;//风控冻结金额
        private String totalBalance;//可提余额+冻结金额
        private String lotteryBalance;//抽奖账户余额

        /**
         * Upper-case fields only, as in AccountMoneyData: a code sent as returnCode or retcode is
         * not seen.
         */
        @Override
        public String getRETURNCODE() {
            return RETURNCODE;
        }

        @Override
        public String getRETURNCON() {
            return RETURNCON;
        }

        public String getNOCURRENTSTL() {
            return NOCURRENTSTL;
        }

        public String getCASHACCOUNTBAL() {
            return CASHACCOUNTBAL;
        }

        public int getISUSEREXIST() {
            return ISUSEREXIST;
        }

        public String getDeviceDeposit() {
            return deviceDeposit;
        }

        public String getDrawBalance() {
            return drawBalance;
        }

        public String getFreezeBalance() {
            return freezeBalance;
        }

        public String getRiskControlFreeze() {
            return riskControlFreeze;
        }

        public String getTotalBalance() {
            return totalBalance;
        }

        public String getLotteryBalance() {
            return lotteryBalance;
        }

        public String getLotteryFlag() {
            return lotteryFlag;
        }
    }

    public static final class DrawPassWord extends AppServerResponseModel {
        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }

    /**
     * Its list holds Merchant entries, an inner class needing an enclosing ResponseModel;
     * ManualMerchantList has exactly the same shape.
     */
    public static final class UsualMerchantList extends AppServerResponseModel {
        private List<Merchant> data;

        public List<Merchant> getData() {
            return data;
        }

        public void setData(List<Merchant> data) {
            this.data = data;
        }
    }

    public static final class UploadIdCorrectPhoto extends AppServerResponseModel {
        private String IMGPATH;//身份证path

        public String getIMGPATH() {
            return IMGPATH;
        }
    }

    public static final class AuthStatus extends AppServerResponseModel {
        private String idCardNo;
        private String name;
        private String authDate;

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getAuthDate() {
            return authDate;
        }
    }

    /**
     * The payload sits in a nested Result with its own retCode, separate from the outer status.
     * The overrides read only the upper-case outer fields, so Result.retCode never feeds
     * getRETURNCODE.
     */
    public static final class LocationMccList extends AppServerResponseModel {
        private Result RESULTLIST;

        /**
         * Inner class, so it holds a reference to its enclosing LocationMccList; its list entries
         * are Mcc, itself an inner class of ResponseModel.
         */
        public class Result {
            private String retCode;
            private List<Mcc> mccList;

            public String getRetCode() {
                return retCode;
            }

            public void setRetCode(String retCode) {
                this.retCode = retCode;
            }

            public List<Mcc> getMccList() {
                return mccList;
            }

            public void setMccList(List<Mcc> mccList) {
                this.mccList = mccList;
            }
        }

        public Result getRESULTLIST() {
            return RESULTLIST;
        }

        public void setRESULTLIST(Result RESULTLIST) {
            this.RESULTLIST = RESULTLIST;
        }

        /**
         * Returns RETURNCODE alone, skipping the base fallbacks; getRETURNCON below does the same
         * for the message.
         */
        @Override
        public String getRETURNCODE() {
            return RETURNCODE;
        }

        @Override
        public String getRETURNCON() {
            return RETURNCON;
        }
    }

    /**
     * Same layout and status handling as LocationMccList, but with its own Result type, so a
     * Result of one cannot be passed where the other is expected.
     */
    public static final class MccList extends AppServerResponseModel {
        private Result RESULTLIST;

        /**
         * Separate inner type with the same retCode and mccList members as LocationMccList.Result.
         */
        public class Result {
            private String retCode;
            private List<Mcc> mccList;

            public String getRetCode() {
                return retCode;
            }

            public void setRetCode(String retCode) {
                this.retCode = retCode;
            }

            public List<Mcc> getMccList() {
                return mccList;
            }

            public void setMccList(List<Mcc> mccList) {
                this.mccList = mccList;
            }
        }

        public Result getRESULTLIST() {
            return RESULTLIST;
        }

        public void setRESULTLIST(Result RESULTLIST) {
            this.RESULTLIST = RESULTLIST;
        }

        @Override
        public String getRETURNCODE() {
            return RETURNCODE;
        }

        @Override
        public String getRETURNCON() {
            return RETURNCON;
        }
    }

    public static final class ManualMerchantList extends AppServerResponseModel {
        private List<Merchant> data;

        public List<Merchant> getData() {
            return data;
        }

        public void setData(List<Merchant> data) {
            this.data = data;
        }
    }

    /**
     * Trade-family lookup whose type string is returned as received; the value meanings in the
     * field comment are not mapped anywhere here.
     */
    public static final class QueryBankCardType extends TradeServerResponseModel {
        private String type;//type : 1--贷记卡， 3---借记卡，4---准贷记卡

        public String getType() {
            return type;
        }
    }

    /**
     * Time window and flags are strings in the formats the field comments give, such as 000000 to
     * 235959; nothing here parses or compares them, and the overrides pass status through to the
     * base.
     */
    public static final class GetBrushType extends AppServerResponseModel {
        private String tradeFlag;//刷卡交易限制标志  1 有交易限制  0 无交易限制

        private String brushStartTime;//刷卡交易时段开始时间 如:000000
        private String brushEndTime;//刷卡交易时段结束时间 如:235959
        private String isEffective;//在刷卡交易时段时间内是否允许进行交易  0 允许交易，1 不允许交易

        public String getIsEffective() {
            return isEffective;
        }

        public void setIsEffective(String isEffective) {
            this.isEffective = isEffective;
        }

        public void setBrushStartTime(String brushStartTime) {
            this.brushStartTime = brushStartTime;
        }

        public String getBrushStartTime() {
            return brushStartTime;
        }

        public void setBrushEndTime(String brushEndTime) {
            this.brushEndTime = brushEndTime;
        }

        public String getBrushEndTime() {
            return brushEndTime;
        }

        public void setTradeFlag(String tradeFlag) {
            this.tradeFlag = tradeFlag;
        }

        public String getTradeFlag() {
            return tradeFlag;
        }

        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }

    /**
     * Trade-family response whose result object carries its own code, which takes over the status
     * code whenever that object exists.
     */
    public static final class UploadSignature extends TradeServerResponseModel {
        private Signature RESULTLIST;

        /**
         * Inner class holding the uploaded signature's id, address and code; its private
         * returnCode is read directly by the enclosing getRETURNCODE, which Java permits within
         * one top-level class.
         */
        public class Signature {
            private String signatureUUID;
            private String signatureUrl;
            private String returnCode;

            public String getSignatureUUID() {
                return signatureUUID;
            }

            public String getSignatureUrl() {
                return signatureUrl;
            }

            public String getReturnCode() {
                return returnCode;
            }
        }

        /**
         * The code comes from the nested RESULTLIST when it is present, and from the top level
         * fields otherwise.
         */
        @Override
        public String getRETURNCODE() {
            // When RESULTLIST exists but its returnCode is null the result is null, with no fall
            // back to the top-level fields. getRETURNCON is not overridden, so the message still
            // comes from the top-level fields and errorMsg.
            return RESULTLIST == null ? super.getRETURNCODE() : RESULTLIST.returnCode;
        }

        public Signature getRESULTLIST() {
            return RESULTLIST;
        }

    }

    public static final class AuthConsumerCard extends AppServerResponseModel {
    }

    public static final class WithDrawSettlement extends AppServerResponseModel {
    }

    /**
     * Feedback list: TOKEN_ID is typed Object, so it takes whatever value shape arrives, and each
     * entry is a Parcelable RESULTLISTBean.
     */
    public static class FeedBackList extends AppServerResponseModel {
        private Object TOKEN_ID;
        private List<RESULTLISTBean> RESULTLIST;

        public Object getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(Object TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public List<RESULTLISTBean> getRESULTLIST() {
            return RESULTLIST;
        }

        public void setRESULTLIST(List<RESULTLISTBean> RESULTLIST) {
            this.RESULTLIST = RESULTLIST;
        }

        /**
         * Parcelable so entries can be passed through an Android Parcel; writeToParcel and the
         * Parcel constructor must handle the same fields in the same order, because a Parcel
         * stores only values and no field names.
         */
        public static class RESULTLISTBean implements Parcelable {
            /**
             * contract : 联系方式
             * pageSize : 26
             * id : 0b5b2b4edcc4428b81bc57c78b651e7f
             * backContext : 意见内容
             * pageNum : 1
             * title : 标题
             * dtCte : 创建时间
             * merchantNo : 商户编号
             */

            private String contract;
            private int pageSize;
            private String id;
            private String backContext;
            private String title;
            private int pageNum;
            /**
             * Only this object's time string crosses a Parcel; any other state it has is not
             * written and is lost on a round trip.
             */
            private MyDateModel dtCte;

            public MyDateModel getDtCte() {
                return dtCte;
            }

            public void setDtCte(MyDateModel dtCte) {
                this.dtCte = dtCte;
            }

            private String merchantNo;

            public String getContract() {
                return contract;
            }

            public void setContract(String contract) {
                this.contract = contract;
            }

            public int getPageSize() {
                return pageSize;
            }

            public void setPageSize(int pageSize) {
                this.pageSize = pageSize;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getBackContext() {
                return backContext;
            }

            public void setBackContext(String backContext) {
                this.backContext = backContext;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getPageNum() {
                return pageNum;
            }

            public void setPageNum(int pageNum) {
                this.pageNum = pageNum;
            }

            public String getMerchantNo() {
                return merchantNo;
            }

            public void setMerchantNo(String merchantNo) {
                this.merchantNo = merchantNo;
            }

            /**
             * Zero declares that the parcelled data holds no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // dtCte goes first, with "" in place of null because the reader tests the string
                // with TextUtils.isEmpty. A dtCte whose time is null or "" also comes back as a
                // null dtCte after a round trip.
                dest.writeString(this.dtCte == null ? "" : this.dtCte.time);
                dest.writeString(this.contract);
                // pageSize and later pageNum go as ints between the strings; the constructor must
                // read ints at exactly these two positions or every later value lands in the wrong
                // field.
                dest.writeInt(this.pageSize);
                dest.writeString(this.id);
                dest.writeString(this.backContext);
                dest.writeString(this.title);
                dest.writeInt(this.pageNum);
                dest.writeString(this.merchantNo);
            }

            public RESULTLISTBean() {
            }

            protected RESULTLISTBean(Parcel in) {
                // the dtCte time written first by writeToParcel; "" stands for a null dtCte
                String time = in.readString();
                // A fresh MyDateModel is built only for a non-empty time; on "" or null, dtCte
                // stays null.
                if (!TextUtils.isEmpty(time)) {
                    this.dtCte = new MyDateModel();
                    this.dtCte.time = time;
                }
                // Reads the rest in writeToParcel's order: contract, pageSize, id, backContext,
                // title, pageNum, merchantNo.
                this.contract = in.readString();
                this.pageSize = in.readInt();
                this.id = in.readString();
                this.backContext = in.readString();
                this.title = in.readString();
                this.pageNum = in.readInt();
                this.merchantNo = in.readString();
            }

            /**
             * Lookup hook the Parcelable mechanism uses: createFromParcel hands the Parcel to the
             * protected constructor, and newArray returns an empty array of the requested size.
             */
            public static final Creator<RESULTLISTBean> CREATOR = new Creator<RESULTLISTBean>() {
                @Override
                public RESULTLISTBean createFromParcel(Parcel source) {
                    return new RESULTLISTBean(source);
                }

                @Override
                public RESULTLISTBean[] newArray(int size) {
                    return new RESULTLISTBean[size];
                }
            };
        }
    }

    public static class AddFeedBack extends AppServerResponseModel {
    }

    /**
     * File-server result with data only; it inherits no return code, message or success constant.
     */
    public static final class TicketImg extends FileServerResponseModel {


    }

    public static final class RealCardInfoCheck extends AppServerResponseModel {
    }

    public static final class DeleteBankCardInfo extends AppServerResponseModel {
    }

    public static final class BankCardAddResult extends AppServerResponseModel {
    }

    /**
     * Holds a token string and a list of entries, each pairing a bank card number with an ID
     * number and a name; unlike FeedBackList, TOKEN_ID here is a String.
     */
    public static class AuthBankCard extends AppServerResponseModel {
        /**
         * TOKEN_ID : token值
         * RESULTLIST : [{"bankNum":"银行卡号","idCardNo":"身份证卡号","name":"姓名"}]
         */

        private String TOKEN_ID;
        private List<RESULTLISTBean> RESULTLIST;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(String TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public List<RESULTLISTBean> getRESULTLIST() {
            return RESULTLIST;
        }

        public void setRESULTLIST(List<RESULTLISTBean> RESULTLIST) {
            this.RESULTLIST = RESULTLIST;
        }

        /**
         * Plain static entry with getters and setters; unlike the FeedBackList entry it is not
         * Parcelable.
         */
        public static class RESULTLISTBean {
            /**
             * bankNum : 银行卡号
             * idCardNo : 身份证卡号
             * name : 姓名
             */

            private String bankNum;
            private String idCardNo;
            private String name;

            public String getBankNum() {
                return bankNum;
            }

            public void setBankNum(String bankNum) {
                this.bankNum = bankNum;
            }

            public String getIdCardNo() {
                return idCardNo;
            }

            public void setIdCardNo(String idCardNo) {
                this.idCardNo = idCardNo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Trade-family QR query result; F57 is exposed as received, and getRspCode gives the code
     * without translation.
     */
    public static class QueryQRCodeResult extends TradeServerResponseModel {
        private String F57;

        /**
         * Returns returnCode as received, so a "B0" stays "B0" here even though getRETURNCODE
         * reports "00".
         */
        public String getRspCode() {
            return returnCode;
        }

        public String getF57() {
            return F57;
        }

        @Override
        public String getRETURNCODE() {
            // Reports "B0" as "00", equal to SUCCESS_CODE; any other value, null included, passes
            // through. Only returnCode is read, so a code sent solely as RETURNCODE is not seen:
            // RETURNCODE "00" with returnCode null gives null. Calling equals on the constant
            // keeps a null code from throwing.
            if ("B0".equals(returnCode)) {
                return "00";
            } else {
                return returnCode;
            }
        }
    }

    /**
     * Same code handling as QueryQRCodeResult: getRspCode gives the raw code, and getRETURNCODE
     * translates "B0" to "00".
     */
    public static class TradeQRCode extends TradeServerResponseModel {


        private String F57;


        public String getF57() {
            return F57;
        }

        public String getRspCode() {
            return returnCode;
        }

        @Override
        public String getRETURNCODE() {
            // Mirrors QueryQRCodeResult's mapping; changing one without the other makes the two
            // results report the same code differently.
            if ("B0".equals(returnCode)) {
                return "00";
            } else {
                return returnCode;
            }
        }

    }


    public static final class BindMerchant extends AppServerResponseModel {
    }

    /**
     * Total rebate as a string plus RebateBean entries; both have setters, and the list getter
     * returns the stored list itself.
     */
    public static class RebateBalance extends AppServerResponseModel {
        String rebateAmount;
        List<RebateBean> rebateList;

        public List<RebateBean> getRebateList() {
            return rebateList;
        }

        public void setRebateList(List<RebateBean> rebateList) {
            this.rebateList = rebateList;
        }

        public String getRebateAmount() {
            return rebateAmount;
        }

        public void setRebateAmount(String rebateAmount) {
            this.rebateAmount = rebateAmount;
        }

        /**
         * One rebate entry; per the field comments, snNo and availBalance are the values a later
         * withdrawal request needs, and validDate is for display.
         */
        public static class RebateBean {
            /**
             * 序号 用于请求出金
             */
            String snNo;
            /**
             * 可用金额 用于请求出金
             */
            String availBalance;
            /**
             * 有效期 用于显示有效期
             */
            String validDate;

            public String getAvailBalance() {
                return availBalance;
            }

            public void setAvailBalance(String availBalance) {
                this.availBalance = availBalance;
            }

            public String getSnNo() {
                return snNo;
            }

            public void setSnNo(String snNo) {
                this.snNo = snNo;
            }

            public String getValidDate() {
                return validDate;
            }

            public void setValidDate(String validDate) {
                this.validDate = validDate;
            }
        }

    }

    /**
     * Settlement totals as strings plus a list of Parcelable entries; the list is stored in
     * settleList, has no setter, and is read through getResultlistBeans.
     */
    public static class SettleList extends AppServerResponseModel {

        String sumAmount;// ,总交易金额
        String countOrder;// 总笔数
        private List<RESULTLISTBean> settleList;//返回结果集合


        public String getSumAmount() {
            return sumAmount;
        }

        public void setSumAmount(String sumAmount) {
            this.sumAmount = sumAmount;
        }

        public String getCountOrder() {
            return countOrder;
        }

        public void setCountOrder(String countOrder) {
            this.countOrder = countOrder;
        }


        /**
         * Returns the settleList field itself, or null when no list was set.
         */
        public List<RESULTLISTBean> getResultlistBeans() {
            return settleList;
        }


        /**
         * Parcelable settlement entry; every field is a string except contentType, an int whose
         * codes the comment above lists.
         */
        public static class RESULTLISTBean implements Parcelable {

            /**
             * "jyStatus":"交易状态",
             * "jsStatus":"结算状态",
             * "trtm":"交易时间",
             * "tradeAmount":"交易金额",
             * "merchantOrderNameOld":"原商户订单号",
             * "amount":"交易金额",
             * "amountFee":"手续费",
             * "seqNo":"消费序列号",
             * "merchantOrderName":"商户订单号",
             * "rn":"分页数",
             * "thuuid":"编号Id",
             * "cardNo":"银行卡号",
             *
             * "contentType":交易类型
             * 1-消费，
             * 2-撤销，
             * 3-消费冲正，
             * 4-退货，
             * 5-查询余额，
             * 6-快速收款，
             * 20-二维码扫码消费
             * 21-二维码消费撤销
             * 22-二维码反扫消费
             * 23-二维码反扫消费撤销
             * 30-结果余额查询
             * 31-结果余额查询冲正
             * 35-手机充值
             * 36-手机充值冲正
             * 39-充值卡
             * 40-快捷代付(无人送货)
             * "surChage":"附加手续费",
             * "feeAmount":分润（手续费-成本）,
             * "bankName":"银行名称",
             * "sumAmount","总交易金额"
             */
            String jyStatus;// 交易状态
            String jsStatus;// 结算状态
            String trtm;// 交易时间
            String tradeAmount;// 消费或者其他流水中的交易金额
            String merchantOrderNameOld;// 原商户订单号
            String amount;// 结算界面存在amount
            String amountFee;// 手续费
            String seqNo;// 消费序列号|结算序列号
            String merchantOrderName;// 商户订单号
            String rn;// 分页数
            String thuuid;//编号ID
            String cardNo;//银行卡号
            int contentType;//交易类型
            String countOrder;//交易笔数
            String sumAmount;//总额
            String bankName;//银行名称
            String feeAmount;//分润（手续费-成本）
            String coupBalance;//优惠券抵扣
            String surChage;//附加手续费


            public String getJyStatus() {
                return jyStatus;
            }

            public void setJyStatus(String jyStatus) {
                this.jyStatus = jyStatus;
            }

            public String getJsStatus() {
                return jsStatus;
            }

            public void setJsStatus(String jsStatus) {
                this.jsStatus = jsStatus;
            }

            public String getTrtm() {
                return trtm;
            }

            public void setTrtm(String trtm) {
                this.trtm = trtm;
            }

            public String getTradeAmount() {
                return tradeAmount;
            }

            public void setTradeAmount(String tradeAmount) {
                this.tradeAmount = tradeAmount;
            }

            public String getMerchantOrderNameOld() {
                return merchantOrderNameOld;
            }

            public void setMerchantOrderNameOld(String merchantOrderNameOld) {
                this.merchantOrderNameOld = merchantOrderNameOld;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getAmountFee() {
                return amountFee;
            }

            public void setAmountFee(String amountFee) {
                this.amountFee = amountFee;
            }

            public String getSeqNo() {
                return seqNo;
            }

            public void setSeqNo(String seqNo) {
                this.seqNo = seqNo;
            }

            public String getMerchantOrderName() {
                return merchantOrderName;
            }

            public void setMerchantOrderName(String merchantOrderName) {
                this.merchantOrderName = merchantOrderName;
            }

            public String getRn() {
                return rn;
            }

            public void setRn(String rn) {
                this.rn = rn;
            }

            public String getThuuid() {
                return thuuid;
            }

            public void setThuuid(String thuuid) {
                this.thuuid = thuuid;
            }

            public String getCardNo() {
                return cardNo;
            }

            public void setCardNo(String cardNo) {
                this.cardNo = cardNo;
            }

            public int getContentType() {
                return contentType;
            }

            public void setContentType(int contentType) {
                this.contentType = contentType;
            }

            public String getSumAmount() {
                return sumAmount;
            }

            public void setSumAmount(String sumAmount) {
                this.sumAmount = sumAmount;
            }

            public String getCountOrder() {
                return countOrder;
            }

            public void setCountOrder(String countOrder) {
                this.countOrder = countOrder;
            }

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getFeeAmount() {
                return feeAmount;
            }

            public void setFeeAmount(String feeAmount) {
                this.feeAmount = feeAmount;
            }

            public String getCoupBalance() {
                return coupBalance;
            }

            public void setCoupBalance(String coupBalance) {
                this.coupBalance = coupBalance;
            }

            public String getSurChage() {
                return surChage;
            }

            public void setSurChage(String surChage) {
                this.surChage = surChage;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Write order: the twelve strings from jyStatus to cardNo, contentType as an int,
                // then sumAmount, countOrder, bankName, feeAmount, coupBalance and surChage.
                // sumAmount goes before countOrder here, though the fields are declared the other
                // way round.
                dest.writeString(this.jyStatus);
                dest.writeString(this.jsStatus);
                dest.writeString(this.trtm);
                dest.writeString(this.tradeAmount);
                dest.writeString(this.merchantOrderNameOld);
                dest.writeString(this.amount);
                dest.writeString(this.amountFee);
                dest.writeString(this.seqNo);
                dest.writeString(this.merchantOrderName);
                dest.writeString(this.rn);
                dest.writeString(this.thuuid);
                dest.writeString(this.cardNo);
                // The single int slot sits among the strings, so adding a field before it shifts
                // every later read unless the constructor changes in step.
                dest.writeInt(this.contentType);
                dest.writeString(this.sumAmount);
                dest.writeString(this.countOrder);
                dest.writeString(this.bankName);
                dest.writeString(this.feeAmount);
                dest.writeString(this.coupBalance);
                dest.writeString(this.surChage);
            }

            public RESULTLISTBean() {
            }

            protected RESULTLISTBean(Parcel in) {
                // Reads back in writeToParcel's order, sumAmount before countOrder; reordering
                // only one side would put values into the wrong fields without raising any error.
                this.jyStatus = in.readString();
                this.jsStatus = in.readString();
                this.trtm = in.readString();
                this.tradeAmount = in.readString();
                this.merchantOrderNameOld = in.readString();
                this.amount = in.readString();
                this.amountFee = in.readString();
                this.seqNo = in.readString();
                this.merchantOrderName = in.readString();
                this.rn = in.readString();
                this.thuuid = in.readString();
                this.cardNo = in.readString();
                this.contentType = in.readInt();
                this.sumAmount = in.readString();
                this.countOrder = in.readString();
                this.bankName = in.readString();
                this.feeAmount = in.readString();
                this.coupBalance = in.readString();
                this.surChage = in.readString();
            }

            /**
             * Parcelable lookup hook; createFromParcel delegates to the Parcel constructor above.
             */
            public static final Creator<RESULTLISTBean> CREATOR = new Creator<RESULTLISTBean>() {
                @Override
                public RESULTLISTBean createFromParcel(Parcel source) {
                    return new RESULTLISTBean(source);
                }

                @Override
                public RESULTLISTBean[] newArray(int size) {
                    return new RESULTLISTBean[size];
                }
            };
        }
    }

    /**
     * The reply's RESULTLIST string is exposed under the getUrl and setUrl names; there is no
     * separate url field.
     */
    public static class SalesSlip extends AppServerResponseModel {
        private String RESULTLIST;

        public String getUrl() {
            return RESULTLIST;
        }

        public void setUrl(String url) {
            this.RESULTLIST = url;
        }
    }


    /**
     * RESULTLIST wraps the totals and the trade list; the status overrides below read only the
     * upper-case fields.
     */
    public static final class TradeList extends AppServerResponseModel {
        private RESULTLISTBean RESULTLIST;

        /**
         * Totals as numbers here, sumCount an int and sumAmount a double, while SettleList keeps
         * its totals as strings.
         */
        public static class RESULTLISTBean {

            /**
             * sumCount : 5
             * sumAmount : 10222.0
             * tradeList : [{"sumCount":5,"sumAmount":10222,"cardNumber":"卡号","flowingNumber":"流水号","receiptAmountFee":"实收手续费","responseCode":"应答码","signatureIdentify":"签名标识","tradeAmount":"交易金额","tradeDate":"交易日期","tradeType":"交易类型","uuid":"thuuid"}]
             */

            private int sumCount;
            private double sumAmount;
            private List<TradeListBean> tradeList;

            public int getSumCount() {
                return sumCount;
            }

            public void setSumCount(int sumCount) {
                this.sumCount = sumCount;
            }

            public double getSumAmount() {
                return sumAmount;
            }

            public void setSumAmount(double sumAmount) {
                this.sumAmount = sumAmount;
            }

            public List<TradeListBean> getTradeList() {
                return tradeList;
            }

            public void setTradeList(List<TradeListBean> tradeList) {
                this.tradeList = tradeList;
            }

            /**
             * Parcelable trade entry mixing int, double and string fields; as the sample shows,
             * each entry repeats sumCount and sumAmount.
             */
            public static class TradeListBean implements Parcelable {
                /**
                 * sumCount : 5
                 * sumAmount : 10222.0
                 * cardNumber : 卡号
                 * flowingNumber : 流水号
                 * receiptAmountFee : 实收手续费
                 * responseCode : 应答码
                 * signatureIdentify : 签名标识
                 * tradeAmount : 交易金额
                 * tradeDate : 交易日期
                 * tradeType : 交易类型 21-二维码消费撤销,53-二维码申请退款
                 * uuid : thuuid
                 * ContentType 交易流水内容类型
                 * 1-消费，
                 * 2-撤销，
                 * 3-消费冲正，
                 * 4-退货，
                 * 5-查询余额，
                 * 6-快速收款，
                 * 20-二维码扫码消费
                 * 21- 二维码消费撤销
                 * 22- 二维码反扫消费
                 * 23- 二维码反扫消费撤销
                 * surcharge : 附加手续费
                 */

                private int sumCount;
                private double sumAmount;
                private String cardNumber;
                private String flowingNumber;
                private double receiptAmountFee;
                private String responseCode;
                private String signatureIdentify;
                private double tradeAmount;
                private String tradeDate;
                private String tradeType;
                private String uuid;
                private int ContentType;
                private double surcharge;

                public int getSumCount() {
                    return sumCount;
                }

                public void setSumCount(int sumCount) {
                    this.sumCount = sumCount;
                }

                public double getSumAmount() {
                    return sumAmount;
                }

                public void setSumAmount(double sumAmount) {
                    this.sumAmount = sumAmount;
                }

                public String getCardNumber() {
                    return cardNumber;
                }

                public void setCardNumber(String cardNumber) {
                    this.cardNumber = cardNumber;
                }

                public String getFlowingNumber() {
                    return flowingNumber;
                }

                public void setFlowingNumber(String flowingNumber) {
                    this.flowingNumber = flowingNumber;
                }

                public double getReceiptAmountFee() {
                    return receiptAmountFee;
                }

                public void setReceiptAmountFee(double receiptAmountFee) {
                    this.receiptAmountFee = receiptAmountFee;
                }

                public String getResponseCode() {
                    return responseCode;
                }

                public void setResponseCode(String responseCode) {
                    this.responseCode = responseCode;
                }

                public String getSignatureIdentify() {
                    return signatureIdentify;
                }

                public void setSignatureIdentify(String signatureIdentify) {
                    this.signatureIdentify = signatureIdentify;
                }

                public double getTradeAmount() {
                    return tradeAmount;
                }

                public void setTradeAmount(double tradeAmount) {
                    this.tradeAmount = tradeAmount;
                }

                public String getTradeDate() {
                    return tradeDate;
                }

                public void setTradeDate(String tradeDate) {
                    this.tradeDate = tradeDate;
                }

                public String getTradeType() {
                    return tradeType;
                }

                public void setTradeType(String tradeType) {
                    this.tradeType = tradeType;
                }

                public String getUuid() {
                    return uuid;
                }

                public void setUuid(String uuid) {
                    this.uuid = uuid;
                }

                public int getContentType() {
                    return ContentType;
                }

                public void setContentType(int ContentType) {
                    this.ContentType = ContentType;
                }

                public double getSurcharge() {
                    return surcharge;
                }

                public void setSurcharge(double surcharge) {
                    this.surcharge = surcharge;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Write order mixes writeInt, writeDouble and writeString; each read must use
                    // the matching type at the same position, so the first slot is read with
                    // readInt and the second with readDouble.
                    dest.writeInt(this.sumCount);
                    dest.writeDouble(this.sumAmount);
                    dest.writeString(this.cardNumber);
                    dest.writeString(this.flowingNumber);
                    dest.writeDouble(this.receiptAmountFee);
                    dest.writeString(this.responseCode);
                    dest.writeString(this.signatureIdentify);
                    dest.writeDouble(this.tradeAmount);
                    dest.writeString(this.tradeDate);
                    dest.writeString(this.tradeType);
                    dest.writeString(this.uuid);
                    dest.writeInt(this.ContentType);
                    dest.writeDouble(this.surcharge);
                }

                public TradeListBean() {
                }

                /**
                 * Mirror of writeToParcel slot by slot, from sumCount as an int to surcharge as a
                 * double.
                 */
                protected TradeListBean(Parcel in) {
                    this.sumCount = in.readInt();
                    this.sumAmount = in.readDouble();
                    this.cardNumber = in.readString();
                    this.flowingNumber = in.readString();
                    this.receiptAmountFee = in.readDouble();
                    this.responseCode = in.readString();
                    this.signatureIdentify = in.readString();
                    this.tradeAmount = in.readDouble();
                    this.tradeDate = in.readString();
                    this.tradeType = in.readString();
                    this.uuid = in.readString();
                    this.ContentType = in.readInt();
                    this.surcharge = in.readDouble();
                }

                public static final Creator<TradeListBean> CREATOR = new Creator<TradeListBean>() {
                    @Override
                    public TradeListBean createFromParcel(Parcel source) {
                        return new TradeListBean(source);
                    }

                    @Override
                    public TradeListBean[] newArray(int size) {
                        return new TradeListBean[size];
                    }
                };
            }
        }

        public RESULTLISTBean getRESULTLIST() {
            return RESULTLIST;
        }

        public void setRESULTLIST(RESULTLISTBean RESULTLIST) {
            this.RESULTLIST = RESULTLIST;
        }

        /**
         * Upper-case fields only, as in AccountAmount; returnCode and retcode are not consulted.
         */
        @Override
        public String getRETURNCODE() {
            return RETURNCODE;
        }

        @Override
        public String getRETURNCON() {
            return RETURNCON;
        }
    }

    public static final class AuthFaceBankCardStatus extends AppServerResponseModel {
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }

    public static final class GetAuthFaceStatus extends AppServerResponseModel {
        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }


    public static final class SubmitAuthFaceData extends AppServerResponseModel {
        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }


    /**
     * Holds SettleBankCard entries, a static nested Serializable class, so unlike Record an entry
     * needs no enclosing instance.
     */
    public static final class SettleBankCardList extends AppServerResponseModel {
        public List<SettleBankCard> getRESULTLIST() {
            return RESULTLIST;
        }

        private List<SettleBankCard> RESULTLIST;

    }

    public static final class SetDefaultCard extends AppServerResponseModel {
    }


    /**
     * Default card's account number and bank name, both settable; status comes from the base
     * fallback chain.
     */
    public static final class getDefaultCard extends AppServerResponseModel {
        public String getActNo() {
            return actNo;
        }

        public void setActNo(String actNo) {
            this.actNo = actNo;
        }

        public String getBnkNm() {
            return bnkNm;
        }

        public void setBnkNm(String bnkNm) {
            this.bnkNm = bnkNm;
        }

        private String actNo;
        private String bnkNm;
    }


    /**
     * Holds BankInfo entries; BankInfo is an inner class, so each one needs an enclosing
     * ResponseModel.
     */
    public static final class LoadBankList extends AppServerResponseModel {

        public List<BankInfo> getBankList() {
            return bankList;
        }

        private List<BankInfo> bankList;
    }


    /**
     * Inner class that is Serializable; Java serialization of an instance also writes the
     * enclosing ResponseModel it refers to, which is Serializable as well.
     */
    public class BankInfo implements Serializable {


        public String getBnkNm() {
            return bnkNm;
        }

        public String getBnkCd() {
            return bnkCd;
        }

        private String bnkNm;
        private String bnkCd;
    }


    /**
     * Holds CityInfo entries, another inner class tied to an enclosing ResponseModel.
     */
    public static final class ProvinceCityList extends AppServerResponseModel {
        public List<CityInfo> getCityList() {
            return cityList;
        }

        private List<CityInfo> cityList;
    }


    /**
     * Inner Serializable entry pairing city and province codes with their names; getters only.
     */
    public class CityInfo implements Serializable {


        public String getCityCd() {
            return cityCd;
        }

        public String getCityNm() {
            return cityNm;
        }

        public String getProvCd() {
            return provCd;
        }

        public String getProvNm() {
            return provNm;
        }

        private String cityCd;
        private String cityNm;
        private String provCd;
        private String provNm;
    }


    /**
     * Its getter is named getBankList like LoadBankList's, but returns SubBankInfo entries.
     */
    public static final class LoadSubBankList extends AppServerResponseModel {
        public List<SubBankInfo> getBankList() {
            return bankList;
        }

        private List<SubBankInfo> bankList;
    }


    /**
     * Branch details as strings, except cdeFlg, an int that reads 0 when never set; getters only.
     */
    public class SubBankInfo implements Serializable {


        public String getAddress() {
            return address;
        }

        public String getAdmCity() {
            return admCity;
        }

        public int getCdeFlg() {
            return cdeFlg;
        }

        public String getCity() {
            return city;
        }

        public String getLbnkCd() {
            return lbnkCd;
        }

        public String getLbnkNm() {
            return lbnkNm;
        }

        public String getLbnkNo() {
            return lbnkNo;
        }

        public String getProv() {
            return prov;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getTmSmp() {
            return tmSmp;
        }

        private String address;
        private String admCity;
        private int cdeFlg;
        private String city;
        private String lbnkCd;
        private String lbnkNm;
        private String lbnkNo;
        private String prov;
        private String telephone;
        private String tmSmp;
    }

    /**
     * Static nested and Serializable, with a getter and setter for each field, so it can be built
     * and edited outside any response; defaultFlg and IS_FOLD are strings, not booleans.
     */
    public static class SettleBankCard implements Serializable {

        public String getMERC_ID() {
            return MERC_ID;
        }

        public void setMERC_ID(String MERC_ID) {
            this.MERC_ID = MERC_ID;
        }

        private String MERC_ID;
        public String getDefaultFlg() {
            return defaultFlg;
        }

        public void setDefaultFlg(String defaultFlg) {
            this.defaultFlg = defaultFlg;
        }

        private String defaultFlg;



        public String getCARDID() {
            return CARDID;
        }

        public void setCARDID(String CARDID) {
            this.CARDID = CARDID;
        }

        public String getBANKNAME() {
            return BANKNAME;
        }

        public void setBANKNAME(String BANKNAME) {
            this.BANKNAME = BANKNAME;
        }

        public String getBANKCORD() {
            return BANKCORD;
        }

        public void setBANKCORD(String BANKCORD) {
            this.BANKCORD = BANKCORD;
        }

        public String getACCOUNTNAME() {
            return ACCOUNTNAME;
        }

        public void setACCOUNTNAME(String ACCOUNTNAME) {
            this.ACCOUNTNAME = ACCOUNTNAME;
        }

        public String getBNK_TYP() {
            return BNK_TYP;
        }

        public void setBNK_TYP(String BNK_TYP) {
            this.BNK_TYP = BNK_TYP;
        }

        public String getPURPOSE() {
            return PURPOSE;
        }

        public void setPURPOSE(String PURPOSE) {
            this.PURPOSE = PURPOSE;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getBANKPHOTO() {
            return BANKPHOTO;
        }

        public void setBANKPHOTO(String BANKPHOTO) {
            this.BANKPHOTO = BANKPHOTO;
        }

        public String getACCOUNTNO() {
            return ACCOUNTNO;
        }

        public void setACCOUNTNO(String ACCOUNTNO) {
            this.ACCOUNTNO = ACCOUNTNO;
        }

        public String getIS_FOLD() {
            return IS_FOLD;
        }

        public void setIS_FOLD(String IS_FOLD) {
            this.IS_FOLD = IS_FOLD;
        }

        private String CARDID;
        private String BANKNAME;
        private String BANKCORD;
        private String ACCOUNTNAME;
        private String BNK_TYP;
        private String PURPOSE;
        private String BANKPHOTO;
        private String ACCOUNTNO;
        private String IS_FOLD;


        private String uuid;

    }

    public static final class IDCardAuth extends AppServerResponseModel {

    }

    /**
     * Inner class with getters only; each instance needs an enclosing ResponseModel.
     */
    public class Merchant {

        private String CITYCODE;
        private String IDENAME;
        private String IDENO;
        private String MCC;
        private String PROVCODE;

        public String getIDENAME() {
            return IDENAME;
        }

        public String getIDENO() {
            return IDENO;
        }

        public String getPROVCODE() {
            return PROVCODE;
        }

        public String getCITYCODE() {
            return CITYCODE;
        }

        public String getMCC() {
            return MCC;
        }
    }

    /**
     * Inner class for one entry of the Mcc lists; code, content and type are settable strings.
     */
    public class Mcc {


        private String CODE;
        private String CONTENT;
        private String TYPE;

        public String getCODE() {
            return CODE;
        }

        public void setCODE(String CODE) {
            this.CODE = CODE;
        }

        public String getCONTENT() {
            return CONTENT;
        }

        public void setCONTENT(String CONTENT) {
            this.CONTENT = CONTENT;
        }

        public String getTYPE() {
            return TYPE;
        }

        public void setTYPE(String TYPE) {
            this.TYPE = TYPE;
        }
    }

    public static final class NoticeList extends AppServerResponseModel {
        private List<Notice> RESULTLIST;

        public List<Notice> getRESULTLIST() {
            return RESULTLIST;
        }

        public String getRETURNCODE() {
            return RETURNCODE;
        }

        public String getRETURNCON() {
            return RETURNCON;
        }

    }


    /**
     * Static nested, not a ResponseModel, so it has no status fields; getters only.
     */
    public static final class Notice {

        public String getSUMMARY() {
            return SUMMARY;
        }

        private String SUMMARY;

        public String getMID() {
            return MID;
        }

        private String MID;

        public String getLastId() {
            return lastId;
        }

        private String lastId;

        public String getPID() {
            return PID;
        }

        public String getTITLE() {
            return TITLE;
        }

        public String getRN() {
            return RN;
        }

        private String PID;//通知Id
        private String TITLE;//通知标题
        private String RN;//分页
    }

    /**
     * Reads RETURNCODE and RETURNCON only, skipping the base fallbacks; ApplyExchangeDevice below
     * does the same.
     */
    public static final class DeviceUnbinding extends AppServerResponseModel {
        public String getRETURNCODE() {
            return RETURNCODE;
        }

        public String getRETURNCON() {
            return RETURNCON;
        }
    }

    public static final class ApplyExchangeDevice extends AppServerResponseModel {
        public String getRETURNCODE() {
            return RETURNCODE;
        }

        public String getRETURNCON() {
            return RETURNCON;
        }
    }

    public static final class ImageCode extends AppServerResponseModel {
        @Override
        public String getRETURNCODE() {
            return super.getRETURNCODE();
        }

        @Override
        public String getRETURNCON() {
            return super.getRETURNCON();
        }
    }


    /**
     * Inner Serializable rate entry; it is not a ResponseModel, so it gets no reflective toString
     * and defines its own, which names every field.
     */
    public class RateBean implements Serializable {
        private long id;

        public long getId() {
            return id;
        }

        public String getTYPENAME() {
            return TYPENAME;
        }

        public String getRATE() {
            return RATE;
        }

        public int getMAXFEEAMOUNT1() {
            return MAXFEEAMOUNT1;
        }

        public int getMAXFEEAMOUNT() {
            return MAXFEEAMOUNT;
        }

        public String getMCC() {
            return MCC;
        }

        public String getIMAGEPATH() {
            return IMAGEPATH;
        }

        public String getFEECAPFLAG() {
            return FEECAPFLAG;
        }

        public String getRATE1() {
            return RATE1;
        }

        @Override
        public String toString() {
            // For a fresh instance this gives RateBean [id=0, TYPENAME=null, RATE=null,
            // MAXFEEAMOUNT1=0, ...], with the long and the ints shown as 0 and the strings as
            // null.
            return "RateBean [id=" + id + ", TYPENAME=" + TYPENAME + ", RATE=" + RATE + ", MAXFEEAMOUNT1=" + MAXFEEAMOUNT1 + ", MAXFEEAMOUNT=" + MAXFEEAMOUNT + ", MCC=" + MCC + ", IMAGEPATH=" + IMAGEPATH + ", FEECAPFLAG=" + FEECAPFLAG + ", RATE1=" + RATE1 + "]";
        }

        private String TYPENAME;//卡类型
        private String RATE;//费率
        private String RATE1;//费率1
        private int MAXFEEAMOUNT1;//最高手续费1
        private int MAXFEEAMOUNT;//最高手续费
        private String MCC;
        private String IMAGEPATH;
        private String FEECAPFLAG;

    }


    /**
     * 职业与详细地址
     */
    public static final class InfoQuery extends AppServerResponseModel {
        /**
         * Public fields, so the inherited reflective toString prints job and idAddr alongside
         * SUCCESS_CODE, and they can be read without getters.
         */
        public String job;
        public String idAddr;
    }

    public static final class InfoSave extends AppServerResponseModel {
    }

    /**
     * Authentication status with a rate list and document paths; the list holds RateBean entries,
     * an inner class, and most fields here have setters but no getters.
     */
    public static final class StatusSearch extends AppServerResponseModel {

        private List<RateBean> rateList;
        private String authSts;
        private String name;
        private String bankNum;
        private String isNeed;
        private String idCardNo;
        private String idCardFacePath;
        private String idCardBackPath;
        private String phoneNum;
        private String creditCardPath;

        public void setBankNum(String bankNum) {
            this.bankNum = bankNum;
        }

        public void setIdCardFacePath(String idCardFacePath) {
            this.idCardFacePath = idCardFacePath;
        }

        public void setIsNeed(String isNeed) {
            this.isNeed = isNeed;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public void setIdCardBackPath(String idCardBackPath) {
            this.idCardBackPath = idCardBackPath;
        }
        public void setCreditCardPath(String creditCardPath) {
            this.creditCardPath = creditCardPath;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setSignPath(String signPath) {
            this.signPath = signPath;
        }

        public void setIsSwingCard(String isSwingCard) {
            this.isSwingCard = isSwingCard;
        }

        public void setIdCardHandPath(String idCardHandPath) {
            this.idCardHandPath = idCardHandPath;
        }

        public void setRateList(List<RateBean> rateList) {
            this.rateList = rateList;
        }

        private String signPath;
        private String isSwingCard;
        private String idCardHandPath;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuthSts() {
            return authSts;
        }

        public void setAuthSts(String authSts) {
            this.authSts = authSts;
        }
    }

    /**
     * Lottery-family result adding only a token; UpdatePayPassword below has the same shape.
     */
    public static final class AddPayPassword extends LotteryServerResponseModel {
        String TOKEN_ID;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }
    }

    public static final class UpdatePayPassword extends LotteryServerResponseModel {
        String TOKEN_ID;

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }
    }

    /**
     * Lottery-family entry result: a uid, a pass flag, a signature, a token, the address in
     * backUrl and an agreement flag, all strings with getters only.
     */
    public static final class InLotterySystem extends LotteryServerResponseModel {
        String lotteryUid;
        String isPass;
        String signature;
        String TOKEN_ID;
        String backUrl;//抽奖地址
        String agreeFlag;

        public String getBackUrl() {
            return backUrl;
        }

        public String getIsPass() {
            return isPass;
        }

        public String getLotteryUid() {
            return lotteryUid;
        }

        public String getTOKEN_ID() {
            return TOKEN_ID;
        }

        public String getSignature() {
            return signature;
        }

        public String getAgreeFlag() {
            return agreeFlag;
        }
    }

    /**
     * Amount, rate and fee as strings; nothing here derives the fee from the other two.
     */
    public static final class QueryLotteryDraw extends LotteryServerResponseModel {
        String setAmount;
        String rate;
        String feeAmount;

        public String getFeeAmount() {
            return feeAmount;
        }

        public String getSetAmount() {
            return setAmount;
        }

        public String getRate() {
            return rate;
        }
    }

    public static final class IsSetPayPassword extends LotteryServerResponseModel {
        String isPass;

        public String getIsPass() {
            return isPass;
        }
    }


    /**
     * Static plain holder, not a ResponseModel and not Serializable; it has getters but no
     * setters, so values are set through the public fields directly.
     */
    public static class DeviceBean {
        public String serialNumber;
        public String bindTime;
        public String applyTime;
        public String posModel;
        public String detailStatus;
        public String handleStatus;

        public String getPosModel() {
            return posModel;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getBindTime() {
            return bindTime;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public String getHandleStatus() {
            return handleStatus;
        }

        public String getActionType() {
            return actionType;
        }

        public String getDetailStatus() {
            return detailStatus;
        }

        public String actionType;

    }

    public static final class SubmitUserAuthInfo extends AppServerResponseModel {
    }

    /**
     * eventViewId is an int with a setter and reads 0 until set; mandatory has a getter only.
     */
    public static final class UserAuthStatus extends AppServerResponseModel {
        private int eventViewId;
        private String mandatory;
        private String upload;

        public String getMandatory() {
            return mandatory;
        }

        public String getUpload() {
            return upload;
        }

        public void setUpload(String upload) {
            this.upload = upload;
        }

        public void setEventViewId(int eventViewId) {
            this.eventViewId = eventViewId;
        }

        public int getEventViewId() {
            return eventViewId;
        }
    }

    public static class UpdateSmartServiceStatus extends AppServerResponseModel {
    }

    public static class QuerySmartServiceStatus extends AppServerResponseModel {
        private String isSmart;

        public String getIsSmart() {
            return isSmart;
        }
    }

    public static class ActivitySwitch extends AppServerResponseModel {
        private String activityName;
        private String rate2;
        private String status;

        public String getRate2() {
            return rate2;
        }

        public void setRate2(String rate2) {
            this.rate2 = rate2;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }
    }

    public static class MerchantSelectSwitch extends AppServerResponseModel {
    }

    /**
     * Holds a list of AD entries; each AD can hold a sublist of further AD entries, forming a
     * tree.
     */
    public static class ProjectCommonInfo extends AppServerResponseModel {
        private ArrayList<AD> RESULTLIST;

        public ArrayList<AD> getRESULTLIST() {
            return RESULTLIST;
        }

        /**
         * Parcelable advertisement entry that nests through sublist; all its other fields are
         * strings.
         */
        public static class AD implements Parcelable {
            private String advertisementType;
            private String createTime;
            private String pictureDisplay;
            private String promotionImgURL;
            private String urlLinkaddress;
            private String fileName;
            private String linkSubpages;
            private String pictureDescription;
            private List<AD> sublist;

            public String getAdvertisementType() {
                return advertisementType;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getPictureDisplay() {
                return pictureDisplay;
            }

            public String getPromotionImgURL() {
                return promotionImgURL;
            }

            public void setPromotionImgURL(String promotionImgURL) {
                this.promotionImgURL = promotionImgURL;
            }

            public String getUrlLinkaddress() {
                return urlLinkaddress;
            }

            public String getFileName() {
                return fileName;
            }

            public String getLinkSubpages() {
                return linkSubpages;
            }

            public String getPictureDescription() {
                return pictureDescription;
            }

            public List<AD> getSublist() {
                return sublist;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.advertisementType);
                dest.writeString(this.createTime);
                dest.writeString(this.pictureDisplay);
                dest.writeString(this.promotionImgURL);
                dest.writeString(this.urlLinkaddress);
                dest.writeString(this.fileName);
                dest.writeString(this.linkSubpages);
                dest.writeString(this.pictureDescription);
                // sublist is written with writeList, which stores each AD together with its class,
                // so nested entries go through their own writeToParcel in turn.
                dest.writeList(this.sublist);
            }

            public AD() {
            }

            protected AD(Parcel in) {
                this.advertisementType = in.readString();
                this.createTime = in.readString();
                this.pictureDisplay = in.readString();
                this.promotionImgURL = in.readString();
                this.urlLinkaddress = in.readString();
                this.fileName = in.readString();
                this.linkSubpages = in.readString();
                this.pictureDescription = in.readString();
                // A list is always created before reading, so sublist is never null after
                // unparcelling; AD's class loader lets readList find AD's CREATOR for nested
                // entries.
                this.sublist = new ArrayList<>();
                in.readList(this.sublist, AD.class.getClassLoader());
            }

            public static final Creator<AD> CREATOR = new Creator<AD>() {
                @Override
                public AD createFromParcel(Parcel source) {
                    return new AD(source);
                }

                @Override
                public AD[] newArray(int size) {
                    return new AD[size];
                }
            };
        }
    }

    /**
     * isvip is an int with a setter and reads 0 until set; endTime is a string.
     */
    public static class AccountVip extends AppServerResponseModel {
        String endTime;
        int isvip;

        public int getIsvip() {
            return isvip;
        }

        public void setIsvip(int isvip) {
            this.isvip = isvip;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Switch flags and amount limits, all strings with getters and setters; no value is
     * interpreted here.
     */
    public static class TradeSwitch extends AppServerResponseModel {
        String faceAuth;
        String mmAmt;
        String mqAmt;
        String openA;
        String openP;
        String openU;
        String openW;
        String smWhite;

        public String getOpenP() {
            return openP;
        }

        public void setOpenP(String openP) {
            this.openP = openP;
        }

        public String getOpenW() {
            return openW;
        }

        public void setOpenW(String openW) {
            this.openW = openW;
        }

        public String getOpenA() {
            return openA;
        }

        public void setOpenA(String openA) {
            this.openA = openA;
        }

        public String getOpenU() {
            return openU;
        }

        public void setOpenU(String openU) {
            this.openU = openU;
        }

        public String getSmWhite() {
            return smWhite;
        }

        public void setSmWhite(String smWhite) {
            this.smWhite = smWhite;
        }

        public String getMqAmt() {
            return mqAmt;
        }

        public void setMqAmt(String mqAmt) {
            this.mqAmt = mqAmt;
        }

        public String getMmAmt() {
            return mmAmt;
        }

        public void setMmAmt(String mmAmt) {
            this.mmAmt = mmAmt;
        }

        public String getFaceAuth() {
            return faceAuth;
        }

        public void setFaceAuth(String faceAuth) {
            this.faceAuth = faceAuth;
        }
    }

    /**
     * Same outer shape as FeedBackList, with TOKEN_ID typed Object, but its entries are not
     * Parcelable.
     */
    public static class QuestionList extends AppServerResponseModel {
        private Object TOKEN_ID;
        private List<RESULTLISTBean> RESULTLIST;

        public Object getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(Object TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }

        public List<RESULTLISTBean> getRESULTLIST() {
            return RESULTLIST;
        }

        public void setRESULTLIST(List<RESULTLISTBean> RESULTLIST) {
            this.RESULTLIST = RESULTLIST;
        }

        /**
         * Plain entry with a getter and setter per field; dtCte is typed Object here, unlike the
         * MyDateModel in FeedBackList's entry.
         */
        public static class RESULTLISTBean {
            private String asker;
            private Object dtCte;
            private String id;
            private String isHot;
            private String itemId;
            private int pageNum;
            private int pageSize;
            private String questType;
            private String questTypeId;
            private String remark;
            private String sysType;
            private String title;

            public String getSysType() {
                return sysType;
            }

            public void setSysType(String sysType) {
                this.sysType = sysType;
            }

            public String getQuestTypeId() {
                return questTypeId;
            }

            public void setQuestTypeId(String questTypeId) {
                this.questTypeId = questTypeId;
            }

            public String getQuestType() {
                return questType;
            }

            public void setQuestType(String questType) {
                this.questType = questType;
            }

            public int getPageSize() {
                return pageSize;
            }

            public void setPageSize(int pageSize) {
                this.pageSize = pageSize;
            }

            public String getAsker() {
                return asker;
            }

            public void setAsker(String asker) {
                this.asker = asker;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getPageNum() {
                return pageNum;
            }

            public void setPageNum(int pageNum) {
                this.pageNum = pageNum;
            }

            public String getItemId() {
                return itemId;
            }

            public void setItemId(String itemId) {
                this.itemId = itemId;
            }

            public Object getDtCte() {
                return dtCte;
            }

            public void setDtCte(Object dtCte) {
                this.dtCte = dtCte;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getIsHot() {
                return isHot;
            }

            public void setIsHot(String isHot) {
                this.isHot = isHot;
            }
        }
    }

    /**
     * A response model declared as an inner class, so unlike the others an instance needs an
     * enclosing ResponseModel; MESSAGECONTENT and TOKEN_ID are typed Object.
     */
    public class NoticeDetial extends AppServerResponseModel {
        private Object MESSAGECONTENT;
        private String SUMMARY;
        private String TITLE;
        private Object TOKEN_ID;

        public String getSUMMARY() {
            return SUMMARY;
        }

        public void setSUMMARY(String SUMMARY) {
            this.SUMMARY = SUMMARY;
        }

        public Object getMESSAGECONTENT() {
            return MESSAGECONTENT;
        }

        public void setMESSAGECONTENT(Object MESSAGECONTENT) {
            this.MESSAGECONTENT = MESSAGECONTENT;
        }

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public Object getTOKEN_ID() {
            return TOKEN_ID;
        }

        public void setTOKEN_ID(Object TOKEN_ID) {
            this.TOKEN_ID = TOKEN_ID;
        }
    }

    /**
     * Nested Location result with province and city codes and names; only the two codes have
     * setters.
     */
    public static final class LocationCode extends AppServerResponseModel {
        private Location RESULTLIST;

        public Location getRESULTLIST() {
            return RESULTLIST;
        }

        public void setRESULTLIST(Location RESULTLIST) {
            this.RESULTLIST = RESULTLIST;
        }

        /**
         * Inner class, so each instance holds a reference to its enclosing LocationCode.
         */
        public class Location {
            private String cityCode;
            private String provCapCode;
            private String provCapName;
            private String provinceCode;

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

            public String getProvCapCode() {
                return provCapCode;
            }

            public String getProvCapName() {
                return provCapName;
            }
        }
    }

    /**
     * Trade-family recharge result adding only cardid; status comes from the trade-base getters.
     */
    public static final class PhoneRecharge extends TradeServerResponseModel {
        private String cardid;

        public String getCardid() {
            return cardid;
        }
    }

    public static final class LoginOut extends AppServerResponseModel {
    }

    /**
     * Trade-family result with the fields of one accepted transaction, all strings with getters
     * only; its code and message come from the trade-base getters, the message never null.
     */
    public static final class TradeResult extends TradeServerResponseModel {
        private String acceptTime;
        private String amount;
        private String batNo;
        private String cardExpDate;
        private String flowingNo;
        private String indexNo;
        private String jftOne;
        private String mac;
        private String pan;
        private String terminalSn;
        private String userId;

        public String getAmount() {
            return amount;
        }

        public String getBatNo() {
            return batNo;
        }

        public String getIndexNo() {
            return indexNo;
        }

        public String getAcceptTime() {
            return acceptTime;
        }

        public String getCardExpDate() {
            return cardExpDate;
        }

        public String getTerminalSn() {
            return terminalSn;
        }

        public String getUserId() {
            return userId;
        }

        public String getMac() {
            return mac;
        }

        public String getFlowingNo() {
            return flowingNo;
        }

        public String getPan() {
            return pan;
        }

        public String getJftOne() {
            return jftOne;
        }
    }


}
