// Stand-in for the commercial JIDE filter class com.jidesoft.filter.DateOrCalendarFilter (not served): the base
// of the date range filters; turns a Date, Calendar or millisecond value into a Calendar for acceptCalendar,
// which returns true when the date is filtered out.
package com.jidesoft.filter;

import java.util.Calendar;
import java.util.Date;

public abstract class DateOrCalendarFilter extends AbstractFilter {
    /** True when the date is removed. */
    abstract boolean acceptCalendar(Calendar date);

    @Override
    public boolean isValueFiltered(Object value) {
        Object val = groupValue(value);
        Calendar calendar;
        if (val instanceof Calendar) {
            calendar = (Calendar) val;
        } else if (val instanceof Date) {
            calendar = Calendar.getInstance();
            calendar.setTime((Date) val);
        } else if (val instanceof Long) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis((Long) val);
        } else {
            return true;
        }
        return acceptCalendar(calendar);
    }
}
