/*
 * Pairs an attribute name, which can be changed, with a fixed direction. buildOrderBy renders it
 * as "@name ascending" or "@name descending".
 */
package com.ibm.websphere.query.base;

/**
 * Orders results by an attribute, ascending or descending.
 */
public class OrderByElement {
	private String attributeName;
	private final boolean ascending;

	public OrderByElement(String attributeName, boolean ascending) {
		this.attributeName = attributeName;
		this.ascending = ascending;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public boolean isAscending() {
		return ascending;
	}
}
