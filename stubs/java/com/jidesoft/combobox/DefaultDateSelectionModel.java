// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.DefaultDateSelectionModel (not served):
// keeps the selected days (as the start of each day) and tells its listeners of changes, once at the end of an
// adjusting run.
package com.jidesoft.combobox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class DefaultDateSelectionModel implements DateSelectionModel {
    private final TreeSet<Date> selected = new TreeSet<Date>();
    /** the date last selected, with its time of day */
    private Date leadDate;
    private boolean adjusting;
    private boolean changedWhileAdjusting;
    private final List<DateSelectionListener> listeners = new ArrayList<DateSelectionListener>();

    static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public Date getSelectedDate() {
        if (leadDate != null && selected.contains(startOfDay(leadDate))) {
            return leadDate;
        }
        return selected.isEmpty() ? null : selected.first();
    }

    public void setSelectedDate(Date date) {
        selected.clear();
        leadDate = date;
        if (date != null) {
            selected.add(startOfDay(date));
        }
        changed();
    }

    public Date[] getSelectedDates() {
        return selected.toArray(new Date[0]);
    }

    public boolean isSelected(Date date) {
        return date != null && selected.contains(startOfDay(date));
    }

    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    private void forEachDay(Date from, Date to, boolean add) {
        if (from == null || to == null) {
            return;
        }
        Date first = startOfDay(from.before(to) ? from : to);
        Date last = startOfDay(from.before(to) ? to : from);
        Calendar c = Calendar.getInstance();
        c.setTime(first);
        while (!c.getTime().after(last)) {
            if (add) {
                selected.add(c.getTime());
            } else {
                selected.remove(c.getTime());
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void addSelectionInterval(Date from, Date to) {
        forEachDay(from, to, true);
        leadDate = to;
        changed();
    }

    public void removeSelectionInterval(Date from, Date to) {
        forEachDay(from, to, false);
        changed();
    }

    public void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            changed();
        }
    }

    public void setValueIsAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
        if (!adjusting && changedWhileAdjusting) {
            changedWhileAdjusting = false;
            fireSelectionChanged(new DateSelectionEvent(this));
        }
    }

    public boolean getValueIsAdjusting() { return adjusting; }

    private void changed() {
        if (adjusting) {
            changedWhileAdjusting = true;
        } else {
            fireSelectionChanged(new DateSelectionEvent(this));
        }
    }

    public void addDateSelectionListener(DateSelectionListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeDateSelectionListener(DateSelectionListener l) {
        listeners.remove(l);
    }

    public void fireSelectionChanged(DateSelectionEvent event) {
        for (DateSelectionListener l : new ArrayList<DateSelectionListener>(listeners)) {
            l.valueChanged(event);
        }
    }
}
