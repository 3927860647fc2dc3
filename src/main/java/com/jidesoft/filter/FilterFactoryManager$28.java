/*
 * Creates a tomorrow filter that takes no operand, and produces its condition text from the stored
 * key and the name "tomorrow".
 */
package com.jidesoft.filter;

import java.util.Locale;

    class FilterFactoryManager$28 implements FilterFactory {
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$28(FilterFactoryManager owner, String key) {
            manager = owner;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            // Any arguments are ignored, because the filter is built without operands.
            return new TomorrowFilter();
        }

        @Override
        public Class[] getExpectedDataTypes() {
            // An empty array tells callers that no operand values need to be collected.
            return new Class[0];
        }

        @Override
        public String getName() {
            return "tomorrow";
        }

        @Override
        public String getConditionString(Locale locale) {
            return AbstractFilter.getConditionString(locale, resourceKey, getName());
        }
    }
