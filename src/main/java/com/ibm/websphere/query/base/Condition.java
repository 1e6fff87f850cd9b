/*
 * Pairs a left operand and an operator with an array of right operands, and leaves its rendering
 * to CmQueryCallback.buildCondition. The constructor wraps its one right operand in a one-element
 * array.
 */
package com.ibm.websphere.query.base;

import com.ibm.websphere.query.callbacks.CmQueryCallback;

import java.util.Arrays;

/**
 * Compares an attribute with one or more values.
 */
public class Condition extends PredicateBase {
	private ILeftOperand leftOperand;
	private IOperator operator;
	private IRightOperand[] rightOperands;

	public Condition(ILeftOperand leftOperand, IOperator operator, IRightOperand rightOperand) {
		this.leftOperand = leftOperand;
		this.operator = operator;
		this.rightOperands = new IRightOperand[] { rightOperand };
	}

	public ILeftOperand getLeftOperand() {
		return leftOperand;
	}

	public void setLeftOperand(ILeftOperand leftOperand) {
		this.leftOperand = leftOperand;
	}

	public IOperator getOperator() {
		return operator;
	}

	public void setOperator(IOperator operator) {
		this.operator = operator;
	}

	public IRightOperand[] getRightOperands() {
		return rightOperands;
	}

	/**
	 * If the array yields no values, buildCondition throws QueryException.
	 */
	public void setRightOperands(IRightOperand[] rightOperands) {
		this.rightOperands = rightOperands;
	}

	/**
	 * Predicates render their bases through this call without knowing whether each is a condition
	 * or a predicate.
	 */
	public void buildString(CmQueryCallback callback, StringBuffer buffer) throws QueryException {
		callback.buildCondition(this, buffer);
	}

	/**
	 * An attribute icm:title, OP_LIKE and a Value "S%" print as "icm:title LIKE [S%]".
	 */
	public String toString() {
		return leftOperand + " " + operator + " " + Arrays.asList(rightOperands);
	}
}
