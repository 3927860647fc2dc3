// Stand-in for the commercial JIDE filter class com.jidesoft.filter.ThisYearFilter (not served): keeps the dates
// for which DateUtils.isThisYear holds.
package com.jidesoft.filter;

import com.jidesoft.utils.DateUtils;

import java.util.Calendar;

public class ThisYearFilter extends DateOrCalendarFilter {
    @Override
    boolean acceptCalendar(Calendar date) {
        return !DateUtils.isThisYear(date);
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
