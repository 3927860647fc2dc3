// Stand-in for the commercial JIDE filter interface com.jidesoft.filter.FilterFactoryWithEditProperty (not
// served): a filter factory that tells which of its expected values can be typed in.
package com.jidesoft.filter;

public interface FilterFactoryWithEditProperty extends FilterFactory {
    boolean[] getEditableProperties();
}
