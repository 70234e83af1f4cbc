package com.jalberen.jft.widget.datapicker;

/**
 * Holder for one city; loadCities fills only code and name.
 */
public class City {

	public long code;
	public String name;
	public String shortName;
	public long parentCode;
}
