// Stand-in for the commercial JIDE filter class com.jidesoft.filter.EqualFilter (not served): keeps the values
// equal to its value; the base of the comparing filters.
package com.jidesoft.filter;

import com.jidesoft.swing.JideSwingUtilities;

public class EqualFilter extends AbstractFilter {
    protected Object _value;

    public EqualFilter() {
    }

    public EqualFilter(Object value) {
        _value = value;
    }

    public Object getValue() { return _value; }

    public void setValue(Object value) { _value = value; }

    /** Numbers are equal when their double values are; other values by equals. */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return JideSwingUtilities.equals(a, b, true);
    }

    @Override
    public boolean isValueFiltered(Object value) {
        return !valuesEqual(groupValue(value), _value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && JideSwingUtilities.equals(_value, ((EqualFilter) obj)._value, true);
    }

    @Override
    public int hashCode() {
        return _value == null ? 0 : _value.hashCode();
    }
}
