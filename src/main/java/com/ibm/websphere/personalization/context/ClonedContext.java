package com.ibm.websphere.personalization.context;

import com.ibm.websphere.personalization.RequestContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A copy of a request context that outlives the request: it keeps the preview mode of the
 * original and holds request attributes of its own, starting with none.
 */
public class ClonedContext implements RequestContext, Serializable {
	private final boolean previewMode;
	private final Map attributes = new HashMap();

	public ClonedContext(RequestContext requestContext) {
		previewMode = requestContext.isPreviewMode();
	}

	public Object getRequestAttribute(String key) {
		return attributes.get(key);
	}

	public void setRequestAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void removeRequestAttribute(String key) {
		attributes.remove(key);
	}

	public boolean isPreviewMode() {
		return previewMode;
	}
}
