package com.ibm.websphere.query.callbacks;

import com.ibm.websphere.query.base.Predicate;

import java.util.Arrays;

/**
 * A predicate as CmQueryCallback renders it: the same operator over the same bases.
 */
public class CmPredicate extends Predicate {
	public CmPredicate(Predicate predicate) {
		super(predicate.getOperator(), Arrays.asList(predicate.getPredicateBases()));
	}
}
