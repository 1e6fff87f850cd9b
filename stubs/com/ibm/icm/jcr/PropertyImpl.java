package com.ibm.icm.jcr;

import com.ibm.icm.jcr.nodetype.PropertyDefImpl;

import java.io.InputStream;
import java.util.Calendar;

import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFormatException;
import javax.jcr.nodetype.PropertyDef;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: a
 * small in-memory repository behind the draft javax.jcr API, read from document-view XML.
 */
class PropertyImpl implements Property {
	private final String name;
	private final Value[] values;
	private final boolean multiple;

	PropertyImpl(String name, Value[] values, boolean multiple) {
		this.name = name;
		this.values = values;
		this.multiple = multiple;
	}

	/** Every value, whether the property holds one or many. */
	Value[] values() {
		return values;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return values.length == 0 ? 1 : values[0].getType();
	}

	public PropertyDef getDefinition() {
		// Built from the name and the multiple flag alone; in JCR the definition comes from the
		// node type of the parent node.
		return new PropertyDefImpl(name, multiple);
	}

	public Value getValue() throws RepositoryException {
		if (multiple)
			throw new ValueFormatException(name + " holds several values");
		return values[0];
	}

	public Value[] getValues() throws RepositoryException {
		if (!multiple)
			throw new ValueFormatException(name + " holds a single value");
		return (Value[])values.clone();
	}

	public String getString() throws RepositoryException {
		return getValue().getString();
	}

	public long getLong() throws RepositoryException {
		return getValue().getLong();
	}

	public double getDouble() throws RepositoryException {
		return getValue().getDouble();
	}

	public Calendar getDate() throws RepositoryException {
		return getValue().getDate();
	}

	public boolean getBoolean() throws RepositoryException {
		return getValue().getBoolean();
	}

	public InputStream getStream() throws RepositoryException {
		return getValue().getStream();
	}

	public String toString() {
		return name + "=" + java.util.Arrays.asList(values);
	}
}
