/*
 * Runs CmResourceManager queries against the sample repository and checks which document node
 * names come back and in what order. The manager is limited by its pzn/nodeType property to
 * collaborative documents. Folder conditions are given either as a uuid: reference or as a path,
 * and are combined with other conditions, orderings and a limit.
 */
package com.ibm.websphere.personalization.resources.cm;

import static com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManagerTest.and;
import static com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManagerTest.condition;
import static com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManagerTest.names;
import static com.ibm.websphere.personalization.resources.cm.WcmGenericResourceManagerTest.query;
import static org.junit.Assert.assertEquals;

import com.ibm.websphere.query.base.Constants;
import com.ibm.websphere.query.base.Limit;
import com.ibm.websphere.query.base.OrderByElement;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import portal.MapRequestContext;

public class CmResourceManagerTest {
	private final MapRequestContext request = new MapRequestContext(false);
	/**
	 * Only the pzn/nodeType entry is set, so no other collection property shapes these results.
	 */
	private final CmResourceManager documents = new CmResourceManager(Collections.singletonMap("pzn/nodeType", "lotus:collaborativeDocument"));

	@Test
	public void findsTheDocumentsOfAFolderGivenByUuid() throws Exception {
		assertEquals(Arrays.asList("Q1 Summary", "Q2 Summary"), names(documents.findResourcesByQuery(
			query(condition("folder", Constants.OP_EQ, new Value("uuid:folder-reports", Types.VARCHAR)), new OrderByElement("title", true)), request)));
	}

	@Test
	public void findsDocumentsByFolderPathWithOtherConditionsAndOrders() throws Exception {
		// Only Welcome is returned for the Team folder, so the documents in its Reports subfolder
		// do not count as being in it.
		assertEquals(Arrays.asList("Welcome"), names(documents.findResourcesByQuery(
			query(condition("folder", Constants.OP_EQ, new Value("/contentRoot/Documents/Team", Types.VARCHAR))), request)));
		assertEquals(Arrays.asList("Q2 Summary"), names(documents.findResourcesByQuery(query(and(
			condition("folder", Constants.OP_EQ, new Value("/contentRoot/Documents/Team/Reports", Types.VARCHAR)),
			condition("icm:description", Constants.OP_EQ, new Value("Sales grew", Types.VARCHAR)))), request)));
		// A null predicate selects every document, and descending node names give Welcome, then Q2
		// Summary, then Q1 Summary.
		assertEquals(Arrays.asList("Welcome", "Q2 Summary", "Q1 Summary"), names(documents.findResourcesByQuery(
			query(null, new OrderByElement("nodeName", false)), request)));
		SelectQuery firstByName = query(null, new OrderByElement("nodeName", true));
		// The limit applies after sorting, so of Q1 Summary, Q2 Summary and Welcome only Q1
		// Summary is left.
		firstByName.setLimit(new Limit(1));
		assertEquals(Arrays.asList("Q1 Summary"), names(documents.findResourcesByQuery(firstByName, request)));
		// The property is named without its icm: prefix and still matches the description Start
		// here.
		assertEquals(Arrays.asList("Welcome"), names(documents.findResourcesByProperty("description", "Start here", request)));
	}
}
