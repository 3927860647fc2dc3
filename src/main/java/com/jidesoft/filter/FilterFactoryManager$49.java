/*
 * Produces an EmptyFilter that takes no operands. Arguments passed to createFilter are ignored,
 * and the list of expected data types is empty.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$49 implements FilterFactory {
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$49(FilterFactoryManager manager, String resourceKey) {
		this.manager = manager;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		return new EmptyFilter();
	}

	public Class[] getExpectedDataTypes() {
		return new Class[]{};
	}

	public String getName() {
		return "empty";
	}

	public String getConditionString(Locale locale) {
		// The label is looked up from the resource key together with the fixed name "empty".
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
