/*
 * Supplies the "not.contain" condition: createFilter builds the same unanchored WildcardFilter as
 * "contain" and wraps it in a NotFilter to invert its result, while getConditionString resolves
 * the label from resourceKey and the name.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$9 implements FilterFactory {
    final Class type;
    final String resourceKey;
    final FilterFactoryManager filterFactoryManager;

    FilterFactoryManager$9(FilterFactoryManager manager, Class type, String resourceKey) {
        this.filterFactoryManager = manager;
        this.type = type;
        this.resourceKey = resourceKey;
    }

    @Override
    public Filter createFilter(Object... params) {
        // Only params[0] is read; an empty array or a non-String argument throws before any filter
        // is built.
        WildcardFilter wf = new WildcardFilter((String) params[0]);
        wf.setBeginWith(false);
        wf.setEndWith(false);
        // The wildcard is fully configured before wrapping, since the NotFilter only holds the
        // finished filter.
        return new NotFilter(wf);
    }

    @Override
    public Class[] getExpectedDataTypes() {
        return new Class[]{this.type};
    }

    @Override
    public String getName() {
        return "not.contain";
    }

    @Override
    public String getConditionString(Locale locale) {
        // getName is passed along with resourceKey to build the localized text.
        return AbstractFilter.getConditionString(locale, this.resourceKey, this.getName());
    }
}
