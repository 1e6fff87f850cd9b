package com.ibm.websphere.query.base;

/**
 * Selects the resources of a table that match a predicate, in an order, up to a limit.
 */
public class SelectQuery implements Query {
	private PredicateBase predicate;
	private From from;
	private OrderBy orderBy;
	private Limit limit;

	public SelectQuery() {
	}

	/** A copy that shares the parts of the query. */
	public SelectQuery(SelectQuery query) {
		predicate = query.predicate;
		from = query.from;
		orderBy = query.orderBy;
		limit = query.limit;
	}

	public PredicateBase getPredicate() {
		return predicate;
	}

	public void setPredicate(PredicateBase predicate) {
		this.predicate = predicate;
	}

	public void setFrom(From from) {
		this.from = from;
	}

	public OrderBy getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(OrderBy orderBy) {
		this.orderBy = orderBy;
	}

	/** The limit, or null for all results. */
	public Limit getLimit() {
		return limit;
	}

	public void setLimit(Limit limit) {
		this.limit = limit;
	}
}
