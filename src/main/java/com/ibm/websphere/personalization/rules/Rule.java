package com.ibm.websphere.personalization.rules;

/**
 * A personalization rule: its path, the class that interprets it, and its XML.
 */
public interface Rule {
	public String getPath();
	public String getImplementor();
	public String getRuleXml();
}
