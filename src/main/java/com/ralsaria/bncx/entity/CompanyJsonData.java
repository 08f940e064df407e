/*
 * Holds a list of Company records in provinceList, which is null until assigned.
 */
package com.ralsaria.bncx.entity;

import java.util.List;

public class CompanyJsonData {
	private List<Company> provinceList = null;
}
