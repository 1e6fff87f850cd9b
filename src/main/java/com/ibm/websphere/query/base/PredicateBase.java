package com.ibm.websphere.query.base;

import com.ibm.websphere.query.callbacks.CmQueryCallback;

import java.io.Serializable;

/**
 * A part of a query's where clause: a condition, or a predicate that joins several.
 */
public abstract class PredicateBase implements Serializable {
	/** Appends the text that the callback renders this part as. */
	public abstract void buildString(CmQueryCallback callback, StringBuffer buffer) throws QueryException;
}
