package com.ibm.websphere.personalization.campaigns;

import java.util.Date;

/**
 * A campaign: a named set of rule mappings, active between its start and stop dates.
 */
public interface Campaign {
	public String getName();
	public int getPriority();
	public int getSplit();
	public Date getStartDate();
	public Date getStopDate();
}
