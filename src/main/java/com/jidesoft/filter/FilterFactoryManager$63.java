/*
 * Produces an EmptyFilter under the name "empty". No operand types are declared, so callers pass
 * nothing and any arguments are ignored.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$63 implements FilterFactory {
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$63(FilterFactoryManager manager, String resourceKey) {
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
		// The label lookup combines the resource key with the fixed name.
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
