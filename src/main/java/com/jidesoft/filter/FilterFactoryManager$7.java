/*
 * Builds wildcard filters for the name "endWith". The first argument is the pattern, and the
 * filter is switched to end-with mode with begin-with turned off.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$7 implements FilterFactory {
	final Class type;
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$7(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// The first argument must be a String, or the cast throws ClassCastException.
		WildcardFilter filter = new WildcardFilter((String) values[0]);
		// Both flags are set explicitly, so the mode never relies on the defaults set by
		// WildcardFilter's constructor.
		filter.setBeginWith(false);
		filter.setEndWith(true);
		return filter;
	}

	public Class[] getExpectedDataTypes() {
		return new Class[]{type};
	}

	public String getName() {
		return "endWith";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
