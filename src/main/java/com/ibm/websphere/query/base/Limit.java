package com.ibm.websphere.query.base;

/**
 * The most results that a query gives.
 */
public class Limit {
	private final int limitValue;

	public Limit(int limitValue) {
		this.limitValue = limitValue;
	}

	public int getLimitValue() {
		return limitValue;
	}
}
