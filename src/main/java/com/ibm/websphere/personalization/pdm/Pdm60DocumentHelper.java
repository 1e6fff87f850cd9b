package com.ibm.websphere.personalization.pdm;

/**
 * The node types of the 6.0 document libraries.
 */
public class Pdm60DocumentHelper implements IPdmDocumentHelper {
	public String getDocumentNodeType() {
		return "lotus:collaborativeDocument";
	}

	public String getLibraryNodeType() {
		return "icm:documentLibrary";
	}
}
