// Stand-in for the commercial JIDE filter class com.jidesoft.filter.AllFilter (not served): keeps every value.
package com.jidesoft.filter;

public class AllFilter extends AbstractFilter {
    @Override
    public boolean isValueFiltered(Object value) {
        return false;
    }
}
