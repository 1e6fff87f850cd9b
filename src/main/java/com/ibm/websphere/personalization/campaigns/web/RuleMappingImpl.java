/*
 * A RuleMapping whose eight values are set once by the constructor and read back unchanged by its
 * getters.
 */
package com.ibm.websphere.personalization.campaigns.web;

import java.util.Date;

public class RuleMappingImpl implements RuleMapping {
	private final String uuid;
	private final String campaignPath;
	private final String contentSpotPath;
	private final String rulePath;
	private final int split;
	private final Date start;
	private final Date stop;
	private final boolean emptySpot;

	/**
	 * Arguments are stored as given, with no check for nulls, for the range of the split, or that
	 * the start precedes the stop.
	 */
	public RuleMappingImpl(String uuid, String campaignPath, String contentSpotPath, String rulePath, int split, Date start, Date stop, boolean emptySpot) {
		this.uuid = uuid;
		this.campaignPath = campaignPath;
		this.contentSpotPath = contentSpotPath;
		this.rulePath = rulePath;
		this.split = split;
		this.start = start;
		this.stop = stop;
		this.emptySpot = emptySpot;
	}

	public String getUuid() {
		return uuid;
	}

	public String getCampaignPath() {
		return campaignPath;
	}

	public String getContentSpotPath() {
		return contentSpotPath;
	}

	public String getRulePath() {
		return rulePath;
	}

	public int getSplit() {
		return split;
	}

	/**
	 * This returns the Date object the constructor received, not a copy, so a caller that changes
	 * it changes this mapping.
	 */
	public Date getStartDate() {
		return start;
	}

	public Date getStopDate() {
		return stop;
	}

	public boolean isEmptySpot() {
		return emptySpot;
	}
}
