/*
 * Builds a membership filter over a set of values, declares one array-typed operand whose element
 * type is set at construction, and reports one editable flag.
 */
package com.jidesoft.filter;

import java.lang.reflect.Array;
import java.util.Locale;

    class FilterFactoryManager$33 implements FilterFactoryWithEditProperty {
        final Class type;
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$33(FilterFactoryManager owner, Class dataType, String key) {
            manager = owner;
            type = dataType;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            // A lone array argument, as in createFilter((Object) new Object[]{1, 2}), is unwrapped
            // so the set is {1, 2}. Otherwise the arguments, as in (1, 2), are the set. Calling
            // with no arguments throws ArrayIndexOutOfBoundsException.
            if (arguments[0] instanceof Object[]) {
                return new InFilter((Object[]) arguments[0]);
            }
            return new InFilter(arguments);
        }

        @Override
        public Class[] getExpectedDataTypes() {
            // A zero-length array is made only for its class, so a type of Integer gives
            // Integer[].class.
            return new Class[]{Array.newInstance(type, 0).getClass()};
        }

        @Override
        public boolean[] getEditableProperties() {
            // Holds one false flag, the same length as the one-element expected-types array.
            return new boolean[]{false};
        }

        @Override
        public String getName() {
            return "in";
        }

        @Override
        public String getConditionString(Locale locale) {
            return AbstractFilter.getConditionString(locale, resourceKey, getName());
        }
    }
