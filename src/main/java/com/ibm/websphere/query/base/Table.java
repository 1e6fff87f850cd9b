package com.ibm.websphere.query.base;

/**
 * A table of resources, named by their type.
 */
public class Table {
	private final String name;

	public Table(String name) {
		this.name = name;
	}
}
