package com.ibm.websphere.query.base;

/**
 * A value of a java.sql.Types data type, given as a string.
 */
public class Value implements IRightOperand {
	private String valueString;
	private final int dataType;

	public Value(String valueString, int dataType) {
		this.valueString = valueString;
		this.dataType = dataType;
	}

	/** The label is what an editor shows for the value; a query does not use it. */
	public Value(String valueString, int dataType, String label) {
		this(valueString, dataType);
	}

	public String getValueString() {
		return valueString;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	public int getDataType() {
		return dataType;
	}

	public String toString() {
		return valueString;
	}
}
