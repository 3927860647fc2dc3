// Stand-in for the commercial JIDE filter interface com.jidesoft.filter.Filter (not served): decides whether a
// value is filtered out.
package com.jidesoft.filter;

public interface Filter {
    /** True when the value is removed by this filter. */
    boolean isValueFiltered(Object value);

    /** True when everything this filter keeps is also kept by the other filter. */
    boolean stricterThan(Filter filter);

    String getName();

    void setName(String name);

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
