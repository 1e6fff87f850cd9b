/*
 * Holds a rule's path, implementor class name and XML exactly as passed to the constructor; none
 * is checked for null, and each getter returns its field.
 */
package com.ibm.websphere.personalization.rules;

public class RuleImpl implements Rule {
	private final String path;
	private final String implementor;
	private final String ruleXml;

	public RuleImpl(String path, String implementor, String ruleXml) {
		this.path = path;
		this.implementor = implementor;
		this.ruleXml = ruleXml;
	}

	public String getPath() {
		return path;
	}

	public String getImplementor() {
		return implementor;
	}

	public String getRuleXml() {
		return ruleXml;
	}
}
