/*
 * Negates DateUtils.isLastWeek, so acceptCalendar answers true for any date outside last week.
 * equals compares no state: every instance of this exact class equals every other.
 */
package com.jidesoft.filter;

import com.jidesoft.utils.DateUtils;

import java.util.Calendar;

public class LastWeekFilter extends DateOrCalendarFilter {
    @Override
    boolean acceptCalendar(Calendar date) {
        return !DateUtils.isLastWeek(date);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj.getClass() == super.getClass()) {
            return true;
        } else {
            return false;
        }
    }
}
