/*
 * Builds "in" filters that match a set of values, accepting them either spread as arguments or
 * packed in one array. The expected data type is an array of the configured element type.
 */
package com.jidesoft.filter;

import java.lang.reflect.Array;
import java.util.Locale;

class FilterFactoryManager$47 implements FilterFactoryWithEditProperty {
	final Class type;
	final String resourceKey;
	final FilterFactoryManager manager;

	FilterFactoryManager$47(FilterFactoryManager manager, Class type, String resourceKey) {
		this.manager = manager;
		this.type = type;
		this.resourceKey = resourceKey;
	}

	public Filter createFilter(Object... values) {
		// a single array argument carries the values itself
		if (values[0] instanceof Object[]) {
			return new InFilter((Object[]) values[0]);
		}
		else {
			return new InFilter(values);
		}
	}

	public Class[] getExpectedDataTypes() {
		// A zero-length instance is made only to get its class, so String yields String[].class.
		return new Class[]{
			Array.newInstance(type, 0).getClass()
		};
	}

	@Override
	public boolean[] getEditableProperties() {
		return new boolean[]{false};
	}

	public String getName() {
		return "in";
	}

	public String getConditionString(Locale locale) {
		return AbstractFilter.getConditionString(locale, resourceKey, getName());
	}
}
