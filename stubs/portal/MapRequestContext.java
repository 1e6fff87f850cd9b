package portal;

import com.ibm.websphere.personalization.RequestContext;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the portal that hosts this code: the request context that it hands in, over a map.
 */
public class MapRequestContext implements RequestContext {
	private final Map attributes = new HashMap();
	private final boolean previewMode;

	public MapRequestContext(boolean previewMode) {
		this.previewMode = previewMode;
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
