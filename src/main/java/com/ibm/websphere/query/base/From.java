package com.ibm.websphere.query.base;

/**
 * The table that a query selects from.
 */
public class From {
	private final Table table;

	public From(Table table) {
		this.table = table;
	}
}
