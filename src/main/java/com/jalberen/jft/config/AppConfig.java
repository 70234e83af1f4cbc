package com.jalberen.jft.config;

/**
 * 应用配置管理类
 * 统一管理应用配置和开关
 */
public class AppConfig {
    /**
     * 会话超时时间（毫秒）
     * 36小时 = 36 * 3600 * 1000
     */
    public static final long SESSION_TIMEOUT_MS = 36 * 3600 * 1000L;

    /**
     * 日志开关
     */
    public static final boolean LOG_ENABLED = false;

    /**
     * Mock模式开关
     */
    public static final boolean MOCK_ENABLED = false;
}
