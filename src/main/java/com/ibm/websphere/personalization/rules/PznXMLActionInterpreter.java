package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByElement;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * Gathers the resources that a rule's actions give.
 */
public class PznXMLActionInterpreter {
	/** Adds each resource under its id; an element that is not a resource fails. */
	public static void addToResults(Enumeration resources, RuleResultSet results) throws PersonalizationException {
		while (resources.hasMoreElements()) {
			Object resource = resources.nextElement();
			if (!(resource instanceof Resource))
				throw new PersonalizationException("Not a resource: {0}", new String[] { String.valueOf(resource) });
			results.put(((Resource)resource).getId(), resource);
		}
	}

	/**
	 * Sorts the results by the order's elements in turn, missing values first. A value is the
	 * resource's bean property of the name where its bean info has one, else its get.
	 */
	public static void resortResults(OrderBy orderBy, RuleResultSet results) {
		Comparator order = (a, b) -> 0;
		for (OrderByElement element : orderBy.getOrderByElements()) {
			Comparator byElement = Comparator.comparing(resource -> getValue((Resource)resource, element.getAttributeName()),
				Comparator.nullsFirst((x, y) -> x.getClass() == y.getClass() && x instanceof Comparable ? ((Comparable)x).compareTo(y) : x.toString().compareTo(y.toString())));
			order = order.thenComparing(element.isAscending() ? byElement : byElement.reversed());
		}
		List sorted = new ArrayList(results.values());
		sorted.sort(order);
		results.clear();
		for (Object resource : sorted)
			results.put(((Resource)resource).getId(), resource);
	}

	private static Object getValue(Resource resource, String name) {
		try {
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(resource.getClass()).getPropertyDescriptors()) {
				if (descriptor.getName().equals(name) && descriptor.getReadMethod() != null)
					return descriptor.getReadMethod().invoke(resource);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + name + " of " + resource.getId(), e);
		}
		return resource.get(name);
	}
}
