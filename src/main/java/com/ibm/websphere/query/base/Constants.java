/*
 * Shared operator instances for conditions. CmQueryCallback matches operators by name, and
 * Operator equality also goes by name, so a new Operator("=") equals OP_EQ.
 */
package com.ibm.websphere.query.base;

/**
 * The operators of conditions.
 */
public class Constants {
	public static final Operator OP_EQ = new Operator("=");
	public static final Operator OP_NEQ = new Operator("!=");
	public static final Operator OP_LT = new Operator("<");
	public static final Operator OP_LTE = new Operator("<=");
	public static final Operator OP_GT = new Operator(">");
	public static final Operator OP_GTE = new Operator(">=");
	/**
	 * buildCondition renders IS and IN as "=", and IS NOT as "!=".
	 */
	public static final Operator OP_IS = new Operator("IS");
	public static final Operator OP_ISNOT = new Operator("IS NOT");
	public static final Operator OP_LIKE = new Operator("LIKE");
	public static final Operator OP_NOT_LIKE = new Operator("NOT LIKE");
	public static final Operator OP_IN = new Operator("IN");
}
