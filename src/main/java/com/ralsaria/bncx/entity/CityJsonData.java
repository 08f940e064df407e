/*
 * Root of the city data: the top level of the City tree.
 */
package com.ralsaria.bncx.entity;

import java.util.List;

/**
 * The content of the asset city.json: the provinces.
 */
public class CityJsonData {

	private List<City> provinceList;

	public List<City> getProvinceList() {
		return provinceList;
	}
}
