/*
 * Builds a less-or-equal filter from one operand value and produces its localized condition text,
 * using the data type and message key given at construction.
 */
package com.jidesoft.filter;

import java.util.Locale;

    class FilterFactoryManager$24 implements FilterFactory {
        final Class type;
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$24(FilterFactoryManager owner, Class dataType, String key) {
            manager = owner;
            type = dataType;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            // Only the first argument is read and extra ones are ignored; calling with no
            // arguments throws ArrayIndexOutOfBoundsException.
            return new LessOrEqualFilter(arguments[0]);
        }

        @Override
        public Class[] getExpectedDataTypes() {
            // One operand, of the type fixed by the constructor.
            return new Class[]{type};
        }

        @Override
        public String getName() {
            return "lessOrEqual";
        }

        @Override
        public String getConditionString(Locale locale) {
            return AbstractFilter.getConditionString(locale, resourceKey, getName());
        }
    }
