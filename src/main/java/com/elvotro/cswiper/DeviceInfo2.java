/*
 * Holds a device's manufacturer, model and OS version in public string fields with plain getters
 * and setters; nothing here fills them in.
 */
package com.elvotro.cswiper;

public class DeviceInfo2 {
	public String manufacturer;
	public String model;
	public String osVersion;

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
}
