// Stand-in for the commercial JIDE filter interface com.jidesoft.filter.FilterFactory (not served): creates
// one kind of filter from the values a user enters.
package com.jidesoft.filter;

import java.util.Locale;

public interface FilterFactory {
    Filter createFilter(Object... values);

    /** The types of the values createFilter expects, one per value. */
    Class[] getExpectedDataTypes();

    String getName();

    String getConditionString(Locale locale);
}
