// Stand-in for the commercial JIDE combobox interface com.jidesoft.combobox.DateModel (not served): the calendar,
// format and valid range of the dates a date combo box or chooser offers.
package com.jidesoft.combobox;

import java.text.DateFormat;
import java.util.Calendar;

public interface DateModel {
    Calendar createCalendarInstance();

    boolean isValidDate(Calendar calendar);

    DateFormat getDateFormat();

    void setDateFormat(DateFormat format);

    void addDateModelListener(DateModelListener l);

    void removeDateModelListener(DateModelListener l);
}
