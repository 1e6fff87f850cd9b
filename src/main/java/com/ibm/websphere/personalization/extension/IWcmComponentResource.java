package com.ibm.websphere.personalization.extension;

import javax.jcr.Node;

/**
 * This interface stores a WCM component resource.
 *
 */
public interface IWcmComponentResource
{
	/**
	 * Gives the JCR node of this resource; get reads a value by name.
	 */
	public Node getNode();
	public Object get( String name );
}
