/*
 * Produces an AllFilter with no operands. Arguments to createFilter are ignored, and the condition
 * label comes from the resource key and the name "all".
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$58 implements FilterFactory {
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$58(FilterFactoryManager manager, String resourceKey) {
		this.manager = manager;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		return new AllFilter();
	}

	public Class[] getExpectedDataTypes() {
		// No operand types are declared because the filter takes no values.
		return new Class[]{};
	}

	public String getName() {
		return "all";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
