package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.util.Enumeration;

/**
 * Finds the resources of a collection by id, by property, by query and by query string.
 */
public interface ResourceDomain3 {
	public Resource findById(String id, RequestContext requestContext);
	public Enumeration findResourcesByProperty(String propertyName, String propertyValue, RequestContext requestContext);
	public Enumeration findResourcesByQuery(Query query, RequestContext requestContext) throws QueryException;
	public Enumeration findResourcesByQueryString(String queryString, RequestContext requestContext);
	public Enumeration findResourcesByQueryString(String queryString, RequestContext requestContext, int maxResults);
}
