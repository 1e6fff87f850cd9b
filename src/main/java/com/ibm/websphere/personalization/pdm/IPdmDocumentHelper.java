package com.ibm.websphere.personalization.pdm;

/**
 * Names the node types of the document libraries of one release.
 */
public interface IPdmDocumentHelper {
	public String getDocumentNodeType();
	public String getLibraryNodeType();
}
