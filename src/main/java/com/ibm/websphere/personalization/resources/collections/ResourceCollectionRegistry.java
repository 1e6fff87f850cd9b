package com.ibm.websphere.personalization.resources.collections;

/**
 * The registry of resource collections. The repository service reads the collections and logs
 * under this class's name.
 */
public class ResourceCollectionRegistry {
}
