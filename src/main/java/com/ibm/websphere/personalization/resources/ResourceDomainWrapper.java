/*
 * Sits in front of a CmResourceManager: lookups by id and by property go straight to it, while
 * query lookups can go through CacheManager's per-collection cache. A cached lookup builds a key
 * from the rendered query and the request's workspace, and on a hit it returns the stored results.
 * On a miss it wraps the domain's results in an EnumerationProxy, which stores them once they have
 * all been read.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.EnumerationProxy;
import com.ibm.websphere.personalization.resources.cache.FindByQueryCacheIdGenerator;
import com.ibm.websphere.personalization.resources.cache.QueryCacheKeyCallback;
import com.ibm.websphere.personalization.resources.cm.CmResourceManager;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;

import java.util.Enumeration;

/**
 * Finds resources through a domain, and caches query results per collection when the
 * collection's cache is enabled, except in preview mode.
 */
public class ResourceDomainWrapper {
	private final CmResourceManager domain;
	private final ResourceCollection resourceCollection;

	public ResourceDomainWrapper(CmResourceManager domain, ResourceCollection resourceCollection) {
		this.domain = domain;
		this.resourceCollection = resourceCollection;
	}

	public Resource findById(String id, RequestContext requestContext) {
		return domain.findById(id, requestContext);
	}

	/**
	 * This is not cached: the domain runs its own query directly, so it never passes through
	 * findResourcesByQuery below.
	 */
	public Enumeration findResourcesByProperty(String propertyName, String propertyValue, RequestContext requestContext) {
		return domain.findResourcesByProperty(propertyName, propertyValue, requestContext);
	}

	/**
	 * The key is the query's predicate, order and limit as QueryCacheKeyCallback renders them,
	 * completed by the domain's updateCacheKey.
	 */
	public Enumeration findResourcesByQuery(Query query, RequestContext requestContext) throws QueryException {
		String collectionName = resourceCollection.getCollectionName();
		// In preview mode the domain is always queried, so preview requests never read cached
		// results and never store them.
		if (!CacheManager.isCacheEnabled(collectionName) || requestContext.isPreviewMode())
			return domain.findResourcesByQuery(query, requestContext);
		QueryCacheKeyCallback callback = new QueryCacheKeyCallback();
		StringBuffer text = new StringBuffer();
		// A query without a predicate adds no predicate text, and its key then holds only the
		// order and the limit.
		if (query.getPredicate() != null)
			query.getPredicate().buildString(callback, text);
		if (query instanceof SelectQuery) {
			SelectQuery selectQuery = (SelectQuery)query;
			callback.buildOrderBy(selectQuery, text);
			if (selectQuery.getLimit() != null)
				text.append(" limit ").append(selectQuery.getLimit().getLimitValue());
		}
		// The generator puts the collection and the workspace attribute first, so the same query
		// in two workspaces gets two keys; e.g. collection /c, workspace ws and text t give
		// "/c:ws:t" before updateCacheKey.
		String key = domain.updateCacheKey(FindByQueryCacheIdGenerator.getId(collectionName, text.toString(), requestContext), query, requestContext);
		// This is cache type 0 of the collection, the same cache EnumerationProxy writes to; each
		// hit gives a new enumeration over the stored list.
		Enumeration results = (Enumeration)CacheManager.get(CacheManager.getCacheName(collectionName, (short)0), key);
		if (results != null)
			return results;
		// With remoteCache true, each resource is detached with a cloned context so the cached
		// list can outlive the request; the entry is stored only if the caller reads to the end.
		return new EnumerationProxy(domain.findResourcesByQuery(query, requestContext, true), collectionName, key);
	}
}
