/*
 * Hides values at or below a stored bound: isValueFiltered returns true for a value to drop,
 * meaning a null value, one not above _value, or one that cannot be compared. An optional object
 * grouper first maps each value to the one compared. Numbers are compared as doubles; other values
 * fall back to Comparable. stricterThan checks a filter of the same class against this bound, and
 * equals matches two such filters by their values.
 */
package com.jidesoft.filter;

import com.jidesoft.swing.JideSwingUtilities;

public class GreaterThanFilter extends EqualFilter {
    public GreaterThanFilter() {
    }

    public GreaterThanFilter(Object value) {
        super(value);
    }

    @Override
    public boolean isValueFiltered(Object v) {
     
            Object val = v;
            // When a grouper is set, its result replaces the raw value for every later test.
            if (this.getObjectGrouper() != null) {
                val = this.getObjectGrouper().getValue(v);
            }

            // A null value is filtered out even when _value is null.
            if (val == null) {
                return true;
            } else {
                boolean isComparable;
                if (val instanceof Number) {
                    if (this._value instanceof Number) {
                        // Both sides pass through doubleValue so mixed Number types compare by
                        // magnitude; with bound 10, value 10 gives n = 0 and is filtered, while
                        // 10.5 gives n = 1 and is kept.
                        double d1 = ((Number) val).doubleValue();
                        double d2 = ((Number) this._value).doubleValue();
                        int n = d1 < d2 ? -1 : (d1 == d2 ? 0 : 1);
                        return (n <= 0);
                    }

                    isComparable = val instanceof Comparable;
                } else {
                    isComparable = val instanceof Comparable;
                }

                // The null check on _value comes first because Comparable.compareTo(null) is
                // expected to throw NullPointerException.
                if (isComparable && this._value != null) {
                    Comparable<Object> c1 = (Comparable<Object>) val;
                    int n = c1.compareTo(this._value);
                    return (n <= 0);
                } else {
                    // Reached when val is not Comparable or _value is null; a null _value fails
                    // this instanceof test and ends in true.
                    boolean flag = this._value instanceof Comparable;
                    if (flag) {
                        Comparable<Object> c2 = (Comparable<Object>) this._value;
                        int n = c2.compareTo(val);
                        return (n > 0);
                    } else {
                        return true;
                    }
                }
            }
        
    }

    @Override
    public boolean stricterThan(Filter filter) {
       
            if (this.getClass() == filter.getClass()) {
                Object val2 = ((GreaterThanFilter) filter).getValue();
                boolean isComparable;
                if (val2 instanceof Number) {
                    if (this._value instanceof Number) {
                        double d1 = ((Number) this._value).doubleValue();
                        double d2 = ((Number) val2).doubleValue();
                        int n = d1 > d2 ? 1 : (d1 == d2 ? 0 : -1);
                        // True when this bound is at least the other's: this at 5 and the other at
                        // 3 give n = 1, and values above 5 are also above 3.
                        return (n >= 0);
                    }

                    isComparable = val2 instanceof Comparable;
                } else {
                    isComparable = val2 instanceof Comparable;
                }

                if (isComparable && this._value != null) {
                    // Here the other filter's value does the comparing, so n <= 0 means this bound
                    // is not below it.
                    int n = ((Comparable)val2).compareTo(this._value);
                    return (n <= 0);
                }

                isComparable = this._value instanceof Comparable;

                if (isComparable) {
                    int n = ((Comparable)this._value).compareTo(val2);
                    return (n >= 0);
                }

                return false;
            } else {
                return false;
            }
     
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj.getClass() == super.getClass()) {
            // super.getClass() yields the runtime class, so only exact class matches go on to
            // compare values.
            return JideSwingUtilities.equals(this.getValue(), ((GreaterThanFilter)obj).getValue(), true) ? true : false;
        } else {
            return false;
        }
    }
}
