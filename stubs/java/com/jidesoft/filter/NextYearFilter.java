// Stand-in for the commercial JIDE filter class com.jidesoft.filter.NextYearFilter (not served): keeps the dates
// for which DateUtils.isNextYear holds.
package com.jidesoft.filter;

import com.jidesoft.utils.DateUtils;

import java.util.Calendar;

public class NextYearFilter extends DateOrCalendarFilter {
    @Override
    boolean acceptCalendar(Calendar date) {
        return !DateUtils.isNextYear(date);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
