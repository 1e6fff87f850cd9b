package portal;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.cm.CachingCmResourceManagerWrapper;
import com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManager;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.service.repository.CmRepositoryServiceImpl;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Constants;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByElement;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.sql.Types;
import java.time.Instant;
import java.util.Date;
import java.util.Enumeration;

/*
 * Stand-in for the portal that hosts this code: it opens the content (the sample in
 * stubs/content, or the folder given as the argument) and prints the campaigns, the rule
 * mappings of the home content spot on 15 April 2004, and the web content of the News site area.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			System.setProperty("cm.repository.location", args[0]);
		RequestContext request = new MapRequestContext(false);
		IRepositoryService service = new CmRepositoryServiceImpl();

		for (Campaign campaign : service.findCampaigns(null, null, null, request))
			System.out.println("campaign " + campaign.getName() + ", priority " + campaign.getPriority());

		Date day = Date.from(Instant.parse("2004-04-15T00:00:00Z"));
		for (RuleMapping mapping : service.findRuleMappings(null, "/pzn/spots/HomeSpot", day, day, request))
			System.out.println("rule mapping " + mapping.getCampaignPath() + " -> " + mapping.getRulePath());

		ResourceCollection articles = service.findResourceCollection(null, "/pzn/collections/WebArticles", request);
		Condition siteArea = new Condition(new Attribute(WcmGenericResourceManager.CMRESOURCE_WCMSITEAREA), Constants.OP_IN, new Value("/Web Content/News", Types.VARCHAR));
		CachingCmResourceManagerWrapper domain = new CachingCmResourceManagerWrapper(
			new WcmGenericResourceManager(new Condition[] { siteArea }, articles.getProperties()), articles);
		SelectQuery query = new SelectQuery();
		query.setOrderBy(new OrderBy(new OrderByElement("title", true)));
		for (Enumeration resources = domain.findResourcesByQuery(query, request); resources.hasMoreElements(); ) {
			Resource resource = (Resource)resources.nextElement();
			System.out.println("web content " + resource.getId() + ": " + resource.get("title"));
		}
	}
}
