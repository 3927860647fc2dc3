// Stand-in for the commercial JIDE filter class com.jidesoft.filter.NotBetweenFilter (not served): removes the
// values from its first value to its second.
package com.jidesoft.filter;

public class NotBetweenFilter extends BetweenFilter {
    public NotBetweenFilter() {
    }

    public NotBetweenFilter(Object value1, Object value2) {
        super(value1, value2);
    }

    @Override
    public boolean isValueFiltered(Object value) {
        return isBetween(groupValue(value));
    }

    @Override
    public boolean stricterThan(Filter filter) {
        return false;
    }
}
