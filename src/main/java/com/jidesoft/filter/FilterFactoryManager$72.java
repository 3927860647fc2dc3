/*
 * Supplies the "all" condition: createFilter ignores its arguments and returns a new AllFilter,
 * and getConditionString resolves the label from resourceKey and the name "all".
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$72 implements FilterFactory {
    final String resourceKey;
    final FilterFactoryManager filterFactoryManager;

    FilterFactoryManager$72(FilterFactoryManager manager, String resourceKey) {
        this.filterFactoryManager = manager;
        this.resourceKey = resourceKey;
    }

    @Override
    public Filter createFilter(Object... params) {
        return new AllFilter();
    }

    @Override
    public Class[] getExpectedDataTypes() {
        // The empty array signals that createFilter reads no parameters at all.
        return new Class[0];
    }

    @Override
    public String getName() {
        return "all";
    }

    @Override
    public String getConditionString(Locale locale) {
        // getName is passed along with resourceKey to build the localized text.
        return AbstractFilter.getConditionString(locale, this.resourceKey, this.getName());
    }
}
