/*
 * Checks that CmClonedContext copies only the workspace and repository name attributes from a
 * source request, carries over its preview mode, and keeps its own attribute map apart from the
 * source.
 */
package com.ibm.websphere.personalization.resources.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import portal.MapRequestContext;

public class CmClonedContextTest {
	private static final String WORKSPACE = "ibmpersonalization:workspaceName";
	private static final String REPOSITORY = "ibmpersonalization:repositoryName";

	@Test
	public void keepsTheWorkspaceAndRepositoryNamesAndNothingElse() {
		// Built with true so that the clone's isPreviewMode result can be checked against it.
		MapRequestContext request = new MapRequestContext(true);
		request.setRequestAttribute(WORKSPACE, "ROOTWORKSPACE");
		request.setRequestAttribute(REPOSITORY, "main");
		request.setRequestAttribute("pzn.wcmEmbedded", "true");
		CmClonedContext clone = new CmClonedContext(request);
		assertEquals("ROOTWORKSPACE", clone.getRequestAttribute(WORKSPACE));
		assertEquals("main", clone.getRequestAttribute(REPOSITORY));
		assertNull(clone.getRequestAttribute("pzn.wcmEmbedded"));
		assertTrue(clone.isPreviewMode());

		// Removing a value from the clone must leave the source request's value in place.
		clone.removeRequestAttribute(WORKSPACE);
		assertNull(clone.getRequestAttribute(WORKSPACE));
		assertEquals("ROOTWORKSPACE", request.getRequestAttribute(WORKSPACE));
	}

	@Test
	public void skipsNamesThatAreMissingOrNotStrings() {
		MapRequestContext request = new MapRequestContext(false);
		// An Integer under the repository name is expected to be skipped rather than copied.
		request.setRequestAttribute(REPOSITORY, Integer.valueOf(1));
		CmClonedContext clone = new CmClonedContext(request);
		assertNull(clone.getRequestAttribute(WORKSPACE));
		assertNull(clone.getRequestAttribute(REPOSITORY));
		// Removing a name that was never copied must not throw.
		clone.removeRequestAttribute(WORKSPACE);
	}
}
