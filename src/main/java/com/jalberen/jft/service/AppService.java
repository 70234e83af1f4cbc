package com.jalberen.jft.service;

import android.content.Context;

/**
 * 应用服务，随 WalletApplication 在主进程创建
 */
public class AppService {

    private final Context context;

    public AppService(Context context) {
        this.context = context;
    }
}
