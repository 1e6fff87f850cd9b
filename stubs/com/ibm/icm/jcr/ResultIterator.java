package com.ibm.icm.jcr;

import java.util.List;
import java.util.NoSuchElementException;

import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.query.QueryResult;
import javax.jcr.query.QueryResultIterator;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: a
 * small in-memory repository behind the draft javax.jcr API, read from document-view XML.
 */
class ResultIterator implements NodeIterator, PropertyIterator, QueryResultIterator {
	private final List items;
	private int next;

	ResultIterator(List items) {
		this.items = items;
	}

	public long getSize() {
		return items.size();
	}

	public boolean hasNext() {
		return next < items.size();
	}

	private Object nextItem() {
		if (!hasNext())
			throw new NoSuchElementException();
		return items.get(next++);
	}

	public javax.jcr.Node nextNode() {
		return (javax.jcr.Node)nextItem();
	}

	public Property nextProperty() {
		return (Property)nextItem();
	}

	public QueryResult nextQueryResult() {
		javax.jcr.Node node = nextNode();
		return () -> node;
	}
}
