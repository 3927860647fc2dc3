// Stand-in for the commercial JIDE filter class com.jidesoft.filter.NotEqualFilter (not served): removes the
// values equal to its value.
package com.jidesoft.filter;

public class NotEqualFilter extends EqualFilter {
    public NotEqualFilter() {
    }

    public NotEqualFilter(Object value) {
        super(value);
    }

    @Override
    public boolean isValueFiltered(Object value) {
        return valuesEqual(groupValue(value), _value);
    }
}
