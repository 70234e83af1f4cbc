package com.jalberen.jft.widget.datapicker;

/**
 * Holder for one province, filled by loadProvinces from province.json.
 */
public class Province {

	public int code;
	public String name;
}
