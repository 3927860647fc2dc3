// Stand-in for the commercial JIDE filter class com.jidesoft.filter.NotFilter (not served): removes what its
// inner filter keeps, and keeps what it removes.
package com.jidesoft.filter;

public class NotFilter extends AbstractFilter {
    private Filter filter;

    public NotFilter() {
    }

    public NotFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() { return filter; }

    public void setFilter(Filter filter) { this.filter = filter; }

    @Override
    public boolean isValueFiltered(Object value) {
        return filter != null && !filter.isValueFiltered(value);
    }
}
