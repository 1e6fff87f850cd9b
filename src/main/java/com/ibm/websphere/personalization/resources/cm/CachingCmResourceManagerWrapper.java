package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomain3;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.EnumerationProxy;
import com.ibm.websphere.personalization.resources.cache.FindByQueryCacheIdGenerator;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.util.Enumeration;

/**
 * Class used to wrap a CM ResourceManager so that certain method
 * invocations are cacheable.
 *
 */
public class CachingCmResourceManagerWrapper implements ResourceDomain3
{
	private static final Logger log = LogFactory.getLog( CachingCmResourceManagerWrapper.class );

	private ResourceDomainWrapper resourceDomainWrapper;
    private CmResourceManager cmResourceManager;
    private ResourceCollection resourceCollection;
    
    
	/*
	 * Constructor.
	 */
	public CachingCmResourceManagerWrapper( CmResourceManager cmResourceManager, ResourceCollection resourceCollection )
	{
		this.cmResourceManager = cmResourceManager;
		this.resourceDomainWrapper = new ResourceDomainWrapper(this.cmResourceManager, resourceCollection);
		this.resourceCollection = resourceCollection;
	}
	
	/**
	 * Returns the {@link Resource Resource} object for the resource ID specified.
	 */
	public Resource findById(String id, RequestContext requestContext) 
	{
		return resourceDomainWrapper.findById(id, requestContext);
	}
	 
	/**
	 * Returns an <code>Enumeration</code> of {@link Resource Resource} 
	 * objects that have the specified property and the specified property value.  
	 */
	public Enumeration findResourcesByProperty(String propertyName, String propertyValue, RequestContext requestContext)
	{
		return resourceDomainWrapper.findResourcesByProperty(propertyName, propertyValue, requestContext);
	}
	
	/**
	 * Returns an <code>Enumeration</code> of {@link Resource Resource} 
	 * objects matching the specified Query.
	 */
	public Enumeration findResourcesByQuery(Query query, RequestContext requestContext) 
	throws QueryException
	{
		return resourceDomainWrapper.findResourcesByQuery(query, requestContext);
	}

    public Enumeration findResourcesByQueryString(String queryString, RequestContext requestContext) {
		return findResourcesByQueryString(queryString, requestContext, -1);
    }
    
    /**
	 * Returns an <code>Enumeration</code> of resources matching the query string,
	 * served from the cache when caching is enabled.
	 */
	public Enumeration findResourcesByQueryString(String queryString, RequestContext requestContext,
													int maxResults) {
        final String methodName = "findResourcesByQueryString";

		if ( log.isDebugEnabled() )
		{
			log.debug( methodName, "resourceCollection", resourceCollection );
			log.debug( methodName, "requestContext", requestContext );
		}        
	    // Preview mode always skips the cache, so previewed content is never served from it.
	    boolean cachingEnabled = CacheManager.isCacheEnabled(resourceCollection.getCollectionName()) && ! requestContext.isPreviewMode();
        // The key is built even when caching is off, though only the cached path below uses it.
        String key = FindByQueryCacheIdGenerator.getId(resourceCollection.getCollectionName(), queryString, requestContext);
		String cacheName = null;
				
		Enumeration enumeration = null;
		
		// Cache name and lookup happen only when caching is enabled; otherwise cacheName stays
		// null.
		if (cachingEnabled) {
			cacheName = CacheManager.getCacheName(resourceCollection.getCollectionName(), 
                    (short) 0);
		
			//if caching is enabled, go to the cache to get the collection
			enumeration = (Enumeration)CacheManager.get(cacheName,key);
			//if we find it in the cache we're done
			if (enumeration != null) 
			{
				if ( log.isDebugEnabled() )
				{
					log.debug( methodName, "enum", enumeration );
				}
				// A cache hit is returned as stored, without a new EnumerationProxy around it.
				return enumeration;
			}			
		}
			
		if ( cachingEnabled && log.isDebugEnabled() )
		{				
			log.debug( methodName, "cache miss" );
		}
		
		//if not in cache then let's query the database
		try
		{
			// maxResults is passed through as given; the two-argument overload passes -1.
			enumeration = cmResourceManager.findResourcesByQueryString(queryString,requestContext, maxResults, true);
		}
        catch (QueryException e)   {
            // This method declares no checked exceptions, so the QueryException is rethrown
            // wrapped in a RuntimeException.
            throw new RuntimeException(e);        
        }
			
		// Without caching, including preview mode, nothing is stored, so no later hit serves these results.
		if (!cachingEnabled)
			return enumeration;

		//wrap the results so they are tied to the cache key
		return new EnumerationProxy(enumeration, resourceCollection.getCollectionName(), key);
		
		
	}
}
