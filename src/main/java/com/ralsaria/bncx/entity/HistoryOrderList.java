/*
 * Holds one page of Order items; list is null, not empty, when its key is missing.
 */
package com.ralsaria.bncx.entity;

import java.util.List;

/**
 * One page of the order history.
 */
public class HistoryOrderList {

	private List<Order> list;
	private boolean lastPage;

	public List<Order> getList() {
		return list;
	}

	public boolean isLastPage() {
		return lastPage;
	}
}
