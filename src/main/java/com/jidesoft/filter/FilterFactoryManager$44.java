/*
 * Builds a negated membership filter by wrapping an InFilter in a NotFilter. It declares one
 * array-typed operand whose element type is set at construction, and reports one editable flag.
 */
package com.jidesoft.filter;

import java.lang.reflect.Array;
import java.util.Locale;

    class FilterFactoryManager$44 implements FilterFactoryWithEditProperty {
        final Class type;
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$44(FilterFactoryManager owner, Class dataType, String key) {
            manager = owner;
            type = dataType;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            // A single array passed as one argument, as in createFilter((Object) new
            // Object[]{"x","y"}), is unwrapped so the excluded set is {"x","y"}. Otherwise the
            // arguments themselves form the set. An empty call throws
            // ArrayIndexOutOfBoundsException.
            if (arguments[0] instanceof Object[]) {
                return new NotFilter(new InFilter((Object[]) (Object[]) arguments[0]));
            }
            return new NotFilter(new InFilter(arguments));
        }

        @Override
        public Class[] getExpectedDataTypes() {
            // A zero-length array is created only for its class, so a type of String yields
            // String[].class.
            return new Class[]{Array.newInstance(type, 0).getClass()};
        }

        @Override
        public boolean[] getEditableProperties() {
            // Holds one false flag, the same length as the one-element expected-types array.
            return new boolean[]{false};
        }

        @Override
        public String getName() {
            return "not.in";
        }

        @Override
        public String getConditionString(Locale locale) {
            return AbstractFilter.getConditionString(locale, resourceKey, getName());
        }
    }
