/*
 * Holds one page of Notify items; list is null when its key is absent.
 */
package com.ralsaria.bncx.entity;

import java.util.List;

/**
 * One page of the notice list.
 */
public class NotifyList {

	private List<Notify> list;
	private boolean lastPage;

	public List<Notify> getList() {
		return list;
	}

	public boolean isLastPage() {
		return lastPage;
	}
}
