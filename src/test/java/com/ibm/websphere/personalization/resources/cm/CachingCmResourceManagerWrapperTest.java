/*
 * Exercises CachingCmResourceManagerWrapper over a WcmGenericResourceManager restricted to the
 * Weather site area of the WebArticles collection. One test covers lookups by id, property, query
 * and query string. The others enable caching through the
 * resourceCollectionCache.enabledCollections property and detect cache hits by object identity:
 * assertSame means the same resource object came back, assertNotSame means a freshly read one.
 */
package com.ibm.websphere.personalization.resources.cm;

import static com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManagerTest.and;
import static com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManagerTest.condition;
import static com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManagerTest.names;
import static com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManagerTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.service.repository.CmRepositoryServiceImpl;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Constants;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import portal.MapRequestContext;

public class CachingCmResourceManagerWrapperTest {
	/**
	 * XPath over web content nodes classified as Component; the tests expect a single result,
	 * Masthead.
	 */
	private static final String COMPONENTS = "//element(*, ibmcontentwcm:webContent)[@ibmcontentwcm:classification = 'Component']";
	private final MapRequestContext request = new MapRequestContext(false);
	/**
	 * The true flag marks a preview request; the tests expect preview never to share cached
	 * objects with normal requests.
	 */
	private final MapRequestContext preview = new MapRequestContext(true);
	private final ResourceCollection articles = new CmRepositoryServiceImpl().findResourceCollection(null, "/pzn/collections/WebArticles", request);
	/**
	 * The site area condition restricts the wrapped manager to /Web Content/Weather. The wrapper
	 * receives the collection, whose name the cache setting must list.
	 */
	private final CachingCmResourceManagerWrapper domain = new CachingCmResourceManagerWrapper(new WcmGenericResourceManager(new Condition[] {
		condition(WcmGenericResourceManager.CMRESOURCE_WCMSITEAREA, Constants.OP_IN, new Value("/Web Content/Weather", Types.VARCHAR)) },
		articles.getProperties()), articles);

	@After
	public void disableCaching() {
		// Clears the property after each test so caching starts off in the next one.
		System.clearProperty("resourceCollectionCache.enabledCollections");
	}

	private static List list(Enumeration resources) {
		return Collections.list(resources);
	}

	@Test
	public void findsResourcesByIdPropertyQueryAndQueryString() throws Exception {
		assertEquals("Sun on Saturday", domain.findById("/contentRoot/WebLibrary/Content/Weather/Forecast", request).get("title"));
		// A missing id gives null rather than an exception.
		assertNull(domain.findById("/contentRoot/Missing", request));
		assertEquals(Arrays.asList("Forecast"), names(domain.findResourcesByProperty("title", "Sun on Saturday", request)));
		assertEquals(Collections.EMPTY_LIST, names(domain.findResourcesByProperty("title", "Council passes the budget", request)));
		assertEquals(Arrays.asList("Forecast"), names(domain.findResourcesByQuery(query(null), request)));
		assertEquals(Arrays.asList("Masthead"), names(domain.findResourcesByQueryString(COMPONENTS, request)));
		// A malformed query string surfaces as a RuntimeException.
		assertThrows(RuntimeException.class, () -> domain.findResourcesByQueryString("//element(*", request));
	}

	@Test
	public void servesQueryStringsFromTheCacheWhenEnabledAndNeverInPreview() {
		List uncached = list(domain.findResourcesByQueryString(COMPONENTS, request));
		// With the property unset, two identical calls return different objects, so nothing was
		// cached.
		assertNotSame(uncached.get(0), list(domain.findResourcesByQueryString(COMPONENTS, request)).get(0));

		// The setting is a comma-separated list; the space after the comma does not stop the
		// second entry from enabling this collection.
		System.setProperty("resourceCollectionCache.enabledCollections", "/pzn/collections/Other, " + articles.getCollectionName());
		String query = COMPONENTS + " order by @icm:title";
		// Running preview first and then finding a different object for the normal request shows
		// preview results are not stored for normal requests.
		List previewed = list(domain.findResourcesByQueryString(query, preview));
		List first = list(domain.findResourcesByQueryString(query, request));
		assertNotSame(previewed.get(0), first.get(0));
		// Passing 5 as a third argument still returns the one cached object.
		List second = list(domain.findResourcesByQueryString(query, request, 5));
		assertEquals(1, second.size());
		assertSame(first.get(0), second.get(0));
		assertSame(first.get(0), list(domain.findResourcesByQueryString(query, request)).get(0));
		// Once the cache is filled, preview still gets a freshly read object.
		assertNotSame(first.get(0), list(domain.findResourcesByQueryString(query, preview)).get(0));
		// The cached object is a CmResource whose properties can still be read.
		assertEquals("Daily News", ((CmResource)first.get(0)).get("title"));
	}

	@Test
	public void servesQueryResultsFromTheCachePerSiteArea() throws Exception {
		System.setProperty("resourceCollectionCache.enabledCollections", articles.getCollectionName());
		// CmQueryCallback renders this condition as jcr:like(@icm:title, 'S%'); the test expects
		// one match within Weather.
		SelectQuery query = query(and(condition("icm:title", Constants.OP_LIKE, new Value("S%", Types.VARCHAR))));
		List first = list(domain.findResourcesByQuery(query, request));
		assertEquals(1, first.size());
		assertSame(first.get(0), list(domain.findResourcesByQuery(query, request)).get(0));
		assertNotSame(first.get(0), list(domain.findResourcesByQuery(query, preview)).get(0));

		// A second wrapper over the same collection but limited to the News site area.
		CachingCmResourceManagerWrapper news = new CachingCmResourceManagerWrapper(new WcmGenericResourceManager(new Condition[] {
			condition(WcmGenericResourceManager.CMRESOURCE_WCMSITEAREA, Constants.OP_IN, new Value("/Web Content/News", Types.VARCHAR)) },
			articles.getProperties()), articles);
		// An empty result shows the Weather entry was not reused for News, so results are cached
		// per site area.
		assertEquals(Collections.EMPTY_LIST, names(news.findResourcesByQuery(query, request)));
	}
}
