/*
 * Builds a range filter from two bounds of the same type and produces its localized condition text
 * from the stored message key.
 */
package com.jidesoft.filter;

import java.util.Locale;

    class FilterFactoryManager$25 implements FilterFactory {
        final Class type;
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$25(FilterFactoryManager owner, Class dataType, String key) {
            manager = owner;
            type = dataType;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            // The first argument is the first bound and the second argument is the second bound;
            // fewer than two throws ArrayIndexOutOfBoundsException, and extras are ignored.
            return new BetweenFilter(arguments[0], arguments[1]);
        }

        @Override
        public Class[] getExpectedDataTypes() {
            // Two entries, one per bound, matching the two arguments that createFilter reads.
            return new Class[]{type, type};
        }

        @Override
        public String getName() {
            return "between";
        }

        @Override
        public String getConditionString(Locale locale) {
            return AbstractFilter.getConditionString(locale, resourceKey, getName());
        }
    }
