package com.ibm.websphere.personalization.campaigns.web;

import java.util.Date;

/**
 * The rule that a campaign maps to a content spot between the mapping's dates.
 */
public interface RuleMapping {
	public String getUuid();
	public String getCampaignPath();
	public String getContentSpotPath();
	public String getRulePath();
	public int getSplit();
	public Date getStartDate();
	public Date getStopDate();
	public boolean isEmptySpot();
}
