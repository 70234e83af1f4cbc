package com.cylalix.audio.agent;

import com.cylalix.device.base.DeviceTransport;

/**
 * 音频功能配置接口
 * 
 * 
 * @param <T>
 * @param <V>
 * @param <D>
 */
public interface AudioAgentConfig<T, V, D> extends DeviceTransport<T, V, D> {

}
