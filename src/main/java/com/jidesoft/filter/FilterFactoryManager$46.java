/*
 * Builds not-equal filters for one value of the configured type and reports that single operand as
 * not editable. The condition label comes from the resource key combined with the fixed name
 * "not.equal".
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$46 implements FilterFactoryWithEditProperty {
	final Class type;
	/**
	 * Passed with getName() to AbstractFilter.getConditionString to build the label for the given
	 * locale.
	 */
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$46(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// Only values[0] is read and it is cast to Comparable, so an empty call throws
		// ArrayIndexOutOfBoundsException and a non-Comparable value throws ClassCastException.
		return new NotEqualFilter((Comparable) values[0]);
	}

	public Class[] getExpectedDataTypes() {
		return new Class[]{type};
	}

	@Override
	public boolean[] getEditableProperties() {
		// One flag per entry of getExpectedDataTypes, so both arrays have length one.
		return new boolean[]{false};
	}

	public String getName() {
		return "not.equal";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
