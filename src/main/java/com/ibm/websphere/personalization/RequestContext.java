package com.ibm.websphere.personalization;

/**
 * The request being personalized, handed in by the portal that hosts this code.
 */
public interface RequestContext {
	public Object getRequestAttribute(String key);
	public void setRequestAttribute(String key, Object value);
	public void removeRequestAttribute(String key);
	public boolean isPreviewMode();
}
