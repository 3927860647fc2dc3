/*
 * Supplies the "contain" condition: createFilter turns the first parameter into a WildcardFilter
 * with both begin and end flags cleared, and getConditionString resolves the label from
 * resourceKey and the name.
 */
package com.jidesoft.filter;

import java.util.Locale;

class FilterFactoryManager$8 implements FilterFactory {
    final Class type;
    final String resourceKey;
    final FilterFactoryManager filterFactoryManager;

    FilterFactoryManager$8(FilterFactoryManager manager, Class type, String resourceKey) {
        this.filterFactoryManager = manager;
        this.type = type;
        this.resourceKey = resourceKey;
    }

    @Override
    public Filter createFilter(Object... params) {
        // Only params[0] is read; an empty array throws ArrayIndexOutOfBoundsException and a
        // non-String throws ClassCastException, whatever type holds.
        WildcardFilter wf = new WildcardFilter((String) params[0]);
        // Both flags are cleared so the pattern is not tied to the start or end of the value.
        wf.setBeginWith(false);
        wf.setEndWith(false);
        return wf;
    }

    @Override
    public Class[] getExpectedDataTypes() {
        return new Class[]{this.type};
    }

    @Override
    public String getName() {
        return "contain";
    }

    @Override
    public String getConditionString(Locale locale) {
        // getName is passed along with resourceKey to build the localized text.
        return AbstractFilter.getConditionString(locale, this.resourceKey, this.getName());
    }
}
