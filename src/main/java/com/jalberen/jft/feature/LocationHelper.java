/*
 * Wraps one Baidu LocationClient per instance, set up with a cached default option when the
 * instance is built. Listeners are attached through the client. start and stop check isStarted
 * under a per-instance lock, so repeated calls do nothing. setOption swaps the option and stops a
 * running client without restarting it, so start must be called again afterwards.
 */
package com.jalberen.jft.feature;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	
	private LocationClient client = null;
	private Object lock = new Object();
	
	public LocationHelper(Context context) {
		
		synchronized (lock) {
			// The field is always null when the constructor runs, so the client is created exactly
			// once per instance.
			if (client == null) {
				client = new LocationClient(context);
				client.setLocOption(buildDefaultOption());
			}
		}
		
	}
	
	public boolean addListener(BDLocationListener listener) {
		if (listener != null) {
			client.registerLocationListener(listener);
			return true;
		}
		return false;
	}
	
	public void removeListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}
	
	/**
	 * Only setOption sets this, so getOption returns null until then, even while the default
	 * option is in use.
	 */
	private LocationClientOption currentOption = null;
	public boolean setOption(LocationClientOption newOption) {
		if (newOption != null) {
			
			if (client.isStarted()) {
				client.stop();
			}
			
			currentOption = newOption;
			client.setLocOption(newOption);
			return true;
		}
		return false;
	}
	
	public LocationClientOption getOption() {
		return currentOption;
	}
	
	private LocationClientOption defaultOption;
	public LocationClientOption buildDefaultOption() {
		
		// Built once per instance and then returned as the same object, so changes a caller makes
		// to it stay in later calls.
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
			defaultOption.setCoorType("bd09ll"); // 设置返回定位结果坐标系
			defaultOption.setScanSpan(3000); // 设置发起定位请求间隔时间为3000ms
			defaultOption.setIsNeedAddress(true);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setIgnoreKillProcess(false);
			defaultOption.setLocationNotify(false);
			defaultOption.setNeedDeviceDirect(true);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setIsNeedLocationPoiList(true);
			defaultOption.setIgnoreCacheException(false);
			defaultOption.setEnableSimulateGps(false);
		}
		
		return defaultOption;
	}
	
	public void start() {
		synchronized (lock) {
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}
	
	public void stop() {
		synchronized (lock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}
	
}
