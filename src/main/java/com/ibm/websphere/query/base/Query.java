package com.ibm.websphere.query.base;

/**
 * A query over resources, with the predicate that selects them.
 */
public interface Query {
	public PredicateBase getPredicate();
}
