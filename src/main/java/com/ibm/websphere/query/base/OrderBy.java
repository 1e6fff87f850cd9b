package com.ibm.websphere.query.base;

/**
 * The order of a query's results, by its elements in turn.
 */
public class OrderBy {
	private final OrderByElement[] orderByElements;

	public OrderBy(OrderByElement... orderByElements) {
		this.orderByElements = orderByElements;
	}

	public OrderByElement[] getOrderByElements() {
		return orderByElements;
	}
}
