package com.jalberen.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's merchant server (com.jalberen.jft talks to it through HttpRequestManager):
 * the server's state (users, tokens, verify codes, settlement cards, devices, trades, feedback) and
 * the answer to each TRDE_CODE that RequestModel sends. Reference data comes from
 * merchant-data.json beside this file. Answers carry only the fields of the ResponseModel class of
 * the same name; MerchantServer adds the result code of the response family.
 */
final class MerchantLogic {

    /** A refused request: the code and message go back in the family's result fields. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final String REFUSED = "0001", NOTHING_BOUND = "0002", INVALID = "0003", BAD_CODE = "1001",
            BAD_LOGIN = "1002", EXISTS = "1003", BAD_TOKEN = "1004", FORCE_UPGRADE = "1005";
    private static final String[] MERCHANT_KEYS = {"mercId", "MERC_ID", "mNo", "userId", "merchantNo", "merchantId", "MERC_CD"};

    static final class User {
        String phone, pass, mercId, inMno, payPass, face, name = "", idCard = "", authSts = "99", authDate = "", lastLogin = "", job = "", idAddr = "";
        long withdrawn;
        final List<Map<String, Object>> cards = new ArrayList<>(), consumerCards = new ArrayList<>(), devices = new ArrayList<>(),
                feedback = new ArrayList<>(), records = new ArrayList<>(), usualMerchants = new ArrayList<>(), rebates = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), imageCodes = new HashMap<>();
    final Set<String> verifiedPhones = new HashSet<>();
    final Map<String, Map<String, Object>> trades = new LinkedHashMap<>(), qrOrders = new HashMap<>(), recharges = new HashMap<>();
    final Map<String, String> workKeys = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    String lastImageCode;

    private final JsonObject data;
    final JsonObject settings;
    private final File dir;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private String base = "";
    private long sequence = 100000;

    MerchantLogic(File dir) throws IOException {
        this.dir = dir;
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "merchant-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = data.getAsJsonObject("settings");
    }

    void setBase(String base) {
        this.base = base;
    }

    /** Answers one request with function code {@code code}; {@code session} keys the image code. */
    Map<String, Object> handle(String code, Map<String, String> p, String session) {
        User u;
        switch (code) {
            // ---------------------------------------------------------------- accounts and codes
            case "M102": { // Login, DoRegister
                if (olderThan(p.get("appversion"), set("minVersion"))) throw new Fail(FORCE_UPGRADE, "版本过低，请升级后登录");
                User login = users.get(s(p, "USER_NAM"));
                if (login == null || !login.pass.equals(plain(p.get("PASS")))) throw new Fail(BAD_LOGIN, "用户名或密码错误");
                tokens.values().removeIf(x -> x == login);
                u = login;
                String token = newId("T");
                tokens.put(token, u);
                boolean first = u.lastLogin.isEmpty();
                u.lastLogin = now();
                return map("TOKEN_ID", token, "MERC_ID", u.mercId, "ISFIRST", first ? "1" : "0", "inMno", u.inMno, "mobileOperateType", "",
                        "isBrush", set("isBrush"), "upgrade", olderThan(p.get("appversion"), set("latestVersion")) ? "01" : "00",
                        "accountStatus", set("accountStatus"), "isBlack", "0");
            }
            case "M504": { // Register
                String phone = phone(p.get("phone"));
                if (users.containsKey(phone)) throw new Fail(EXISTS, "该手机号已注册");
                useSmsCode(phone, p.get("phoneCode"));
                u = new User();
                u.phone = phone;
                u.pass = plain(required(p, "pwd"));
                u.mercId = "8" + (++sequence) + "00000000";
                u.inMno = "IN" + sequence;
                setRealName(u, s(p, "trueName"), s(p, "idCard"));
                if (!s(p, "cardno").isEmpty()) addCard(u, p.get("cardno"), "", "", u.name, "", "");
                users.put(phone, u);
                return map();
            }
            case "M501": // PhoneNOVerify: the number is free to register
                if (users.containsKey(phone(p.get("phoneNo")))) throw new Fail(EXISTS, "该手机号已注册");
                return map();
            case "M534": { // MobileNOVerify
                u = users.get(phone(p.get("phoneNO")));
                return map("isReg", u == null ? 0 : 1, "isAuth", u != null && "01".equals(u.authSts) ? 1 : 0);
            }
            case "M502":
                if (!p.containsKey("phone")) { // SettleCardList
                    return map("settleCardList", gson.toJson(user(p).cards));
                }
                { // SendVerifyCode
                    String phone = phone(p.get("phone")), type = s(p, "busineType");
                    if (p.containsKey("imageCode") && !p.get("imageCode").equalsIgnoreCase(imageCodes.get(session))) {
                        throw new Fail(BAD_CODE, "图形验证码错误");
                    }
                    if (("02".equals(type) || "07".equals(type)) && !users.containsKey(phone)) throw new Fail(BAD_LOGIN, "该手机号未注册");
                    smsCodes.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                    verifiedPhones.remove(phone);
                    return map();
                }
            case "M503": { // VerifyCode
                String phone = phone(p.get("phone"));
                useSmsCode(phone, p.get("verifyCode"));
                verifiedPhones.add(phone);
                return map("phoneNo", phone);
            }
            case "M533": { // UpdatePassWord, SetPassWord: after a checked SMS code
                String phone = p.containsKey("phoneNO") ? p.get("phoneNO") : s(p, "phoneNo");
                User owner = users.get(phone);
                if (owner == null) throw new Fail(BAD_LOGIN, "该手机号未注册");
                String pass = newPassword(plain(p.get("newPwd")), plain(p.get("reNewPwd")));
                if (!verifiedPhones.remove(phone)) throw new Fail(BAD_CODE, "请先验证短信验证码");
                owner.pass = pass;
                tokens.values().removeIf(x -> x == owner);
                return map();
            }
            case "M104": // DrawPassWord: change the log-in password
                u = user(p);
                if (!u.pass.equals(plain(p.get("OLDPASS")))) throw new Fail(BAD_LOGIN, "原密码错误");
                u.pass = newPassword(plain(p.get("NEWPASS")), plain(p.get("RENEWPASS")));
                return map();
            case "M103": // LoginOut
                user(p);
                tokens.remove(p.get("TOKEN_ID"));
                return map();
            case "M613": { // ModifyPhone
                u = user(p);
                String phone = phone(p.get("phone"));
                if (users.containsKey(phone)) throw new Fail(EXISTS, "该手机号已注册");
                checkIdentity(u, p.get("trueName"), p.get("idCard"));
                u.records.add(0, map("changeMobile", phone, "changeType", s(p, "changeType"), "mobile", u.phone, "updateTime", now()));
                users.remove(u.phone);
                u.phone = phone;
                users.put(phone, u);
                return map();
            }
            case "M614": // ModifyRecord
                return map("RESULTLIST", user(p).records);
            case "M617": // InfoQuery: occupation and address
                u = user(p);
                return map("job", u.job, "idAddr", u.idAddr);
            case "M618": // InfoSave
                u = user(p);
                u.job = required(p, "job");
                u.idAddr = required(p, "idAddr");
                return map();
            // ---------------------------------------------------------------- real-name and face
            case "U100": { // UserAuthStatus
                u = user(p);
                boolean done = !"99".equals(u.authSts);
                return map("upload", done ? "1" : "0", "mandatory", set("mandatoryAuth"), "eventViewId", settings.get("authEventViewId"),
                        "RETURNCON", done ? "实名认证已提交" : "请完善实名认证信息");
            }
            case "U101": // SubmitUserAuthInfo
                u = user(p);
                setRealName(u, required(p, "mName"), required(p, "idCardNo"));
                if (!s(p, "bankCardNo").isEmpty() && u.cards.isEmpty()) addCard(u, p.get("bankCardNo"), "", "", u.name, "", file("card", p.get("bankCard")));
                return map();
            case "M524": { // AuthStatus, StatusSearch
                u = user(p);
                Map<String, Object> card = defaultCard(u);
                return map("name", u.name, "idCardNo", u.idCard, "authDate", u.authDate, "authSts", u.authSts,
                        "isNeed", "99".equals(u.authSts) ? "1" : "0", "bankNum", card == null ? "" : card.get("ACCOUNTNO"), "phoneNum", u.phone,
                        "isSwingCard", tradesOf(u, t -> true).isEmpty() ? "0" : "1", "rateList", settings.get("rates"));
            }
            case "M610": // SubmitAuthFaceData
                u = user(p);
                checkIdentity(u, p.get("name"), p.get("idCard"));
                u.face = file("face", required(p, "faceImgCode"));
                return map();
            case "M611": // GetAuthFaceStatus
                if (user(p).face == null) throw new Fail(REFUSED, "未完成人脸认证");
                return map();
            case "M612": // AuthFaceBankCardStatus
                u = user(p);
                if (u.face == null) throw new Fail(REFUSED, "未完成人脸认证");
                addConsumerCard(u, required(p, "bankNum"), u.name, u.idCard);
                return map();
            case "M523": // IDCardAuth, AuthConsumerCard
                u = user(p);
                checkIdentity(u, required(p, "name"), required(p, "idCardNo"));
                addConsumerCard(u, required(p, "bankNum"), p.get("name"), p.get("idCardNo"));
                return map();
            case "M552": // AuthBankCard
                u = user(p);
                return map("TOKEN_ID", p.get("TOKEN_ID"), "RESULTLIST", u.consumerCards);
            case "M131": // UploadIdCorrectPhoto
                user(p);
                return map("IMGPATH", base + "/files/" + file("photo", required(p, "IMGFILE")));
            // ---------------------------------------------------------------- settlement cards
            case "M111": // SettleBankCardList
                return map("RESULTLIST", user(p).cards);
            case "M561": { // BankCardAddResult (operType 0), DeleteBankCardInfo (operType 1)
                u = user(p);
                Map<String, Object> card = card(u, null, required(p, "cardNo"));
                if ("1".equals(p.get("operType"))) {
                    if (card == null) throw new Fail(REFUSED, "结算卡不存在");
                    u.cards.remove(card);
                    if ("01".equals(card.get("defaultFlg")) && !u.cards.isEmpty()) u.cards.get(0).put("defaultFlg", "01");
                    return map();
                }
                if (card != null) throw new Fail(EXISTS, "该结算卡已添加");
                card = addCard(u, p.get("cardNo"), s(p, "bankNo"), s(p, "bankNm"), s(p, "cardNm").isEmpty() ? u.name : p.get("cardNm"),
                        s(p, "lbnkNm"), file("card", p.get("setttleCardImg")));
                card.put("lbnkNo", s(p, "lbnkNo"));
                if ("01".equals(p.get("defaultFlg"))) makeDefault(u, card);
                return map();
            }
            case "M563": { // SetDefaultCard
                u = user(p);
                Map<String, Object> card = card(u, p.get("uuid"), p.get("actNo"));
                if (card == null) throw new Fail(REFUSED, "结算卡不存在");
                makeDefault(u, card);
                return map();
            }
            case "M551": { // AccountProfile, getDefaultCard
                u = user(p);
                Map<String, Object> card = defaultCard(u);
                return map("MERC_CNM", u.name, "MERC_SN", u.mercId, "TOKEN_ID", p.get("TOKEN_ID"), "BNKCRDCOUNT", u.cards.size(),
                        "LASTLOGINTIME", u.lastLogin, "NOCURRENTSTL", yuan(balance(u)), "STLCYCLE", set("settleCycle"), "STLTYP", set("settleCycle"),
                        "ACCOUNTTYP", "01", "depositStatus", set("depositStatus"), "accountStatus", set("accountStatus"),
                        "actNo", card == null ? "" : card.get("ACCOUNTNO"), "bnkNm", card == null ? "" : card.get("BANKNAME"));
            }
            case "M541": // LoadBankList, LoadSubBankList (queryType 1: branches of bank "party" in city "cityCode")
                user(p);
                if ("1".equals(p.get("queryType"))) {
                    return map("bankList", select("branches", o -> o.get("lbnkCd").getAsString().equals(p.get("party"))
                            && (s(p, "cityCode").isEmpty() || o.get("city").getAsString().equals(p.get("cityCode")))));
                }
                return map("bankList", data.get("banks"));
            case "M542": { // ProvinceCityList: cityType 1 provinces, 2 the cities of province supCityCode
                user(p);
                if ("2".equals(p.get("cityType"))) return map("cityList", select("cities", o -> o.get("provCd").getAsString().equals(p.get("supCityCode"))));
                Map<String, Object> provinces = new LinkedHashMap<>();
                for (JsonElement e : data.getAsJsonArray("cities")) {
                    JsonObject o = e.getAsJsonObject();
                    String code2 = o.get("provCd").getAsString(), name = o.get("provNm").getAsString();
                    provinces.putIfAbsent(code2, map("cityCd", code2, "cityNm", name, "provCd", code2, "provNm", name));
                }
                return map("cityList", new ArrayList<>(provinces.values()));
            }
            case "M707": { // LocationCode: province and city names to codes
                user(p);
                JsonArray found = select("cities", o -> s(p, "provinceName").startsWith(o.get("provNm").getAsString().substring(0, 2))
                        && s(p, "cityName").startsWith(o.get("cityNm").getAsString().substring(0, 2)));
                if (found.size() == 0) throw new Fail(REFUSED, "暂不支持该地区");
                JsonObject city = found.get(0).getAsJsonObject();
                JsonObject capital = select("cities", o -> o.get("provCd").equals(city.get("provCd"))).get(0).getAsJsonObject();
                return map("RESULTLIST", map("cityCode", city.get("cityCd"), "provinceCode", city.get("provCd"),
                        "provCapCode", capital.get("cityCd"), "provCapName", capital.get("cityNm")));
            }
            // ---------------------------------------------------------------- merchants and MCC
            case "I001": // ManualMerchantList
                user(p);
                return map("data", select("merchants", o -> matches(o, "PROVCODE", p.get("provCode")) && matches(o, "CITYCODE", p.get("cityCode"))
                        && matches(o, "MCC", p.get("mcc"))));
            case "I002": { // BindMerchant
                u = user(p);
                JsonArray found = select("merchants", o -> o.get("IDENO").getAsString().equals(p.get("ideNo")));
                if (found.size() == 0) throw new Fail(REFUSED, "商户不存在");
                Map<String, Object> merchant = gson.fromJson(found.get(0), Map.class);
                u.usualMerchants.removeIf(m -> m.get("IDENO").equals(merchant.get("IDENO")));
                u.usualMerchants.add(0, merchant);
                return map();
            }
            case "I003": // UsualMerchantList
                return map("data", user(p).usualMerchants);
            case "I004": // MerchantSelectSwitch: "0001" where the region is stopped
                user(p);
                for (JsonElement e : settings.getAsJsonArray("stoppedRegions")) {
                    if (e.getAsString().equals(p.get("cityCode")) || e.getAsString().equals(p.get("provCode"))) throw new Fail(REFUSED, "该地区暂停智能选择商户");
                }
                return map();
            case "I005": // AccountVip
                user(p);
                return map("isvip", 0, "endTime", "");
            case "M706": // MccList
                user(p);
                return map("RESULTLIST", map("retCode", "00", "mccList", data.get("mcc")));
            case "M708": { // LocationMccList: the MCC codes of the merchants in the region
                user(p);
                Set<String> codes = new HashSet<>();
                for (JsonElement e : select("merchants", o -> matches(o, "PROVCODE", p.get("provinceCode")) && matches(o, "CITYCODE", p.get("cityCode")))) {
                    codes.add(e.getAsJsonObject().get("MCC").getAsString());
                }
                return map("RESULTLIST", map("retCode", "00", "mccList", select("mcc", o -> codes.contains(o.get("CODE").getAsString()))));
            }
            // ---------------------------------------------------------------- devices
            case "P101": { // PosBindList
                u = user(p);
                if (u.devices.isEmpty()) throw new Fail(NOTHING_BOUND, "未绑定设备");
                StringBuilder list = new StringBuilder(), detail = new StringBuilder();
                for (Map<String, Object> d : u.devices) {
                    list.append(list.length() > 0 ? "," : "").append(d.get("sn"));
                    detail.append(detail.length() > 0 ? "," : "").append(String.join("|", (String) d.get("sn"), (String) d.get("model"), (String) d.get("bindTime"),
                            (String) d.get("handleStatus"), (String) d.get("applyTime"), (String) d.get("actionType"), (String) d.get("detailStatus")));
                }
                return map("posList", list.toString(), "posDetailList", detail.toString());
            }
            case "M562": { // BindDevice (operateType 2: exchange changeFactSn for factSn)
                u = user(p);
                String sn = required(p, "factSn");
                for (User other : users.values()) {
                    if (other != u && device(other, sn) != null) throw new Fail(REFUSED, "设备已被其他商户绑定");
                }
                if ("2".equals(p.get("operateType"))) {
                    Map<String, Object> old = device(u, p.get("changeFactSn"));
                    if (old == null || !"2".equals(old.get("actionType"))) throw new Fail(REFUSED, "未申请更换该设备");
                    u.devices.remove(old);
                }
                if (device(u, sn) == null) {
                    u.devices.add(map("sn", sn, "model", model(sn).get("posModel").getAsString(), "bindTime", now(), "handleStatus", "",
                            "applyTime", "", "actionType", "0", "detailStatus", "0"));
                }
                return map();
            }
            case "M666": { // GetDeviceType
                user(p);
                String sn = required(p, "factSn");
                JsonObject model = model(sn);
                return map("deviceType", model.get("deviceType"), "message", model.get("posModel"), "isBlack", "1", "TOKEN_ID", p.get("TOKEN_ID"),
                        "serviceFee", tradesOf(null, t -> sn.equals(t.get("terminalSn"))).isEmpty() ? "0" : "1", "serviceFee2", model.get("serviceFee2"));
            }
            case "M608": // DeviceUnbinding: handled at once
                u = user(p);
                u.devices.remove(ownDevice(u, p.get("factSn")));
                return map();
            case "M668": { // ApplyExchangeDevice: handled at once, the new device is bound with operateType 2
                Map<String, Object> d = ownDevice(user(p), p.get("factSn"));
                d.put("actionType", "2");
                d.put("detailStatus", "2");
                d.put("handleStatus", "1");
                d.put("applyTime", now());
                return map();
            }
            case "M201": { // WorkKey: keys for the terminal, encrypted under the master key
                u = user(p);
                String sn = (String) ownDevice(u, p.get("terminalSn")).get("sn");
                String batNo = String.format(Locale.ROOT, "%06d", s(p, "batNo").matches("\\d+") ? Integer.parseInt(p.get("batNo")) + 1 : 1);
                StringBuilder wk = new StringBuilder();
                for (boolean single : new boolean[]{false, true, false}) wk.append(sessionKey(single));
                workKeys.put(sn, wk.toString());
                return map("batNo", batNo, "wk", wk.toString(), "noPinAmount", set("noPinAmount"), "noPrintAmount", set("noPrintAmount"));
            }
            // ---------------------------------------------------------------- trades
            case "T001":
            case "T005": { // TradeResult (card trade, T005 phone recharge)
                u = user(p);
                String sn = (String) ownDevice(u, p.get("terminalSn")).get("sn");
                String track2 = required(p, "track2");
                String pan = track2.split("[=D]")[0];
                boolean recharge = "T005".equals(code);
                if (recharge && recharges.remove(s(p, "cardid")) == null) throw new Fail(REFUSED, "充值订单不存在");
                // a credit card (its bin's type 1) pays once the merchant has authorised it as a consume card (M523)
                JsonObject bin = bin(pan);
                if (bin != null && "1".equals(bin.get("type").getAsString()) && u.consumerCards.stream().noneMatch(c -> pan.equals(c.get("bankNum")))) {
                    throw new Fail("57", "该信用卡未授权，请先授权");
                }
                Map<String, Object> t = addTrade(u, amount(p.get("amount")), mask(pan), sn, s(p, "batNo"), s(p, "flowingNo"), s(p, "signatureUUID"),
                        recharge ? 35 : 1, recharge ? "手机充值" : "消费");
                return map("acceptTime", t.get("time"), "amount", p.get("amount"), "batNo", p.get("batNo"), "cardExpDate", p.get("cardExpDate"),
                        "flowingNo", p.get("flowingNo"), "indexNo", t.get("uuid"), "jftOne", "交易成功", "mac", "", "pan", t.get("card"),
                        "terminalSn", sn, "userId", u.mercId);
            }
            case "T004": { // PhoneRecharge check: gives the order id the T005 trade carries
                user(p);
                phone(p.get("mobile"));
                boolean known = false;
                for (JsonElement e : settings.getAsJsonArray("rechargeValues")) known |= e.getAsString().equals(p.get("value"));
                if (!known) throw new Fail(INVALID, "不支持的充值面额");
                String id = newId("RC");
                recharges.put(id, map("mobile", p.get("mobile"), "value", p.get("value")));
                return map("cardid", id);
            }
            case "T002": { // TradeQRCode: EC 30 pay order shown as a QR code, EC 31 the customer's code scanned
                verifySign(p, "30".equals(p.get("EC")) ? new String[]{"adcd"} : new String[]{"adcd", "SN", "BATNUMBER", "FLOWINGNUMBER"});
                u = user(p);
                long amount = amount(p.get("TTXN_AMT"));
                String id = newId("Q");
                if ("31".equals(p.get("EC"))) {
                    addTrade(u, amount, "", s(p, "SN"), s(p, "BATNUMBER"), s(p, "FLOWINGNUMBER"), "", 22, "二维码反扫消费");
                    return map("returnCode", "00", "F57", qrReference(p, id));
                }
                qrOrders.put(id, map("mercId", u.mercId, "amount", amount, "sn", s(p, "SN"), "batNo", s(p, "BATNUMBER"), "flowingNo", s(p, "FLOWINGNUMBER"), "paid", false));
                return map("returnCode", "00", "F57", tlv("CC", base + "/qr/" + id) + qrReference(p, id));
            }
            case "T003": { // QueryQRCodeResult: "B0" and the order again while it is unpaid
                verifySign(p);
                String id = new String(hex(required(p, "UUID")), StandardCharsets.UTF_8);
                Map<String, Object> order = qrOrders.get(id);
                if (order == null) throw new Fail(REFUSED, "订单不存在");
                if (Boolean.TRUE.equals(order.get("paid"))) return map("returnCode", "00");
                return map("returnCode", "B0", "F57", qrReference(p, id));
            }
            case "M120": { // TradeList: one month (tradeDate yyyyMM), newest first
                u = user(p);
                List<Map<String, Object>> month = tradesOf(u, t -> ((String) t.get("time")).startsWith(s(p, "tradeDate")));
                long sum = 0;
                for (Map<String, Object> t : month) sum += (Long) t.get("amount");
                List<Map<String, Object>> page = new ArrayList<>();
                for (Map<String, Object> t : page(month, p.get("pageNum"), p.get("pageSize"))) {
                    page.add(map("sumCount", month.size(), "sumAmount", sum / 100.0, "cardNumber", t.get("card"), "flowingNumber", t.get("flowingNo"),
                            "receiptAmountFee", (Long) t.get("fee") / 100.0, "responseCode", "00", "signatureIdentify", s(t, "signatureUUID").isEmpty() ? "0" : "1",
                            "tradeAmount", (Long) t.get("amount") / 100.0, "tradeDate", t.get("time"), "tradeType", tradeTypeCode((Integer) t.get("contentType")), "uuid", t.get("uuid"),
                            "ContentType", t.get("contentType"), "surcharge", 0.0));
                }
                return map("RESULTLIST", map("sumCount", month.size(), "sumAmount", sum / 100.0, "tradeList", page));
            }
            case "M125": { // SalesSlip: the address of the slip image
                u = user(p);
                Map<String, Object> t = trades.get(p.get("uuid"));
                if (t == null || !u.mercId.equals(t.get("mercId"))) throw new Fail(REFUSED, "交易不存在");
                return map("RESULTLIST", base + "/ticket/" + t.get("uuid") + ".png");
            }
            case "M537": { // SettleList: the settlement of each trade of the period (settleDate yyyyMM or yyyyMMdd)
                u = user(p);
                List<Map<String, Object>> all = tradesOf(u, t -> ((String) t.get("time")).startsWith(s(p, "settleDate")));
                long sum = 0;
                for (Map<String, Object> t : all) sum += (Long) t.get("amount");
                List<Map<String, Object>> page = new ArrayList<>();
                int row = 0;
                for (Map<String, Object> t : page(all, p.get("pageNum"), p.get("pageSize"))) page.add(settlement(u, t, all.size(), sum, ++row));
                return map("sumAmount", yuan(sum), "countOrder", String.valueOf(all.size()), "settleList", page);
            }
            case "": { // SettleDetial
                u = user(p);
                Map<String, Object> t = trades.get(p.get("settleNo"));
                if (t == null || !u.mercId.equals(t.get("mercId"))) throw new Fail(REFUSED, "结算记录不存在");
                return settlement(u, t, 1, (Long) t.get("amount"), 1);
            }
            case "M202": { // UploadSignature
                user(p);
                String id = required(p, "terminalSn");
                files.put("sign-" + id + ".png", Base64.getMimeDecoder().decode(required(p, "signatureBuffer")));
                return map("RESULTLIST", map("signatureUUID", id, "signatureUrl", base + "/files/sign-" + id + ".png", "returnCode", "00"));
            }
            // ---------------------------------------------------------------- balance and withdraw
            case "M112": { // AccountAmount
                u = user(p);
                String balance = yuan(balance(u));
                return map("NOCURRENTSTL", balance, "CASHACCOUNTBAL", balance, "ISUSEREXIST", 1, "lotteryFlag", "0", "deviceDeposit", "0.00",
                        "drawBalance", balance, "freezeBalance", "0.00", "riskControlFreeze", "0.00", "totalBalance", balance, "lotteryBalance", "0.00");
            }
            case "M601": { // AccountMoneyData
                u = user(p);
                return map("setAmt", yuan(balance(u)), "totalAmt", yuan(balance(u)), "fee", withdrawFee(p.get("setType")), "TOKEN_ID", p.get("TOKEN_ID"));
            }
            case "M603": { // WithDrawSettlement
                u = user(p);
                if (card(u, p.get("cardId"), p.get("cardNo")) == null) throw new Fail(REFUSED, "结算卡不存在");
                long amount = Math.round(Double.parseDouble(required(p, "setAmt")) * 100), total = amount + Math.round(Double.parseDouble(withdrawFee(p.get("setType"))) * 100);
                if (amount <= 0 || total > balance(u)) throw new Fail(REFUSED, "可提现余额不足");
                u.withdrawn += total;
                return map();
            }
            case "M604": // RealCardInfoCheck
                if (card(user(p), p.get("cardId"), p.get("cardNo")) == null) throw new Fail(REFUSED, "结算卡不存在");
                return map();
            case "M538": { // RebateBalance
                u = user(p);
                double sum = 0;
                for (Map<String, Object> r : u.rebates) sum += Double.parseDouble((String) r.get("availBalance"));
                return map("rebateAmount", String.format(Locale.ROOT, "%.2f", sum), "rebateList", u.rebates);
            }
            // ---------------------------------------------------------------- switches and settings
            case "M667": // TradeSwitch
                user(p);
                return gson.fromJson(settings.get("tradeSwitch"), Map.class);
            case "M609": { // GetBrushType: isEffective 0 inside the trading hours
                user(p);
                Map<String, Object> type = gson.fromJson(settings.get("brushType"), Map.class);
                String time = new SimpleDateFormat("HHmmss", Locale.ROOT).format(new Date());
                type.put("isEffective", time.compareTo((String) type.get("brushStartTime")) >= 0 && time.compareTo((String) type.get("brushEndTime")) <= 0 ? "0" : "1");
                return type;
            }
            case "S001": // QuerySmartServiceStatus
                user(p);
                return map("isSmart", set("smartService"));
            case "M616": // ActivitySwitch
                user(p);
                return gson.fromJson(settings.get("activity"), Map.class);
            case "M615": { // ProjectCommonInfo: the ads of a type
                List<Map<String, Object>> ads = new ArrayList<>();
                for (JsonElement e : select("ads", o -> o.get("type").getAsString().equals(p.get("type")) && matches(o, "advertisementType", p.get("advertisementType")))) {
                    ads.add(ad(gson.fromJson(e, Map.class)));
                }
                return map("RESULTLIST", ads);
            }
            // ---------------------------------------------------------------- notices, help, feedback
            case "M101": { // NoticeList
                user(p);
                List<Map<String, Object>> notices = new ArrayList<>();
                int row = 0;
                for (JsonElement e : data.getAsJsonArray("notices")) {
                    JsonObject o = e.getAsJsonObject();
                    notices.add(map("MID", o.get("MID"), "PID", o.get("PID"), "TITLE", o.get("TITLE"), "SUMMARY", o.get("SUMMARY"), "RN", String.valueOf(++row), "lastId", o.get("MID")));
                }
                return map("RESULTLIST", page(notices, p.get("pageNum"), p.get("pageSize")));
            }
            case "M115": { // NoticeDetial
                user(p);
                JsonArray found = select("notices", o -> o.get("MID").getAsString().equals(p.get("MID")));
                if (found.size() == 0) throw new Fail(REFUSED, "公告不存在");
                JsonObject o = found.get(0).getAsJsonObject();
                return map("TITLE", o.get("TITLE"), "SUMMARY", o.get("SUMMARY"), "MESSAGECONTENT", o.get("MESSAGECONTENT"), "TOKEN_ID", p.get("TOKEN_ID"));
            }
            case "M701": { // QuestionList (isHot 1: hot questions only)
                user(p);
                List<Map<String, Object>> questions = new ArrayList<>();
                for (JsonElement e : select("questions", o -> !"1".equals(p.get("isHot")) || "1".equals(o.get("isHot").getAsString()))) {
                    Map<String, Object> q = gson.fromJson(e, Map.class);
                    q.put("dtCte", map("time", 0L));
                    questions.add(q);
                }
                return map("TOKEN_ID", p.get("TOKEN_ID"), "RESULTLIST", page(questions, p.get("pageNum"), p.get("pageSize")));
            }
            case "M702": // FeedBackList
                u = user(p);
                return map("TOKEN_ID", p.get("TOKEN_ID"), "RESULTLIST", page(u.feedback, p.get("pageNum"), p.get("pageSize")));
            case "M703": // AddFeedBack
                u = user(p);
                u.feedback.add(0, map("id", newId("F"), "title", s(p, "title"), "backContext", required(p, "backContext"), "contract", s(p, "contract"),
                        "merchantNo", u.mercId, "photo", file("feedback", p.get("photoImg")), "dtCte", map("time", System.currentTimeMillis())));
                return map();
            // ---------------------------------------------------------------- pay password and lottery
            case "L007": // IsSetPayPassword
                return map("isPass", user(p).payPass == null ? "0" : "1");
            case "L002": // AddPayPassword
                u = user(p);
                // Set once; set again only after the owner checked an SMS code (a forgotten pay password).
                if (u.payPass != null && !verifiedPhones.remove(u.phone)) throw new Fail(EXISTS, "支付密码已设置");
                u.payPass = newPassword(p.get("payPassword"), p.get("confirmPayPwd"));
                return map("TOKEN_ID", p.get("TOKEN_ID"));
            case "L003": // UpdatePayPassword
                u = user(p);
                if (u.payPass == null || !u.payPass.equals(p.get("payPassword"))) throw new Fail(BAD_LOGIN, "原支付密码错误");
                u.payPass = newPassword(p.get("newPayPwd"), p.get("confirmNewPayPwd"));
                return map("TOKEN_ID", p.get("TOKEN_ID"));
            case "L005": // BalancePay
                u = user(p);
                if (u.payPass == null || !u.payPass.equals(p.get("payPassword"))) throw new Fail(BAD_LOGIN, "支付密码错误");
                required(p, "subPayOrderNo");
                return map("TOKEN_ID", p.get("TOKEN_ID"));
            case "L006": // BalanceWithDraws: possible once a settlement card is set
                if (defaultCard(user(p)) == null) throw new Fail(REFUSED, "请先添加结算卡");
                return map("TOKEN_ID", p.get("TOKEN_ID"));
            case "L001": { // InLotterySystem
                u = user(p);
                return map("lotteryUid", "LU" + u.mercId, "isPass", u.payPass == null ? "0" : "1", "agreeFlag", s(p, "agreeFlag"), "TOKEN_ID", p.get("TOKEN_ID"));
            }
            case "L004": // OrderTimeCheck
                user(p);
                required(p, "payOrderNumber");
                return map();
            case "L008": // QueryLotteryDraw
                user(p);
                return gson.fromJson(settings.get("lotteryDraw"), Map.class);
            case "L009": // GetLotterySwitch
                user(p);
                return map("functionSwitch", settings.get("lotterySwitch"));
            default:
                throw new Fail(INVALID, "不支持的交易码:" + code);
        }
    }

    /** checkImgCode.do: the code must match the image last given to this session. */
    void checkImageCode(String session, String code) {
        if (code == null || !code.equalsIgnoreCase(imageCodes.get(session))) throw new Fail(BAD_CODE, "图形验证码错误");
    }

    String newImageCode(String session) {
        lastImageCode = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        imageCodes.put(session, lastImageCode);
        return lastImageCode;
    }

    /** query_card_type_controller/query: the card type of the bin of {"pan": ...}. */
    Map<String, Object> cardType(String trade) {
        String pan = JsonParser.parseString(trade).getAsJsonObject().get("pan").getAsString();
        JsonObject bin = bin(pan);
        if (bin == null) throw new Fail(INVALID, "无法识别的银行卡");
        return map("type", bin.get("type"));
    }

    /** The payer's side of a QR pay order: scanning its code pays it. */
    Map<String, Object> payQrOrder(String id) {
        Map<String, Object> order = qrOrders.get(id);
        if (order == null) throw new Fail(REFUSED, "订单不存在");
        if (!Boolean.TRUE.equals(order.get("paid"))) {
            User u = merchant((String) order.get("mercId"));
            addTrade(u, (Long) order.get("amount"), "", (String) order.get("sn"), (String) order.get("batNo"), (String) order.get("flowingNo"), "", 20, "二维码扫码消费");
            order.put("paid", true);
        }
        return order;
    }

    // ---------------------------------------------------------------------------------- state

    private User user(Map<String, String> p) {
        if (p.containsKey("TOKEN_ID")) {
            User u = tokens.get(p.get("TOKEN_ID"));
            if (u == null) throw new Fail(BAD_TOKEN, "登录已失效，请重新登录");
            return u;
        }
        for (String key : MERCHANT_KEYS) {
            User u = merchant(p.get(key));
            if (u != null) return u;
        }
        throw new Fail(BAD_TOKEN, "登录已失效，请重新登录");
    }

    private User merchant(String mercId) {
        for (User u : users.values()) {
            if (u.mercId.equals(mercId) || u.inMno.equals(mercId)) return u; // the signature upload names its merchant by inMno
        }
        return null;
    }

    private void useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new Fail(BAD_CODE, "短信验证码错误");
        smsCodes.remove(phone);
    }

    private void setRealName(User u, String name, String idCard) {
        if (name.isEmpty() || idCard.isEmpty()) return;
        u.name = name;
        u.idCard = idCard;
        u.authSts = "01";
        u.authDate = now();
    }

    private void checkIdentity(User u, String name, String idCard) {
        if (!u.idCard.isEmpty() && !(u.name.equals(name) && u.idCard.equalsIgnoreCase(idCard))) throw new Fail(REFUSED, "身份信息与实名信息不一致");
    }

    private Map<String, Object> addCard(User u, String cardNo, String bankNo, String bankName, String holder, String branch, String photo) {
        JsonObject bin = bin(cardNo);
        if (bankNo.isEmpty() && bin != null) bankNo = bin.get("bnkCd").getAsString();
        if (bankName.isEmpty()) {
            for (JsonElement e : select("banks", o -> true)) {
                if (e.getAsJsonObject().get("bnkCd").getAsString().equals(bankNo)) bankName = e.getAsJsonObject().get("bnkNm").getAsString();
            }
        }
        String id = newId("C");
        Map<String, Object> card = map("MERC_ID", u.mercId, "defaultFlg", u.cards.isEmpty() ? "01" : "00", "CARDID", id, "BANKNAME", bankName,
                "BANKCORD", bankNo, "ACCOUNTNAME", holder, "BNK_TYP", bankNo, "PURPOSE", "01", "BANKPHOTO", photo.isEmpty() ? "" : base + "/files/" + photo,
                "ACCOUNTNO", cardNo, "IS_FOLD", "0", "uuid", id, "lbnkNm", branch);
        u.cards.add(card);
        return card;
    }

    private static Map<String, Object> card(User u, String id, String cardNo) {
        for (Map<String, Object> c : u.cards) {
            if (c.get("CARDID").equals(id) || c.get("ACCOUNTNO").equals(cardNo)) return c;
        }
        return null;
    }

    private static Map<String, Object> defaultCard(User u) {
        for (Map<String, Object> c : u.cards) {
            if ("01".equals(c.get("defaultFlg"))) return c;
        }
        return null;
    }

    private static void makeDefault(User u, Map<String, Object> card) {
        for (Map<String, Object> c : u.cards) c.put("defaultFlg", c == card ? "01" : "00");
    }

    private static void addConsumerCard(User u, String bankNum, String name, String idCardNo) {
        u.consumerCards.removeIf(c -> c.get("bankNum").equals(bankNum));
        u.consumerCards.add(map("bankNum", bankNum, "name", name, "idCardNo", idCardNo));
    }

    private static Map<String, Object> device(User u, String sn) {
        for (Map<String, Object> d : u.devices) {
            if (d.get("sn").equals(sn)) return d;
        }
        return null;
    }

    private static Map<String, Object> ownDevice(User u, String sn) {
        Map<String, Object> d = device(u, sn);
        if (d == null) throw new Fail(REFUSED, "设备未绑定");
        return d;
    }

    private JsonObject model(String sn) {
        return select("devices", o -> sn.startsWith(o.get("prefix").getAsString())).get(0).getAsJsonObject();
    }

    private Map<String, Object> addTrade(User u, long amount, String card, String sn, String batNo, String flowingNo, String signature, int contentType, String type) {
        String id = newId("J");
        long fee = Math.round(amount * Double.parseDouble(set("feeRate")));
        Map<String, Object> t = map("uuid", id, "mercId", u.mercId, "amount", amount, "fee", fee, "card", card, "terminalSn", sn, "batNo", batNo,
                "flowingNo", flowingNo, "signatureUUID", signature, "contentType", contentType, "type", type,
                "time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()));
        trades.put(id, t);
        return t;
    }

    /** An ad of the data file as the app reads it: image and link on this server, sub ads alike. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> ad(Map<String, Object> ad) {
        ad.put("promotionImgURL", base + "/files/" + ad.get("fileName"));
        ad.put("urlLinkaddress", base + ad.get("urlLinkaddress"));
        List<Map<String, Object>> sublist = new ArrayList<>();
        for (Object sub : (List<Object>) ad.getOrDefault("sublist", new ArrayList<>())) sublist.add(ad((Map<String, Object>) sub));
        ad.put("sublist", sublist);
        ad.remove("color");
        return ad;
    }

    /** The trade type code the app's trade list names: 20 QR code shown ("YL"), 22 customer's code scanned ("yl"), else a card trade ("U"). */
    private static String tradeTypeCode(int contentType) {
        return contentType == 20 ? "YL" : contentType == 22 ? "yl" : "U";
    }

    /** The trades of a user (or of all users), newest first. */
    private List<Map<String, Object>> tradesOf(User u, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : trades.values()) {
            if ((u == null || u.mercId.equals(t.get("mercId"))) && filter.test(t)) list.add(0, t);
        }
        return list;
    }

    private long balance(User u) {
        long sum = -u.withdrawn;
        for (Map<String, Object> t : tradesOf(u, t -> true)) sum += (Long) t.get("amount") - (Long) t.get("fee");
        return sum;
    }

    private Map<String, Object> settlement(User u, Map<String, Object> t, int count, long sum, int row) {
        long amount = (Long) t.get("amount"), fee = (Long) t.get("fee");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        Map<String, Object> card = defaultCard(u);
        return map("jyStatus", "交易成功", "jsStatus", ((String) t.get("time")).startsWith(today) ? "待结算" : "已结算", "trtm", t.get("time"),
                "tradeAmount", yuan(amount), "merchantOrderNameOld", "", "amount", yuan(amount - fee), "amountFee", yuan(fee), "seqNo", t.get("flowingNo"),
                "merchantOrderName", t.get("uuid"), "rn", String.valueOf(row), "thuuid", t.get("uuid"), "cardNo", t.get("card"),
                "contentType", t.get("contentType"), "countOrder", String.valueOf(count), "sumAmount", yuan(sum),
                "bankName", card == null ? "" : card.get("BANKNAME"), "feeAmount", yuan(fee), "coupBalance", "0.00", "surChage", "0.00");
    }

    /** Stores an uploaded base64 image under a new name; "" when there is none. */
    private String file(String kind, String base64) {
        if (base64 == null || base64.isEmpty()) return "";
        String name = newId(kind) + ".jpg";
        files.put(name, Base64.getMimeDecoder().decode(base64));
        return name;
    }

    /** A 16-byte session key (a single-length one repeated) under the master key, then its check value, in hex. */
    private String sessionKey(boolean single) {
        try {
            byte[] key = new byte[16];
            random.nextBytes(key);
            if (single) System.arraycopy(key, 0, key, 8, 8);
            Cipher master = Cipher.getInstance("DESede/ECB/NoPadding");
            master.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleKey(hex(set("masterKey"))), "DESede"));
            Cipher check = Cipher.getInstance("DESede/ECB/NoPadding");
            check.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleKey(key), "DESede"));
            return toHex(master.doFinal(key)) + toHex(check.doFinal(new byte[8])).substring(0, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] tripleKey(byte[] key) {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        return k;
    }

    /**
     * QR trades are signed with SHA256withRSA (CommonUtils.signRequest): the sorted fields, less
     * sign and the fields set after signing. The signature is checked once the certificate of
     * the signing key is placed beside this file as qr-sign.cer.
     */
    private void verifySign(Map<String, String> p, String... setAfter) {
        File cer = new File(dir, "qr-sign.cer");
        if (!cer.exists()) return;
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("sign");
        for (String key : setAfter) signed.remove(key);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        try {
            PublicKey key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Files.readAllBytes(cer.toPath()))).getPublicKey();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(text.toString().getBytes(StandardCharsets.UTF_8));
            if (signature.verify(Base64.getMimeDecoder().decode(s(p, "sign")))) return;
        } catch (Exception e) {
            // an unreadable signature is refused below
        }
        throw new Fail(REFUSED, "签名验证失败");
    }

    // ---------------------------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String s(Map<String, ?> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : v.toString();
    }

    private static String required(Map<String, String> p, String key) {
        if (s(p, key).isEmpty()) throw new Fail(INVALID, "缺少参数:" + key);
        return p.get(key);
    }

    private static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(INVALID, "手机号格式不正确");
        return phone;
    }

    private static String newPassword(String pass, String again) {
        if (pass == null || pass.isEmpty() || !pass.equals(again)) throw new Fail(INVALID, "两次输入的密码不一致");
        return pass;
    }

    /**
     * A log-in password as typed: the app's password fields send it AES-encrypted (PassGuardEdit)
     * under one of the cipher keys in the settings; other text is taken as it is.
     */
    private String plain(String pass) {
        for (JsonElement key : settings.getAsJsonArray("passwordKeys")) {
            try {
                byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getAsString().getBytes(StandardCharsets.UTF_8));
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
                String text = new String(cipher.doFinal(Base64.getDecoder().decode(pass)), StandardCharsets.UTF_8);
                if (text.matches("[a-zA-Z0-9@_.]+")) return text;
            } catch (Exception e) {
                // not encrypted under this key
            }
        }
        return pass;
    }

    private String set(String key) {
        return settings.get(key).getAsString();
    }

    private String withdrawFee(String setType) {
        JsonElement fee = settings.getAsJsonObject("withdrawFee").get(setType == null ? "" : setType);
        return fee == null ? "0.00" : fee.getAsString();
    }

    private JsonArray select(String list, Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (filter.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    private static boolean matches(JsonObject o, String key, String wanted) {
        return wanted == null || wanted.isEmpty() || o.get(key).getAsString().equals(wanted);
    }

    private JsonObject bin(String cardNo) {
        JsonArray found = select("bins", o -> cardNo.startsWith(o.get("prefix").getAsString()));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** Page pageNum (from 1) of pageSize rows; a missing or zero size gives the whole list. */
    private static <T> List<T> page(List<T> list, String pageNum, String pageSize) {
        int size = pageSize == null || !pageSize.matches("\\d+") ? 0 : Integer.parseInt(pageSize);
        int num = pageNum == null || !pageNum.matches("\\d+") ? 1 : Math.max(1, Integer.parseInt(pageNum));
        if (size == 0) return list;
        return list.subList(Math.min(list.size(), (num - 1) * size), Math.min(list.size(), num * size));
    }

    /** True when dotted version {@code have} is below {@code need}; an unknown version is not. */
    private static boolean olderThan(String have, String need) {
        if (have == null || !have.matches("\\d+(\\.\\d+)*")) return false;
        String[] a = have.split("\\."), b = need.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static long amount(String fen) {
        if (fen == null || !fen.trim().matches("\\d+")) throw new Fail(INVALID, "金额格式不正确");
        return Long.parseLong(fen.trim());
    }

    private static String yuan(long fen) {
        return String.format(Locale.ROOT, "%.2f", fen / 100.0);
    }

    private static String mask(String pan) {
        return pan.length() < 10 ? pan : pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    private String newId(String prefix) {
        return prefix + System.currentTimeMillis() + (++sequence);
    }

    /** One TLV field of F57: a one-byte tag, a one-byte length and the value's bytes, in hex. */
    private static String tlv(String tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return tag + String.format(Locale.ROOT, "%02X", bytes.length) + toHex(bytes);
    }

    /** The CA field: three bytes of the code type (E5), then the order id the app queries with. */
    private static String qrReference(Map<String, String> p, String id) {
        return tlv("CA", String.format(Locale.ROOT, "%-3.3s", s(p, "E5")) + id);
    }

    static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02X", b));
        return sb.toString();
    }
}
