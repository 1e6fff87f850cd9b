package com.ibm.websphere.personalization.resources.cm;

import com.ibm.icm.jcr.Node;
import com.ibm.icm.jcr.Workspace;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.QueryCacheKeyCallback;
import com.ibm.websphere.personalization.resources.cache.UuidNodeTypeCacheIdGenerator;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Constants;
import com.ibm.websphere.query.base.From;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ILeftOperand;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.IRightOperand;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Table;
import com.ibm.websphere.query.base.Value;
import com.ibm.websphere.query.base.ValueList;
import com.ibm.websphere.query.callbacks.CmPredicate;
import com.ibm.websphere.query.callbacks.CmQueryCallback;
import com.ibm.workplace.wcm.pzn.resources.WcmContentHelperManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jcr.RepositoryException;

public class WcmGenericResourceManager extends CmResourceManager
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    String _contentClassification;
    boolean _returnsPrototypes = true;

    // icm specific:
    private static final String CLASSIFICATION_ATTRIBUTE_NAME = "ibmcontentwcm:classification";
    private static final String IS_PROTOTYPE_ATTRIBUTE_NAME = "ibmcontentwcm:isPrototype";
    
    public static final String CMRESOURCE_WCMSITEAREA = "CmResource-WcmSiteArea";
    
    private static final String DEFAULT_BYPASS_LINK_CONTENT = "false";
    
    // node types accepted when resolving a site area uuid
    protected static Map contentHierarchyNodeTypes = new HashMap();
    static 
    {  
        // Each accepted node type maps to an empty set. The helper call below adds further site
        // area types after these base entries. A failure there fails this class's static
        // initialization.
        contentHierarchyNodeTypes.put("icm:contentRoot", Collections.EMPTY_SET);
        contentHierarchyNodeTypes.put("icm:documentLibrary", Collections.EMPTY_SET);
        contentHierarchyNodeTypes.put("ibmcontentwcm:webFolder", Collections.EMPTY_SET);
        contentHierarchyNodeTypes.put("ibmcontentwcm:siteArea", Collections.EMPTY_SET);
        contentHierarchyNodeTypes.put("icm:rootNodeType", Collections.EMPTY_SET);

        // now add in the node types derived from site areas
        WcmContentHelperManager.getInstance().addSiteAreaNodetypes(contentHierarchyNodeTypes);
        
    }
    
    private static final Logger log = LogFactory.getLog(WcmGenericResourceManager.class);
    
	public WcmGenericResourceManager() {
		super();
	}
    
	/**
	 * same constructor as CmResourceManager but
	 * also reads the content classification from the property map.
	 * @param properties
	 */
	public WcmGenericResourceManager(Map properties) {
		super(properties);
		// A missing or blank property leaves the classification null, so no classification or
		// workflowStatus conditions are added. A non-blank value is stored untrimmed.
		String	classification = (String) properties.get("pzn/contentClassification");
        if ((classification != null) && (classification.trim().length() > 0)) {
			setContentClassification(classification);
            if (log.isDebugEnabled()) {
                log.debug("CmResourceManager", "set contentClassification from property map", classification);
            }
		}
    }
    
    public WcmGenericResourceManager(Condition[] collectionParams, Map properties) {
        this(properties);
        // The site area condition used for query paths and cache keys is taken from these
        // collection parameters.
        this.collectionParamsArray = collectionParams;
    }
    
	/**
	 * same constructor as CmResourceManager
	 * @param resourceType
	 * @param nodeType
	 */
	public WcmGenericResourceManager(String resourceType, String nodeType) {
		super(resourceType, nodeType);
	}

	/**
	 * same constructor as CmResourceManager
	 * @param resourceType
	 */
	public WcmGenericResourceManager(String resourceType) {
		super(resourceType);
    }
    
	/**
	 * same constructor as CmResourceManager
	 * @param resourceName
	 * @param nodeType
	 * @param defaultSiteArea
	 */
	public WcmGenericResourceManager(String resourceName, String nodeType, boolean defaultSiteArea) {
		super(resourceName, nodeType, defaultSiteArea);
	}

	/**
	 * same constructor as CmResourceManager but
	 * also sets a default classification.
	 * @param resourceName
	 * @param nodeType
	 * @param contentClassification The classification value to use 
	 * @param defaultSiteArea
	 */
	public WcmGenericResourceManager(String resourceName, String nodeType, String contentClassification, boolean defaultSiteArea) {
		super(resourceName, nodeType, defaultSiteArea);
		setContentClassification(contentClassification);
	}

	/**
	 * For building up query
	 */
	private Condition[] collectionParamsArray = null;
	
	private static final Value ONE_VALUE = new Value("1", Types.INTEGER );
	private static final Value TRUE_VALUE = new Value("true", Types.BIT, "true");
	private static final Attribute CLASSIFICATION_ATTRIBUTE = new Attribute(CLASSIFICATION_ATTRIBUTE_NAME);
	private static final Attribute IS_PROTOTYPE_ATTRIBUTE = new Attribute(IS_PROTOTYPE_ATTRIBUTE_NAME);
	private static final Attribute WORKFLOW_STATUS_ATTRIBUTE = new Attribute("ibmcontentwcm:workflowStatus");
        
	/**
	 * Use the classification value information if available ('Content', 'Content Link',
	 * specific tag, etc.)
	 * @param contentClassification
	 */
	private void setContentClassification(String contentClassification) {
		_contentClassification = contentClassification;
	}
	
	/**
	 * If != null, search for customized classification
	 * values on the WebContent(Link)
	 */
	protected String getContentClassification() {
		return _contentClassification;
	}
	
	/**
	 * @param returnPrototypes
	 */
	private void setReturnsPrototypes(boolean returnPrototypes) {
		_returnsPrototypes = returnPrototypes;
	}
	
	/**
	 * Returns true by default.
	 */
	protected boolean returnsPrototypeNodes() {
		return _returnsPrototypes;
	}
	
	public Enumeration findResourcesByQuery(Query query, RequestContext requestContext) throws QueryException {
		return findResourcesByQuery(query, requestContext, false);
	}

    public Enumeration findResourcesByQuery(Query query, RequestContext requestContext, boolean remoteCache) throws QueryException {
        if (log.isEntryExitEnabled()) {
            log.entering(WcmGenericResourceManager.class.getName(), 
                         "findResourcesByQuery", 
                         new Object[]{query, requestContext});
        }
        // Forces the plain predicate form in buildSiteAreaQueryStringWithPredicateString, because
        // that method checks for exactly "false" under this key. The key includes this instance's
        // hash code and the thread name, so other managers sharing the RequestContext keep their
        // own setting.
        requestContext.setRequestAttribute(getRequestTemplateKey(), Boolean.FALSE.toString());
        
        // Rewrites the caller's conditions in place (nodeName mapping, empty operands), before the
        // query is copied on the next lines. The copy therefore sees the rewritten conditions.
        handlePredicateBase(query.getPredicate(), requestContext);
        
        if (!(query instanceof SelectQuery)) {
            throw new IllegalArgumentException("Query must be instance of SelectQuery: " + query);
        }
        
        // update the query's orderBy before it is copied
        updateOrderBy((SelectQuery) query, requestContext);
        
        // The From clause and the predicate are set on this copy, not on the caller's query.
        SelectQuery newQuery = new SelectQuery((SelectQuery) query);

        // check NodeType != null to avoid null pointer
        if (getResourceNodeType() != null)
            newQuery.setFrom(new From(new Table(getResourceNodeType())));

        if( getContentClassification() != null ){

            List predicateBases = new ArrayList();
            
            predicateBases.add(newQuery.getPredicate());
            
            // add condition for the contentClassification
            List classificationValues = null;
            IRightOperand classAttribute = null;
            // The classification "Content" matches both "Content" and "Content Link". Any other
            // value matches only itself, using the operator from
            // getClassificationConditionOperator.
            if("Content".equals(getContentClassification()))
            {
                classAttribute = new ValueList(new String[]{"Content", "Content Link"}, Types.VARCHAR, 
                                               CLASSIFICATION_ATTRIBUTE_NAME);
            }
            else
            {
                classAttribute = new Value(getContentClassification(), Types.VARCHAR, 
                                           CLASSIFICATION_ATTRIBUTE_NAME);
            }
            predicateBases.add(new Condition(CLASSIFICATION_ATTRIBUTE, 
                                             getClassificationConditionOperator(), 
                                             classAttribute));
            // Whenever a classification is set, results are also limited to items whose
            // workflowStatus is ONE_VALUE.
            predicateBases.add(new Condition(WORKFLOW_STATUS_ATTRIBUTE, Constants.OP_IS, ONE_VALUE));

            // The original predicate is ANDed with the classification and workflowStatus
            // conditions. This also turns a bare Condition into a Predicate, which
            // buildPredicateString requires.
            newQuery.setPredicate(new Predicate(new Operator("AND"), predicateBases));
        
        }

        // A value of -1 is passed on when the query has no limit, or when its order is sorted in
        // memory below: the limit then applies after the resort.
        int maxResults = -1;
        if (newQuery.getLimit() != null)
            maxResults = newQuery.getLimit().getLimitValue();


        String querystring = getQueryString(newQuery, requestContext);

        if (log.isDebugEnabled()) {
            log.debug("findResourcesByQuery", "predicate=", querystring);
        }
        Enumeration results = findResourcesByQueryString(querystring, requestContext,
            CmQueryCallback.orderBySupported(newQuery.getOrderBy()) ? maxResults : -1, remoteCache);
        
        // fix up any ordering if some ordering elements are not supported
        if( !CmQueryCallback.orderBySupported(newQuery.getOrderBy()) ){
            // Reads the whole result enumeration. The returned Enumeration is then a new one
            // built from the first maxResults of the re-sorted values, not the original
            // enumeration.
            results = resortResults(results, newQuery.getOrderBy(), maxResults);
        }
        
        if (log.isEntryExitEnabled()) {
            log.exiting(CmResourceManager.class.getName(), "findResourcesByQuery", results);
        }
        return results;
    }

	/**
	 * Subclasses can override this to compare the classification with another operator. The
	 * default is equality.
	 */
	protected Operator getClassificationConditionOperator() {
		return Constants.OP_EQ;
	}	

    /**
     * This method provides a subclass hook, and is called to update the cache key for a QueryCache.
     */
    public String updateCacheKey(String cacheKey, Query query, RequestContext request){
        // add the site area condition to the key
        Condition actionCondition = getSiteAreaCondition(getCollectionParamsArray());
        if (actionCondition != null) {
            try {                
                QueryCacheKeyCallback callback = new QueryCacheKeyCallback();
                StringBuffer keybuffer = new StringBuffer();
                keybuffer.append(cacheKey).append(":");
                actionCondition.buildString(callback, keybuffer);
                cacheKey = keybuffer.toString();
            }catch (QueryException qe) {
                if (log.isDebugEnabled()) {
                    log.debug("updateQueryKey", "error " + qe.getMessage(), qe);
                }
                // If building the string fails, the condition's toString still keeps keys distinct
                // per site area.
                cacheKey = cacheKey+":"+actionCondition.toString();
            }
        }       
        return cacheKey;
    }
    
    String getQueryString(SelectQuery query, RequestContext requestContext) throws QueryException {
        return buildSiteAreaQueryString(query, 
                                        getSiteAreaCondition(getCollectionParamsArray()),
                                        requestContext);
    }
    
    private String buildSiteAreaQueryString(SelectQuery query, Condition siteAreaCondition, RequestContext requestContext) throws QueryException {

        if (log.isEntryExitEnabled()) {
            log.entering(WcmGenericResourceManager.class.getName(), "buildSiteAreaQueryString", new Object[]{query, requestContext});
        }
        CmQueryCallback callback = (CmQueryCallback) getCallback(requestContext);
        String predicateString = buildPredicateString(query, callback, requestContext);

        String queryString = buildSiteAreaQueryStringWithPredicateString(siteAreaCondition, query, callback, predicateString, requestContext);

        if (log.isEntryExitEnabled()) {
            log.exiting(WcmGenericResourceManager.class.getName(), "buildSiteAreaQueryString", queryString);
        }
        return queryString;
        
    }
    
    private static final String WCM_RESOURCE_MANAGER_PREFIX = "ibmpzn:wcmGenericResourceManager";

    String buildSiteAreaQueryStringWithPredicateString(Condition siteAreaCondition, SelectQuery query, CmQueryCallback callback, String predicateString, RequestContext requestContext) throws QueryException {
        if (log.isEntryExitEnabled()) {
            log.entering(WcmGenericResourceManager.class.getName(), "buildSiteAreaQueryStringWithPredicateString", new Object[]{query, callback, predicateString, requestContext});
        }
        
        StringBuffer queryString = new StringBuffer();
        if (siteAreaCondition != null) {
            // site area matching operators other than 'is included in' is restricted to single sitearea
            if (!"IN".equals(siteAreaCondition.getOperator().getName())) {
                List siteAreaValueList = getSiteAreaValueStringList(siteAreaCondition);
                if (siteAreaValueList.size() > 1) {
                    throw new IllegalArgumentException("Site area condition cannot have more than one right hand side value unless operator is 'is included in'");
                }
            }

            // Once the prefix has its trailing slash, the extra "/" makes a descendant step, so
            // items at any depth below the site area match. For isExactly, only direct children
            // match. For example, ".../Content/area" becomes ".../Content/area//element(...)".
            queryString.append(PathUtil.ensureTrailingSlash(getSiteAreaQueryPath(siteAreaCondition, requestContext)));
            if (!"isExactly".equals(siteAreaCondition.getOperator().getName())) {
                queryString.append("/");
            }
        }else
        {
            // With no site area condition, the query searches every descendant of the repository
            // root.
            queryString.append("//");
        }

        // depending on webcontent link setting
        if( PersConfig.getString("rulesEngine.bypassWebContentLink", DEFAULT_BYPASS_LINK_CONTENT).equals("false")) {
            queryString.append( "(element(*,ibmcontentwcm:webContentLink) | element(*,ibmcontentwcm:webContent))");
        } else {
            queryString.append( "element(*,ibmcontentwcm:webContent)");        
        }

        // unless the template key is "false", also match items whose reference uuid points to matching content
        if (Boolean.FALSE.toString().equals(requestContext.getRequestAttribute(getRequestTemplateKey()))) {
            queryString.append( "[" + predicateString + "]");
        } else {
            // Matches items whose referenceUuid points to a webContent satisfying the predicate,
            // or items with no referenceUuid that satisfy it themselves. The predicate string is
            // inserted twice, so it must stand alone as an XPath filter expression.
            queryString.append( "["+
                    "(@ibmcontentwcm:referenceUuid="+
                        "//element(*,ibmcontentwcm:webContent)[" + predicateString + "]/@jcr:uuid"+
                    ") or ("+
                    "not(@ibmcontentwcm:referenceUuid" + 
                          ") and " + predicateString +
                    ")]");

        }
        if (log.isDebugEnabled()) {
            log.debug(WcmGenericResourceManager.class.getName(), "about to buildOrderBy", queryString);
        }
        
        // add orderBy statement when all its elements are supported
        if( CmQueryCallback.orderBySupported(query.getOrderBy()) ) {
            queryString.append(" ");
            callback.buildOrderBy(query, queryString);
            queryString.append(" ");
        }
        if (log.isEntryExitEnabled()) {
            log.exiting(WcmGenericResourceManager.class.getName(), "buildSiteAreaQueryStringWithPredicateString", queryString);
        }
        return queryString.toString();
    }

    /**
     * Key of the request attribute that selects the query template
     * for this instance and the current thread.
     */
    protected String getRequestTemplateKey(){
        // Example key: "ibmpzn:wcmGenericResourceManager.template.12345.WebContainer : 3" for hash
        // code 12345 on that thread.
        return WCM_RESOURCE_MANAGER_PREFIX+".template."+hashCode() + "." + Thread.currentThread().getName();
    }

    private String getSiteAreaQueryPath(Condition siteAreaCondition, RequestContext requestContext) {
        List siteAreaValueList = getSiteAreaValueStringList(siteAreaCondition);
        if (siteAreaValueList.size() > 0) {
            if (siteAreaValueList.size() == 1) {
                return getSiteAreaPathPrefix((String) siteAreaValueList.get(0), requestContext);
            } else {
                StringBuffer returnVal = new StringBuffer();
                returnVal.append("(");
                // Several site areas become an XPath union, for example "(prefixA | prefixB)".
                for (Iterator iter = siteAreaValueList.iterator(); iter.hasNext();) {
                    String value = (String) iter.next();
                    returnVal.append(getSiteAreaPathPrefix(value, requestContext));
                    if (iter.hasNext()) {
                        returnVal.append(" | ");
                    }
                }
                returnVal.append(")");
                return returnVal.toString();
            }
        } else {
            throw new IllegalStateException("siteAreaValueStringList cannot have size of 0");
        }

    }

    private String getSiteAreaPathPrefix(String siteAreaValueString, RequestContext requestContext) {
        // Values starting with "uuid:" resolve by node uuid. All other values are read as a
        // literal library/path.
        if (isUuidValueString(siteAreaValueString)) {
            return getSiteAreaUuidPathPrefix(siteAreaValueString, requestContext);
        } else {
            return getSiteAreaLiteralPathPrefix(siteAreaValueString);
        }
    }

    /**
     * Trim beginning and ending slashes.
     * Create a common prefix which matches all web contents and web content links which are
     * an immediate child or more deeply nested children of the specified literal site area path
     * regardless of site area asset type or nesting of site area assets.
     * 
     * ie. for /mySiteArea/mainWC
     * the prefix string would be:
     * /contentRoot/element(*,icm:documentLibrary)[@icm:title='mySiteArea']/Content/mainWC
     * 
     * @param siteAreaValueString
     */
    String getSiteAreaLiteralPathPrefix(String siteAreaValueString) {
        // The first segment is the library title, and "*" matches any library. The remaining
        // segments are path steps under Content. For "/lib/area/sub" the result is
        // "/contentRoot/element(*,icm:documentLibrary)[@icm:title='lib']/Content/area/sub". A
        // value made only of slashes yields an empty prefix.
        if (siteAreaValueString == null) {
            throw new IllegalArgumentException("valueString cannot be null");
        }
        String trimmedPropertyValue = PathUtil.trimSlashes(siteAreaValueString);
        
        StringBuffer pathPrefix = new StringBuffer();

        StringTokenizer st = new StringTokenizer(trimmedPropertyValue, "/");

        if (st.hasMoreTokens()) {
            String siteAreaName = st.nextToken();
            // siteAreaName
            pathPrefix.append("/contentRoot/element(*,icm:documentLibrary)");
            if (!"*".equals(siteAreaName)) {
                // quotes inside the literal are doubled
                pathPrefix.append("[@icm:title='").append(siteAreaName.replace("'", "''")).append("']");
            }
            pathPrefix.append("/Content");
        }

        while (st.hasMoreTokens()) {
            pathPrefix.append("/").append(PathUtil.xmlEncodePath(st.nextToken()));
        }

        return pathPrefix.toString();
    }

    /**
     * This is the uuid of a contentitem or sitearea asset.
     * Build a path prefix for the queries to terminate at assets that match the uuid at the correct nesting depth.
     * 
     * ie. for a sitearea asset whose leaf asset name is 'home', the path would start with
     * //element(*,ibmcontentwcm:siteArea)[@jcr:uuid='29c6c402-5bd6-4a9b-9871-506cc9de0fad']/
     * 
     * ie. for a contentitem asset whose leaf asset name is 'mainWC', the path would start with
     * //element(*,ibmcontentwcm:webContent)[@jcr:uuid='4684d801-7efa-4f0f-99f1-6c79f993347a']/
     * 
     * @param siteAreaValueString
     */
    String getSiteAreaUuidPathPrefix(String siteAreaValueString, RequestContext requestContext) {
        if (siteAreaValueString == null) {
            throw new IllegalArgumentException("valueString cannot be null");
        }
        String uuid = getUuidFromUuidValueString(siteAreaValueString);

        // Cache the node type of the uuid
        String cacheName = CacheManager.UUID_NODE_TYPE_CACHE_NAME;
        String cacheId = UuidNodeTypeCacheIdGenerator.getId(uuid);
        
        // The node type is cached per uuid, so the workspace lookup runs only on the first use of
        // each uuid.
        String nodeTypeName = (String)CacheManager.get(cacheName, cacheId);
        if (nodeTypeName == null) {
            Workspace workspace = (Workspace) CmUtility.getInstance().getWorkspace(requestContext);
            Node node;
            try {
                node = (Node) workspace.getNodeByUuid(uuid, false, contentHierarchyNodeTypes);
                nodeTypeName = node.getNodeType().getName();
                CacheManager.put(cacheName, cacheId, nodeTypeName);
            } catch (RepositoryException e) {
                if (log.isDebugEnabled())  {
                    log.error(WcmGenericResourceManager.class.getName(), "getSiteAreaUuidPathPrefix", "can't find object", e);
                }
                // fall back to the site area node type
                nodeTypeName = "ibmcontentwcm:siteArea";
            }
        }
        // The uuid is inserted verbatim between quotes. The element type is the resolved node
        // type, so both site areas and content items can serve as the anchor.
        return "//" + "element(*," + nodeTypeName + ")[@jcr:uuid='" + uuid + "']/";
    }

    private List getSiteAreaValueStringList(Condition siteAreaCondition) {
        IRightOperand[] values = siteAreaCondition.getRightOperands();
        // A site area condition needs at least one operand, and every operand must be a Value.
        // Other operand kinds throw rather than being skipped.
        if (!(values.length > 0)) {
            throw new IllegalStateException("invalid value for site area condition, siteAreaCondition: " + siteAreaCondition + " cannot contain zero values");
        }
        List valueList = new ArrayList();
        for (int valuesLoop = 0; valuesLoop < values.length; valuesLoop++) {
            IRightOperand val = values[valuesLoop];
            if (val instanceof Value)
                valueList.add(((Value) values[valuesLoop]).getValueString());
            else
                throw new IllegalStateException("site area operands must all be instances of Value");
        }
        return valueList;
    }

    private boolean isUuidValueString(String siteAreaValueString) {
        if (siteAreaValueString == null) {
            throw new IllegalArgumentException("valueString cannot be null");
        }
        return siteAreaValueString.startsWith("uuid:");
    }

    private String getUuidFromUuidValueString(String uuidValueString) {
        if (!isUuidValueString(uuidValueString)) {
            throw new IllegalArgumentException("argument is not a uuidValueString: " + uuidValueString);
        }
        return uuidValueString.substring("uuid:".length());
    }

    private String buildPredicateString(SelectQuery query, CmQueryCallback callback, RequestContext requestContext) throws QueryException 
    {
        StringBuffer sb = new StringBuffer();
        {

            // A query whose predicate is a single Condition, or null, is rejected here unless a
            // content classification wrapped it in a Predicate earlier.
            if (!(query.getPredicate() instanceof Predicate))
                throw new IllegalStateException("invalid rule xml for building site area query");

            callback.buildPredicate(new CmPredicate((Predicate) query.getPredicate()), sb);

        }
        return sb.toString();
    }

    private Condition getSiteAreaCondition(Condition[] actionConditions) {
        if (actionConditions == null)
            return null;
        // Returns the first condition whose left attribute is CmResource-WcmSiteArea. A null array
        // means no site area. Any condition with a non-Attribute left operand throws, even if it
        // comes after the match would have been found.
        for (int loop = 0; loop < actionConditions.length; loop++) {
            Condition actionCondition = actionConditions[loop];
            Attribute leftAttr = getLeftCollectionParamsAttribute(actionCondition);
            if (CMRESOURCE_WCMSITEAREA.equals(leftAttr.getName()))
                return actionCondition;
        }
        return null;
    }	

    private Attribute getLeftCollectionParamsAttribute(Condition actionCondition) {
        if (!(actionCondition.getLeftOperand() instanceof Attribute))
            throw new IllegalArgumentException("condition is not a valid collectionParams actionCondition");
        return (Attribute) actionCondition.getLeftOperand();
    }
    
    private Condition[] getCollectionParamsArray() {
        return collectionParamsArray;
    }

	/**
	 * Maps the nodeName attribute to ibmcontentwcm:name and rewrites
	 * conditions with empty right operands on character attributes into
	 * comparisons against the empty string.
	 * @param condition
	 */
	protected PredicateBase handleCondition(Condition condition, RequestContext context) {
		
        ILeftOperand leftOp = condition.getLeftOperand();
        IOperator op = condition.getOperator();
        IRightOperand[] rightOps = condition.getRightOperands();
		
		if(leftOp instanceof IAttribute){
 	        //handle the case when nodeName attribute is mentioned  
     		if("nodeName".equals(((IAttribute)leftOp).getName())){
                // Only the condition's operand is replaced. leftOp still holds the original
                // attribute, so the data type check below reads the nodeName attribute's type.
                condition.setLeftOperand( new Attribute("ibmcontentwcm:name"));
            }

      		//handle the case when no right operand value is given
            if(CmQueryCallback.isRightOperandsEmpty( rightOps )){

              // Only attributes of data type CHAR or VARCHAR are rewritten. Conditions on other types with
              // empty operands pass through unchanged.
              if(( ((IAttribute)leftOp).getDataType() == Types.CHAR ) ||
                 ( ((IAttribute)leftOp).getDataType() == Types.VARCHAR )   ) {

                if( op.equals(Constants.OP_IS) ||
                    op.equals(Constants.OP_EQ) ||
                    op.equals(Constants.OP_LIKE)||
                    op.equals(Constants.OP_IN)) {

                  // Positive operators become equality with the empty string, and negative ones
                  // become inequality with it. Operators outside both groups are left as they
                  // were.
                  condition.setOperator( Constants.OP_EQ );
                  condition.setRightOperands( new IRightOperand[]{new Value("", Types.VARCHAR)} );
                                                    
                }else if( op.equals(Constants.OP_ISNOT) ||
                     op.equals(Constants.OP_NEQ)   ||
                     op.equals(Constants.OP_NOT_LIKE) ) {
                    condition.setOperator( Constants.OP_NEQ ); 
					condition.setRightOperands( new IRightOperand[]{new Value("", Types.VARCHAR)} );
                                                    
                }
			  }
			}
		}		
		// Returns the same Condition object, now modified.
		return condition;
	}
	
	protected PredicateBase handlePredicateBase(PredicateBase predicateBase, RequestContext context) {
                
        if (predicateBase instanceof Predicate) {
            predicateBase = handlePredicate((Predicate) predicateBase, context);
        } else if (predicateBase instanceof Condition) {
            predicateBase = handleCondition((Condition) predicateBase, context);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("handlePredicateBase", "predicate base is not a condition or predicate");
            }
        }
        return predicateBase;
    }	


	/**
	 * Recurses through nested predicates and stores the processed bases back into the same
	 * Predicate, which is then returned.
	 */
	protected Predicate handlePredicate(Predicate predicate, RequestContext context) {
        PredicateBase[] predicateBases = predicate.getPredicateBases();
        PredicateBase[] newBases = new PredicateBase[predicateBases.length];

        for (int i = 0; i < predicateBases.length; i++) 
        {
            PredicateBase predicateBase = predicateBases[i];
            newBases[i] = handlePredicateBase(predicateBase, context);
        }
        predicate.setPredicateBases(newBases);
        return predicate;
    }
}
