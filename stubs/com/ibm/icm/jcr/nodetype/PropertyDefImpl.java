package com.ibm.icm.jcr.nodetype;

import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDef;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: a
 * small in-memory repository behind the draft javax.jcr API, read from document-view XML.
 */
public class PropertyDefImpl implements PropertyDef {
	private final boolean readOnly;
	private final boolean multiple;

	/** Properties in the jcr: namespace are kept by the repository and read-only. */
	public PropertyDefImpl(String name, boolean multiple) {
		this.readOnly = name.startsWith("jcr:");
		this.multiple = multiple;
	}

	/** Every node type takes any property; the definition says whether it may be written. */
	public static PropertyDef findRelevantPropertyDef(String name, int type, NodeType nodeType) {
		return new PropertyDefImpl(name, false);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public String toString() {
		return (readOnly ? "read-only" : "writable") + (multiple ? ", multiple" : "");
	}
}
