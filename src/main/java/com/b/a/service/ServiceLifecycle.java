package com.b.a.service;

/**
 * 服务生命周期接口
 */
public interface ServiceLifecycle {

    /**
     * 启动服务
     */
    void onStart();

    /**
     * 停止服务
     */
    void onStop();
}
