/*
 * Wraps an audio SDK that is reached only by reflection. The constructor loads the config, SDK and
 * instance classes named in an AudioConfig, then creates and binds an instance. Each public method
 * forwards its arguments, by method name and parameter types, to ReflectUtils.invokeMethod on the
 * SDK class. configDevice instead calls doConfig on the config class with the bound instance.
 * transCommand and configDevice both leave the SDK timeout at 3000 when they finish, so a timeout
 * set earlier through setTimeout does not outlast them.
 */
package com.cylalix.audio.agent;

import android.content.Context;
import android.util.Log;

import com.cylalix.audio.agent.model.AudioConfig;
import com.cylalix.audio.agent.reflect.ReflectBinder;
import com.cylalix.bluetooth.manage.util.ReflectUtils;

/**
 * 音频SDK的代理类<br/>
 * 用来作为代理转发音频SDK提供的方法
 * 
 * 
 */
public class AudioAgent {

    private static final String TAG = "AudioAgent";

    /**
     * Target class only for the doConfig call made by configDevice.
     */
    private Class<?> configClass = null;

    /**
     * Class passed to ReflectUtils for every forwarded call except doConfig; the created instance
     * is not passed to those calls.
     */
    private Class<?> sdkClass = null;

    /**
     * Declared parameter type used when doConfig is looked up with the instance as its argument.
     */
    private Class<?> instanceClass = null;

    private Object sdkInstance = null;

    public AudioAgent(AudioConfig config) {
        try {
            configClass = Class.forName(config.getConfigClassName());
            sdkClass = Class.forName(config.getSdkClassName());
            instanceClass = Class.forName(config.getInstanceClassName());
            // The instance class is loaded again by the same name and created through its
            // no-argument constructor, then filled from the config by ReflectBinder.
            sdkInstance = Class.forName(config.getInstanceClassName()).newInstance();
            ReflectBinder.bind(sdkInstance, config);
            // Waits 100 ms before the constructor returns.
            Thread.sleep(100);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 传输指令
     * 
     * @param sendByte
     * @param destIndex
     * @param recvBytes
     * @param nTimeout
     * @return
     */
    public synchronized int transCommand(byte[] sendByte, int destIndex, byte[] recvBytes, long nTimeout) {
        Log.d(TAG, "call transCommand");
        try {
            // The caller's timeout applies to this call only; the long is cast to int, so 5000
            // stays 5000 while a value above 2147483647 wraps.
            setTimeout((int) nTimeout);
            // The SDK's result is cast to Integer and unboxed; any exception, including from a
            // null or non-Integer result, yields -3 instead.
            return (Integer) ReflectUtils.invokeMethod("transCommand", sdkClass, new Object[] { sendByte,
                    destIndex, recvBytes }, byte[].class, int.class, byte[].class);
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        } finally {
            // 设置超时
            setTimeout(3000);
        }
    }

    /*
     * 初始化SDK
     */
    public void initDovilaSdk() {
        Log.d(TAG, "call initDovilaSDK");
        ReflectUtils.invokeMethod("initDovilaSDK", sdkClass, new Object[] {});
    }

    /*
     * 设置超时时间
     */
    public void setTimeout(int time) {
        ReflectUtils.invokeMethod("setTimeOut", sdkClass, new Object[] { time }, int.class);
    }

    /*
     * 初始化SDK
     */
    public void initSdk(int sampleRate, int channelNum) {
        Log.d(TAG, "call initDovilaSDK");
        ReflectUtils.invokeMethod("initSDK", sdkClass, new Object[] { sampleRate, channelNum }, int.class, int.class);
    }

    /**
     * 设置最大解码时间
     * 
     * @param nMaxAmpDecodeTime
     */
    public void setMaxAmpDecodeTime(long nMaxAmpDecodeTime) {
        try {
            // This setter and setEnableAmpDecode catch and print any exception; the other
            // forwarders do not catch exceptions themselves.
            ReflectUtils.invokeMethod("setMaxAmpDecodeTime", sdkClass, new Object[] { nMaxAmpDecodeTime }, long.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 注册文件工具类
     */
    public void registerFileUtils(Class<?> fileUtilsClass) {
        ReflectUtils.invokeMethod("registerFileUtils", sdkClass, new Object[] { fileUtilsClass }, Class.class);
    }

    /*
     * 设置是否开启自动检查
     */
    public void setAutoCheck(boolean isAutoCheck) {
        ReflectUtils.invokeMethod("setAutoCheck", sdkClass, new Object[] { isAutoCheck }, boolean.class);
    }

    /**
     * 卸载算法
     * 
     * @param context
     *            实例 detail 卸载成功返回true
     */
    public boolean shutdown(Context context) {
        Log.d(TAG, "call initDovilaSDK");
        // The context is not used; the method returns true whenever uninitAudio returns without
        // throwing.
        uninitAudio();
        return true;
    }

    /**
     * 是否启用HeadSet模式
     * 
     * @param context
     *            Context实例
     * @param enable
     *            true:启动，false:不启动
     * @return true 成功
     */
    public boolean handleHeadSet(Context context, boolean enable) {
        // The result is cast to Boolean and unboxed, so a null result throws NullPointerException
        // here.
        return (Boolean) ReflectUtils.invokeMethod("handleHeadSet", sdkClass, new Object[] { context, enable },
                Context.class, boolean.class);
    }

    /**
     * 更改波特率
     * 
     * @param baudrate
     */
    public void changeBaudrate(int baudrate) {
        ReflectUtils.invokeMethod("changeBaudrate", sdkClass, new Object[] { baudrate }, int.class);
    }

    /**
     * 设置指令前缀
     * 
     * @param hasPrefix
     *            是否在发送指令前增加前缀
     */
    public void setCmdPrefix(boolean hasPrefix) {
        ReflectUtils.invokeMethod("setCmdPrefix", sdkClass, new Object[] { hasPrefix }, boolean.class);
    }

    /**
     * 配置参数
     * 
     * @return
     */
    public boolean configDevice() {
        try {
            // Passes the bound SDK instance to doConfig, declared with instanceClass as the
            // parameter type.
            Object ret = ReflectUtils.invokeMethod("doConfig", configClass, new Object[] { sdkInstance }, instanceClass);
            // The result is read through its string form, so an Integer 1 and a String "1" both
            // count as success; a non-numeric result throws NumberFormatException, which the catch
            // turns into false.
            if (ret != null && Integer.valueOf(String.valueOf(ret)) == 1) {
                Log.d(TAG, "参数配置成功");
                Log.d(TAG, "参数:" + sdkInstance.toString());
                return true;
            } else {
                Log.d(TAG, "参数配置失败");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // 设置超时
            setTimeout(3000);
        }
    }

    /*
     * 启动音频库
     */
    public void initAudio() {
        ReflectUtils.invokeMethod("initAudio", sdkClass, new Object[] {});
    }

    /**
     * 设置播放延时
     * 
     * @param time
     */
    public void setPlayDelay(int time) {

        ReflectUtils.invokeMethod("setPlayDelay", sdkClass, new Object[] { time }, int.class);
    }

    public void setEnableAmpDecode(boolean enableAmpDecode) {
        try {
            ReflectUtils.invokeMethod("setEnableAmpDecode", sdkClass, new Object[] { enableAmpDecode }, boolean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 关闭音频库
     */
    public void uninitAudio() {
        ReflectUtils.invokeMethod("uninitAudio", sdkClass, new Object[] {});
    }

    /*
     * 设置采样率
     */
    public void changeSampleRate(int sampleRate) {
        ReflectUtils.invokeMethod("changeSampleRate", sdkClass, new Object[] { sampleRate }, int.class);
    }

    /*
     * 设置默认参数
     */
    public void applyDefaultParams() {
        // Applies prefix length 100, end length 100 and minimum amplitude 3000, in that order,
        // each as its own SDK call.
        setPreLength(100);
        setEndLength(100);
        setMinAvailableAmplitude(3000);
    }

    /**
     * 设置前端0占比
     * 
     * @param time
     */
    public void setPreLength(int time) {
        ReflectUtils.invokeMethod("setPreLength", sdkClass, new Object[] { time }, int.class);
    }

    /**
     * 设置后端0占比
     * 
     * @param time
     */
    public void setEndLength(int time) {
        ReflectUtils.invokeMethod("setEndLength", sdkClass, new Object[] { time }, int.class);
    }

    /**
     * 设置音频最小值
     * 
     * @param time
     */
    public void setMinAvailableAmplitude(int time) {
        ReflectUtils.invokeMethod("setMinAvailableAmplitude", sdkClass, new Object[] { time }, int.class);
    }

    public void setFileSaveMode(int controlByte) {
        ReflectUtils.invokeMethod("setFileSaveMode", sdkClass, new Object[] { controlByte }, int.class);
    }

}
