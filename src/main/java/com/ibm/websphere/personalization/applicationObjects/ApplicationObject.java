package com.ibm.websphere.personalization.applicationObjects;

/**
 * An application object: a named class that rules may read.
 */
public interface ApplicationObject {
	public String getPath();
	public String getName();
	public String getClassName();
}
