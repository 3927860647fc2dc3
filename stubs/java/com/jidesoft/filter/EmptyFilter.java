// Stand-in for the commercial JIDE filter class com.jidesoft.filter.EmptyFilter (not served): keeps only empty
// values: null or an empty string.
package com.jidesoft.filter;

public class EmptyFilter extends AbstractFilter {
    @Override
    public boolean isValueFiltered(Object value) {
        Object val = groupValue(value);
        return !(val == null || (val instanceof CharSequence && ((CharSequence) val).length() == 0));
    }
}
