// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.DateExComboBox (not served): the in-tree
// DateComboBox with the Date accessors and format setter the program uses.
package com.jidesoft.combobox;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateExComboBox extends DateComboBox {
    public DateExComboBox() {
        super();
    }

    public DateExComboBox(DateModel model) {
        super(model);
    }

    /** The selected date, or null. */
    public Date getDate() {
        Object item = getSelectedItem();
        if (item instanceof Calendar) {
            return ((Calendar) item).getTime();
        }
        return item instanceof Date ? (Date) item : null;
    }

    public void setDate(Date date) {
        setSelectedItem(date);
    }

    public Calendar getCalendar() {
        Object item = getSelectedItem();
        return item instanceof Calendar ? (Calendar) item : null;
    }

    public void setCalendar(Calendar calendar) {
        setSelectedItem(calendar);
    }

    /** The format the date is shown and typed in; null for the default one. */
    public void setFormat(DateFormat format) {
        getDateModel().setDateFormat(format);
        if (getEditor() != null) {
            getEditor().setItem(getSelectedItem());
        }
    }
}
