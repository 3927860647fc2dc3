/*
 * Builds wildcard filters for the name "beginWith". The first argument is the pattern, and the
 * filter is switched to begin-with mode with end-with turned off.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$6 implements FilterFactory {
	final Class type;
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$6(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// The cast requires a String, so any other first argument throws ClassCastException.
		WildcardFilter filter = new WildcardFilter((String) values[0]);
		// Both flags are set explicitly, so the result does not depend on the defaults set by
		// WildcardFilter's constructor.
		filter.setBeginWith(true);
		filter.setEndWith(false);
		return filter;
	}

	public Class[] getExpectedDataTypes() {
		return new Class[]{type};
	}

	public String getName() {
		return "beginWith";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
