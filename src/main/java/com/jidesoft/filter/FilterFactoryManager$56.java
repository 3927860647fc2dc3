/*
 * Builds between filters from two Comparable bounds of the configured type. Both operands are
 * expected to have that type, and both are flagged as not editable.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$56 implements FilterFactoryWithEditProperty {
	final Class type;
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$56(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// values[0] and values[1] are read in that order as the two bounds, so fewer than two
		// arguments throws ArrayIndexOutOfBoundsException.
		return new BetweenFilter((Comparable) values[0], (Comparable) values[1]);
	}

	public Class[] getExpectedDataTypes() {
		return new Class[]{type, type};
	}

	@Override
	public boolean[] getEditableProperties() {
		// Two flags, one per entry of getExpectedDataTypes.
		return new boolean[]{false, false};
	}

	public String getName() {
		return "between";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
