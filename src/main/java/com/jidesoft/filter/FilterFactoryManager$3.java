/*
 * Builds a negated membership filter by wrapping an InFilter in a NotFilter, and declares one
 * array-typed operand whose element type is set at construction.
 */
package com.jidesoft.filter;

import java.lang.reflect.Array;
import java.util.Locale;

    class FilterFactoryManager$3 implements FilterFactory {
        final Class type;
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$3(FilterFactoryManager owner, Class dataType, String key) {
            manager = owner;
            type = dataType;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            // A single array passed as one argument, as in createFilter((Object) new
            // Object[]{"a","b"}), is unwrapped so the set is {"a","b"}. Otherwise the arguments
            // themselves, as in ("a","b"), form the set. An empty call throws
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
        public String getName() {
            return "not.in";
        }

        @Override
        public String getConditionString(Locale locale) {
            return AbstractFilter.getConditionString(locale, resourceKey, getName());
        }
    }
