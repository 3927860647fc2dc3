/*
 * Builds an equality filter from one operand, declares that operand's type from the constructor,
 * and reports one editable flag for it.
 */
package com.jidesoft.filter;

import java.util.Locale;

    class FilterFactoryManager$45 implements FilterFactoryWithEditProperty {
        final Class type;
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$45(FilterFactoryManager owner, Class dataType, String key) {
            manager = owner;
            type = dataType;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            // The first argument is cast to Comparable, so a value that does not implement it
            // throws ClassCastException here. An empty call throws ArrayIndexOutOfBoundsException.
            return new EqualFilter((Comparable) arguments[0]);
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
            return "equal";
        }

        @Override
        public String getConditionString(Locale locale) {
            return AbstractFilter.getConditionString(locale, resourceKey, getName());
        }
    }
