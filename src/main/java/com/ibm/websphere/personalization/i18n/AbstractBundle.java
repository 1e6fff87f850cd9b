package com.ibm.websphere.personalization.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized strings from a resource bundle, with a nested bundle to fall back on.
 */
public abstract class AbstractBundle {
	private ResourceBundle bundle;
	private AbstractBundle nestedBundle;

	/** Loads the subclass's default bundle. */
	public AbstractBundle(Locale locale) {
		this(locale, null);
	}

	public AbstractBundle(Locale locale, String bundleName) {
		try {
			bundle = ResourceBundle.getBundle(bundleName == null ? getDefaultBundleName() : bundleName, locale);
		} catch (MissingResourceException e) {
			bundle = null;
		}
	}

	protected abstract String getDefaultBundleName();

	public void setNestedBundle(AbstractBundle nestedBundle) {
		this.nestedBundle = nestedBundle;
	}

	/** This bundle's string for the key, else the nested bundle's, else null. */
	public String getStringForKey(String key) {
		if (bundle != null && bundle.containsKey(key))
			return bundle.getString(key);
		return nestedBundle == null ? null : nestedBundle.getStringForKey(key);
	}
}
