package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.i18n.AbstractBundle;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.PathUtil;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains PDM and PZN properties.
 * 
 * externalizing strings associated with the document catalog functionality
 * 
 */
public class RepositoryProperties extends AbstractBundle
{
	/** copyright string */
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	/** logger for this class */
	private static final Logger log = LogFactory.getLog( RepositoryProperties.class );

	/** default bundle name */
	private static final String BUNDLE_NAME = "com.ibm.websphere.personalization.PznAuthorStrings";
	/** bundle name of the fallback constants */
	private static final String CONSTANTS_BUNDLE_NAME = "com.ibm.websphere.personalization.PznAuthorStringsConstants";

	
    /**
     * Constructor
     * <p>
     * Sets the Locale and the name of the properties file and the Locale.
     * All nonempty strings are valid and specify the first part of the property resource name.
     * Make sure that this is the same as the first part of the corresponding property resource name.
     * <p>
     * @param l: Locale which defines the file the messages are parsed from.
     */
    public RepositoryProperties(Locale l)
    {
        // The Locale-only constructor adds the constants bundle as a fallback for keys missing
        // here.
        super(l);
        // set other repository properties as fallback
        setNestedBundle(
            new RepositoryProperties(l, CONSTANTS_BUNDLE_NAME));
    }

    /**
     * Constructor
     * <p>
     * Sets the Locale and the name of the properties file.
     * All nonempty strings are valid and specify the first part of the property resource name.
     * Make sure that this is the same as the first part of the corresponding property resource name.
     * <p>
     * @param l: Locale which defines the file the messages are parsed from.
     * @param bundlename: Format of the property file names: bundlename_xx_XX.properties.
     */
    public RepositoryProperties(Locale l, String bundlename)
    {
        super(l, bundlename);
    }

    /*** some prefixes for all the keys stored in the resources ***/
	/** prefix for namespaces */
    private static final String NAMESPACE_PREFIX = "namespace.";
	/** prefix for nodetypes */
    private static final String NODE_TYPE_PREFIX = "nodeType.";
	/** prefix for properties */
    private static final String PROPERTY_NAME_PREFIX = "property.";
	/** prefix for node names */
    private static final String NODE_NAME_PREFIX = "nodeName.";
	/** prefix for library names */
    private static final String LIBRARY_NAME_PREFIX = "libraryName.";
	/** prefix for image urls */
    private static final String IMAGE_URI_PREFIX = "imageUri.";
	/** prefix  for type node descriptions */
    private static final String TYPE_DESCRIPTION_PREFIX = "typeDescription.";
	/** prefix for checking collection node types */
	private static final String COLLECTION_NODE_TYPE_PREFIX = "collection." + NODE_TYPE_PREFIX;
	/** prefix for checking collection namespaces */
	private static final String COLLECTION_NAMESPACE_PREFIX = "collection." + NAMESPACE_PREFIX;

	/** default node type key when one for a specific node type isn't available */
    private static final String DEFAULT_NODE_TYPE_KEY = "nodeType";
	/** default image url string */
    private static final String DEFAULT_IMAGE_URI_KEY = "imageUri";

    /**
     * when you want to map an old type to a new type to do common
     * handling and still want to maintain the old type
     */
	private static final Map EQUIVALENT_TYPES = new Hashtable();
	static
	{
		// Lookups for icm:folder use nt:folder keys, so both types share one set of strings.
		EQUIVALENT_TYPES.put( "icm:folder", "nt:folder" );
	}
	/**
	 * Returns an equivalent type -- the actual original type or another one
	 */
	private static String getEquivalentType( String type )
	{
		// Null and unmapped types come back unchanged.
		if ( type != null && EQUIVALENT_TYPES.containsKey(type) )
		{
			return (String)EQUIVALENT_TYPES.get( type );
		}
		return type;
	}

    /**
	 * loads the correct namespace
	 */
    public String getNamespace( String prefix /* aka namespace */ )
    {
        String namespace = null;
        // A null prefix gives null without a lookup.
        if (prefix != null)
            namespace = this.getStringForKey(NAMESPACE_PREFIX + prefix);

        return namespace;
    }

	/**
	 * Returns the description of the specified <code>type</code>. Translations are handled where available
	 *
	 * @param type JCR defined node type of a document or contentItem
	 * @return the description, or null if none is available
	 */    
    public String getTypeDescription(String type) 
    {
    	if ( log.isEntryExitEnabled() )
    	{
    		log.entering( RepositoryProperties.class.getName(), "getTypeDescription", new Object[] { type } );
    	}
    	String typeDescription = null;

        // A null type gives null without a lookup.
        if ( type != null )
            typeDescription = getStringForKey(TYPE_DESCRIPTION_PREFIX + getEquivalentType(type));

    	if ( log.isEntryExitEnabled() )
    	{
    		log.exiting( RepositoryProperties.class.getName(), "getTypeDescription", typeDescription );
    	}
        
        return typeDescription;
        
    }

    /**
	 * Returns the extended node name for the specified <code>nodeType</code>. Translations are handled where available
	 *
	 * @param nodeType JCR defined node type of a document or contentItem
	 * @return the string type if a translation isn't available
	 */    
    public String getExtendedNodeType(String nodeType) 
    {
    	if ( log.isEntryExitEnabled() )
    	{
    		log.entering( RepositoryProperties.class.getName(), "getExtendedNodeType", new Object[] { nodeType } );
    	}
    	
    	String equivalentType = getEquivalentType(nodeType);

        String extendedNodeType = null;
        boolean bDefault = false;
        // Looks up "nodeType." plus the equivalent type, so icm:folder uses the nt:folder entry.
        extendedNodeType = getStringForKey(NODE_TYPE_PREFIX + equivalentType);
        if ( ! bDefault && extendedNodeType == null )
        {
        	// With no specific entry, PathUtil's general type is used and the result is marked as
        	// a fallback.
        	extendedNodeType = PathUtil.getGeneralType( equivalentType );
			bDefault = true;
        }
        
        // only want the namespace if it was in the request
        String namespace = getNamespace( PathUtil.getNamespace(equivalentType) );

        // A "namespace." entry, if present, is a MessageFormat pattern whose {0} takes the type
        // name.
        if ( namespace != null )
        	// extendedNodeType is the request name with a namespace 
        	// possibly prepending it.
        	extendedNodeType = MessageFormat.format( namespace, extendedNodeType );
        else if ( bDefault )
        	// just return the request name if it didn't have a default name
		    extendedNodeType = nodeType;
        
    	if ( log.isEntryExitEnabled() )
    	{
    		log.exiting( RepositoryProperties.class.getName(), "getExtendedNodeType", extendedNodeType );
    	}
    	
        return extendedNodeType;
    }

    /**
     * Get the display string for the specified <code>nodeType</code>.  This string
     * is supposed to be simple, easy to understand, and helpful to customers.
     * Example: "News", "Folder", "Template"
     *
     * @param nodeType
     * @return a string (e.g. "Folder", "News") that's equivalent to the specified nodeType
     */    
    public String getNodeType(String nodeType) 
    {
    	if ( log.isEntryExitEnabled() )
    	{
    		log.entering( RepositoryProperties.class.getName(), "getNodeType", new Object[] { nodeType } );
    	}

    	String equivalentType = getEquivalentType(nodeType);
     
        //now lets see if we can find an entry for a specific nodetype  
        String nodeTypeKey = NODE_TYPE_PREFIX + equivalentType;
        
        // Order of lookups: "nodeType." plus the type, then the plain "nodeType" default, then the
        // type as passed in.
        String requestType = this.getStringForKey(nodeTypeKey);

        if (requestType == null)
        {
            //lets look for a default
            requestType = this.getStringForKey(DEFAULT_NODE_TYPE_KEY);
            
            //if we're not so lucky we'll use the node type
            if (requestType == null)
            {
                // The fallback is the original argument, so icm:folder comes back as icm:folder,
                // not nt:folder.
                requestType = nodeType;
            }          
        }
        if ( log.isEntryExitEnabled() )
		{
			log.exiting( RepositoryProperties.class.getName(), "getNodeType", requestType );
		}
    	return requestType;
    }

	/**
	 * Given a pdm nodetype will return the appropriate image uri, or the
	 * default image uri if there is none for the specific nodetype.
	 */	
    public String getImageUri(String nodeType)
    {
    	if ( log.isEntryExitEnabled() )
    	{
    		log.entering( RepositoryProperties.class.getName(), "getImageUri", new Object[] { nodeType } );
    	}
    	
    	nodeType = getEquivalentType(nodeType);
        String imageUri = null;

        //now lets see if we can find an entry for a specific imageUri
        String imageUIPrefix = IMAGE_URI_PREFIX + nodeType;
        // Looks up "imageUri." plus the equivalent type, then the plain "imageUri" key; the result
        // is null if neither is found.
        imageUri = this.getStringForKey(imageUIPrefix);
        if (imageUri == null)
        {
            //lets look for a default 
            imageUri = this.getStringForKey(DEFAULT_IMAGE_URI_KEY);
        }
    	
    	if ( log.isEntryExitEnabled() )
    	{
    		log.exiting( RepositoryProperties.class.getName(), "getImageUri", imageUri );
    	}        
        return imageUri;
    }  


    /** 
     * Looks up the correct PZN name for the given <code>propName</code>.
     * This method simply calls the method {@link #getPropertyName(String,boolean)}
     * with the value of {@code defaultToPropName = true}
     */
    public String getPropertyName(String propName)
    {
    	return getPropertyName(propName, true);
    }
    
    /** 
     * Looks up the correct PZN name for the given <code>propName</code>
     * @param propName the name of the property
     * @param defaultToPropName if false, returns {@code null} if the 
     * 		PropertyName could not be found; otherwise, returns the 
     * 		name of the property passed in
     * @return the name of the PZN property
     */
    public String getPropertyName(String propName, boolean defaultToPropName)
    {
        String name = null;
        //now lets see if we can find an entry for a specific property  
        String propertyKey = PROPERTY_NAME_PREFIX + propName;
        // With defaultToPropName false, a missing "property." entry gives null instead of
        // propName.
        name = this.getStringForKey(propertyKey);
        
        if ( defaultToPropName && name == null )
        {
        	name = propName;
        }
        return name;
    }
    
    /**
     * Looks up the correct name to represent a nodeName on the UI.  
     *
     * @param nodeName
     * @return String containing the name of the nodeName
     */ 
    public String getNodeName(String nodeName)
    {
        String node = null;

        //now lets see if we can find an entry for a specific node name  
        String prefix = NODE_NAME_PREFIX + nodeName;
        // Looks up "nodeName." plus the name; a missing entry gives back the name unchanged.
        node = this.getStringForKey(prefix);

        if (node == null)
        {
            //we'll just use the given name if we've got nothing to go on
            node = nodeName;
        }
        return node;
    }

    /**
     * Looks up the correct name to represent a libraryName on the UI.  
     *
     * @param libraryName
     * @return String containing the name of the library
     */ 
    public String getLibraryName(String libraryName)
    {
        String name = null;

        //now lets see if we can find an entry for a specific library name  
        String prefix = LIBRARY_NAME_PREFIX + libraryName;
        // Looks up "libraryName." plus the name; a missing entry gives back the name unchanged.
        name = this.getStringForKey(prefix);

        if (name == null)
        {
            //we'll just use the given name if we've got nothing to go on
            name = libraryName;
        }
        return name;
    }
	
	/*********************/

	/**
	 * This convenience method gets the correct name for a document catalog object
	 * based on the assumption that that node/folder type is a valid one for getNodeType 
	 *
	 * @param requestPath string containing a path
	 * @return return a path whose nodes are the PZN names of the nodes
	 */
	public String getPathName( String requestPath )
	{
		//if it is root, return something other than null 
        if ( requestPath.trim().length() == 0 || requestPath.equals("/") )
            requestPath = getNodeType( "icm:rootNodeType" );

        else
        {
            String[] splitPath = PathUtil.getSegments(requestPath); 
            // When the first segment starts with ".", only the last segment is translated and
            // returned alone, without the rest of the path.
            if ( splitPath.length > 0 && splitPath[0] != null && splitPath[0].startsWith(".") )
			{
				//we'll ony have the one segment here -- the nodename itself
				requestPath = getNodeName( splitPath[ splitPath.length - 1 ] );
			}
			else
			//translate each of the nodes in the path
			{
				// Otherwise every segment is replaced by its node-name string, and the segments
				// are joined back into a path.
				for ( int i=0; i<splitPath.length; i++ ) 
				{
					splitPath[i] = this.getNodeName(splitPath[i]);
				}
	            requestPath = PathUtil.combineSegments(splitPath);
			}            
			
        }
		return requestPath;
	}


    protected String getDefaultBundleName() 
    {
        return BUNDLE_NAME;
    }

    protected String getStringForMissingKey( String key ) 
    {
        // A missing key reads back as the key text itself.
        return key;
    }
    
}
