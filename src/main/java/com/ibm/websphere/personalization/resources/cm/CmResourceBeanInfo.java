/*
 * Supplies JavaBeans metadata for CmResource: a bean descriptor with display names plus the
 * default collection name and vocabulary provider class stored as named attributes, and two
 * read-only properties, folder and nodeName. getPropertyDescriptors builds its array on the first
 * call from two protected factory methods, which subclasses can override, and returns the same
 * array afterward.
 */
package com.ibm.websphere.personalization.resources.cm;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class models each of the PDM CM resource fields
 *
 */	
public class CmResourceBeanInfo extends SimpleBeanInfo
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Stays null until the first getPropertyDescriptors call, then holds the array returned on
	 * every later call.
	 */
	private PropertyDescriptor[] propertyDescriptors;
	
	public BeanDescriptor getBeanDescriptor()
	{
	    // Unlike the property descriptors, a new bean descriptor is built on every call.
	    BeanDescriptor beanDescriptor = new BeanDescriptor(CmResource.class);

		beanDescriptor.setDisplayName("CM Resource");
		beanDescriptor.setName("CmResource");
		beanDescriptor.setShortDescription("CM Resource");
	    beanDescriptor.setValue("ibmwcp.defaultCollectionName","CmResource");
	    beanDescriptor.setValue("ibmpzn.vocabularyProvider","com.ibm.websphere.personalization.vocabulary.model.CmVocabularyProvider");	    
		return beanDescriptor;
	}
	
    public PropertyDescriptor[] getPropertyDescriptors()
    {
    	if (propertyDescriptors == null)
    	{    		
    	    propertyDescriptors = new PropertyDescriptor[]{
    	    		getFolderPropertyDescriptor(),
    	    		getNodeNamePropertyDescriptor()
					};	
    	}
    	return propertyDescriptors;
    }
    
    protected PropertyDescriptor getFolderPropertyDescriptor()
    {
    	PropertyDescriptor propertyDescriptor = null;
		try
		{
			// The null write method makes folder read-only; the constructor throws
			// IntrospectionException if CmResource lacks a matching getFolder reader.
			propertyDescriptor = new PropertyDescriptor("folder",CmResource.class,"getFolder",null);
			propertyDescriptor.setDisplayName("ibmpzn_folder");
			propertyDescriptor.setName("folder");
			propertyDescriptor.setShortDescription("Folder");
			// These named attributes are flags for code that reads this bean info; both properties
			// set the same two.
			propertyDescriptor.setValue("isSupportedInWhereClause",Boolean.TRUE);
			propertyDescriptor.setValue("ibmwcp.transient",Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			// On failure the method returns null, so getPropertyDescriptors would store a null
			// entry in its array.
			e.printStackTrace();
		}
		return propertyDescriptor;
    }
    
    protected PropertyDescriptor getNodeNamePropertyDescriptor()
    {
    	PropertyDescriptor propertyDescriptor = null;
		try
		{
			// Built the same way as folder, against the getNodeName reader.
			propertyDescriptor = new PropertyDescriptor("nodeName",CmResource.class,"getNodeName",null);
			propertyDescriptor.setDisplayName("ibmpzn_nodeName");
			propertyDescriptor.setName("nodeName");
			propertyDescriptor.setShortDescription("Node Name");
			propertyDescriptor.setValue("isSupportedInWhereClause",Boolean.TRUE);
			propertyDescriptor.setValue("ibmwcp.transient",Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return propertyDescriptor;
    }    
}
