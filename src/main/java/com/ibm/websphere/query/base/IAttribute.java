package com.ibm.websphere.query.base;

/**
 * A named attribute of a resource.
 */
public interface IAttribute extends ILeftOperand {
	public String getName();
	/** The attribute's java.sql.Types code. */
	public int getDataType();
}
