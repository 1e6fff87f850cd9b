package com.ibm.websphere.query.base;

/**
 * A query that cannot be built or run.
 */
public class QueryException extends Exception {
	public QueryException(String message) {
		super(message);
	}
}
