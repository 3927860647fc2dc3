// Stand-in for the commercial JIDE filter class com.jidesoft.filter.BetweenFilter (not served): keeps the
// values from its first value to its second, both included.
package com.jidesoft.filter;

public class BetweenFilter extends AbstractFilter {
    protected Object _value1;
    protected Object _value2;

    public BetweenFilter() {
    }

    public BetweenFilter(Object value1, Object value2) {
        _value1 = value1;
        _value2 = value2;
    }

    public Object getValue1() { return _value1; }
    public void setValue1(Object value) { _value1 = value; }
    public Object getValue2() { return _value2; }
    public void setValue2(Object value) { _value2 = value; }

    /** Compares two values: numbers as doubles, else as Comparables; null when they can't be compared. */
    @SuppressWarnings("unchecked")
    static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            try {
                return ((Comparable<Object>) a).compareTo(b);
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    protected boolean isBetween(Object value) {
        Integer low = compare(value, _value1);
        Integer high = compare(value, _value2);
        return low != null && high != null && low >= 0 && high <= 0;
    }

    @Override
    public boolean isValueFiltered(Object value) {
        return !isBetween(groupValue(value));
    }

    @Override
    public boolean stricterThan(Filter filter) {
        if (filter == null || filter.getClass() != getClass()) {
            return false;
        }
        BetweenFilter other = (BetweenFilter) filter;
        Integer low = compare(_value1, other._value1);
        Integer high = compare(_value2, other._value2);
        return low != null && high != null && low >= 0 && high <= 0;
    }
}
