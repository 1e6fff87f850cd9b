package com.ibm.websphere.query.base;

import java.io.Serializable;

/**
 * An operator of a condition or a predicate; operators of the same name are equal.
 */
public interface IOperator extends Serializable {
	public String getName();
}
