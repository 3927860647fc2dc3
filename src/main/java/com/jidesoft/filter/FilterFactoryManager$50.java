/*
 * Produces a NotFilter around an EmptyFilter under the name "not.empty". No operand types are
 * declared, and any values given to createFilter are ignored.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$50 implements FilterFactory {
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$50(FilterFactoryManager manager, String resourceKey) {
		this.manager = manager;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		return new NotFilter(new EmptyFilter());
	}

	public Class[] getExpectedDataTypes() {
		// An empty array tells callers that no input values are required for this condition.
		return new Class[]{};
	}

	public String getName() {
		return "not.empty";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
