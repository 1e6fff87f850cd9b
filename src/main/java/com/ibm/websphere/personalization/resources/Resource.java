package com.ibm.websphere.personalization.resources;

/**
 * A resource that rules select: identified by its id, with values by property name.
 */
public interface Resource {
	public String getId();
	public Object get(String propertyName);
}
