/*
 * Keeps one shared set of area name and code lists, filled from loader results. Each load method
 * clears its lists and refills them in step, so index i of a name list matches index i of its code
 * list. The lists returned are the held fields themselves, so a later load call changes lists
 * handed out earlier.
 */
package com.jalberen.jft.widget.datapicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaDataHolder {

	public static AreaDataHolder instance = null;
	private Context context;

	private ArrayList<String> provinceNames = new ArrayList<>();
	private ArrayList<String> cityNames = new ArrayList<>();
	private ArrayList<String> districtNames = new ArrayList<>();
	public ArrayList<String> provinceCodes = new ArrayList<>();
	public ArrayList<String> cityCodes = new ArrayList<>();
	public ArrayList<String> districtCodes = new ArrayList<>();

	public ArrayList<String> getProvinceCodes() {
		return provinceCodes;
	}
	public ArrayList<String> getCityCodes() {
		return cityCodes;
	}
	public void setCityCodes(ArrayList<String> cityCodes) {
		 this.cityCodes=cityCodes;
	}
	public ArrayList<String> getDistrictCodes() {
		return districtCodes;
	}

	public void setDistrictCodes(ArrayList<String> districtCodes) {
		this.districtCodes = districtCodes;
	}
	public void setProvinceCodes(ArrayList<String> provinceCodes) {
		this.provinceCodes=provinceCodes;
	}
	private AreaDataHolder() 
	{
	}

	/**
	 * Creates the single instance lazily on the first call; every later call returns that same
	 * object.
	 */
	public static AreaDataHolder getInstance() 
	{
		if ( instance == null ) 
		{
			instance = new AreaDataHolder();
		}
		return instance;
	}

	public ArrayList<String> loadProvinceNames(List<Province> provinceList) 
	{
		if( provinceCodes.size()>0)
			provinceCodes.clear();
		if( provinceNames.size() >0)
			provinceNames.clear();
		for( int i = 0; i < provinceList.size();i++)
		{
			provinceNames.add( provinceList.get(i).name );
			// Codes are kept as decimal strings, e.g. code 11 becomes "11".
			provinceCodes.add( ""+provinceList.get(i).code);
		}
		
		return provinceNames;
	}

	/**
	 * The province code must be a key in cityMap: a missing key gives null and the toString call
	 * below throws. Returns the refilled cityNames.
	 */
	public ArrayList<String> loadCityNames(HashMap<String, List<City>> cityMap,String provincaCode) 
	{
		if( cityCodes.size() > 0)
			cityCodes.clear();
		if( cityNames.size() >0)
			cityNames.clear();
		List<City> cities= new ArrayList<>();
		cities = cityMap.get(provincaCode);
		System.out.println("city--->"+cities.toString());
		for(int i = 0 ; i < cities.size(); i++)
		{
			cityNames.add(cities.get(i).name);
			cityCodes.add(""+cities.get(i).code);
		}
		return cityNames;
	}
	/**
	 * Fills the same city lists as loadCityNames, so calling either replaces what the other
	 * loaded. Each code entry joins code and name with no separator, e.g. code 1101 with name A
	 * gives "1101A", and the code list is returned.
	 */
	public ArrayList<String> loadCityLabels(HashMap<String, List<City>> cityMap,String provincaCode) 
	{
		if( cityCodes.size() > 0)
			cityCodes.clear();
		if( cityNames.size() >0)
			cityNames.clear();
		List<City> cities= new ArrayList<>();
		cities = cityMap.get(provincaCode);
		System.out.println("city--->"+cities.toString());
		for(int i = 0 ; i < cities.size(); i++)
		{
			cityNames.add(cities.get(i).name);
			cityCodes.add(cities.get(i).code+cities.get(i).name);
		}
		return cityCodes;
	}

}
