// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.DefaultDateModel (not served): a DateModel
// with an optional minimum and maximum date and an optional format.
package com.jidesoft.combobox;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;

public class DefaultDateModel implements DateModel {
    private DateFormat dateFormat;
    private Calendar minDate;
    private Calendar maxDate;
    private final List<DateModelListener> listeners = new ArrayList<DateModelListener>();

    public DefaultDateModel() {
    }

    public DefaultDateModel(Calendar minDate, Calendar maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public Calendar createCalendarInstance() {
        return Calendar.getInstance();
    }

    public boolean isValidDate(Calendar calendar) {
        if (calendar == null) {
            return true;
        }
        return (minDate == null || !calendar.before(minDate)) && (maxDate == null || !calendar.after(maxDate));
    }

    public DateFormat getDateFormat() { return dateFormat; }

    public void setDateFormat(DateFormat format) {
        dateFormat = format;
        fireDateModelChanged();
    }

    public Calendar getMinDate() { return minDate; }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
        fireDateModelChanged();
    }

    public Calendar getMaxDate() { return maxDate; }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
        fireDateModelChanged();
    }

    public void addDateModelListener(DateModelListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeDateModelListener(DateModelListener l) {
        listeners.remove(l);
    }

    protected void fireDateModelChanged() {
        EventObject event = new EventObject(this);
        for (DateModelListener l : new ArrayList<DateModelListener>(listeners)) {
            l.dateModelChanged(event);
        }
    }
}
