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

	private static Property getProperty(Node node, String name) throws RepositoryException {
		return node.hasProperty(name) ? node.getProperty(name) : null;
	}

	/** The property's value, null where the node lacks it or it cannot be read. */
	public static String getStringPropertyValue(Node node, String name) {
		try {
			Property property = getProperty(node, name);
			return property == null ? null : property.getString();
		} catch (RepositoryException e) {
			log.debug("getStringPropertyValue", "cannot read " + name, e);
			return null;
		}
	}

	public static Long getLongPropertyValue(Node node, String name) {
		try {
			Property property = getProperty(node, name);
			return property == null ? null : Long.valueOf(property.getLong());
		} catch (RepositoryException e) {
			log.debug("getLongPropertyValue", "cannot read " + name, e);
			return null;
		}
	}

	public static Date getDatePropertyValue(Node node, String name) {
		try {
			Property property = getProperty(node, name);
			return property == null ? null : property.getDate().getTime();
		} catch (RepositoryException e) {
			log.debug("getDatePropertyValue", "cannot read " + name, e);
			return null;
		}
	}
}
