package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.query.callbacks.CmQueryCallback;

/**
 * Renders query parts as the text of cache keys. The XPath that CmQueryCallback renders is
 * stable for equal parts and differs for different ones, so it serves as that text.
 */
public class QueryCacheKeyCallback extends CmQueryCallback {
}
