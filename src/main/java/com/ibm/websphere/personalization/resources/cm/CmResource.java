package com.ibm.websphere.personalization.resources.cm;

import com.ibm.icm.jcr.BinaryValue;
import com.ibm.icm.jcr.NodeInfo;
import com.ibm.icm.jcr.nodetype.PropertyDefImpl;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jcr.BooleanValue;
import javax.jcr.DateValue;
import javax.jcr.DoubleValue;
import javax.jcr.LongValue;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.StaleValueException;
import javax.jcr.StringValue;
import javax.jcr.Value;
import javax.jcr.ValueFormatException;
import javax.jcr.nodetype.PropertyDef;

/**
 * <code>CmResource</code> is a resource backed by a content management node.
 */
public class CmResource implements Resource, Serializable {


	// This default mime type will be used for all undefined binary property values.
	protected static String getDefaultMimeType() {
		return "application/octet-stream";
	}
	/**
	 * Translate an object into it's Content Management equivalent.
	 *
	 * @param value value to convert to it's CM counterpart
	 * @return the Content Management value or null if there is no known Content Management value for this type
	 */
	protected static Value convertToCmValue(Object value) {
		// Any type not listed, including a null argument, yields null. Float and BigDecimal are
		// widened to a double value and Integer to a long, so BigDecimal digits beyond double
		// precision are lost.
		if (log.isEntryExitEnabled())
			log.entering(CmResource.class.getName(), "convertToCmValue", new Object[] {value});
		Value cmValue = null;
		if (value instanceof String) {
			cmValue = new StringValue((String)value);
		} else if (value instanceof InputStream) {
			String	mimeType	= getDefaultMimeType();
			if (mimeType != null) {
			    cmValue = new BinaryValue((InputStream)value, mimeType);
			} else {
			    cmValue = new javax.jcr.BinaryValue((InputStream)value);
			}
		} else if (value instanceof InternalBinaryValue) {
		    String	mimeType	= ((InternalBinaryValue)value).getMimeType();
			if (mimeType != null) {
			    cmValue = new BinaryValue(((InternalBinaryValue)value).getInputStream(), mimeType);
			} else {
			    cmValue = new javax.jcr.BinaryValue(((InternalBinaryValue)value).getInputStream());
			}
		} else if (value instanceof Double) {
			cmValue = new DoubleValue(((Double)value).doubleValue());
		} else if (value instanceof Float) {
			cmValue = new DoubleValue(((Float)value).doubleValue());
		} else if (value instanceof Long) {
			cmValue = new LongValue(((Long)value).longValue());
		} else if (value instanceof Integer) {
			cmValue = new LongValue(((Integer)value).longValue());
		} else if (value instanceof BigDecimal) {
			cmValue = new DoubleValue(((BigDecimal)value).doubleValue());
		} else if (value instanceof Date) {
			// Milliseconds are cut, so a Date at 10:15:30.750 is stored as 10:15:30.000. A
			// Calendar passed in directly keeps its milliseconds.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime((Date)value);
			calendar.set(Calendar.MILLISECOND, 0);	// drop milliseconds
			cmValue = new DateValue(calendar);
		} else if (value instanceof java.util.Calendar) {
			cmValue = new DateValue((Calendar)value);
		} else if (value instanceof Boolean) {
			cmValue = new BooleanValue(((Boolean)value).booleanValue());
		} else {
			if (log.isDebugEnabled()) log.debug("convertToCmValue", "no value for", value);
		}
		if (log.isEntryExitEnabled())
			log.exiting(CmResource.class.getName(), "convertToCmValue", cmValue);
		return cmValue;
	}
	/**
	 * Translate a <code>Value</code> into an application data type.
	 *
	 * @param	value	value to convert
	 * @return	Object representing the object
	 */
	private static Object convertFromCmValue(Value value)
		throws ValueFormatException, javax.jcr.RepositoryException
	{
		// Codes 1, 7 and 8 all come back as strings and code 2 as a stream. An unlisted code or a
		// null value gives null.
		Object		result	= null;

		if (value != null) {
			// numeric property type codes of the repository API
			switch (value.getType()) {
				case 1:
				case 7:
				case 8:
					result	= value.getString();
					break;
				case 2:
					result	= value.getStream();
					break;
				case 3:
					result	= new Long(value.getLong());
					break;
				case 4:
					result	= new Double(value.getDouble());
					break;
				case 5:
					result	= value.getDate();
					break;
				case 6:
					result	= new Boolean(value.getBoolean());
					break;
			}
		}

		return result;
	}
	/**
	 * Translate a <code>Property</code> into an application data type.
	 *
	 * @param	property	the property to convert
	 * @return	Object representing the object
	 */
	private static Object convertFromCmProperty(Property property)
		throws ValueFormatException, javax.jcr.RepositoryException
	{
		// Mirrors convertFromCmValue for a single-valued property, reading through the property
		// itself.
		Object		result	= null;

		if (property != null) {
			// numeric property type codes of the repository API
			switch (property.getType()) {
				case 1:
				case 7:
				case 8:
					result	= property.getString();
					break;
				case 2:
					result	= property.getStream();
					break;
				case 3:
					result	= new Long(property.getLong());
					break;
				case 4:
					result	= new Double(property.getDouble());
					break;
				case 5:
					result	= property.getDate();
					break;
				case 6:
					result	= new Boolean(property.getBoolean());
					break;
			}
		}

		return result;
	}
	/**
	 * Skips processing for certain property names.
	 *
	 * @param propertyName property name
	 * @return if true, do not process this property
	 */
	protected static boolean filterByPropertyName(String propertyName) {
		// True for names starting with "ibmpersonalization:dyn." and for exactly
		// "ibmpersonalization:dynCollName". Such properties live only in the cache, because
		// setValue never writes them.
		if (!propertyName.startsWith("ibmpersonalization:dyn.") && !propertyName.equals("ibmpersonalization:dynCollName"))
			return false;
		return true;
	}
	/**
	 * Set a value for a given property.
	 *
	 * @param propertyName property to set
	 * @param propertyValue value to set for property
	 */
	public static void setValue(final Node node, String propertyName, Object propertyValue)
		throws StaleValueException, ValueFormatException, RepositoryException
	{
		// A missing or read-only property definition, or a value of a type convertToCmValue does
		// not list, is not an error. The write is skipped and only a debug message is logged.
		if (log.isEntryExitEnabled())
			log.entering(CmResource.class.getName(), "setValue", new Object[] { node, propertyName, propertyValue});
		if (filterByPropertyName(propertyName)) {
			if (log.isDebugEnabled())
				log.debug("setValue", "property was not persisted", propertyName);
		} else {
			if (propertyValue == null) {
				// A null value clears the property. The definition is looked up with type 0
				// because there is no value to take a type from.
				PropertyDef	def	= PropertyDefImpl.findRelevantPropertyDef(propertyName, 0, node.getNodeType());
				if ((def != null) && (!def.isReadOnly())) {
					node.setProperty(propertyName, (Value)null);
				} else {
					if (log.isDebugEnabled())
						log.debug("setValue", "property was read-only");
				}
			} else if (propertyValue.getClass().isArray()) {
				// a primitive array is boxed element by element
				Object[] objects = new Object[java.lang.reflect.Array.getLength(propertyValue)];
				for (int i = 0; i < objects.length; i++) objects[i] = java.lang.reflect.Array.get(propertyValue, i);
				Value[] values = new Value[objects.length];
				// The lookup type comes from the last non-null converted element. An empty array,
				// or one with no convertible element, keeps type 0.
				int type = 0;
				for (int i = 0; i < values.length; i++) {
					values[i] = convertToCmValue(objects[i]);
					if (values[i] != null) type = values[i].getType();
				}
				PropertyDef	def	= PropertyDefImpl.findRelevantPropertyDef(propertyName, type, node.getNodeType());
				if (log.isDebugEnabled())
					log.debug("setValue", "property def", def);
				if ((def != null) && (!def.isReadOnly())) {
					node.setProperty(propertyName, values);
				} else {
					if (log.isDebugEnabled())
						log.debug("setValue", "property was readonly");
				}
			} else {
				Value value = convertToCmValue(propertyValue);
				PropertyDef	def	= (value == null) ? null : PropertyDefImpl.findRelevantPropertyDef(propertyName, value.getType(), node.getNodeType());
				if (log.isDebugEnabled())
					log.debug("setValue", "property def", def);
				if ((def != null) && (!def.isReadOnly())) {
					node.setProperty(propertyName, value);
				} else {
					if (log.isDebugEnabled())
						log.debug("setValue", "property was readonly");
				}
			}
		}
		if (log.isEntryExitEnabled())
			log.exiting(CmResource.class.getName(), "setValue");
	}
	/**
	 * Receive a property value from a node.
	 *
	 * @param propertyName property to retrive
	 * @return property value
	 */
	private static Object getValue(final Node node, String propertyName) {
		// Returns null both when the property is absent and when reading fails. Failures are only
		// logged at debug level.
		Object result	= null;

		try {
			if (node.hasProperty(propertyName)) {
				result	= getValue(node.getProperty(propertyName));
			}
		} catch (javax.jcr.PathNotFoundException e) {
			// no property so result is null
		} catch (javax.jcr.RepositoryException e) {
			log.debug("getValue", "cannot get value of property", e);
		}

		return result;
	}
	/**
	 * Find the value of the property in the node and convert it to the
	 * property's java equivalent.
	 *
	 * @param property property retrieve value from
	 * @return value for the property
	 */
	private static Object getValue(final Property property) {
			if (log.isEntryExitEnabled())
				log.entering(CmResource.class.getName(), "getValue", new Object[] {(property != null) ? property.getName() : null});
			Object result = null;
			try {
				// A multi-valued property holding exactly one value is returned as that single
				// object rather than a one-element array, so callers cannot tell the two apart. An
				// empty one stays an empty array.
				if (property.getDefinition().isMultiple()) {
					Value[] values = property.getValues();
					Object[] results = null;
					if (values != null) {
						results = new Object[values.length];
						for (int i = 0; i < values.length; i++) {
							results[i] = convertFromCmValue(values[i]);
						}
						result = results;
					} else {
						result = null;
					}
				    if (results != null && results.length == 1)
					    result = results[0];
				} else {
					result = convertFromCmProperty(property);
				}
			} catch (javax.jcr.PathNotFoundException e) {
				// no property so result is null
			} catch (javax.jcr.RepositoryException e) {
				log.debug("getValue", "cannot get value for property", e);
			}
			if (log.isEntryExitEnabled())
				log.exiting(CmResource.class.getName(), "getValue", result);
			return result;
	}

	private final static Logger	log	= LogFactory.getLog(CmResource.class);
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, (C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. "
	+ "US Government Users Restricted Rights - Use, duplication or disclosure "
	+ "restricted by GSA ADP Schedule Contract with Acme Corp.";
	/**
	 * Set to false on the first attach and never set back, not even by detachNode.
	 */
	private boolean _fUnattachedResource = true;
	/**
	 * When true, every node property is already in one of the two caches, so loadAllNodeProperties
	 * does nothing.
	 */
	private boolean _fPropertiesFullyLoaded = false;
	private String _id;
	/**
	 * Holds the id replaced by setId while detached, or the node path after detachNode. It is
	 * cleared on attach.
	 */
	private String _originalId;
	private String	_nodeType;
	private Node _resourceRootNode;
	private NodeInfo _resourceRootNodeInfo;
	private String	_workspaceName;
	/**
	 * Cache of property values, including values set but not yet written to a node. Names of
	 * stored binary properties go in _binaryProperties instead, and their values are re-read from
	 * the node on each access.
	 */
	private Map _dynamicProperties;
	private Set _binaryProperties;
	/**
	 * Names whose write in put was refused with AccessDeniedException. It stays null until the
	 * first refusal.
	 */
	private Set _unsaveableProperties;
	protected RequestContext _context=null;
	private CmResourceManager _manager=null;
    /**
     * Creates an unattached resource without an ID.
     */
	public CmResource() {
		_id = null;
	}
	/**
	 * Creates an unattached resource with an ID.
	 * @param id the resource ID
	 */
	public CmResource(String id) {
		_id = id;
	}

	public CmResource(String id, String nodeType) {
		_id = id;
		_nodeType = nodeType;
	}
	
	/**
	 * Resources built this way have no manager or context, so reattachNode fails on them once they
	 * are detached.
	 */
	public CmResource(Node node) {
		attachNode(node, null, null);
		this._workspaceName = node.getWorkspace().getName();
		_fUnattachedResource = false;
	}
	
	protected CmResource(Node node, RequestContext context, CmResourceManager manager) {
		attachNode(node, context, manager);
		this._workspaceName = node.getWorkspace().getName();
		_fUnattachedResource = false;
	}
	
	/**
	 * An explicit id wins. Only when it is null does the attached node's path serve as the id.
	 */
	public String getId() {
		if (_id == null && _resourceRootNode != null) {
			return _resourceRootNode.getPath();
		}
		return _id;
	}
    /**
     * Get the original ID of the resource.  This will try to figure out
     * if the node was attached with a path different from it's original
     * path.  It should be called prior to setId() when the node was 
     * never attached to determine if the path has been set before.  This
     * will return the ID if it was never set with anything else.
     * 
     * @return the original ID of the resource.
     */
	public String getOriginalId() {
	    // Precedence: the attached node's path, then the id remembered by setId or detachNode,
	    // then the current id.
	    if (_resourceRootNode != null)
	        return _resourceRootNode.getPath();
	    if (_originalId != null)
	        return _originalId;
	    return getId();
	}
	public Node getNode() {
		return _resourceRootNode;
	}
	/**
	 * Get the name of the workspace of the current node.
	 *
	 * @return Returns the workspace name.
	 */
	public String getWorkspaceName() {
		return _workspaceName;
	}
	
	public String getNodeType() {
		if (_resourceRootNode != null)
			return _resourceRootNode.getNodeType().getName();
		return _nodeType;
	}
    /**
     * Used by the constructors only. It discards any cached properties instead of loading and
     * merging them as the package-level attachNode does.
     */
    private void attachNode(Node node, RequestContext context, CmResourceManager manager) {
        if (log.isEntryExitEnabled())
            log.entering(CmResource.class.getName(), "attachNode", new Object[] { node, context, manager } );
        
        _resourceRootNode = node;
        resetNodeInfo();
        _id = node.getPath();
		resetPdmInfo();
        
        // clear all the cached properties to merge current
        // changes with any new retrieved values
        _originalId = null;
        _dynamicProperties = null;
        _binaryProperties = null;
        _fPropertiesFullyLoaded = false;
        
        _nodeType	= node.getNodeType().getName();
        _context = context;
        _manager = manager;
        
        if (log.isEntryExitEnabled())
            log.exiting(CmResource.class.getName(), "attachNode");
    }
    /**
     * Switches this resource to another node. Properties are first loaded from the current node
     * while it is still attached. Then the node is replaced and the cached values are merged into
     * it. Passing the node object already attached does nothing.
     */
    void attachNode(Node node, RequestContext context, CmResourceManager manager, final boolean fullyLoaded) throws RepositoryException {
        if (log.isEntryExitEnabled()) {
            log.entering(CmResource.class.getName(), "attachNode", new Object[] { node, context, manager, new Boolean(fullyLoaded) } );
        }
        if (node == null)
            throw new NullPointerException("Cannot attach a null node");
        
        if (_resourceRootNode != node) {
	        // if the node has the same uuid probably
	        // it's been added again cached but some properties
	        // may have to be preserved
			// in case some property has been retrieved which
			// does not belong to this node
	        if (_resourceRootNode != null &&
	                !_resourceRootNode.getPath().equals(node.getPath()) &&
	                _resourceRootNode.getUUID().equals(node.getUUID())) {
                
	            // unregister to preserve dynamic properties otherwise
	            // they are lost
	            _resourceRootNode = node;
	    	}
	    	// Reads from whatever _resourceRootNode is now: the old node, or the new one when both
	    	// share a UUID but differ in path. A resource that is already fully loaded skips this.
	    	loadAllNodeProperties();
	        _resourceRootNode = node;
	        resetNodeInfo();
			// the PDM info loaded from the old node above is resolved again from the new one
			resetPdmInfo();
	    	
	    	// get the physical id
	    	_id = node.getPath();
	        // clear all the cached properties to merge current
	        // changes with any new retrieved values
	        _originalId = null;
	        // Without a cache there is nothing to merge, so properties must be loaded afresh from
	        // the new node.
	        if (_dynamicProperties != null) {
	        	mergeToNode(node, fullyLoaded);
	        	_fPropertiesFullyLoaded = fullyLoaded;
	        } else {
            	_fPropertiesFullyLoaded = false;
	        }
	        _nodeType	= node.getNodeType().getName();
	        _workspaceName = node.getWorkspace().getName();
	        _context = context;
	        _manager = manager;
	        _fUnattachedResource = false;
        }
        if (log.isEntryExitEnabled()) {
            log.exiting(CmResource.class.getName(), "attachNode");
        }
    }
	/**
	 * Copies every node property into the caches so the resource keeps working without a node. The
	 * finally block releases the node even when loading fails, so the thrown exception leaves a
	 * detached resource with a partial cache.
	 */
	public synchronized void detachNode() {
		if (_resourceRootNode != null) {
			try {
				loadAllNodeProperties();
			} catch (RepositoryException e) {
				log.throwing("CmResource", "detachNode", e);
				throw new IllegalStateException("Due to a repository exception the CmResource is no longer in a valid state: " + e.getLocalizedMessage());
			} finally {
				// Remembered so that reattachNode can look the node up again by path.
				_originalId	= _resourceRootNode.getPath();
				// release
				_nodeType	= _resourceRootNode.getNodeType().getName();
				_resourceRootNodeInfo = getNodeInfo();
				_resourceRootNode = null;
				_fPropertiesFullyLoaded = true;
			}
		}
	}
    /**
     * Drops the cached info so that getNodeInfo fetches it from the current node. It must only be
     * called while a node is attached, or getNodeInfo throws.
     */
    private void resetNodeInfo() {
        _resourceRootNodeInfo = null;
        _resourceRootNodeInfo = getNodeInfo();
    }
    /**
     * The attached node must be the com.ibm.icm.jcr.Node implementation for the cast to work. Info
     * is kept after detachNode, so a detached resource still answers. With neither a node nor
     * cached info, NullPointerException is thrown.
     */
    public NodeInfo getNodeInfo() {
        if ( (_resourceRootNodeInfo == null) && (_resourceRootNode != null)  )
            _resourceRootNodeInfo = ((com.ibm.icm.jcr.Node)_resourceRootNode).getNodeInfo();
        if (_resourceRootNodeInfo == null)
            throw new NullPointerException("Could not find node info for node " + getId()
                    + " original " + getOriginalId() + " type " + getNodeType() + " attatched: " + hasBeenAttached() + "");
        return _resourceRootNodeInfo;
    }

	/**
	 * Looks the node up again by getOriginalId through the manager. This needs a prior attach plus
	 * a manager and a context, which only the manager-aware constructor, the package-level
	 * attachNode and deserialization set. The fully-loaded flag is cleared so node values load
	 * again, while cached values keep priority.
	 */
	void reattachNode() {
		if (log.isEntryExitEnabled())
			log.entering(CmResource.class.getName(), "reattachNode");
		if (_resourceRootNode == null) {
		    if (!hasBeenAttached() || _manager == null || _context == null)
		        throw new IllegalStateException("Cannot reattach a node that was never attached");
		    try {
	            _resourceRootNode = _manager.getNode(getOriginalId(), _context);
                resetNodeInfo();
	            
	            _fPropertiesFullyLoaded = false;
		    } catch (javax.jcr.PathNotFoundException e) {
		        throw new IllegalStateException("The node " + getId() + " has been deleted and it is impossible to reattach");
		    } catch (javax.jcr.RepositoryException e) {
		        log.throwing("CmResource", "reattachNode", e);
		        throw new IllegalStateException("An error occurred while reattaching node " + getId());
		    }
		}
		if (log.isEntryExitEnabled())
			log.exiting(CmResource.class.getName(), "reattachNode");
	}
	/**
	 * Tells whether a node has ever been attached to this resource.  This
	 * should be used to determine if the node has EVER been attached, not if the node is
	 * currently attached.
	 * @return true if a node has been attached at some point
	 */
	boolean hasBeenAttached() {
		return !_fUnattachedResource;
	}
	/**
	 * Gets the names of properties which could not be saved for lack of
	 * permissions.
	 * @return the unsaved property names, or null if there are none
	 */
	Set getUnsavedProperties() {
		return _unsaveableProperties;
	}
	
	/**
	 * While detached, the first id replaced is remembered as _originalId, and setting the id back
	 * to it forgets it. For example, with id "/a", setId("/b") keeps "/a" as original, and a later
	 * setId("/a") clears it. While attached, only the id changes.
	 */
	public void setId(String id) {
		if (_resourceRootNode == null) {
		    if (_originalId == null)
		        _originalId	= _id;
		    _id	= id;
			if ((_id != null) && (_id.equals(_originalId)))
			    _originalId = null;
		} else
			_id = id;
	}
	/**
	 * Translates common abbreviated or altered property names into
	 * their actual counterparts.
	 *
	 * @param propertyName common name to be translated
	 * @return real name or propertyName if no translation necessary
	 */
	protected String translatePropertyName(String propertyName) {
		// Names without an entry in the equivalence map pass through unchanged.
		String	translated	= (String)CmResourceManager.getPropertyEquivalenceMap().get(propertyName);
		if (translated != null) {
			if (log.isDebugEnabled())
				log.debug("translatePropertyName", "translated property name", new Object[] { propertyName, translated });
			propertyName	= translated;
		}
		return propertyName;
	}

	/**
	 * Lookup order: first a cached value, where a cached null is returned without asking the node.
	 * Next, known binary names, read fresh from a reattached node. Last, the attached node, whose
	 * non-binary result is cached. With no node and no cache entry, null is returned.
	 */
	public Object get(String propertyName) {
		if (log.isEntryExitEnabled())
			log.entering(CmResource.class.getName(), "get", new Object[] { propertyName });
		Object		value	= null;

		String translatedPropertyName	= translatePropertyName(propertyName);
		if (translatedPropertyName != null) {
		    // we have a valid property name
		    if (_dynamicProperties != null && _dynamicProperties.containsKey(translatedPropertyName)) {
		        // the value has been set for this session
		        // it might have not yet been persisted
		        value	= _dynamicProperties.get(translatedPropertyName);

		        // An unsaved stream is returned as is, and an InternalBinaryValue is unwrapped to
		        // its stream, dropping the mime type. Either way the entry stays in the cache.
		        if (value instanceof InputStream) {
		            // the stream hasn't been saved yet
		            if (log.isDebugEnabled())
		                log.debug("get", "the binary property has not been saved, using it may cause data loss when the resource is synced", translatedPropertyName);
		            // if InputStream then just return it because it hasn't been set yet
		            // the caller should take care of persisting it
		        } else if (value instanceof InternalBinaryValue) {
		            // the stream hasn't been saved yet
		            if (log.isDebugEnabled()) {
		                log.debug("get", "binary property obtained from internal binary value object", translatedPropertyName);
		                log.debug("get", "the binary property has not been saved, using it may cause data loss when the resource is synced", translatedPropertyName);
		            }
		            // return the wrapped stream because it hasn't been set yet
		            // the caller should take care of persisting it
		            value = ((InternalBinaryValue)value).getInputStream();
		        }
		    } else if (_binaryProperties != null && _binaryProperties.contains(translatedPropertyName)) {
		        if (log.isDebugEnabled())
		            log.debug("get", "property is a binary");
                // Binary values are never cached, so the node is reattached and read each time.
                // reattachNode throws if the resource was never attached or has no manager.
                reattachNode();
                // the node is not cached so the properties are immeditaely retrieved
                Node	node	= getNode();
                if (node != null) {
                    if (log.isDebugEnabled())
                        log.debug("get", "not cached and properties not fully loaded, checking node");
                    value	= getValue(node, translatedPropertyName);
                }
		    } else {
		        // the node is not cached so the properties are immeditaely retrieved
		        Node	node	= getNode();
		        if (node != null) {
		            if (log.isDebugEnabled())
		                log.debug("get", "not cached and properties not fully loaded, checking node");
		            value	= getValue(node, translatedPropertyName);
		            // cache value if is not binary because we
		            // know binary properties shouldn't be cached
		            if (value != null) {
		                // Streams are recorded only by name, so later reads go back to the node.
		                if (!(value instanceof InputStream))
		                    getPropertyMap().put(translatedPropertyName, value);
		                else
		                    getBinaryPropertySet().add(translatedPropertyName);
		            }
		        }
		    }
		}

		if (log.isEntryExitEnabled())
			log.exiting(CmResource.class.getName(), "get", value);
		return value;
	}
	protected String getUuid() {
		return getString("jcr:uuid");
	}
	/**
	 * Reads the string form straight from the node, bypassing the cache and translatePropertyName.
	 * With no node, it falls back to toString of the cached value.
	 */
	public String getString(String name) {
		String result = null;
		if (_binaryProperties != null && _binaryProperties.contains(name)) {
		    reattachNode();
		}
		final Node node	= this.getNode();
		if (node != null) {
			try {
				if (node.hasProperty(name)) {
					result	= node.getProperty(name).getString();
				}
			} catch (javax.jcr.PathNotFoundException e) {
				// ignore
			} catch (javax.jcr.RepositoryException e) {
				e.printStackTrace();
			}
		} else if (_dynamicProperties != null) {
			Object dynValue = _dynamicProperties.get(name);
			result = (dynValue == null ? null : dynValue.toString());
		}
		return result;
	}
	/**
	 * With a node attached, the value is cached and written at once. A refusal for lack of
	 * permission is recorded in _unsaveableProperties, and other repository errors are only
	 * logged; in both cases the value stays cached. Without a node, the value waits in the cache
	 * for mergeToNode on attach. Unsaved streams held there make serialization fail.
	 */
	public void put(String name, Object value) {
		if (name == null)
			throw new NullPointerException("Name must not be null");
		final Node	node	= this.getNode();
		// the value put last wins over a binary of the name known before
		if (_binaryProperties != null)
		    _binaryProperties.remove(name);
		if (node != null) {
			try {
				if (value instanceof InputStream || value instanceof InternalBinaryValue) {
				    getBinaryPropertySet().add(name);
				    if (_dynamicProperties != null)
				        _dynamicProperties.remove(name);
				} else {
				    getPropertyMap().put(name, value);
				}
				setValue(node, name, value);
			} catch (javax.jcr.access.AccessDeniedException e) {
				log.debug("put", "insufficient permissions", e);
				if (_unsaveableProperties == null)
					_unsaveableProperties = new HashSet();
				_unsaveableProperties.add(name);
			} catch (javax.jcr.RepositoryException e) {
				log.debug("put", "encountered repository exception", e);
			}
		} else {
			this.getPropertyMap().put(name, value);
		}
	}
	/**
	 * Stores a binary value together with its mime type.  If a node is
	 * attached the value is written to it immediately, otherwise it is kept
	 * until the resource is synced.  A null stream clears the property.
	 * @param name property name
	 * @param stream binary data
	 * @param mimeType mime type of the data, may be null
	 */
	public void putBinaryValue( String name, InputStream stream, String mimeType) {
	    if (stream != null) {
	        put(name, new InternalBinaryValue(stream, mimeType));
	    } else {
	        put(name, null);
	    }
	}
	/**
	 * Clears the name from both caches and from the node. A property already missing on the node
	 * is ignored.
	 */
	public void remove(String name) 
	{
	    if (name != null)
	    {
	        if (_dynamicProperties != null)
	            _dynamicProperties.remove(name);
	        if (_binaryProperties != null)
	            _binaryProperties.remove(name);
	        Node node = getNode();
	        if (node != null)
	        {
	            try {
	                node.remove(name);
	            } catch (javax.jcr.PathNotFoundException e) {
	            } catch (javax.jcr.RepositoryException e) {
	                log.error(CmResource.class.getName(), "remove", "could not remove property", e);
	            }
	        }
	    }
	}
	String _pdmLibrary = null;
	String _pdmLibraryName = null;
	String _pdmFolder = null;
	String _pdmName = null;
	volatile boolean _pdmResolved = false;
	//Document library and site constants
	static final int LIBRARY_DEPTH = 2;
	/**
	 * Depths count from the repository root at 0. A library sits at depth 2, and a document at
	 * depth 4 counts as placed directly in its site.
	 */
	static final int SITE_DEPTH = 4;	
	static final String PDM_DOCUMENT_TYPE = com.ibm.websphere.personalization.pdm.PdmDocumentHelperManager.getInstance().getDocumentNodeType();
	static final String PDM_LIBRARY_TYPE = com.ibm.websphere.personalization.pdm.PdmDocumentHelperManager.getInstance().getLibraryNodeType();

	protected void resetPdmInfo() {
		_pdmResolved = false;
		_pdmLibrary = null;
		_pdmLibraryName = null;
		_pdmFolder = null;
		_pdmName = null;
	}
	/**
	 * Resolved once per attached node, and resetPdmInfo clears the result on attach. The flag is
	 * checked again under the lock so that only one thread resolves. A node type other than the
	 * document type leaves every field null.
	 */
	protected void resolvePdmInfo() {
		if (_pdmResolved) return;
		synchronized (this) {
			if (_pdmResolved) return;
			if (log.isEntryExitEnabled())
				log.entering(CmResource.class.getName(), "resolvePdmInfo", new Object[] { getId(), getNodeType(), getNode()} );
			if (!PDM_DOCUMENT_TYPE.equals(getNodeType())) return;
			Node node = getNode();		
			Node nodeLibrary = null;
			if (node != null) {
			  try {
				nodeLibrary = (Node) node.getAncestor(LIBRARY_DEPTH);
			  } catch (Exception e) {
				log.error(CmResource.class.getName(), "resolvePdmInfo", "Error getting ancestor", e);
			  }
			}
		
			if (nodeLibrary == null 
				|| !nodeLibrary.getNodeType().getName().equals(PDM_LIBRARY_TYPE)) {
				if (log.isDebugEnabled())
					log.debug("resolvePdmInfo", "node is not under a document library", new Object[] { nodeLibrary });	
			} else {
				_pdmLibrary = nodeLibrary.getPath();				
				_pdmLibraryName = nodeLibrary.getName();
				// document is a child of a site node so set the folder as '/' separator.
				if (node.getDepth() == SITE_DEPTH) {
					_pdmFolder = "/";
				} else {
					// The folder is the path between the library and the document name, with both
					// slashes kept. For example, library "/s/lib" and document
					// "/s/lib/site/f1/doc" give substring(6, 15), which is "/site/f1/".
					int libraryPathLength = nodeLibrary.getPath().length();	
					int folderEnd = node.getPath().length() - node.getName().length();
					_pdmFolder = node.getPath().substring(libraryPathLength, folderEnd);
				}
				_pdmName = node.getPath();			
			}
			_pdmResolved = true;
			if (log.isEntryExitEnabled())
				log.exiting(CmResource.class.getName(), "resolvePdmInfo", new Object[] { _pdmLibrary, _pdmLibraryName, _pdmFolder, _pdmName});
		}
	}
	public String getPdmLibrary() { resolvePdmInfo(); return _pdmLibrary; }
	public String getPdmLibraryName() { resolvePdmInfo(); return _pdmLibraryName; }
	public String getPdmFolder() { resolvePdmInfo(); return _pdmFolder; }
	public String getPdmDocumentName() { resolvePdmInfo(); return _pdmName; }
	/**
	 * Loads all node properties first so the keys cover names not yet read, and throws
	 * IllegalStateException if that fails. The result is a snapshot, so later changes to the
	 * resource do not show through it.
	 */
	public Enumeration keys() {
		Object		key		= null;
		try {
			// load the properties so we can get them all out
			this.loadAllNodeProperties();
		} catch (RepositoryException e) {
			log.debug("keys", "unable to load properties", e);
			throw new IllegalStateException(e.getLocalizedMessage());
		}
		ArrayList	list	= new ArrayList();
		if (this._dynamicProperties != null) {
			// Iterating a synchronized collection requires holding its lock, because the
			// Collections wrappers do not lock their iterators.
			synchronized (_dynamicProperties) {
				// get property keys from cached nodes
				for(Iterator iter = _dynamicProperties.keySet().iterator(); iter.hasNext(); ) {
					key = iter.next();
					list.add(key);
				}
			}
		}
		if (this._binaryProperties != null) {
			synchronized (_binaryProperties) {
				// get property keys from cached nodes
				for(Iterator iter = _binaryProperties.iterator(); iter.hasNext(); ) {
					key = iter.next();
					list.add(key);
				}
			}
		}
		return Collections.enumeration(list);
	}
	
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[CmResource@" + this.hashCode());
		buf.append(" id=" + _id);
		buf.append(" node=(" + _resourceRootNode + ")");
		buf.append(" workspace=");
		if (_resourceRootNode != null)
			buf.append(_resourceRootNode.getWorkspace());
		else
			buf.append("null");
		buf.append(" dynamicproperties=");
		if (_dynamicProperties != null) {
			synchronized (_dynamicProperties) {
				for(Iterator iter = _dynamicProperties.keySet().iterator(); iter.hasNext(); ) {
					buf.append("[");
					Object key = iter.next();
					buf.append(key);
					buf.append("=>");
					buf.append(_dynamicProperties.get(key));
					buf.append("]");
				}
			}
		} else {
			buf.append("null");
		}
		buf.append(" binaryproperties=");
		if (_binaryProperties != null) {
			synchronized(_binaryProperties) {
				for(Iterator iter = _binaryProperties.iterator(); iter.hasNext(); ) {
					buf.append("[");
					buf.append(iter.next());
					buf.append("]");
				}
			}
		} else {
			buf.append("null");
		}

		buf.append(" areAllPropsLoaded=");
		buf.append(_fPropertiesFullyLoaded);
		buf.append(" unattached=");
		buf.append(_fUnattachedResource);
		buf.append("]");
		return buf.toString();
	}
	/**
	 * Merges the properties to an open node.  This call must be
	 * done while a node is open->cannot be released.  There
	 * is no good way to load a node property without loading
	 * the node's other properties.
	 * @param node
	 */
	private void mergeToNode(final Node node, final boolean fullyLoaded)
		throws StaleValueException, ValueFormatException, RepositoryException
	{
		// Writes every cached value to the node through setValue, so filtered names and read-only
		// properties are skipped. Names in _binaryProperties carry no value here; they are only
		// spared from removal.
		if (log.isEntryExitEnabled())
			log.entering(CmResource.class.getName(), "mergeToNode", new Object[] { node, new Boolean(fullyLoaded) });
		// check if the node has not been fully loaded
		if (fullyLoaded) {
			// remove every property which is not in the dynamic map
			for(PropertyIterator piter = node.getProperties(); piter.hasNext(); ) {
				// With fullyLoaded, any node property found in neither cache is removed, so the
				// node ends up matching the cache.
				String propertyName = piter.nextProperty().getName();
				if ((_dynamicProperties == null || !_dynamicProperties.containsKey(propertyName))
					&& (_binaryProperties == null || !_binaryProperties.contains(propertyName))) {
					if (log.isDebugEnabled())
						log.debug("mergeToNode", "removing property", propertyName);
					node.remove(propertyName);
				}
			}
		}

		// now set the dynamic map values
		synchronized (_dynamicProperties) {
			Iterator	nodePropCursor	= _dynamicProperties.keySet().iterator();
			while (nodePropCursor.hasNext()) {
				String propertyName = (String)nodePropCursor.next();
				if (log.isDebugEnabled())
					log.debug("mergeToNode", "merging property", propertyName);
				Object value = _dynamicProperties.get(propertyName);
				setValue(node, propertyName, value);
				// a written binary is known by name only, as loadAllNodeProperties records it
				if (value instanceof InputStream || value instanceof InternalBinaryValue) {
					nodePropCursor.remove();
					getBinaryPropertySet().add(propertyName);
				}
			}
		}
		if (log.isEntryExitEnabled())
			log.exiting(CmResource.class.getName(), "mergeToNode");
	}
	/**
	 * Created on first use as a synchronized map. Code iterating it locks on the map.
	 */
	private Map getPropertyMap() {
		if (this._dynamicProperties == null)
			this._dynamicProperties = Collections.synchronizedMap(new HashMap());
		return this._dynamicProperties;
	}
	private Set getBinaryPropertySet() {
	    if (_binaryProperties == null)
	        _binaryProperties = Collections.synchronizedSet(new HashSet());
	    return _binaryProperties;
	}
    /**
     * Adds node properties to the caches without overwriting names already there, so unsaved local
     * values win. It does nothing when detached or already fully loaded. Binary properties are
     * recorded by name only, and a multi-valued property read as an array of streams counts as
     * binary too.
     */
    public void loadAllNodeProperties() throws javax.jcr.RepositoryException {
        synchronized (this) {
            if ((this._resourceRootNode != null) && (!this._fPropertiesFullyLoaded)) {
                try {
					resolvePdmInfo();
                    // get property keys from cached nodes
                    Map		propMap	= getPropertyMap();
                    Set		binarySet = getBinaryPropertySet();
                    for (PropertyIterator propCursor = this._resourceRootNode.getProperties(); propCursor.hasNext(); ) {
                        Property property	= propCursor.nextProperty();
                        if ( (!propMap.containsKey(property.getName()))
                                && (!binarySet.contains(property.getName())) ) {
                            // there may be properties in the _dynamicProperties map
                            // that have not been saved to the node yet but the user
                            // does NOT want them to be persisted so they may be in
                            // place
                            // to add the property to the property map we need to
                            // retrieve it
                            // type 2 is a binary property
                            if (property.getType() == 2) {
                                binarySet.add(property.getName());
                            } else {
                                Object value = getValue(property);
                                if (value instanceof InputStream || 
                                        (value != null && value.getClass().isArray() && InputStream.class.isAssignableFrom(value.getClass().getComponentType())) ) {
                                    binarySet.add(property.getName());
                                } else {
                                    propMap.put(property.getName(), value);
                                }
                            }
                        }
                    }
                    // only a complete pass counts; a property gone meanwhile leaves the next call to load again
                    this._fPropertiesFullyLoaded = true;
                } catch (javax.jcr.PathNotFoundException e) {
                }
            }
        }
    }
	/**
	 * Pairs an unsaved stream with its mime type until it is written. convertToCmValue uses the
	 * plain repository binary value when the type is null.
	 */
	private static class InternalBinaryValue {
		private InputStream inputStream;
		private String mimeType;
		private InternalBinaryValue(InputStream inputStream, String mimeType) {
			this.inputStream = inputStream;
		    this.mimeType = mimeType;
		}
		public InputStream getInputStream() {
			return this.inputStream;
		}
		public String getMimeType() {
			return this.mimeType;
		}
		public void setInputStream(InputStream in) {
			this.inputStream = in;
		}
		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}
	}
	static final long serialVersionUID = 110982137019869745l;
    /**
     * Id, original id and node type are captured before detachNode releases the node. Serializing
     * detaches this live resource as a side effect. It fails with IOException if an unsaved stream
     * is cached. The node itself is not written, so the copy starts detached.
     */
    private void writeObject( ObjectOutputStream stream ) throws IOException {
	  ObjectOutputStream.PutField outputFields = stream.putFields();
	  outputFields.put("_id",getId());
      outputFields.put("_originalId", getOriginalId());
      outputFields.put("_nodeType", getNodeType());
      outputFields.put("_fUnattachedResource", !hasBeenAttached());
      // Node info is written only if it was already fetched. Otherwise the copy cannot answer
      // getNodeInfo until it is reattached.
      if (_resourceRootNodeInfo != null)
          outputFields.put("_resourceRootNodeInfo", getNodeInfo());
	  try {
		  detachNode();
	  } catch (IllegalStateException e) {
	      log.throwing("CmResource", "writeObject", e);
		  throw new IOException("Unable to load properties before serializing: " + e.getLocalizedMessage());
	  }
	  if (_dynamicProperties != null) {
	  	synchronized(_dynamicProperties) {
	  		for (Iterator iter = _dynamicProperties.keySet().iterator(); iter.hasNext(); ) {
	  			Object key = iter.next();
	  			Object value = _dynamicProperties.get(key);
	  			if (value instanceof InputStream || value instanceof InternalBinaryValue) {
	  				throw new IOException("Cannot serialize input streams; call manager.sync() or .add() before serializing this node.  Property: " + key);
	  			}
	  		}
	  	}
	  }
	  outputFields.put("_dynamicProperties", this._dynamicProperties);
      outputFields.put("_binaryProperties", this._binaryProperties);
      outputFields.put("_unsaveableProperties", this._unsaveableProperties);
	 outputFields.put("_manager", this._manager);
	 outputFields.put("_context", this._context);
	 stream.writeFields();
  }
  /**
   * Populate the instance of the <code>CmResource</code> from the
   * serialized input stream.
   *
   * @param  in          Input stream used to perform de-serialization.
   * @exception IOException  if any data in the input stream could not be
   *                         read.
   * @exception ClassNotFoundException  if any of the classes of which
   *                                    objects are contained in the stream
   *                                    could not be resolved.
   */
   private void readObject( ObjectInputStream in ) 
     throws IOException, ClassNotFoundException 
   {
	   	// The copy has no node, so all properties count as loaded. reattachNode, through the
	   	// restored manager and context, brings the node back.
	   	ObjectInputStream.GetField inputFields = in.readFields();
	   	this._id = (String)inputFields.get("_id",null);
		this._originalId	= (String)inputFields.get("_originalId", null);
		this._nodeType	= (String)inputFields.get("_nodeType", null);
		this._fUnattachedResource = inputFields.get("_fUnattachedResource", true);
		this._fPropertiesFullyLoaded = true;
		this._resourceRootNodeInfo = (NodeInfo)inputFields.get("_resourceRootNodeInfo", null);
		this._dynamicProperties	= (Map)inputFields.get("_dynamicProperties", null);
		this._binaryProperties = (Set)inputFields.get("_binaryProperties", null);
		this._unsaveableProperties = (Set)inputFields.get("_unsaveableProperties", null);
		this._manager = (CmResourceManager)inputFields.get("_manager", null);
		this._context	= (RequestContext)inputFields.get("_context", null);
   }
   
    /**
     * Reattaches first so that there is a node to ask. The root's parent yields null, and other
     * failures are logged and also give null. The parent is built without a manager or context.
     */
    public CmResource getParent() {
	    CmResource result = null;
		Node	nodeLocal	= null;

	    synchronized(this) {
			this.reattachNode();
	    	nodeLocal	= this.getNode();
	    }

		try {
			Node nodeParent = nodeLocal.getParent();
			result = new CmResource(nodeParent);
		} catch (javax.jcr.ItemNotFoundException e) {
			// no parent, so result is null
		} catch (Exception e) {
			log.error(CmResource.class.getName(), "getParent", e.getMessage(), e);
		}
	    return result;
    }

    /**
     * The array is sized from the iterator's reported size, and grows when it is unknown. Any
     * failure is logged and yields an empty array rather than null.
     */
    public CmResource[] getChild() {
	    CmResource[] result = null;
		Node	nodeLocal	= null;
	    synchronized(this) {
			this.reattachNode();
	    	nodeLocal	= this.getNode();
	    }
		try {
	    	javax.jcr.NodeIterator itNode = nodeLocal.getNodes();
	    	CmResource tempres[] = new CmResource[Math.max((int) itNode.getSize(), 0)];
	    	for (int iLoop = 0; itNode.hasNext(); iLoop++) {
	    		if (iLoop == tempres.length) tempres = java.util.Arrays.copyOf(tempres, iLoop + 1);
				tempres[iLoop] = new CmResource(itNode.nextNode());
	    	}
	    	result = tempres;
		} catch (Exception e) {
			log.error(CmResource.class.getName(), "getChild", e.getMessage(), e);
			result = new CmResource[0];
		}
	    return result;
    }

	public String getFolder() {
		return PathUtil.getParentPath(getId());
	}
	public String getNodeName() {
		return PathUtil.trimPath(getId());
	}
}
