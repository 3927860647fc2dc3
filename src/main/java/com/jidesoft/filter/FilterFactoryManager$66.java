/*
 * Produces the negation of an EmptyFilter under "not.empty". No values are required, and any given
 * to createFilter are ignored.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$66 implements FilterFactory {
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$66(FilterFactoryManager manager, String resourceKey) {
		this.manager = manager;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		return new NotFilter(new EmptyFilter());
	}

	public Class[] getExpectedDataTypes() {
		// The empty array signals that no operands are needed.
		return new Class[]{};
	}

	public String getName() {
		return "not.empty";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
