/*
 * Holds the client's server addresses, request endpoints, outside application pages and
 * transaction codes as interface constants. These are public static final compile-time constants,
 * so their values are copied into every class that reads them, and changing one means recompiling
 * those classes. The outer interface holds the URLs and one duration value, and the nested
 * TransCodes interface holds the short code strings that tell request types apart.
 */
package com.jalberen.jft.utils;

/**
 * Because it is an interface, a class can implement it to use the constants without qualification,
 * or refer to them as ServerUrls.name.
 */
public interface ServerUrls {

    /**
     * The primary and backup addresses differ in port (8088 against 8000) as well as host, so
     * switching between them changes both.
     */
    String primaryServerUrl = "http://203.0.113.1:8088/";
    String backupServerUrl  = "http://203.0.113.2:8000/";
    String serverUrlC = "http://203.0.113.3:8088/";
    String serverUrlD  = "http://203.0.113.4:8088/";
    /**
     * Unlike the other base addresses, this one lies in a private address range and can only be
     * reached from inside its network.
     */
    String testServerUrlE = "http://172.20.136.161:8088/";
    String serverUrlF  = "http://203.0.113.5:8088/";
    String serverUrlG = "http://203.0.113.6:8088/";
    /**
     * serverUrlH holds the same value as serverUrlF, as do the I, J and M base URLs and the K and
     * L notify URLs; editing one name leaves its twins unchanged.
     */
    String serverUrlH  = "http://203.0.113.5:8088/";
    String baseUrlI = "https://api.example/";
    String baseUrlJ = "https://api.example/";
    String notifyUrlK = "https://api.example/phoneclient/notify.htm";
    String notifyUrlL = "https://api.example/phoneclient/notify.htm";
    String baseUrlM = "https://api.example/";

    // 服务器地址
    String serverIpAddress = "203.0.113.7";

    /**
     * One week in minutes, 60 × 24 × 7 = 10080, worked out at compile time.
     */
    int weekInMinutes = 60*24*7;

    /**
     * 签到url
     */
    String signinUrl = "https://api.example/signin_controller/signin";

    // 生成签到签名
    String signatureUrl = "https://api.example/signature_controller/signature";

    String registProtocolUrl = "https://api.example/registProtocol.html";

    String brushProtocolUrl = "https://api.example//app_admin/isBrushProtocol.html";

    String authProtocolUrl = "https://api.example//app_admin/authProtocol.html";

    String dealProtocolUrl = "https://api.example//app_admin/dealProtocol.html";

    // 手机充值校验
    String mobileRechargeCheckUrl = "https://api.example/mobilerecharge/check.htm";
    // 手机充值
    String mobileRechargeUrl = "https://api.example/mobilerecharge/recharge.htm";

    /**
     * 读取交易url
     */
    String consumeUrl = "https://api.example/consume_controller/consume";
    // 查询卡属性&卡名
    String queryCardTypeUrl = "https://api.example/query_card_type_controller/query";
    /**
     * IOS引导页面url
     */
    //检查IOS是否停用
    String isStopUrl = "https://api.example/router/isStop.htm";
    //检查是否本地VIP
    String isVipUrl = "https://api.example/router/isVip.htm";

    /**
     * APP更新安装包下载url
     */
    String appUpdateApkUrl = "https://download.example/download/jftupdate.apk";

    /**
     * 刷卡交易（押金，抹零）
     */
    String lotteryConsumeUrl = "https://api.example/lottery_consume_controller/consume";
    /**
     * 申请二维码编号
     */
    String applyQrNoUrl = "https://api.example/app/ApplyQrNo";

    /**
     * 获取图形验证码
     */
    String imgCodeUrl = "https://api.example/code/imgCode.do";

    /**
     * 验证图形验证码
     * */
    String checkImgCodeUrl = "https://api.example/code/checkImgCode.do";

    /**
     * cmbc 信用卡申请
     */
    String cmbcCreditCardUrl = "https://creditcard.cmbc.com.cn/wsonline/recommend/managerhome.jhtml?recommendInfo=YOUR_RECOMMEND_INFO&from=timeline&isappinstalled=0";

    /**
     * cibCardApp 信用卡申请
     */
    String cibCardAppUrl = "https://wm.cib.com.cn/application/cardapp/Fast/TwoBar/view?id=YOUR_CARD_APP_ID";

    /**
     * spdbCardApp 信用卡申请
     */
    String spdbCardAppUrl = "https://mbank.spdbccc.com.cn/creditcard/indexActivity.htm?data=YOUR_ACTIVITY_DATA";

    /**
     * ecitic 信用卡申请
     */
    String eciticCardAppUrl = "http://creditcard.ecitic.com/h5/shenqing/shanghu/index.html?sid=YOUR_SID";

    /**
     * 浦发 信用贷款
     */
    String spdbLoanUrl = "https://ecentre.spdbccc.com.cn/creditcard/loanYoung.htm?rate=HlVVstUSeF4=&channel=YOUR_CHANNEL";

    /**
     * 交易码
     */
    interface TransCodes {

        /**
         * L codes cover the payment and consumption variants, numbered L001 to L009.
         */
        String codeL001 = "L001"; // 消费交易
        String codeL002 = "L002"; // 芝麻分消费(扫条形码)
        String codeL003 = "L003"; // 芝麻分消费(扫二维码)
        String codeL004 = "L004"; // 微信扫码支付
        String codeL005 = "L005"; // 主扫支付宝码
        String codeL006 = "L006"; // 被扫微信支付
        String codeL007 = "L007"; // 被扫支付宝
        String codeL008 = "L008"; // 主扫手机支付产品
        String codeL009 = "L009"; // 被扫手机支付产品

        /**
         * Codes are four-character strings, a letter prefix and three digits, and callers compare
         * them as strings, not numbers.
         */
        String codeM101 = "M101"; // 转账
        String codeM102 = "M102"; // 余额查询
        String codeM103 = "M103"; // 信用卡还款
        String codeM104 = "M104"; // 自定义金额充值
        String codeM111 = "M111"; // 交易明细
        String codeM112 = "M112"; // 提现到储蓄卡
        String codeM113 = "M113"; // 商家服务费
        String codeM114 = "M114"; // 押金查询
        String codeM115 = "M115"; // 选择商家
        String codeM120 = "M120"; // 分润(新)

        /**邮件支付M1XX**/
        String codeM125 = "M125"; // 邮件金额申请

        /**商家入网M2XX**/
        String codeM201 = "M201"; // 商家入网
        String codeM202 = "M202"; // 入网商家修改或重新入网
        // S也属于商家入网 M2XX
        String codeS001 = "S001"; // 商圈入网
        String codeS002 = "S002"; // 修改商圈信息


        /**T代还M3XX**/
        String codeT001 = "T001"; // 贷款申请
        /**
         * These values carry the T prefix, whatever range the heading above names.
         */
        String codeT002 = "T002"; // 还款申请
        String codeT003 = "T003"; // 提前还款申请
        String codeT004 = "T004"; // 我要贷款
        String codeT005 = "T005"; // 我的贷款

        /**其他**/
        String codeM601 = "M601"; // 个人信息
        /**
         * M603 and M604 have no description, so only their callers show what they are for.
         */
        String codeM603 = "M603";
        String codeM604 = "M604";
        String codeM608 = "M608"; // 统计二维码数量信息

        /**
         * codeM609 and codeM503 share a description but hold different values.
         */
        String codeM609 = "M609"; // 修改登陆密码
        String codeM610 = "M610"; // 获取引导页图片
        String codeM611 = "M611"; // 交易对账单
        String codeM612 = "M612"; // 用户反馈
        String codeM613 = "M613"; // 获取缴费项目
        String codeM614 = "M614"; // 房产缴费
        String codeM615 = "M615"; // 客服电话
        String codeM616 = "M616"; // 活动信息
        String codeM666 = "M666"; // 下级用户交易日报，月报


        /**商户前台_后台M5XX**/
        String codeM537 = "M537"; // 商家基本信息
        String codeM538 = "M538"; // 商家基本信息设置
        String codeM703 = "M703"; // 商圈信息
        String codeM667 = "M667"; // 代理商交易流水
        String codeM668 = "M668"; // 我的团队交易流水：VIP静态分润流水

        // 消息推送
        String codeI001 = "I001"; // 激活Or注册推送激活码
        String codeI002 = "I002"; // 再次推送激活码
        String codeI003 = "I003"; // 推送个推设备ID
        String codeI004 = "I004"; // 更新个推设备ID(极端情况才用到)
        String codeI005 = "I005"; // 广告协议

        // (邮件支付)
        String codeM562 = "M562"; // 邮件支付申请省钱卡结果查询
        /**
         * M563 has no description, unlike its M562 neighbour.
         */
        String codeM563 = "M563";
        String codeM534 = "M534"; // 地址列表

        /**
         * code1000 is the only code made of digits alone.
         */
        String code1000 = "1000"; // 设备签到

        String codeM501 = "M501"; // 登陆
        String codeM502 = "M502"; // 冻结账户
        String codeM503 = "M503"; // 修改登陆密码
        String codeM504 = "M504"; // 忘记密码


        String codeM533 = "M533"; // 映射审核身份证号码

        String codeM701 = "M701"; // 实时交易信息查询
        /**
         * codeM702a and codeM702b both hold "M702", so a code alone cannot tell the detail request
         * from the list request.
         */
        String codeM702a = "M702"; // 资讯信息详情
        String codeM702b = "M702"; // 资讯信息列表
        String codeM706 = "M706"; // 上级信息
        String codeM707 = "M707"; // 修改昵称
        String codeM708 = "M708"; // 修改背景图片
        String codeM551 = "M551"; // 查询可分配商家

        /**
         * M523 and M524 go together: one lists the V stores and the other binds a V store number.
         */
        String codeM523 = "M523"; // V门店列表
        String codeM524 = "M524"; // 绑定V门店编号

        String codeM535 = "M535"; // 关于我们
        String codeM536 = "M536"; // 常见问题

        //代理商分润信息
        String codeM552 = "M552"; //分配商家

        String codeM561 = "M561"; //行业类型
        String codeM541 = "M541"; // 实名认证
        String codeM542 = "M542"; // 非实名认证
        String codeM131 = "M131"; // 用户反馈-充值规则

        /**
         * P101, U100 and U101 have no description.
         */
        String codeP101 = "P101";
        String codeU100 = "U100";
        String codeU101 = "U101";
    }
}
