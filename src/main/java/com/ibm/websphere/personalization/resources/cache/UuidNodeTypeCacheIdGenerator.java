package com.ibm.websphere.personalization.resources.cache;

/**
 * Keys of the node types by uuid.
 */
public class UuidNodeTypeCacheIdGenerator {
	public static String getId(String uuid) {
		return "uuid:" + uuid;
	}
}
