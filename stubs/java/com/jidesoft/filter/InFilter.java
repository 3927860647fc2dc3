// Stand-in for the commercial JIDE filter class com.jidesoft.filter.InFilter (not served): keeps the values
// that are one of its values.
package com.jidesoft.filter;

public class InFilter extends AbstractFilter {
    private Object[] values;

    public InFilter() {
        this(new Object[0]);
    }

    public InFilter(Object[] values) {
        this.values = values == null ? new Object[0] : values;
    }

    public Object[] getValues() { return values; }

    public void setValues(Object[] values) { this.values = values == null ? new Object[0] : values; }

    @Override
    public boolean isValueFiltered(Object value) {
        Object val = groupValue(value);
        for (Object v : values) {
            if (EqualFilter.valuesEqual(val, v)) {
                return false;
            }
        }
        return true;
    }
}
