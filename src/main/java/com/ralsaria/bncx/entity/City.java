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
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof City))
			return false;
		City other = (City) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (code == null ? other.code == null : code.equals(other.code));
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + (code == null ? 0 : code.hashCode());
	}
}
