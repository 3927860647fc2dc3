// Stand-in for the commercial JIDE filter class com.jidesoft.filter.ThisWeekFilter (not served): keeps the dates
// for which DateUtils.isThisWeek holds.
package com.jidesoft.filter;

import com.jidesoft.utils.DateUtils;

import java.util.Calendar;

public class ThisWeekFilter extends DateOrCalendarFilter {
    @Override
    boolean acceptCalendar(Calendar date) {
        return !DateUtils.isThisWeek(date);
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
