/*
 * Reads personalization objects (campaigns, rule mappings, resource collections, rules, events and
 * application objects) from a JCR workspace obtained for each request, and turns each node into a
 * value object. Lookups either run XPath-style queries over node types or fetch single nodes by
 * UUID or absolute path, and the shared getNode helper tries the UUID before the path. The create
 * methods do the node-to-object conversion, and most find methods call them for each node they
 * read. Most find methods log repository errors and return null, while findRule and
 * findApplicationObject throw PersonalizationException instead. Content spot UUIDs are resolved to
 * paths through a cache that getSpotName fills in both directions.
 */
package com.ibm.websphere.personalization.service.repository;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObject;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObjectImpl;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.CampaignImpl;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.campaigns.web.RuleMappingImpl;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.UuidPathConversionCacheIdGenerator;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.personalization.rules.Rule;
import com.ibm.websphere.personalization.rules.RuleImpl;
import com.ibm.websphere.personalization.rules.RuntimeRuleExecutor;
import com.ibm.websphere.personalization.scheduler.Event;
import com.ibm.websphere.personalization.scheduler.EventImpl;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.personalization.utils.SysCmUtility;
import com.ibm.websphere.personalization.utils.XPathDateFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.Workspace;
import javax.jcr.query.InvalidQueryException;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResultIterator;
import javax.jcr.query.UnsupportedQueryLanguageException;

public class CmRepositoryServiceImpl implements IRepositoryService
{
 public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
	private static final Logger log		  = LogFactory.getLog(CmRepositoryServiceImpl.class);
	/**
	 * Separate profiling log; findRule also writes the rule XML here when this log's debug level
	 * is on.
	 */
	private static final Logger profLog	  = LogFactory.getProfilingLog();
    /**
     * Name of the synthetic campaign that findCampaigns puts first, also used as the campaign path
     * of every spot's default rule mapping.
     */
    public static final String  NORMAL_VIEW_CAMPAIGN_NAME = "DEFAULT RULE MAPPING";
    /**
     * Highest possible priority, zero split and a window running from the epoch to the largest
     * representable Date.
     */
    private static final Campaign NORMAL_VIEW_CAMPAIGN = new CampaignImpl(NORMAL_VIEW_CAMPAIGN_NAME, Integer.MAX_VALUE, 0, new Date(0), new Date(Long.MAX_VALUE));
    /**
     * Node type names used both in type queries and in isNodeType checks.
     */
    private static final String COLLECTION_NODE_TYPE      = "ibmpersonalization:resourceCollection";
    private static final String APPLICATION_OBJECT_NODE_TYPE = "ibmpersonalization:applicationObject";
    
    /**
     * Returns null if the repository query or the read of a campaign fails. Otherwise element 0
     * is always the default campaign, followed by the matches.
     */
    public Campaign[] findCampaigns(String state, Date start, Date stop, RequestContext ctx) {
        Campaign[] campaigns = null;
        QueryManager qMgr  
           = SysCmUtility.getInstance().getWorkspace(ctx).getQueryManager();
        QueryResultIterator iterator = null;
        try { 
			// Dates filter only when both bounds are given; with either one null, every campaign
			// node matches. A campaign matches when it starts on or before start and stops after
			// stop, so its window must contain the requested one.
			String dateClause = "";
			if ((start != null && stop != null)){
                String startStr  = XPathDateFormatter.getInstance().format(start);
                String stopStr       = XPathDateFormatter.getInstance().format(stop);
                dateClause = "[@ibmpersonalization:start <= \"" + startStr+ "\"" +
                             " and @ibmpersonalization:stop > \"" + stopStr+ "\" ]";
			}            
            StringBuffer query = new StringBuffer("//element(*, ");
            query.append("ibmpersonalization:campaign)").append(dateClause);
            if (log.isDebugEnabled()) {
                log.debug("findCampaigns", "query", query.toString());
            }  
			iterator = qMgr.createQuery(query.toString(), 
											 1).execute();
			// The long result count is narrowed to int, and the array is sized from it before
			// iterating. An unknown count (-1) leaves the array to grow as results come.
			int size = (int)iterator.getSize();
            if (log.isDebugEnabled()) {
                log.debug("findCampaigns", "found campaigns=" + size);
            }
			// allocate an extra so we can throw the default campaign on the top of the list
			campaigns = new Campaign[Math.max(size, 0) + 1];
			campaigns[0] = NORMAL_VIEW_CAMPAIGN;
			
			// Results are written from index 1 onward. Example: a reported size of 2 gives length
			// 3 and no growth; a size of -1 gives length 1, then the first result grows it to 2
			// and the second to 3.
			for (int i = 0; iterator.hasNext(); i++) {
				if (i + 1 == campaigns.length) campaigns = Arrays.copyOf(campaigns, i + 2);
				campaigns[i + 1] = createCampaign(iterator.nextQueryResult().getNode());
			}
		} catch (RepositoryException e) {
            log.error(CmRepositoryServiceImpl.class.getName(), 
              		"findCampaigns", "Error finding Campaign", e);
            campaigns = null;
		}
		return campaigns;
	}
	
	/**
	 * Every property read here is required; Node.getProperty throws PathNotFoundException for a
	 * missing one. The node path serves as the campaign identifier, and priority and split are
	 * narrowed from long to int.
	 */
	protected Campaign createCampaign(Node node) 
	  throws PathNotFoundException, RepositoryException 
	{
		String uuid 	= node.getPath();

		int priority    = (int)node.getProperty("ibmpersonalization:priority").getLong();
		int split	    = (int)node.getProperty("ibmpersonalization:split").getLong();
	
		String description      = node.getProperty("icm:description").getString();
		Date  start             = new Date(node.getProperty("ibmpersonalization:start").getDate().getTimeInMillis());
		Date  stop              = new Date(node.getProperty("ibmpersonalization:stop").getDate().getTimeInMillis());

		return new CampaignImpl(uuid, priority, split, start, stop);
	}
	

	/**
	 * Collects the mappings for one content spot whose window covers start to stop, with the
	 * spot's default mapping first when it exists. Returns null on any repository error, so
	 * callers never see a partial list.
	 */
	public RuleMapping[] findRuleMappings(String contentSpotUUID, String contentSpotName, Date start, Date stop, RequestContext ctx) {

        RuleMapping[] mappings = null;
        Workspace workspace = SysCmUtility.getInstance().getWorkspace(ctx);
        QueryManager qMgr  
           = workspace.getQueryManager();
        QueryResultIterator iterator = null;
        
        // Unlike findCampaigns, both formatted dates always go into the query text here.
        String startStr  = XPathDateFormatter.getInstance().format(start);
        String stopStr       = XPathDateFormatter.getInstance().format(stop);

		try { 
			// If a uuid is supplied use that otherwise use the path.
			if (contentSpotUUID != null && contentSpotUUID.trim().length() > 0){
				// getSpotName returns null when the UUID cannot be resolved, and in that case the
				// caller's spot name is kept.
				String spotNameByUuid = getSpotName(contentSpotUUID, ctx);
				if (spotNameByUuid != null)
				  contentSpotName = spotNameByUuid;
			}
			
            StringBuffer qBuffer = new StringBuffer(160);
			// The normalized path feeds both the query and the default mapping path, so both
			// lookups address the same spot.
			String normalizedSpotName = PathUtil.normalizePath(contentSpotName);
            // The spot path must match exactly. Any double quote in it is doubled first so the
            // path stays inside its double-quoted literal.
            qBuffer.append("//element(*, ibmpersonalization:ruleSpotMapping) ")
			.append("[@ibmpersonalization:contentSpotPath =").append(" \"")
			.append(escapeXPathLiteral(normalizedSpotName, "\"")).append("\" and ")
			.append("@ibmpersonalization:start <=")
			.append(" \"").append(startStr).append("\" and ") 
			.append("@ibmpersonalization:stop >")
			.append(" \"").append(stopStr).append("\" ]");
            if (log.isDebugEnabled()) {
                log.debug("findRuleMappingsByStateSpotScopeIdAndDate", qBuffer.toString());
            }
			iterator = qMgr.createQuery(qBuffer.toString(), 1).execute();
			int size = (int)iterator.getSize();
			if (log.isDebugEnabled()) {
				log.debug("findRuleMappingsByStateSpotScopeIdAndDate",
						  "found rulemappings=" + size);
			}
            

            
            // the default mapping may go first in the list,
            // so make room for one extra entry
            List rvList = new ArrayList(size + 1);
            // The default mapping is read directly as a child node of the spot, not through the
            // date query, so it is included whatever its dates are.
            String defaultRuleMappingPath = PathUtil.combinePaths("/", normalizedSpotName + "/ibmpersonalization:defaultRuleMapping");
    		if (log.isDebugEnabled()) {
       		    log.debug("findRuleMappingsByStateSpotScopeIdAndDate", 
       		              "defaultRuleMappingPath = " + defaultRuleMappingPath);
    		}
           try {
                rvList.add(createRuleMapping(workspace.getNodeByAbsPath(defaultRuleMappingPath), true));
           } catch (PathNotFoundException p){
       		    if (log.isDebugEnabled()) {
       		        log.debug("findRuleMappingsByStateSpotScopeIdAndDate", "no default mapping found", p);
       		    }
           } catch (ItemNotFoundException ex){
       		    if (log.isDebugEnabled()) {
       		        log.debug("findRuleMappingsByStateSpotScopeIdAndDate", "no default mapping found", ex);
       		    }
           }
                            
            // Query results are appended after the default mapping, which keeps the default at
            // index 0 when it exists. A failure converting any one node ends the whole call with
            // null.
            while (iterator.hasNext()) {
				rvList.add(createRuleMapping(iterator.nextQueryResult().getNode(), false));
            }
            // mappings without a rule path come back null and are left out
            rvList.removeAll(Collections.singleton(null));
            
            mappings = (RuleMapping[]) rvList.toArray(new RuleMapping[rvList.size()]);
		} catch (UnsupportedQueryLanguageException e) {
            log.error(CmRepositoryServiceImpl.class.getName(), 
              		"findRuleMappingsByStateSpotScopeIdAndDate", "Error finding rule mappings", e);
		} catch (InvalidQueryException e) {
            log.error(CmRepositoryServiceImpl.class.getName(), 
              		"findRuleMappingsByStateSpotScopeIdAndDate", "Error finding rule mappings", e);
		} catch (PathNotFoundException e) {
            log.error(CmRepositoryServiceImpl.class.getName(), 
              		"findRuleMappingsByStateSpotScopeIdAndDate", "Error finding rule mappings", e);
		} catch (RepositoryException e) {
            log.error(CmRepositoryServiceImpl.class.getName(), 
              		"findRuleMappingsByStateSpotScopeIdAndDate", "Error finding rule mappings", e);
		}
		return mappings;
	}
	
    /**
     * Returns null when either the spot path value or the rule path value comes back null;
     * findRuleMappings then drops that entry.
     */
    protected RuleMapping createRuleMapping(Node node, boolean isDefaultMapping) 
	  throws PathNotFoundException, RepositoryException 
	{
		RuleMapping mapping = null;

		String contentSpotPath    = CmUtility.getStringPropertyValue(node,"ibmpersonalization:contentSpotPath");
		String rulePath            = CmUtility.getStringPropertyValue(node,"ibmpersonalization:rulePath");
		if (contentSpotPath != null && rulePath != null){
			// emptySpot is true for a spot path that is empty after trimming, for example a value
			// of only spaces.
			boolean emptySpot       = contentSpotPath == null || contentSpotPath.trim().length() == 0;
            String uuid             = node.getPath();
            // Default mappings are attributed to the synthetic default campaign name; every other
            // mapping gets its parent node's path as campaign path.
            String campaignPath     = (isDefaultMapping ? NORMAL_VIEW_CAMPAIGN_NAME : node.getParent().getPath());

			Long split              = CmUtility.getLongPropertyValue(node,"ibmpersonalization:split");
            // A missing split property counts as 0.
            int split_int = 0;
            if (split != null)
              split_int = split.intValue();
            
			Date  start             = CmUtility.getDatePropertyValue(node, "ibmpersonalization:start");
			Date  stop              = CmUtility.getDatePropertyValue(node, "ibmpersonalization:stop");
          
			mapping = new RuleMappingImpl(uuid, campaignPath,
                                          contentSpotPath,
										  rulePath,
										  split_int, 
										  start,
										  stop,
										  emptySpot);
		  
		} else {
			if (log.isDebugEnabled()) {
				log.debug("createRuleMapping", 
						  "diregarding empty default mapping", new Object[]{node.getPath(), node});
			}
		}
		
	  return mapping;
	}
	

    /**
     * Resolves a spot UUID to its node path and goes to the repository only on a cache miss.
     * Returns null when the repository lookup fails.
     */
    private String getSpotName(String contentSpotUUID, 
								 RequestContext ctx) {
		String contentSpotName = null;
        
        
        // try and get from cache.
		String mapsName = 
		  CacheManager.getCacheName("ibmpznnt:uuidPathConversion",
									 (short)0);
        
        // The "u" and "p" prefixes let UUID-to-path and path-to-UUID entries share one cache
        // without colliding.
        String key = 
          UuidPathConversionCacheIdGenerator.getId("u", contentSpotUUID);
		try {
            
            contentSpotName = (String)CacheManager.get(mapsName, key);
            
			if (contentSpotName == null) {
				if (log.isDebugEnabled()) log.debug("getSpotName", "probable cache miss");
                
				// get/store mapping from jcr
				contentSpotName = 
                  SysCmUtility.getInstance().getWorkspace(ctx).
				    getNodeByUuid(contentSpotUUID).getPath();
                // Both directions are stored after a repository read, so a later path-to-UUID
                // lookup for this spot can hit the cache too.
                CacheManager.put(mapsName, key, contentSpotName);

                // also store the path-to-uuid mapping
                CacheManager.put(mapsName, UuidPathConversionCacheIdGenerator.getId("p", contentSpotName), contentSpotUUID);
            }
		} catch (RepositoryException repEx) {
			log.error(CmRepositoryServiceImpl.class.getName(), 
					  "getSpotName", "error getting node for content spot", repEx);
		} 
		return contentSpotName;
	}
	

	/**
	 * Finds one resource collection by UUID or, failing that, by path. Returns null if the node is
	 * missing, is not a collection, or cannot be read.
	 */
	public ResourceCollection findResourceCollection(String UUID, String collectionName, RequestContext ctx) {
		
		if (log.isEntryExitEnabled()) {
			log.entering(ResourceCollectionRegistry.class.getName(), "find");
		}
		
		ResourceCollection c = null;
		
		try {
			CmUtility   icmUtility = SysCmUtility.getInstance();
			Workspace workspace = icmUtility.getWorkspace(ctx);
			Node    node         = getNode(UUID, collectionName, workspace);
			// The exception thrown here is caught by the generic handler below, so a missing node
			// also ends with a null result rather than an exception.
			if (node == null) {
				PersonalizationException ex = new PersonalizationException("The collection was not found: {0} {1}",
																		   new String[]{UUID, collectionName});
				log.throwing(RuntimeRuleExecutor.class.getName(), "find", ex);
				throw ex;
			}
			
			if (node != null && node.isNodeType(COLLECTION_NODE_TYPE)) {
				c = createResourceCollection(node);
			} else {
				if (log.isDebugEnabled()) {
					log.debug("find", "the node was not found or was of the wrong type", node);
				}
			}
		}catch (RepositoryException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (log.isEntryExitEnabled()){
			log.exiting(ResourceCollectionRegistry.class.getName(), "find", c);
		}
		
		return c;
	}

	/**
	 * Lists every node of the collection type. Returns null when the query yields no iterator or
	 * any read fails, and an empty array when no node matches.
	 */
	public ResourceCollection[] findAllResourceCollections(RequestContext ctx) {
		
		if (log.isEntryExitEnabled()) {
			log.entering(ResourceCollectionRegistry.class.getName(), "findAll");
		}
		
		ResourceCollection[] collections = null;
		
		try {
			CmUtility   icmUtility = SysCmUtility.getInstance();
			Workspace workspace = icmUtility.getWorkspace(ctx);
			QueryResultIterator ni = icmUtility.getNodesByType(COLLECTION_NODE_TYPE, ctx);
			if (ni != null) {
				
				// The array is sized from the reported count, and grows when the count is unknown
				// (-1).
				int count = (int)ni.getSize();
				
				collections = new ResourceCollection[Math.max(count, 0)];
				
				if (log.isDebugEnabled()) {
					log.debug("findAll", "found collections", Integer.toString(count));
				}
				
				for (int i = 0; ni.hasNext(); i++) {
					// Example: a count of -1 starts the array at length 0, and each result then
					// extends it by one.
					if (i == collections.length) collections = Arrays.copyOf(collections, i + 1);
					collections[i] = createResourceCollection(ni.nextQueryResult().getNode());
				}
			} else {
				log.debug("findAll", "error querying for Resource Collections");
			}
		}catch (RepositoryException ex) {
			ex.printStackTrace();
			collections = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			collections = null;
		}
		
		if (log.isEntryExitEnabled()){
			log.exiting(ResourceCollectionRegistry.class.getName(), "findAll", collections);
		}
		
		return collections;
	}
	
	/**
	 * All six properties are required; a missing one throws PathNotFoundException, which the
	 * callers' catch blocks turn into a null result. Extra settings are parsed from a stream in
	 * java.util.Properties format, and the finally block closes the stream even when parsing
	 * fails.
	 */
	protected ResourceCollection createResourceCollection(Node node) 
	  throws PathNotFoundException, RepositoryException, IOException
	{

        String domainClass    = node.getProperty("ibmpersonalization:domainClass").getString();
        String managerClass   = node.getProperty("ibmpersonalization:managerClass").getString();
        String resourceClass  = node.getProperty("ibmpersonalization:resourceClass").getString();
        String predefinedType = node.getProperty("ibmpersonalization:predefinedType").getString();
        String translatorClass   = node.getProperty("ibmpersonalization:translatorClass").getString();
        InputStream propIs     = node.getProperty("ibmpersonalization:collectionProperties").getStream();
		Properties collectionProperties = new Properties();
        if (propIs != null) {
		  try {
		    collectionProperties.load(propIs);
		  } finally {
		    propIs.close();
		  }
        }
		
		// The node path becomes the collection identifier.
		return new ResourceCollection(node.getPath(), predefinedType, 
                                      resourceClass, managerClass, domainClass, translatorClass, collectionProperties);
	}
	
	/**
	 * Loads a rule by UUID or path and returns its XML and implementor. Failures are thrown as
	 * PersonalizationException rather than returned as null.
	 */
	public Rule findRule(String uuid, String path, RequestContext ctx)
		throws PersonalizationException {
		

		CmUtility icmUtil = SysCmUtility.getInstance();
        String origWorkspaceName = null;

        /* when embedded in WCM, rules are read from the root workspace */
        if("true".equals(ctx.getRequestAttribute("pzn.wcmEmbedded"))) {
        	origWorkspaceName = (String)ctx.getRequestAttribute("ibmpersonalization:workspaceName");
			ctx.setRequestAttribute("ibmpersonalization:workspaceName", "ROOTWORKSPACE");
		}
		Workspace workspace = icmUtil.getWorkspace(ctx);
		
		/* restore the original workspace name */
        if("true".equals(ctx.getRequestAttribute("pzn.wcmEmbedded"))) {
        	ctx.setRequestAttribute("ibmpersonalization:workspaceName", origWorkspaceName);
    	}	

    	if (workspace == null) {
			throw new PersonalizationException("Unable to communicate with the repository");
		}
		//
		// Make sure the rule exists and give decent feedback if it can't
		PersonalizationException ex = null;
		Node node = null;
		try {
			node = getNode(uuid, path, workspace);
			
			if (node == null) {
				ex = new PersonalizationException ("The rule was not found: {0} {1}",
												   new String[]{uuid, path});
				log.throwing(RuntimeRuleExecutor.class.getName(), "findRule" ,ex);
				throw ex;
			}
			// The resolved node path replaces the argument, so the messages below and the returned
			// rule carry the real path even when only a UUID was given.
			path = node.getPath();
			if (!(node.isNodeType("ibmpersonalization:rule"))) {
				ex = new PersonalizationException ("The specified node is not a Personalization rule: {0} {1} {2}",
												   new String[]{uuid, path, node.getNodeType().getName()});
				log.throwing(RuntimeRuleExecutor.class.getName(), "findRule" ,ex);
				throw ex;
			}
		} catch (RepositoryException rex) {
			log.debug ("getInterpreter", "Unable to find retrieve the rule", rex);
			ex = new PersonalizationException ("An unexpected error occurred while locating the rule to execute",
											   rex);
			throw ex;
		}
		
		Value contentsProperty = null;
		
		// read the rule XML and the implementor of the rule
		
		String rulexml = null;
		String implementor = null;
		
		// A property that does not exist raises PathNotFoundException, which is a
		// RepositoryException. It is reported through the outer catch with the generic message
		// rather than the specific messages below.
		try {
			
			try {
				contentsProperty = node.getProperty("ibmpersonalization:contents").getValue();
				if (contentsProperty == null) {
					ex = new PersonalizationException("The specified rule had no rule XML: {0} {1}",
													  new String[]{uuid, path});
					throw ex;
				}
				rulexml = contentsProperty.getString();
				if (log.isDebugEnabled()) {
					log.debug("getInterpreter", "rule xml", rulexml);
				}
				if (profLog.isDebugEnabled()) {
					profLog.debug("getInterpreter", "rule xml", rulexml);
				}
			} catch (ItemNotFoundException inf ){
				ex = new PersonalizationException("The specified rule was not found: {0} {1}",
												  new String[]{uuid, path});
				throw ex;
			}
			
			try {
				implementor = node.getProperty("ibmpersonalization:implementor").getString();
			} catch (ItemNotFoundException inf) {
				ex = new PersonalizationException ("The specified rule had no interpreter: {0} {1}",
												   new String[]{uuid, path});
				log.throwing(RuntimeRuleExecutor.class.getName(), "findRule" ,inf);
				throw ex;
			}
		} catch (RepositoryException rep) {
			log.debug("getInterpreter", "Unable to retrieve the rule", rep);
			ex = new PersonalizationException ("An unexpected error occurred while locating the rule to execute",
											   rep);
			log.throwing(RuntimeRuleExecutor.class.getName(), "findRule" ,ex);
			throw ex;
		}
		
		// The rule is identified by its node path.
		return new RuleImpl(path, implementor, rulexml);
	}
	
	/**
	 * The uuid argument is used as an absolute path, not looked up as a UUID. Returns null when
	 * the node cannot be read.
	 */
	public Event findEvent(String uuid, RequestContext ctx) {
       Event event = null;
       try {
           event = createEvent(SysCmUtility.getInstance().getWorkspace(ctx).getNodeByAbsPath(uuid));
          
       } catch (RepositoryException e) {
           log.error(CmRepositoryServiceImpl.class.getName(), "findEvent", "caught respository exception", e);
       }
       return event;

	}
	
	/**
	 * Builds the event only from the node's user rule path and event rule path properties.
	 */
	public static Event createEvent(Node node) {
		return new EventImpl(CmUtility.getStringPropertyValue(node,"ibmpersonalization:userRulePath"),
                                     CmUtility.getStringPropertyValue(node,"ibmpersonalization:eventRulePath"));
	}

    /**
     * Never returns null: a missing iterator gives an empty array, and nothing here catches read
     * errors.
     */
    public ApplicationObject[] findAllApplicationObjects(RequestContext requestContext) throws PersonalizationException {
        QueryResultIterator iterator = SysCmUtility.getInstance().getNodesByType(APPLICATION_OBJECT_NODE_TYPE, requestContext);
        ApplicationObject[] appObjs = null;
        // An empty array is returned when the query gives no iterator. A size that is not
        // positive starts the array empty, and it grows as results come.
        if ((iterator == null) || (iterator.getSize() <= 0)) {
        	appObjs =  new ApplicationObject[0];
        } else {
        	appObjs = new ApplicationObject[(int)iterator.getSize()];
        }
        int index = 0;
        // The null check lets the empty-array case skip the loop entirely.
        while(iterator != null && iterator.hasNext()){
        	if (index == appObjs.length) appObjs = Arrays.copyOf(appObjs, index + 1);
        	appObjs[index++] = createApplicationObject(iterator.nextQueryResult().getNode());
        }
        return appObjs;
    }

    /**
     * A non-null external id wins and is read as a node path. Otherwise the first node whose name
     * property equals the given name is returned, or null if no node matches.
     */
    public ApplicationObject findApplicationObject(String externalId, 
    											   String name,
    											   RequestContext requestContext) throws PersonalizationException {
        ApplicationObject rval = null;
        if ((externalId == null) && (name == null)) {
            throw new PersonalizationException("path and key may not both be null");
        }

        Workspace workspace = SysCmUtility.getInstance().getWorkspace(requestContext);
        if (workspace == null) {
            throw new PersonalizationException("unable to communicate with repository");
        }
        try {
	        if(externalId != null) {
	            // A missing node makes getNodeByAbsPath throw PathNotFoundException, which is
	            // rethrown below as PersonalizationException instead of returning null.
	            Node node = workspace.getNodeByAbsPath(PathUtil.ensureLeadingSlash(externalId));
	            rval = createApplicationObject(node);
	        } else {
	        	QueryManager qMgr = workspace.getQueryManager();
	            QueryResultIterator iterator = 
	               qMgr.createQuery("//element(*,ibmpersonalization:applicationObject)" + "[@ibmpersonalization:name = '" + escapeXPathLiteral(name, "'") + "']", 1).execute();
	            if (iterator.hasNext()){       	
		            Node node = iterator.nextQueryResult().getNode();
		            rval = createApplicationObject(node);
	            }
	        }
        } catch (RepositoryException e) {
            throw new PersonalizationException(e);
        }
        return rval;
    }

    /**
     * The node path serves as the object's identifier, paired with its name and class property
     * values.
     */
    public ApplicationObject createApplicationObject(Node n) {
        return new ApplicationObjectImpl(n.getPath(),
                                         CmUtility.getStringPropertyValue(n, "ibmpersonalization:name"), 
                                         CmUtility.getStringPropertyValue(n, "ibmpersonalization:class"));
        
    }

    /**
     * Returns null when both arguments are blank or neither finds a node. Repository errors other
     * than the two not-found cases propagate to the caller.
     */
    private Node getNode(String uuid, String path, Workspace workspace) throws RepositoryException {
    	Node node = null;
    	if (uuid != null && uuid.trim().length() != 0) {
    		try {
    			// A supplied uuid takes precedence over the path.
    			node = workspace.getNodeByUuid(uuid);
    		}catch (ItemNotFoundException x) {
    			// drop through to look by path if supplied.
    		}
    	}

    	// The path is consulted only if the UUID is blank or matched nothing.
    	if (node == null && path != null && path.trim().length() != 0) {
    		try {
    			String absPath = PathUtil.getAbsPath(path);
    			node = workspace.getNodeByAbsPath(absPath);
    		} catch (ItemNotFoundException x) {
    		} catch (PathNotFoundException x) {
    		}
    	}
    	return node;
    }

    // Doubles the quote character so the value cannot end its XPath string literal.
    private static String escapeXPathLiteral(String value, String quote) {
        if (value == null) {
            return null;
        }
        // Example: with quote " the value a"b becomes a""b, which the query reads back as a"b. A
        // null value passes through as null.
        return value.replace(quote, quote + quote);
    }
}
