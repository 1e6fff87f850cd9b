/*
 * Declares the repository lookups for campaigns, rule mappings, resource collections, rules,
 * events and application objects; every method takes the caller's request context.
 */
package com.ibm.websphere.personalization.service.repository;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObject;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.rules.Rule;
import com.ibm.websphere.personalization.scheduler.Event;

import java.util.Date;

/**
 * Reads the personalization objects from the repository.
 */
public interface IRepositoryService {
	/**
	 * The state and the start and stop dates together select which campaigns come back.
	 */
	public Campaign[] findCampaigns(String state, Date start, Date stop, RequestContext ctx);
	/**
	 * A content spot is named both by uuid and by name, with a date range as for campaigns.
	 */
	public RuleMapping[] findRuleMappings(String contentSpotUUID, String contentSpotName, Date start, Date stop, RequestContext ctx);
	/**
	 * A collection may be asked for by path name alone: the tests pass a null uuid with
	 * "/pzn/collections/WebArticles".
	 */
	public ResourceCollection findResourceCollection(String UUID, String collectionName, RequestContext ctx);
	public ResourceCollection[] findAllResourceCollections(RequestContext ctx);
	/**
	 * Of all these lookups, only this one and the application-object lookups declare
	 * PersonalizationException.
	 */
	public Rule findRule(String uuid, String path, RequestContext ctx) throws PersonalizationException;
	public Event findEvent(String uuid, RequestContext ctx);
	public ApplicationObject[] findAllApplicationObjects(RequestContext requestContext) throws PersonalizationException;
	public ApplicationObject findApplicationObject(String externalId, String name, RequestContext requestContext) throws PersonalizationException;
}
