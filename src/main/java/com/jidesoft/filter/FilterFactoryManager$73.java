package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$73 implements FilterFactory {
    final Class type;
    final String resourceKey;
    final FilterFactoryManager filterFactoryManager;

    FilterFactoryManager$73(FilterFactoryManager manager, Class type, String resourceKey) {
        this.filterFactoryManager = manager;
        this.type = type;
        this.resourceKey = resourceKey;
    }

    @Override
    public Filter createFilter(Object... params) {
        // params[0] is cast to String whatever type is. A non-String throws
        // ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
        return new EqualFilter((String) params[0]);
    }

    @Override
    public Class[] getExpectedDataTypes() {
        return new Class[]{this.type};
    }

    @Override
    public String getName() {
        return "equal";
    }

    @Override
    public String getConditionString(Locale locale) {
        // getName is passed along with resourceKey to build the localized text.
        return AbstractFilter.getConditionString(locale, this.resourceKey, this.getName());
    }
}
