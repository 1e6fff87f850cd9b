package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.ClonedContext;

import java.util.HashMap;
import java.util.Map;

/**
 * ClonedContext implementation for Content Management's JCR
 * 
 *
 */
public class CmClonedContext extends ClonedContext {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    
    // If CM specific variables at the request level need to be cloned,
    // do not pass them to the parent directly. Instead,
    // use the local member here.
    private Map _reqAttr = null;
    
    /**
     * Constructor.
     * 
     * @param requestContext the real RequestContext to clone
     */
    public CmClonedContext(RequestContext requestContext){
        // The parent is given the real context; only the workspace and repository names are copied
        // locally.
        super(requestContext);
        
        // Grab all the CM specific variables here at the request level
        // Workspace and Repository are used by the JCR client.
        setWorkspace(requestContext.getRequestAttribute("ibmpersonalization:workspaceName"));
        // Names that are not Strings, including null, are skipped and read back as null.
        setRepository(requestContext.getRequestAttribute("ibmpersonalization:repositoryName"));
    }
    
    /**
     * Sets the workspace.
     * 
     * @param workspaceName The workspace name to be used by the JCR client.
     */
    private void setWorkspace(Object workspaceName){
        // If the workspace is set, set it in this context locally
        if (workspaceName instanceof String){
            // The map is made lazily and stays null until a String name is found.
            if (_reqAttr == null){
                _reqAttr = new HashMap();
            }
            _reqAttr.put("ibmpersonalization:workspaceName", workspaceName);
        }
    }
    
    /**
     * Sets the repository.
     * 
     * @param repositoryName The repository name to be used by the JCR client.
     */
    private void setRepository(Object repositoryName){
        // If the repository is set, set it in this context locally
        if (repositoryName instanceof String){
            if (_reqAttr == null){
                _reqAttr = new HashMap();
            }
            _reqAttr.put("ibmpersonalization:repositoryName", repositoryName);
        }
    }
    
    /**
     * Gets the request attribute stored locally in this class.
     * 
     * @param key The key to retrieve from the request map.
     * @return Value as stored in the request map, or null if none is set.
     */
    public Object getRequestAttribute(String key){
        // Return CM specific variables
        return _reqAttr == null ? null : _reqAttr.get(key);
    }

    /**
     * Removes a request attribute from the locally stored request map.
     * 
     * @param key The key whose value should be removed.
     */
    public void removeRequestAttribute(String key){
        // Remove only if the attribute map is not null.
        if (_reqAttr != null){
            // Removal affects only this copy, never the context it was cloned from.
            _reqAttr.remove(key);
        }
    }
}
