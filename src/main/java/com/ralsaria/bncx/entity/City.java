/*
 * One class serves all three levels of the region tree; which child list a node uses depends on
 * its level.
 */
package com.ralsaria.bncx.entity;

import java.util.List;

/**
 * A province, city or area of city.json. Provinces hold cityList, cities hold areaList; code is
 * the area code that companies' city_code refers to.
 */
public class City {

	private String name;
	private String code;
	private List<City> cityList;
	private List<City> areaList;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public List<City> getCityList() {
		return cityList;
	}

	public List<City> getAreaList() {
		return areaList;
	}

	/**
	 * The name, as the wheels and the address label show it.
	 */
	@Override
	public String toString() {
		// Returns name as stored, null included.
		return name;
	}
}
