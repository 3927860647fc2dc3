// Stand-in for the commercial JIDE combobox interface com.jidesoft.combobox.DateSelectionModel (not served): the
// selected days of a date chooser.
package com.jidesoft.combobox;

import java.util.Date;

public interface DateSelectionModel {
    Date getSelectedDate();

    void setSelectedDate(Date date);

    Date[] getSelectedDates();

    boolean isSelected(Date date);

    void addSelectionInterval(Date from, Date to);

    void removeSelectionInterval(Date from, Date to);

    void clearSelection();

    boolean isSelectionEmpty();

    void setValueIsAdjusting(boolean adjusting);

    boolean getValueIsAdjusting();

    void addDateSelectionListener(DateSelectionListener l);

    void removeDateSelectionListener(DateSelectionListener l);
}
