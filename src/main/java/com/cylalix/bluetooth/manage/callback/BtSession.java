package com.cylalix.bluetooth.manage.callback;

import com.cylalix.device.base.DeviceTransport;

/**
 * Adds the slot status, card power and pairing queries to the transport contract.
 */
public interface BtSession<T,V,D> extends DeviceTransport<T,V,D>{
	boolean checkSlotStatus();
	byte[] powerOn();
	boolean powerOff();
	boolean isPaired();
}
