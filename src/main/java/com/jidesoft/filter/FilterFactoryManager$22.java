/*
 * Builds a not-equal filter from one operand and produces its condition text, and it also reports
 * the editable flags for that operand.
 */
package com.jidesoft.filter;

import java.util.Locale;

    class FilterFactoryManager$22 implements FilterFactoryWithEditProperty {
        final Class type;
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$22(FilterFactoryManager owner, Class dataType, String key) {
            manager = owner;
            type = dataType;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            // Reads only the first argument; an empty call throws ArrayIndexOutOfBoundsException.
            return new NotEqualFilter(arguments[0]);
        }

        @Override
        public Class[] getExpectedDataTypes() {
            return new Class[]{type};
        }

        @Override
        public boolean[] getEditableProperties() {
            // Holds one false flag, the same length as the one-element array from
            // getExpectedDataTypes.
            return new boolean[]{false};
        }

        @Override
        public String getName() {
            // The dotted name is also what getConditionString passes as the lookup name.
            return "not.equal";
        }

        @Override
        public String getConditionString(Locale locale) {
            return AbstractFilter.getConditionString(locale, resourceKey, getName());
        }
    }
