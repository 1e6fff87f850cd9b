/*
 * Tests CmRepositoryServiceImpl through the IRepositoryService interface against the sample
 * repository. It covers finding campaigns by date range, the rule mappings of a content spot,
 * rules by uuid or path, resource collections, events and application objects. It also checks rule
 * lookup on a request marked as embedded. Finally it checks the exception messages for nodes that
 * are missing, of the wrong type, unfinished, or in a workspace that does not exist.
 */
package com.ibm.websphere.personalization.service.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.rules.Rule;
import com.ibm.websphere.personalization.scheduler.Event;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import portal.MapRequestContext;

public class CmRepositoryServiceImplTest {
	private static final String WORKSPACE = "ibmpersonalization:workspaceName";
	private final MapRequestContext request = new MapRequestContext(false);
	/**
	 * JUnit makes a new instance per test, so workspace attributes set in one test do not carry
	 * over to another.
	 */
	private final IRepositoryService service = new CmRepositoryServiceImpl();

	/**
	 * Midnight UTC of the given yyyy-MM-dd day, so 2004-06-01 compares equal to a stored stop date
	 * of that day.
	 */
	private static Date date(String day) {
		return Date.from(Instant.parse(day + "T00:00:00Z"));
	}

	/**
	 * Joins each mapping's campaign path and rule path with a space, so mappings can be compared
	 * as strings.
	 */
	private static List rulePaths(RuleMapping[] mappings) {
		List paths = new ArrayList();
		for (RuleMapping mapping : mappings)
			paths.add(mapping.getCampaignPath() + " " + mapping.getRulePath());
		return paths;
	}

	/**
	 * Expects findRule to throw PersonalizationException and checks its message exactly.
	 */
	private void assertFailure(String message, String uuid, String path) {
		assertEquals(message, assertThrows(PersonalizationException.class, () -> service.findRule(uuid, path, request)).getMessage());
	}

	@Test
	public void findsTheDefaultCampaignFirstThenTheCampaignsThatSpanTheDates() {
		// With no name or dates, all three campaigns are returned, with the default one at index
		// 0.
		Campaign[] all = service.findCampaigns(null, null, null, request);
		assertEquals(3, all.length);
		assertEquals(CmRepositoryServiceImpl.NORMAL_VIEW_CAMPAIGN_NAME, all[0].getName());
		assertEquals("/pzn/campaigns/Spring", all[1].getName());
		assertEquals(5, all[1].getPriority());
		assertEquals(50, all[1].getSplit());
		assertEquals(date("2004-06-01"), all[1].getStopDate());

		// April 2004 lies inside the Spring period, so Spring is listed after the default.
		Campaign[] april = service.findCampaigns(null, date("2004-04-01"), date("2004-04-30"), request);
		assertEquals(2, april.length);
		assertEquals("/pzn/campaigns/Spring", april[1].getName());
		// Spring does not cover a range starting 2004-02-01, which leaves only the default
		// campaign.
		assertEquals(1, service.findCampaigns(null, date("2004-02-01"), date("2004-04-30"), request).length);
	}

	@Test
	public void findsTheRuleMappingsOfAContentSpotByUuidOrPath() {
		Date april = date("2004-04-15");
		// The default mapping comes first, then the mapping of the campaign active on the date.
		assertEquals(Arrays.asList("DEFAULT RULE MAPPING /pzn/rules/ShowWelcome", "/pzn/campaigns/Spring /pzn/rules/ShowNews"),
			rulePaths(service.findRuleMappings("spot-home", null, april, april, request)));
		Date january = date("2005-01-10");
		// The path has no leading slash, a doubled slash and a trailing slash, yet it still finds
		// HomeSpot.
		RuleMapping[] winter = service.findRuleMappings(null, "pzn//spots/HomeSpot/", january, january, request);
		assertEquals(Arrays.asList("DEFAULT RULE MAPPING /pzn/rules/ShowWelcome", "/pzn/campaigns/Winter /pzn/rules/ShowSports"), rulePaths(winter));
		// In January 2005 Winter, which starts 2004-12-01, takes the place of Spring, and its
		// split reads 0.
		assertEquals(0, winter[1].getSplit());
		assertEquals(date("2004-12-01"), winter[1].getStartDate());
		// A spot with no mappings gives an empty array, not null.
		assertEquals(0, service.findRuleMappings("spot-side", null, april, april, request).length);
	}

	@Test
	public void findsARuleByUuidThenByPath() throws Exception {
		// When both are given the uuid wins: rule-news gives ShowNews although the path names
		// ShowSports.
		Rule rule = service.findRule("rule-news", "/pzn/rules/ShowSports", request);
		assertEquals("/pzn/rules/ShowNews", rule.getPath());
		assertEquals("com.ibm.websphere.personalization.rules.PznXMLActionInterpreter", rule.getImplementor());
		assertEquals("<rule>show news</rule>", rule.getRuleXml());
		// An unknown uuid falls back to the path, here given without its leading slash.
		assertEquals("/pzn/rules/ShowSports", service.findRule("no-such-uuid", "pzn/rules/ShowSports", request).getPath());
	}

	@Test
	public void readsRulesFromTheRootWorkspaceWhenEmbeddedAndPutsTheWorkspaceBack() throws Exception {
		// With the request marked as embedded and the workspace set to default, the service must
		// still find SharedGreeting and afterwards restore the workspace attribute to default.
		request.setRequestAttribute("pzn.wcmEmbedded", "true");
		request.setRequestAttribute(WORKSPACE, "default");
		assertEquals("<rule>greet</rule>", service.findRule(null, "/pzn/rules/SharedGreeting", request).getRuleXml());
		assertEquals("default", request.getRequestAttribute(WORKSPACE));
	}

	@Test
	public void failsWithAMessageForWhatIsNotAUsableRule() {
		assertFailure("The rule was not found: no-such-uuid /pzn/rules/SharedGreeting", "no-such-uuid", "/pzn/rules/SharedGreeting");
		// The message carries the uuid, the path and the node type that is not a rule.
		assertFailure("The specified node is not a Personalization rule: spot-home /pzn/spots/HomeSpot ibmpersonalization:contentSpot", "spot-home", null);
		// A rule without an interpreter fails, and the missing uuid shows as null.
		assertFailure("The specified rule had no interpreter: null /pzn/rules/Unfinished", null, "/pzn/rules/Unfinished");
		request.setRequestAttribute(WORKSPACE, "NoSuchWorkspace");
		// An unknown workspace surfaces as a communication failure, not as a missing rule.
		assertFailure("Unable to communicate with the repository", "rule-news", null);
	}

	@Test
	public void findsResourceCollectionsWithTheirProperties() {
		ResourceCollection articles = service.findResourceCollection(null, "/pzn/collections/WebArticles", request);
		// The collection node's properties come back as the collection's Properties.
		assertEquals("com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManager", articles.getManagerClass());
		assertEquals("Content", articles.getProperties().getProperty("pzn/contentClassification"));
		assertEquals("ibmcontentwcm:webContent", articles.getProperties().getProperty("pzn/nodeType"));
		// A rule node is not a collection, so it yields null just as a missing path does.
		assertNull(service.findResourceCollection(null, "/pzn/rules/ShowNews", request));
		assertNull(service.findResourceCollection(null, "/pzn/collections/Missing", request));

		ResourceCollection[] all = service.findAllResourceCollections(request);
		// Two collections exist, and TeamDocuments is the second.
		assertEquals(2, all.length);
		assertEquals("/pzn/collections/TeamDocuments", all[1].getCollectionName());
	}

	@Test
	public void findsEventsAndApplicationObjects() throws Exception {
		Event event = service.findEvent("/pzn/events/Nightly", request);
		// An event holds two rule paths, a user rule and an event rule.
		assertEquals("/pzn/rules/ShowNews", event.getUserRulePath());
		assertEquals("/pzn/rules/ShowSports", event.getEventRulePath());
		assertNull(service.findEvent("/pzn/events/Missing", request));

		assertEquals(2, service.findAllApplicationObjects(request).length);
		assertEquals("com.example.Cart", service.findApplicationObject(null, "Shopper's Cart", request).getClassName());
		// When a path is given, it takes precedence over the name.
		assertEquals("UserProfile", service.findApplicationObject("pzn/applicationObjects/UserProfile", "Shopper's Cart", request).getName());
		assertNull(service.findApplicationObject(null, "Nobody", request));
		// Giving neither a path nor a name, or a path that does not exist, throws, whereas an
		// unknown name returns null.
		assertThrows(PersonalizationException.class, () -> service.findApplicationObject(null, null, request));
		assertThrows(PersonalizationException.class, () -> service.findApplicationObject("/pzn/Missing", null, request));
	}
}
