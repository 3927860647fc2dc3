/*
 * Builds greater-than filters for one numeric value of the configured type. It implements plain
 * FilterFactory, so no editability flags are offered.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$65 implements FilterFactory {
	final Class type;
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$65(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// Requires a Number in values[0]; a missing argument throws ArrayIndexOutOfBoundsException
		// and other types throw ClassCastException.
		return new GreaterThanFilter((Number) values[0]);
	}

	public Class[] getExpectedDataTypes() {
		return new Class[]{type};
	}

	public String getName() {
		return "greater";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
