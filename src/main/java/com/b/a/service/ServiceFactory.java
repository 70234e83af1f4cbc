/*
 * Lazily creates one shared PeripheralController, locking on that class for the first build; the
 * first caller's context is used and later arguments are ignored.
 */
package com.b.a.service;

import android.content.Context;

/**
 * 服务工厂类
 * 统一管理外设控制器的创建
 */
public class ServiceFactory {

    private static PeripheralController instance;

    /**
     * 获取外设控制器单例
     */
    public static PeripheralController getInstance(Context context) {
        if (instance == null) {
            synchronized (PeripheralController.class) {
                if (instance == null) {
                    instance = new PeripheralController(context);
                }
            }
        }
        return instance;
    }
}
