/*
 * Wraps a query's results and records each element as it is handed out. When hasMoreElements first
 * reports the end, it puts the recorded elements into cache type 0 of the collection under the
 * key.
 */
package com.ibm.websphere.personalization.resources.cache;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Passes results through and, once all are read, stores them in the collection's cache under
 * the key.
 */
public class EnumerationProxy implements Enumeration {
	private final Enumeration enumeration;
	private final String collectionName;
	private final String key;
	private final Vector read = new Vector();
	private boolean stored;

	public EnumerationProxy(Enumeration enumeration, String collectionName, String key) {
		this.enumeration = enumeration;
		this.collectionName = collectionName;
		this.key = key;
	}

	public synchronized boolean hasMoreElements() {
		boolean more = enumeration.hasMoreElements();
		// The stored flag keeps later end checks from writing again; a caller that stops reading
		// early stores nothing.
		if (!more && !stored) {
			CacheManager.put(CacheManager.getCacheName(collectionName, (short)0), key, read.elements());
			stored = true;
		}
		return more;
	}

	public synchronized Object nextElement() {
		Object element = enumeration.nextElement();
		read.add(element);
		return element;
	}
}
