package com.ibm.workplace.wcm.pzn.resources;

import java.util.Collections;
import java.util.Map;

/**
 * Knows the node types of web content management.
 */
public class WcmContentHelperManager {
	private static final WcmContentHelperManager INSTANCE = new WcmContentHelperManager();

	public static WcmContentHelperManager getInstance() {
		return INSTANCE;
	}

	/** Adds the node types beyond the site areas whose uuid can anchor a site area query: content items. */
	public void addSiteAreaNodetypes(Map nodeTypes) {
		nodeTypes.put("ibmcontentwcm:webContent", Collections.EMPTY_SET);
	}
}
