/*
 * Turns the province.json and city.json assets into Province and City lists. Both files are read
 * through AssetReader: province.json is parsed as a JSON array, and city.json as an object keyed
 * by province code with an array of cities per key. JSON failures are printed and skipped, so
 * callers get a shorter or empty list instead of an exception.
 */
package com.jalberen.jft.widget.datapicker;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaDataLoader {

	private Context context;
	/**
	 * Parsed city.json, built on the first loadCities call and reused after.
	 */
	JSONObject cityJson = null;

	public AreaDataLoader(Context _context, Handler _handler) {
		context = _context;
	}

	/*
	 * 		load provinces
	 */	
	public List<Province> loadProvinces() {
		
		List<Province> provinceList = new ArrayList<>();
		
		AssetReader areaReader = new AssetReader();
		JSONArray provinceJsons = null;
		try 
		{
			provinceJsons = new JSONArray(areaReader.readAssetFile(context, "province.json"));
		} 
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		if (provinceJsons != null) 
		{
			for (int i = 0; i < provinceJsons.length(); i++) 
			{
				Province province = new Province();
				JSONObject jsonObject;
				try 
				{
					jsonObject = (JSONObject) provinceJsons.get(i);
					// The code is stored as a string; a value that is not an integer throws
					// NumberFormatException, which this catch does not handle.
					province.code = Integer.parseInt(jsonObject.getString("code"));
					province.name = jsonObject.getString("name");
					provinceList.add(province);
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return provinceList;
	}

	/*
	 * 		load cities
	 * 		list cities for each province
	 * 
	 */
	public List<City> loadCities(int provinceCode) {
		
		List<City> cityList = new ArrayList<>();
		
		AssetReader areaReader = new AssetReader();
		JSONArray cityJsons = null;
		try 
		{
			if(cityJson == null)
			{
				cityJson = new JSONObject(areaReader.readAssetFile(context, "city.json"));
			}
			// A province code with no key in the file throws JSONException, caught below, so an
			// empty list is returned.
			cityJsons = cityJson.getJSONArray(""+provinceCode);
		} 
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		if (cityJsons != null) 
		{
			for (int i = 0; i < cityJsons.length(); ++i) 
			{
				City city = new City();
				JSONObject jsonObject;
				try 
				{
					jsonObject = (JSONObject) cityJsons.get(i);
					city.code = Integer.parseInt(jsonObject.getString("code"));
					city.name = jsonObject.getString("name");
					cityList.add(city);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return cityList;
	}
}
