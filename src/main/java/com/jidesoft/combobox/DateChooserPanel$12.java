/*
 * Mouse handling for choosing dates by pressing and dragging over date cells, including drags that
 * cross into the other panels of the same calendar viewer. A press stores the clicked cell's date
 * as both anchor and lead. A drag sets a new lead and rewrites the selection on every panel of the
 * viewer. A release clears anchor and lead and ends mouse selection on each panel. Date cells are
 * found through each panel's _componentDates map from component to date. A drag does nothing until
 * a press has set _anchorDate.
 */
package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

class DateChooserPanel$12 implements MouseInputListener {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$12(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void mouseClicked(MouseEvent event) {
    }

    /**
     * Ends the gesture by clearing the adjusting flag that the press set and resetting anchor and
     * lead to null, so a later drag is ignored until a new press. Mouse selection then ends on the
     * owning panel and on every other panel of the viewer.
     */
    public void mouseReleased(MouseEvent event) {
        this.dateChooserPanel.getSelectionModel().setValueIsAdjusting(false);
        this.dateChooserPanel.setAnchorDate(null, true);
        this.dateChooserPanel.setLeadDate(null, true);
        this.dateChooserPanel.endMouseSelection();
        CalendarViewer calendarViewer = this.dateChooserPanel.getCalendarViewer();
        if (calendarViewer != null) {
            DateChooserPanel panels[] = this.dateChooserPanel.getCalendarViewer().getDateChooserPanels();
            int count = panels.length;
            for (int index = 0; index < count; index++) {
                DateChooserPanel panel = panels[index];
                if (panel != this.dateChooserPanel) {
                    panel.endMouseSelection();
                }
            }

        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    /**
     * Only a left press on a component that maps to a date starts a selection; any other press
     * returns without changing anything.
     */
    public void mousePressed(MouseEvent event) {
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
        }
        Component component = this.dateChooserPanel.findComponentAt(event.getX(), event.getY());
        if (!this.dateChooserPanel._componentDates.containsKey(component)) {
            return;
        }
        Date date = (Date) this.dateChooserPanel._componentDates.get(component);
        this.dateChooserPanel.setAnchorDate(date, true);
        this.dateChooserPanel.setLeadDate(this.dateChooserPanel.getAnchorDate(), true);
        Calendar calendar = this.dateChooserPanel.createCalendarInstance();
        calendar.setTime(this.dateChooserPanel.getAnchorDate());
        // When updateMultiSelectionPosition reports the date as not selectable, the anchor and
        // lead that were just set are cleared again, so the drag that follows is ignored.
        boolean selectable = this.dateChooserPanel.updateMultiSelectionPosition(calendar);
        if (!selectable) {
            this.dateChooserPanel.setAnchorDate(null, true);
            this.dateChooserPanel.setLeadDate(null, true);
            return;
        }
        // The selection stays marked as adjusting until mouseReleased clears the flag.
        this.dateChooserPanel.getSelectionModel().setValueIsAdjusting(true);
        // The existing selection is cleared unless the event asks to keep it or the panel is in
        // toggle mode.
        if (!this.dateChooserPanel.shouldKeepCurrentSelection(event) && !this.dateChooserPanel.isToggleMode()) {
            this.dateChooserPanel.getSelectionModel().clearSelection();
        }
        // Outside toggle mode the press ends here, so beginMouseSelection runs only in toggle
        // mode: first on this panel, then on each other panel of the viewer.
        if (!this.dateChooserPanel.isToggleMode())
            return;
        this.dateChooserPanel.beginMouseSelection();
        CalendarViewer calendarViewer = this.dateChooserPanel.getCalendarViewer();
        if (calendarViewer == null)
            return;
        DateChooserPanel panels[] = this.dateChooserPanel.getCalendarViewer().getDateChooserPanels();
        int count = panels.length;
        for (int index = 0; index < count; index++) {
            DateChooserPanel panel = panels[index];
            if (panel != this.dateChooserPanel)
                panel.beginMouseSelection();
        }

    }

    public void mouseMoved(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
        // View-only panels ignore drags, and so do drags with no anchor from a press and drags
        // with a button other than the left one.
        if (this.dateChooserPanel.isViewOnly())
            return;
        if (this.dateChooserPanel._anchorDate == null || !SwingUtilities.isLeftMouseButton(event)) {
            return;
        }
        DateChooserPanel targetPanel = null;
        Component component = this.dateChooserPanel.findComponentAt(event.getX(), event.getY());
        if (this.dateChooserPanel._componentDates.containsKey(component))
            targetPanel = this.dateChooserPanel;
        // the drag left this panel: look for the date cell in the other panels of the viewer
        if (component == null && this.dateChooserPanel.getCalendarViewer() != null && event.getSource() instanceof Component) {
            // The event point is relative to its source, but the viewer's findComponentAt needs
            // coordinates relative to the viewer, so the point is converted through screen
            // coordinates.
            Point point = event.getPoint();
            SwingUtilities.convertPointToScreen(point, (Component) event.getSource());
            SwingUtilities.convertPointFromScreen(point, this.dateChooserPanel.getCalendarViewer());
            component = this.dateChooserPanel.getCalendarViewer().findComponentAt(point);
            if (component != null) {
                // The component under the pointer must sit inside a DateChooserPanel and be one of
                // that panel's date cells; if not, targetPanel stays null and the drag is ignored.
                Container container = SwingUtilities.getAncestorOfClass(com.jidesoft.combobox.DateChooserPanel.class, component);
                if (container instanceof DateChooserPanel) {
                    targetPanel = (DateChooserPanel) container;
                    if (!targetPanel._componentDates.containsKey(component))
                        targetPanel = null;
                }
            }
        }
        if (targetPanel == null)
            return;
        // The date is looked up in the target panel's map, because the cell may belong to a panel
        // other than this one.
        Date date = (Date) targetPanel._componentDates.get(component);
        Calendar calendar = this.dateChooserPanel.createCalendarInstance();
        calendar.setTime(date);
        // As on press, a date that cannot be selected stops the drag before the selection or the
        // lead changes.
        boolean selectable = this.dateChooserPanel.updateMultiSelectionPosition(calendar);
        if (!selectable)
            return;
        // Without the keep flag, the whole selection is cleared on the target panel and on each
        // other panel, and updateCalendar is called on each of the others.
        if (!this.dateChooserPanel.shouldKeepCurrentSelection(event)) {
            targetPanel.getSelectionModel().clearSelection();
            CalendarViewer calendarViewer = this.dateChooserPanel.getCalendarViewer();
            if (calendarViewer != null) {
                DateChooserPanel panels[] = this.dateChooserPanel.getCalendarViewer().getDateChooserPanels();
                int count = panels.length;
                for (int index = 0; index < count; index++) {
                    DateChooserPanel other = panels[index];
                    if (other != targetPanel) {
                        other.getSelectionModel().clearSelection();
                        other.updateCalendar();
                    }
                }

            }
        } else {
            // With the keep flag, only the interval from the anchor to the previous lead is
            // removed, so dates chosen before this gesture survive. Example within one panel:
            // anchor 3, old lead 7, new lead 5 removes days 3 to 7, then the add below selects
            // days 3 to 5.
            targetPanel.getSelectionModel().removeSelectionInterval(this.dateChooserPanel.getAnchorDate(), this.dateChooserPanel.getLeadDate());
            CalendarViewer calendarViewer = this.dateChooserPanel.getCalendarViewer();
            if (calendarViewer != null) {
                DateChooserPanel panels[] = this.dateChooserPanel.getCalendarViewer().getDateChooserPanels();
                int count = panels.length;
                for (int index = 0; index < count; index++) {
                    DateChooserPanel other = panels[index];
                    if (other != targetPanel) {
                        other.getSelectionModel().removeSelectionInterval(this.dateChooserPanel.getAnchorDate(), this.dateChooserPanel.getLeadDate());
                        other.updateCalendar();
                    }
                }

            }
        }
        // The target panel's lead becomes the dragged-over date. Then the interval from this
        // panel's anchor to its lead is added on the target and on every other panel, and
        // updateCalendar is called on each other panel. The target panel's updateCalendar runs
        // last.
        targetPanel.setLeadDate(date, true);
        targetPanel.getSelectionModel().addSelectionInterval(this.dateChooserPanel.getAnchorDate(), this.dateChooserPanel.getLeadDate());
        CalendarViewer calendarViewer = this.dateChooserPanel.getCalendarViewer();
        if (calendarViewer != null) {
            DateChooserPanel panels[] = this.dateChooserPanel.getCalendarViewer().getDateChooserPanels();
            int count = panels.length;
            for (int index = 0; index < count; index++) {
                DateChooserPanel other = panels[index];
                if (other != targetPanel) {
                    other.getSelectionModel().addSelectionInterval(this.dateChooserPanel.getAnchorDate(), this.dateChooserPanel.getLeadDate());
                    other.updateCalendar();
                }
            }

        }
        targetPanel.updateCalendar();
    }
}
