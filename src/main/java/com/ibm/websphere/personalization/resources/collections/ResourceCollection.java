package com.ibm.websphere.personalization.resources.collections;

import java.util.Properties;

/**
 * A resource collection: the classes that find, hold and translate its resources, and the
 * properties that configure its manager. The collection is named by its repository path.
 */
public class ResourceCollection {
	private final String collectionName;
	private final String predefinedType;
	private final String resourceClass;
	private final String managerClass;
	private final String domainClass;
	private final String translatorClass;
	private final Properties properties;

	public ResourceCollection(String path, String predefinedType, String resourceClass, String managerClass,
			String domainClass, String translatorClass, Properties properties) {
		this.collectionName = path;
		this.predefinedType = predefinedType;
		this.resourceClass = resourceClass;
		this.managerClass = managerClass;
		this.domainClass = domainClass;
		this.translatorClass = translatorClass;
		this.properties = properties;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public String getPredefinedType() {
		return predefinedType;
	}

	public String getResourceClass() {
		return resourceClass;
	}

	public String getManagerClass() {
		return managerClass;
	}

	public String getDomainClass() {
		return domainClass;
	}

	public String getTranslatorClass() {
		return translatorClass;
	}

	public Properties getProperties() {
		return properties;
	}
}
