package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$71 implements FilterFactory {
    final Class type;
    final String resourceKey;
    final FilterFactoryManager filterFactoryManager;

    FilterFactoryManager$71(FilterFactoryManager manager, Class type, String resourceKey) {
        this.filterFactoryManager = manager;
        this.type = type;
        this.resourceKey = resourceKey;
    }

    @Override
    public Filter createFilter(Object... params) {
        // Both params must be Numbers. Fewer than two throws ArrayIndexOutOfBoundsException, and
        // another type throws ClassCastException.
        return new NotBetweenFilter((Number) params[0], (Number) params[1]);
    }

    @Override
    public Class[] getExpectedDataTypes() {
        // Two entries of type tell callers that createFilter expects exactly two values.
        return new Class[]{this.type, this.type};
    }

    @Override
    public String getName() {
        return "not.between";
    }

    @Override
    public String getConditionString(Locale locale) {
        // getName is passed along with resourceKey to build the localized text.
        return AbstractFilter.getConditionString(locale, this.resourceKey, this.getName());
    }
}
