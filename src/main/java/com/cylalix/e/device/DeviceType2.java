/*
 * Three connection kinds: Bluetooth, audio and USB.
 */
package com.cylalix.e.device;

public enum DeviceType2
{
	BT_DEVICE,
	AUDIO_DEVICE,
	USB_DEVICE;
}
