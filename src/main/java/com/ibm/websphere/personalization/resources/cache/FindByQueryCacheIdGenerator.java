package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.RequestContext;

/**
 * Keys of query results: the collection, the workspace of the request and the query.
 */
public class FindByQueryCacheIdGenerator {
	public static String getId(String collectionName, String queryString, RequestContext requestContext) {
		return collectionName + ":" + requestContext.getRequestAttribute("ibmpersonalization:workspaceName") + ":" + queryString;
	}
}
