package com.ibm.websphere.personalization.resources.cache;

/**
 * Keys of the uuid and path conversions: "u" and a uuid for its path, "p" and a path for its uuid.
 */
public class UuidPathConversionCacheIdGenerator {
	public static String getId(String prefix, String value) {
		return prefix + ":" + value;
	}
}
