/*
 * Builds not-equal filters for one numeric value of the configured type. It uses plain
 * FilterFactory, so no editable-property flags are exposed.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$60 implements FilterFactory {
	final Class type;
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$60(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// Only values[0] is used and it must be a Number; createFilter(3, 4) compares against 3
		// alone.
		return new NotEqualFilter((Number) values[0]);
	}

	public Class[] getExpectedDataTypes() {
		return new Class[]{type};
	}

	public String getName() {
		return "not.equal";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
