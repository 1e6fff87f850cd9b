/*
 * An ApplicationObject that holds the path, name and class name given to its constructor and
 * returns them from its getters.
 */
package com.ibm.websphere.personalization.applicationObjects;

public class ApplicationObjectImpl implements ApplicationObject {
	private final String path;
	private final String name;
	private final String className;

	/**
	 * Nothing is checked, so a null argument is stored and later returned as null.
	 */
	public ApplicationObjectImpl(String path, String name, String className) {
		this.path = path;
		this.name = name;
		this.className = className;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}
}
