/*
 * Builds greater-than filters against one Comparable value of the configured type. That operand is
 * flagged as not editable, and the label comes from the resource key and the name "greater".
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$51 implements FilterFactoryWithEditProperty {
	final Class type;
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$51(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// Only values[0] is read and extra arguments are ignored; a missing or non-Comparable
		// first argument makes the call throw.
		return new GreaterThanFilter((Comparable) values[0]);
	}

	public Class[] getExpectedDataTypes() {
		return new Class[]{type};
	}

	@Override
	public boolean[] getEditableProperties() {
		// The single flag matches the single type returned by getExpectedDataTypes.
		return new boolean[]{false};
	}

	public String getName() {
		return "greater";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
