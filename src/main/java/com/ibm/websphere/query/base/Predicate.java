/*
 * Joins predicate bases under one operator. The constructor copies the list into an array, so
 * later changes to the list do not reach the predicate. When rendered, the callback accepts only
 * "and" or "or" in any case and skips null bases.
 */
package com.ibm.websphere.query.base;

import com.ibm.websphere.query.callbacks.CmPredicate;
import com.ibm.websphere.query.callbacks.CmQueryCallback;

import java.util.Arrays;
import java.util.List;

/**
 * Joins predicate bases with an operator, AND or OR.
 */
public class Predicate extends PredicateBase {
	private final IOperator operator;
	private PredicateBase[] predicateBases;

	public Predicate(IOperator operator, List predicateBases) {
		this.operator = operator;
		this.predicateBases = (PredicateBase[])predicateBases.toArray(new PredicateBase[predicateBases.size()]);
	}

	public IOperator getOperator() {
		return operator;
	}

	public PredicateBase[] getPredicateBases() {
		return predicateBases;
	}

	public void setPredicateBases(PredicateBase[] predicateBases) {
		this.predicateBases = predicateBases;
	}

	public void buildString(CmQueryCallback callback, StringBuffer buffer) throws QueryException {
		// The callback takes only a CmPredicate, so each rendering builds a new one with the same
		// operator and bases.
		callback.buildPredicate(new CmPredicate(this), buffer);
	}

	public String toString() {
		return "(" + operator + " " + Arrays.asList(predicateBases) + ")";
	}
}
