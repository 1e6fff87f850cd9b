/*
 * Holds the user rule path and the event rule path as given to the constructor, unchecked; each
 * getter returns its field unchanged.
 */
package com.ibm.websphere.personalization.scheduler;

public class EventImpl implements Event {
	private final String userRulePath;
	private final String eventRulePath;

	public EventImpl(String userRulePath, String eventRulePath) {
		this.userRulePath = userRulePath;
		this.eventRulePath = eventRulePath;
	}

	public String getUserRulePath() {
		return userRulePath;
	}

	public String getEventRulePath() {
		return eventRulePath;
	}
}
