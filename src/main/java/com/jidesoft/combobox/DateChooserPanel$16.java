/*
 * Key action that passes the panel's focused calendar date to changeSelection, together with
 * whether the menu-shortcut key was held and whether Shift was held.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;

class DateChooserPanel$16 extends AbstractAction {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$16(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        Calendar calendar = this.dateChooserPanel._focusedCalendar;
        // When no date has focus, the action does nothing.
        if (calendar == null)
            return;
        Date date = calendar.getTime();
        // Modifier bit 1 is ActionEvent.SHIFT_MASK, so the last argument is true only while Shift
        // is down.
        this.dateChooserPanel.changeSelection(date, JideSwingUtilities.isMenuShortcutKeyDown(event),
                (1 & event.getModifiers()) != 0 );
    }
}
