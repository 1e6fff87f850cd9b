/*
 * Checks the English labels RepositoryProperties gives for node types, property names, node and
 * library names, and paths. It also checks what each lookup returns when no label exists: the key
 * itself, null, or a default image.
 */
package com.ibm.websphere.personalization.resources.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class RepositoryPropertiesTest {
	private final RepositoryProperties properties = new RepositoryProperties(Locale.ENGLISH);

	@Test
	public void givesLabelsForTypesNamesAndPaths() {
		assertEquals("Folder", properties.getNodeType("icm:folder"));
		assertEquals("Personalization rule", properties.getExtendedNodeType("ibmpersonalization:rule"));
		assertEquals("Document", properties.getExtendedNodeType("lotus:collaborativeDocument"));
		assertEquals("A folder of documents", properties.getTypeDescription("icm:folder"));
		assertEquals("images/document.gif", properties.getImageUri("lotus:collaborativeDocument"));
		assertEquals("Title", properties.getPropertyName("icm:title"));
		assertEquals("Content", properties.getNodeName("contentRoot"));
		assertEquals("Team Documents", properties.getLibraryName("Documents"));
		// Each path segment is labelled as a node name, so contentRoot becomes Content while
		// Documents stays as it is rather than taking the library label Team Documents.
		assertEquals("/Content/Documents", properties.getPathName("/contentRoot/Documents"));
		// The root path alone is labelled Repository.
		assertEquals("Repository", properties.getPathName("/"));
	}

	@Test
	public void fallsBackWhenAKeyIsMissing() {
		assertEquals("icm:unknown", properties.getNodeType("icm:unknown"));
		assertEquals("x:unknown", properties.getExtendedNodeType("x:unknown"));
		assertEquals("Personalization spot", properties.getExtendedNodeType("ibmpersonalization:spot"));
		assertNull(properties.getTypeDescription("x:unknown"));
		assertEquals("images/node.gif", properties.getImageUri("x:unknown"));
		assertEquals("x:other", properties.getPropertyName("x:other"));
		// With false the key is not returned as a fallback, so a missing label gives null.
		assertNull(properties.getPropertyName("x:other", false));
		assertEquals("Other", properties.getNodeName("Other"));
		assertEquals("Other", properties.getLibraryName("Other"));
		// For a path that does not start at the root, only the last segment's label is expected,
		// with contentRoot giving Content.
		assertEquals("Content", properties.getPathName("./x/contentRoot"));
	}
}
