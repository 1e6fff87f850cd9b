package com.ibm.icm.jcr;

import java.io.InputStream;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: a
 * small in-memory repository behind the draft javax.jcr API, read from document-view XML.
 */
public class BinaryValue extends javax.jcr.BinaryValue {
	private final String mimeType;

	public BinaryValue(InputStream stream, String mimeType) {
		super(stream);
		this.mimeType = mimeType;
	}

	public String toString() {
		return super.toString() + ", " + mimeType;
	}
}
