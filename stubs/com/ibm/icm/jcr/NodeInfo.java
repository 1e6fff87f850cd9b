package com.ibm.icm.jcr;

import java.io.Serializable;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: a
 * small in-memory repository behind the draft javax.jcr API, read from document-view XML.
 */
public class NodeInfo implements Serializable {
	private final String uuid;
	private final String path;
	private final String nodeType;

	NodeInfo(String uuid, String path, String nodeType) {
		this.uuid = uuid;
		this.path = path;
		this.nodeType = nodeType;
	}

	public String toString() {
		return nodeType + " " + path + " " + uuid;
	}
}
