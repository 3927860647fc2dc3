// Stand-in for the commercial JIDE filter class com.jidesoft.filter.MonthFilter (not served): keeps the dates
// in one month of any year; the month is zero-based like Calendar.MONTH.
package com.jidesoft.filter;

import java.util.Calendar;

public class MonthFilter extends DateOrCalendarFilter {
    private int month;

    public MonthFilter() {
    }

    public MonthFilter(int month) {
        this.month = month;
    }

    public int getMonth() { return month; }

    public void setMonth(int month) { this.month = month; }

    @Override
    boolean acceptCalendar(Calendar date) {
        return date.get(Calendar.MONTH) != month;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((MonthFilter) obj).month == month;
    }

    @Override
    public int hashCode() {
        return month;
    }
}
