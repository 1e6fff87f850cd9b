/*
 * Names an operator. Equality and hash code go by name against any IOperator, so Constants
 * instances and new ones of the same name are interchangeable.
 */
package com.ibm.websphere.query.base;

/**
 * An operator, named as Constants names it.
 */
public class Operator implements IOperator {
	private final String name;

	public Operator(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object other) {
		return other instanceof IOperator && name.equals(((IOperator)other).getName());
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
