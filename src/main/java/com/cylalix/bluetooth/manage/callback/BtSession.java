package com.cylalix.bluetooth.manage.callback;

import com.cylalix.device.base.DeviceTransport;

/**
 * Adds readiness, payload, sending and pairing queries to the transport contract.
 */
public interface BtSession<T,V,D> extends DeviceTransport<T,V,D>{
	boolean isReady2();
	byte[] getPayload();
	boolean isSending();
	boolean isPaired();
}
