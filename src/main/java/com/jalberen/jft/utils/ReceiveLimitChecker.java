/*
 * Classifies an account number as unregistered, unable to receive money, or normal, using a fixed
 * prefix, one special account and account lists that the private constructor fills once. A single
 * instance, created at class load, is shared through getInstance, and nothing in the class
 * modifies the lists afterwards. Which rules apply depends on channel, which starts as JK.
 */
package com.jalberen.jft.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * ======================================
 * Description:收款限制检查器
 * ======================================
 */
public class ReceiveLimitChecker {
    //账户号前缀
    private static final String PREFIX_ACCOUNT = "0A013634";
    //特殊账户
    private static final String SPECIAL_ACCOUNT = "3162915093000068";
    /**
     * 渠道类型
     */
    private enum ChannelType {
        JK,
        HS,
        HYS
    }

    //收款状态
    public enum ReceiveStatus {
        Unregister,//未注册
        CantReceiveMoney,//不能收款
        Normal//正常
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ReceiveLimitChecker instance = new ReceiveLimitChecker();
    private List<String> cantReceiveList = new ArrayList<>();//不能收款账户
    private List<String> unregisteredList = new ArrayList<>();//未注册
    private List<String> hysCantReceiveList = new ArrayList<>();//HYS渠道不能收款账户
    private List<String> hsAccountList = new ArrayList<>();//HS渠道账户号
    private List<String> jkUnregisteredList = new ArrayList<>();//未注册账户


    private ChannelType channel = ChannelType.JK;//渠道类型

    //检查器
    private ReceiveLimitChecker() {
        //不能收款账户
        cantReceiveList.add("0A01010900080076");
        cantReceiveList.add("0A01010900080077");
        cantReceiveList.add("A148349500000001");
        cantReceiveList.add("A148349500000002");
        cantReceiveList.add("A042379400000001");
        cantReceiveList.add("A042379400000002");
        cantReceiveList.add("A000383400000001");
        cantReceiveList.add("A000383400000002");
        //未注册账户
        unregisteredList.add("0A0101000251603");
        unregisteredList.add("0A0101000251604");
        //HYS渠道不能收款账户
        hysCantReceiveList.add("0A01363400000001");
        hysCantReceiveList.add("0A01363400000002");
        hysCantReceiveList.add("0A01363400000003");
        hysCantReceiveList.add("0A01363400000004");
        //HS渠道账户
        hsAccountList.add("0A01347400080001");
        hsAccountList.add("0A01347400080002");
        hsAccountList.add("A043349400000001");
        hsAccountList.add("A043349400000002");
        //未注册账户
        jkUnregisteredList.add("0A01347400000001");
        jkUnregisteredList.add("0A01347400000002");
    }

    //获取检查器实例
    public static ReceiveLimitChecker getInstance() {
        return instance;
    }

    /**
     * 检查账户收款功能
     *
     * @param account
     * @return
     */
    public ReceiveStatus checkReceiveStatus(String account) {
        // Normal is returned unless the channel's branch finds a reason to change it.
        ReceiveStatus receiveStatus = ReceiveStatus.Normal;
        switch (channel) {
            case JK://JK渠道
                // A null account throws NullPointerException.
                if (account.startsWith(PREFIX_ACCOUNT) || account.equals(SPECIAL_ACCOUNT)) {
                    return ReceiveStatus.Unregister;
                }
                // In JK, a prefix or special-account match has already returned Unregister; after
                // that the two unregistered lists take precedence over cantReceiveList.
                if (unregisteredList.contains(account) || jkUnregisteredList.contains(account)) {
                    receiveStatus = ReceiveStatus.Unregister;
                } else if (cantReceiveList.contains(account)) {
                    receiveStatus = ReceiveStatus.CantReceiveMoney;
                }
                break;
            case HS://HS渠道
                // In HS, an account is Unregister unless it is in both jkUnregisteredList and
                // unregisteredList, in which case it is CantReceiveMoney.
                if (jkUnregisteredList.contains(account) && unregisteredList.contains(account)) {
                    if (unregisteredList.contains(account)) {
                        receiveStatus = ReceiveStatus.CantReceiveMoney;
                    }
                } else {
                    receiveStatus = ReceiveStatus.Unregister;
                }
                break;
            case HYS://HYS渠道
                // In HYS, accounts shorter than 8 characters make substring throw; prefixed or
                // special accounts are Normal unless listed in hysCantReceiveList, and all others
                // are Unregister.
                if (account.substring(0, 8).equals(PREFIX_ACCOUNT) || account.equals(SPECIAL_ACCOUNT)) {
                    if (hysCantReceiveList.contains(account)) {
                        receiveStatus = ReceiveStatus.CantReceiveMoney;
                    }
                } else {
                    receiveStatus = ReceiveStatus.Unregister;
                }
                break;
        }

        return receiveStatus;
    }

}
