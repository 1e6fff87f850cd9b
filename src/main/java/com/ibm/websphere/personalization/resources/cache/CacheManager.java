package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.PersConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * The caches of the personalization runtime, in memory and named. An Enumeration put into a
 * cache is held as the list of its elements, and each get gives a new Enumeration over them.
 */
public class CacheManager {
	/** The cache of node types by uuid. */
	public static final String UUID_NODE_TYPE_CACHE_NAME = "ibmpznnt:uuidNodeType";
	private static final Map caches = new HashMap();

	/** The list that an Enumeration is held as. */
	private static class Results extends ArrayList {
		Results(Enumeration enumeration) {
			super(Collections.list(enumeration));
		}
	}

	/** The name of the cache of the given type for a collection or purpose. */
	public static String getCacheName(String name, short type) {
		return name + "#" + type;
	}

	private static synchronized Map getCache(String cacheName) {
		if (!caches.containsKey(cacheName))
			caches.put(cacheName, Collections.synchronizedMap(new HashMap()));
		return (Map)caches.get(cacheName);
	}

	public static Object get(String cacheName, String key) {
		Object value = getCache(cacheName).get(key);
		return value instanceof Results ? Collections.enumeration((Results)value) : value;
	}

	public static void put(String cacheName, String key, Object value) {
		getCache(cacheName).put(key, value instanceof Enumeration ? new Results((Enumeration)value) : value);
	}

	/**
	 * Whether query results of the collection are cached: the setting
	 * resourceCollectionCache.enabledCollections lists the names of those collections, by commas.
	 */
	public static boolean isCacheEnabled(String collectionName) {
		return Arrays.asList(PersConfig.getString("resourceCollectionCache.enabledCollections", "").split("\\s*,\\s*")).contains(collectionName);
	}
}
