package com.ibm.websphere.query.base;

/**
 * An attribute of a resource, holding a string (java.sql.Types.VARCHAR).
 */
public class Attribute implements IAttribute {
	private final String name;

	public Attribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return 12;
	}

	public String toString() {
		return name;
	}
}
