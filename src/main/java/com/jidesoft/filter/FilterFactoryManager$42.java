/*
 * Creates a filter for one fixed calendar month, given as an index at construction, and renders
 * its condition text by putting that month's localized name into a message pattern.
 */
package com.jidesoft.filter;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

    class FilterFactoryManager$42 implements FilterFactory {
        /**
         * Used as a Calendar.MONTH value, which is zero-based: 0 is January and 11 is December.
         */
        final int month;
        final String resourceKey;
        final FilterFactoryManager manager;

        FilterFactoryManager$42(FilterFactoryManager owner, int monthIndex, String key) {
            manager = owner;
            month = monthIndex;
            resourceKey = key;
        }

        @Override
        public Filter createFilter(Object... arguments) {
            return new MonthFilter(month);
        }

        @Override
        public Class[] getExpectedDataTypes() {
            return new Class[0];
        }

        @Override
        public String getName() {
            // The name includes the index, for example "month 0" for January, so factories for
            // different months have different names.
            return "month " + month;
        }

        @Override
        public String getConditionString(Locale locale) {
            // Looks up the fixed "month" entry rather than getName(), because getName() varies
            // with the index.
            String pattern = AbstractFilter.getConditionString(locale, resourceKey, "month");
            // Starts from the current date; the fields set below, 5 and 2, are
            // Calendar.DAY_OF_MONTH and Calendar.MONTH.
            Calendar calendar = Calendar.getInstance();
            // day of month first, so switching the month cannot roll over into the next one
            calendar.set(5, 1);
            calendar.set(2, month);
            // The pattern "MMMMM" gives the full month name, for example "March" for month 2 with
            // Locale.US, and that name is the first MessageFormat argument.
            return MessageFormat.format(pattern, new SimpleDateFormat("MMMMM", locale).format(calendar.getTime()));
        }
    }
