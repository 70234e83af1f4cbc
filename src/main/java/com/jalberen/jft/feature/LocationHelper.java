package com.jalberen.jft.feature;

import android.content.Context;

import com.baidu.location.c_2;
import com.baidu.location.e_2;
import com.baidu.location.g;

public class LocationHelper {
	
	private e_2 client = null;
	private Object lock = new Object();
	
	public LocationHelper(Context context) {
		
		synchronized (lock) {
			// client is a fresh instance field here, so this branch always runs once per helper
			// with the cached default option.
			if (client == null) {
				client = new e_2(context);
				client.a(buildDefaultOption());
			}
		}
		
	}
	
	public boolean addListener(c_2 listener) {
		if (listener != null) {
			client.b(listener);
			return true;
		}
		return false;
	}
	
	public void removeListener(c_2 listener) {
		if (listener != null) {
			client.c(listener);
		}
	}
	
	private g currentOption = null;
	/**
	 * Null is rejected with false. If e() is true, k() runs before the option is applied, and i()
	 * is not called here.
	 */
	public boolean setOption(g newOption) {
		if (newOption != null) {
			
			if (client.e()) {
				client.k();
			}
			
			currentOption = newOption;
			client.a(newOption);
			return true;
		}
		return false;
	}
	
	/**
	 * Null until setOption succeeds; the default applied in the constructor is not recorded here.
	 */
	public g getOption() {
		return currentOption;
	}
	
	private g defaultOption;
	public g buildDefaultOption() {
		
		if (defaultOption == null) {
			defaultOption = new g();
			defaultOption.a(g.a_2.Hight_Accuracy); // 设置定位模式
			defaultOption.a("bd09ll"); // 设置返回定位结果坐标系
			defaultOption.b(3000); // 设置发起定位请求间隔时间为3000ms
			defaultOption.a(true);
			defaultOption.e(true);
			defaultOption.d(false);
			defaultOption.c(false);
			defaultOption.j(true);
			defaultOption.e(true);
			defaultOption.g(true);
			defaultOption.i(false);
			defaultOption.f(false);
		}
		
		return defaultOption;
	}
	
	public void start() {
		synchronized (lock) {
			if (client != null && !client.e()) {
				client.i();
			}
		}
	}
	
	public void stop() {
		synchronized (lock) {
			if (client != null && client.e()) {
				client.k();
			}
		}
	}
	
}
