package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.PznXMLActionInterpreter;
import com.ibm.websphere.personalization.rules.RuleResultSet;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Constants;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByElement;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;
import com.ibm.websphere.query.callbacks.CmPredicate;
import com.ibm.websphere.query.callbacks.CmQueryCallback;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.query.QueryResultIterator;

/**
 * The resource domain of content management: finds the nodes of its node type and gives them
 * as CmResources, and writes CmResources back to their nodes.
 */
public class CmResourceManager implements Serializable
{
	private static final Logger log = LogFactory.getLog( CmResourceManager.class );

	/** Short property names and the repository's names for them. */
	private static final Map PROPERTY_EQUIVALENCE_MAP = new HashMap();
	static
	{
		PROPERTY_EQUIVALENCE_MAP.put("title", "icm:title");
		PROPERTY_EQUIVALENCE_MAP.put("description", "icm:description");
	}

	/** The node type of the resources; null for nodes of any type. */
	private String _nodeType;

	public CmResourceManager() {
	}

	/** Takes the node type from the pzn/nodeType property. */
	public CmResourceManager(Map properties) {
		_nodeType = (String)properties.get("pzn/nodeType");
	}

	/** Resources held as nodes of the type of the same name. */
	public CmResourceManager(String resourceType) {
		this(resourceType, resourceType);
	}

	/** The resource type names the resources; the node type is what the repository holds them as. */
	public CmResourceManager(String resourceType, String nodeType) {
		_nodeType = nodeType;
	}

	/** Site areas come from the collection parameters, so the flag changes nothing here. */
	public CmResourceManager(String resourceName, String nodeType, boolean defaultSiteArea) {
		_nodeType = nodeType;
	}

	public String getResourceNodeType() {
		return _nodeType;
	}

	public static Map getPropertyEquivalenceMap() {
		return PROPERTY_EQUIVALENCE_MAP;
	}

	public CmQueryCallback getCallback(RequestContext requestContext) {
		return new CmQueryCallback();
	}

	/** Names the order's attributes as the repository does. */
	public void updateOrderBy(SelectQuery query, RequestContext requestContext) {
		if (query.getOrderBy() != null) {
			for (OrderByElement element : query.getOrderBy().getOrderByElements()) {
				if (PROPERTY_EQUIVALENCE_MAP.containsKey(element.getAttributeName()))
					element.setAttributeName((String)PROPERTY_EQUIVALENCE_MAP.get(element.getAttributeName()));
			}
		}
	}

	/** The node at the path, in the request's workspace. */
	public Node getNode(String id, RequestContext requestContext) throws RepositoryException {
		Workspace workspace = CmUtility.getInstance().getWorkspace(requestContext);
		if (workspace == null)
			throw new RepositoryException("Unable to communicate with the repository");
		return workspace.getNodeByAbsPath(id);
	}

	/** The resource at the path, or null when there is none. */
	public Resource findById(String id, RequestContext requestContext) {
		try {
			return new CmResource(getNode(id, requestContext), requestContext, this);
		} catch (RepositoryException e) {
			log.debug("findById", "no resource " + id, e);
			return null;
		}
	}

	/** The resources whose property, by its short or repository name, has the value. */
	public Enumeration findResourcesByProperty(String propertyName, String propertyValue, RequestContext requestContext) {
		String name = (String)PROPERTY_EQUIVALENCE_MAP.getOrDefault(propertyName, propertyName);
		SelectQuery query = new SelectQuery();
		query.setPredicate(new Predicate(new Operator("AND"),
			Collections.singletonList(new Condition(new Attribute(name), Constants.OP_EQ, new Value(propertyValue, Types.VARCHAR)))));
		try {
			return findResourcesByQuery(query, requestContext);
		} catch (QueryException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public Enumeration findResourcesByQuery(Query query, RequestContext requestContext) throws QueryException {
		return findResourcesByQuery(query, requestContext, false);
	}

	/**
	 * Runs the query on the nodes of the node type. A folder condition, alone or in an AND, gives
	 * the path that they lie directly in; the rest of the predicate filters them. An order that
	 * the repository cannot sort by is sorted in memory, and the limit then applies after it.
	 */
	public Enumeration findResourcesByQuery(Query query, RequestContext requestContext, boolean remoteCache) throws QueryException {
		if (!(query instanceof SelectQuery))
			throw new IllegalArgumentException("Query must be instance of SelectQuery: " + query);
		SelectQuery selectQuery = (SelectQuery)query;
		PredicateBase predicate = handlePredicateBase(selectQuery.getPredicate(), requestContext);
		updateOrderBy(selectQuery, requestContext);

		PredicateBase[] predicateBases = new PredicateBase[] { predicate };
		if (predicate instanceof Predicate && "AND".equalsIgnoreCase(((Predicate)predicate).getOperator().getName()))
			predicateBases = ((Predicate)predicate).getPredicateBases();
		String folder = null;
		List filters = new ArrayList();
		for (PredicateBase predicateBase : predicateBases) {
			String baseFolder = getFolder(predicateBase);
			if (baseFolder != null)
				folder = baseFolder;
			else if (predicateBase != null)
				filters.add(predicateBase);
		}
		StringBuffer queryString = new StringBuffer();
		for (String segment : PathUtil.getSegments(folder == null ? "/" : folder))
			queryString.append("/").append(PathUtil.xmlEncodePath(segment));
		queryString.append(folder == null ? "//" : "/").append(_nodeType == null ? "*" : "element(*, " + _nodeType + ")");
		CmQueryCallback callback = getCallback(requestContext);
		if (!filters.isEmpty()) {
			queryString.append("[");
			callback.buildPredicate(new CmPredicate(new Predicate(new Operator("AND"), filters)), queryString);
			queryString.append("]");
		}
		boolean orderSupported = CmQueryCallback.orderBySupported(selectQuery.getOrderBy());
		if (orderSupported) {
			queryString.append(" ");
			callback.buildOrderBy(selectQuery, queryString);
		}
		int maxResults = selectQuery.getLimit() == null ? -1 : selectQuery.getLimit().getLimitValue();
		Enumeration results = findResourcesByQueryString(queryString.toString(), requestContext, orderSupported ? maxResults : -1, remoteCache);
		return orderSupported ? results : resortResults(results, selectQuery.getOrderBy(), maxResults);
	}

	/**
	 * Reads all the results, sorts them in memory by the order and gives the first maxResults of
	 * them, all for -1.
	 */
	protected static Enumeration resortResults(Enumeration results, OrderBy orderBy, int maxResults) throws QueryException {
		RuleResultSet ruleResultSet = new RuleResultSet();
		try {
			PznXMLActionInterpreter.addToResults(results, ruleResultSet);
		} catch (PersonalizationException e) {
			throw new QueryException(e.getMessage());
		}
		PznXMLActionInterpreter.resortResults(orderBy, ruleResultSet);
		List sorted = new ArrayList(ruleResultSet.values());
		return new Vector(maxResults < 0 ? sorted : sorted.subList(0, Math.min(maxResults, sorted.size()))).elements();
	}

	/** The path of a folder condition, or null for any other predicate base. */
	private static String getFolder(PredicateBase predicateBase) {
		if (!(predicateBase instanceof Condition))
			return null;
		Condition condition = (Condition)predicateBase;
		if (condition.getLeftOperand() instanceof IAttribute && "folder".equals(((IAttribute)condition.getLeftOperand()).getName())
				&& condition.getRightOperands().length == 1 && condition.getRightOperands()[0] instanceof Value)
			return ((Value)condition.getRightOperands()[0]).getValueString();
		return null;
	}

	/**
	 * Runs a JCR XPath query and gives at most maxResults resources, all of them for -1. With
	 * remoteCache, each resource is detached with a clone of the request context, so that a
	 * cache can hold it beyond the request.
	 */
	public Enumeration findResourcesByQueryString(String queryString, RequestContext requestContext, int maxResults, boolean remoteCache)
		throws QueryException
	{
		Workspace workspace = CmUtility.getInstance().getWorkspace(requestContext);
		if (workspace == null)
			throw new QueryException("Unable to communicate with the repository");
		RequestContext resourceContext = remoteCache ? new CmClonedContext(requestContext) : requestContext;
		Vector results = new Vector();
		try {
			QueryResultIterator iterator = workspace.getQueryManager().createQuery(queryString, 1).execute();
			while (iterator.hasNext() && (maxResults < 0 || results.size() < maxResults)) {
				CmResource resource = new CmResource(iterator.nextQueryResult().getNode(), resourceContext, this);
				if (remoteCache)
					resource.detachNode();
				results.add(resource);
			}
		} catch (RepositoryException e) {
			throw new QueryException(e.getMessage() + ": " + queryString);
		}
		return results.elements();
	}

	/** A hook for subclasses that add to the key of cached query results. */
	public String updateCacheKey(String cacheKey, Query query, RequestContext requestContext) {
		return cacheKey;
	}

	/** Rewrites folder uuids to paths, for documents, through CmResourceManagerHelper. */
	protected PredicateBase handlePredicateBase(PredicateBase predicateBase, RequestContext requestContext) {
		return getHelper(requestContext).handlePredicateBase(predicateBase, requestContext);
	}

	protected Predicate handlePredicate(Predicate predicate, RequestContext requestContext) {
		return (Predicate)getHelper(requestContext).handlePredicateBase(predicate, requestContext);
	}

	protected PredicateBase handleCondition(Condition condition, RequestContext requestContext) {
		return getHelper(requestContext).handlePredicateBase(condition, requestContext);
	}

	private CmResourceManagerHelper getHelper(RequestContext requestContext) {
		return new CmResourceManagerHelper(CmUtility.getInstance().getWorkspace(requestContext), getResourceNodeType());
	}

	/** Creates the node of a new resource at its id, of its node type or else this manager's, and writes the resource's values to it. */
	public void add(CmResource resource, RequestContext requestContext) throws RepositoryException {
		String nodeType = resource.getNodeType() == null ? getResourceNodeType() : resource.getNodeType();
		Node node = getNode(PathUtil.getParentPath(resource.getId()), requestContext).addNode(PathUtil.trimPath(resource.getId()), nodeType);
		resource.attachNode(node, requestContext, this, false);
	}

	/** Writes a resource's values to its node; what was removed from a detached resource is removed from the node. */
	public void sync(CmResource resource, RequestContext requestContext) throws RepositoryException {
		resource.attachNode(getNode(resource.getOriginalId(), requestContext), requestContext, this, true);
	}
}
