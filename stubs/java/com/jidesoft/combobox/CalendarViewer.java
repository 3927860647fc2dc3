// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.CalendarViewer (not served): several
// DateChooserPanels side by side, one month after the other, sharing one selection model.
package com.jidesoft.combobox;

import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.JPanel;

public class CalendarViewer extends JPanel {
    private final DateChooserPanel[] panels;

    public CalendarViewer(DateModel model, int rows, int columns) {
        super(new GridLayout(rows, columns, 4, 4));
        panels = new DateChooserPanel[rows * columns];
        DateSelectionModel selection = new DefaultDateSelectionModel();
        Calendar month = model.createCalendarInstance();
        for (int i = 0; i < panels.length; i++) {
            panels[i] = new DateChooserPanel(model, false, false, false, getLocale());
            panels[i].setSelectionModel(selection);
            panels[i].setDisplayMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
            month.add(Calendar.MONTH, 1);
            add(panels[i]);
        }
    }

    public DateChooserPanel[] getDateChooserPanels() {
        return panels;
    }
}
