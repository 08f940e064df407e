/*
 * Holds one page of evaluations; lastPage stays false when the JSON omits it.
 */
package com.ralsaria.bncx.entity;

import java.util.List;

/**
 * One page of the evaluation list.
 */
public class EvaluateList {

	private List<Evaluate> list;
	private boolean lastPage;

	public List<Evaluate> getList() {
		return list;
	}

	public boolean isLastPage() {
		return lastPage;
	}
}
