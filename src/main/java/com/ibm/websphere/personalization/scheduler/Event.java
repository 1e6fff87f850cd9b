package com.ibm.websphere.personalization.scheduler;

/**
 * A scheduled event: the rule that selects its users and the rule that it runs.
 */
public interface Event {
	public String getUserRulePath();
	public String getEventRulePath();
}
