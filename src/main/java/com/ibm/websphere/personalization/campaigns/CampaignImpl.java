/*
 * A Campaign whose name, priority, split and dates are fixed at construction and read back
 * unchanged by its getters.
 */
package com.ibm.websphere.personalization.campaigns;

import java.util.Date;

public class CampaignImpl implements Campaign {
	private final String name;
	private final int priority;
	private final int split;
	private final Date start;
	private final Date stop;

	/**
	 * Arguments are stored as given; the same Date objects are kept and returned, so a caller that
	 * changes one changes this campaign.
	 */
	public CampaignImpl(String name, int priority, int split, Date start, Date stop) {
		this.name = name;
		this.priority = priority;
		this.split = split;
		this.start = start;
		this.stop = stop;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public int getSplit() {
		return split;
	}

	public Date getStartDate() {
		return start;
	}

	public Date getStopDate() {
		return stop;
	}
}
