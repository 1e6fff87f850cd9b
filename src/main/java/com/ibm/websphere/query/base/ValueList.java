package com.ibm.websphere.query.base;

import java.util.Arrays;

/**
 * Several values of one java.sql.Types data type.
 */
public class ValueList implements IRightOperand {
	private final String[] values;
	private final int dataType;

	/** The label is what an editor shows for the list; a query does not use it. */
	public ValueList(String[] values, int dataType, String label) {
		this.values = values;
		this.dataType = dataType;
	}

	public String[] getValues() {
		return values;
	}

	public int getDataType() {
		return dataType;
	}

	public String toString() {
		return Arrays.toString(values);
	}
}
