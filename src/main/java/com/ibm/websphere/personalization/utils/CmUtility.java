package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.Date;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.query.QueryResultIterator;

/**
 * Connects to the content repository: the class that the cm.repository.class setting names,
 * created once with the cm.repository.location setting.
 */
public class CmUtility
{
	private static final Logger log = LogFactory.getLog( CmUtility.class );
	private static final String className = CmUtility.class.getName();
	private static final CmUtility INSTANCE = new CmUtility();
	private static Repository repository;

	protected CmUtility() {
	}

	public static CmUtility getInstance() {
		return INSTANCE;
	}

	private static synchronized Repository getRepository() throws Exception {
		if (repository == null) {
			String repositoryClassName = PersConfig.getString("cm.repository.class", null);
			repository = (Repository)Class.forName(repositoryClassName).getConstructor(String.class)
				.newInstance(PersConfig.getString("cm.repository.location", null));
		}
		return repository;
	}

	/**
	 * The workspace that the request attribute ibmpersonalization:workspaceName names, the
	 * repository's default without it, or null when it cannot be opened.
	 */
	public Workspace getWorkspace(RequestContext requestContext) {
		String workspaceName = (String)requestContext.getRequestAttribute("ibmpersonalization:workspaceName");
		try {
			return getRepository().login(workspaceName);
		} catch (Exception e) {
			log.error(className, "getWorkspace", "Unable to open workspace " + workspaceName, e);
			return null;
		}
	}

	/** Every node of the type, or null when the query fails. */
	public QueryResultIterator getNodesByType(String nodeType, RequestContext requestContext) {
		Workspace workspace = getWorkspace(requestContext);
		try {
			return workspace == null ? null : workspace.getQueryManager().createQuery("//element(*, " + nodeType + ")", 1).execute();
		} catch (RepositoryException e) {
			log.error(className, "getNodesByType", "Unable to query nodes of type " + nodeType, e);
			return null;
		}
	}

	/** Reads a value of a property. */
	private interface PropertyReader {
		Object read(Property property) throws RepositoryException;
	}

	/** The property's value as the reader gives it, null where the node lacks it or it cannot be read. */
	private static Object getPropertyValue(Node node, String name, PropertyReader reader) {
		try {
			return node.hasProperty(name) ? reader.read(node.getProperty(name)) : null;
		} catch (RepositoryException e) {
			log.debug("getPropertyValue", "cannot read " + name, e);
			return null;
		}
	}

	public static String getStringPropertyValue(Node node, String name) {
		return (String)getPropertyValue(node, name, Property::getString);
	}

	public static Long getLongPropertyValue(Node node, String name) {
		return (Long)getPropertyValue(node, name, property -> Long.valueOf(property.getLong()));
	}

	public static Date getDatePropertyValue(Node node, String name) {
		return (Date)getPropertyValue(node, name, property -> property.getDate().getTime());
	}
}
