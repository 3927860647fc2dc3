/*
 * Builds "not in" filters by wrapping an InFilter in a NotFilter. The values may be spread as
 * arguments or given as one array, and the expected data type is an array of the configured
 * element type.
 */
package com.jidesoft.filter;

import java.lang.reflect.Array;
import java.util.Locale;

class FilterFactoryManager$48 implements FilterFactoryWithEditProperty {
	final Class type;
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$48(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// a single array argument carries the values itself
		if (values[0] instanceof Object[]) {
			return new NotFilter(new InFilter((Object[]) values[0]));
		}
		else {
			return new NotFilter(new InFilter(values));
		}
	}

	public Class[] getExpectedDataTypes() {
		// Array.newInstance turns the element type into its array class, so Integer becomes
		// Integer[].class.
		return new Class[]{
			Array.newInstance(type, 0).getClass()
		};
	}

	@Override
	public boolean[] getEditableProperties() {
		return new boolean[]{false};
	}

	public String getName() {
		return "not.in";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
