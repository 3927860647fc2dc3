// Stand-in for the commercial JIDE filter class com.jidesoft.filter.LessThanFilter (not served): keeps the
// values below its value; numbers compare as doubles, a null value is kept.
package com.jidesoft.filter;

public class LessThanFilter extends EqualFilter {
    public LessThanFilter() {
    }

    public LessThanFilter(Object value) {
        super(value);
    }

    @Override
    public boolean isValueFiltered(Object value) {
        Object val = groupValue(value);
        if (val == null) {
            return false;
        }
        Integer n = BetweenFilter.compare(val, _value);
        return n == null || n >= 0;
    }

    @Override
    public boolean stricterThan(Filter filter) {
        if (filter == null || filter.getClass() != getClass()) {
            return false;
        }
        Integer n = BetweenFilter.compare(_value, ((LessThanFilter) filter).getValue());
        return n != null && n <= 0;
    }
}
