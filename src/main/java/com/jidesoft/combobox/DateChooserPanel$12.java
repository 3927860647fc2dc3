package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * Handles drag selection of a date range. A drag may cross into other panels of the same
 * CalendarViewer, and all of them mirror the range.
 */
class DateChooserPanel$12 implements MouseInputListener {
    final DateChooserPanel this$0;

    DateChooserPanel$12(DateChooserPanel panel) {
        this.this$0 = panel;
    }

    public void mouseClicked(MouseEvent event) {
    }

    /**
     * Ends the drag: stops value adjusting, clears anchor and lead, and ends mouse selection on
     * this panel and every other panel of the viewer.
     */
    public void mouseReleased(MouseEvent event) {
        this.this$0.getSelectionModel().setValueIsAdjusting(false);
        this.this$0.setAnchorDate(null, true);
        this.this$0.setLeadDate(null, true);
        this.this$0.endMouseSelection();
        CalendarViewer calendarViewer = this.this$0.getCalendarViewer();
        if (calendarViewer != null) {
            DateChooserPanel panels[] = this.this$0.getCalendarViewer().getDateChooserPanels();
            int count = panels.length;
            for (int index = 0; index < count; index++) {
                DateChooserPanel panel = panels[index];
                if (panel != this.this$0) {
                    panel.endMouseSelection();
                }
            }

        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
        }
        // Only presses on a date cell count; other children and empty space are ignored.
        Component component = this.this$0.findComponentAt(event.getX(), event.getY());
        if (!this.this$0._componentDates.containsKey(component)) {
            return;
        }
        Date date = (Date) this.this$0._componentDates.get(component);
        this.this$0.setAnchorDate(date, true);
        this.this$0.setLeadDate(this.this$0.getAnchorDate(), true);
        Calendar calendar = this.this$0.createCalendarInstance();
        calendar.setTime(this.this$0.getAnchorDate());
        boolean selectable = this.this$0.updateMultiSelectionPosition(calendar);
        // For an unselectable date, anchor and lead are cleared so the following drag, which needs
        // _anchorDate, does nothing.
        if (!selectable) {
            this.this$0.setAnchorDate(null, true);
            this.this$0.setLeadDate(null, true);
            return;
        }
        // Adjusting stays true until mouseReleased resets it.
        this.this$0.getSelectionModel().setValueIsAdjusting(true);
        if (!this.this$0.shouldKeepCurrentSelection(event) && !this.this$0.isToggleMode()) {
            this.this$0.getSelectionModel().clearSelection();
        }
        // Mouse selection begins only in toggle mode, on this panel and on the other panels.
        if (!this.this$0.isToggleMode())
            return;
        this.this$0.beginMouseSelection();
        CalendarViewer calendarViewer = this.this$0.getCalendarViewer();
        if (calendarViewer == null)
            return;
        DateChooserPanel panels[] = this.this$0.getCalendarViewer().getDateChooserPanels();
        int count = panels.length;
        for (int index = 0; index < count; index++) {
            DateChooserPanel panel = panels[index];
            if (panel != this.this$0)
                panel.beginMouseSelection();
        }

    }

    public void mouseMoved(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
        if (this.this$0.isViewOnly())
            return;
        // A drag only continues a left-button press that set an anchor.
        if (this.this$0._anchorDate == null || !SwingUtilities.isLeftMouseButton(event)) {
            return;
        }
        DateChooserPanel targetPanel = null;
        Component component = this.this$0.findComponentAt(event.getX(), event.getY());
        if (this.this$0._componentDates.containsKey(component))
            targetPanel = this.this$0;
        // the drag left this panel: look for the date cell in the other panels of the viewer
        if (component == null && this.this$0.getCalendarViewer() != null && event.getSource() instanceof Component) {
            // Event coordinates are relative to the source, so the point is mapped through screen
            // coordinates into the viewer.
            Point point = event.getPoint();
            SwingUtilities.convertPointToScreen(point, (Component) event.getSource());
            SwingUtilities.convertPointFromScreen(point, this.this$0.getCalendarViewer());
            component = this.this$0.getCalendarViewer().findComponentAt(point);
            if (component != null) {
                Container container = SwingUtilities.getAncestorOfClass(com.jidesoft.combobox.DateChooserPanel.class, component);
                if (container instanceof DateChooserPanel) {
                    targetPanel = (DateChooserPanel) container;
                    // A hit outside that panel's date cells leaves no target.
                    if (!targetPanel._componentDates.containsKey(component))
                        targetPanel = null;
                }
            }
        }
        if (targetPanel == null)
            return;
        Date date = (Date) targetPanel._componentDates.get(component);
        Calendar calendar = this.this$0.createCalendarInstance();
        calendar.setTime(date);
        boolean selectable = this.this$0.updateMultiSelectionPosition(calendar);
        if (!selectable)
            return;
        // Without the keep modifier, every panel's selection is cleared. With it, only the
        // previous anchor-to-lead range is removed, so reversing the drag shrinks the range while
        // earlier selections remain.
        if (!this.this$0.shouldKeepCurrentSelection(event)) {
            targetPanel.getSelectionModel().clearSelection();
            CalendarViewer calendarViewer = this.this$0.getCalendarViewer();
            if (calendarViewer != null) {
                DateChooserPanel panels[] = this.this$0.getCalendarViewer().getDateChooserPanels();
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
            targetPanel.getSelectionModel().removeSelectionInterval(this.this$0.getAnchorDate(), this.this$0.getLeadDate());
            CalendarViewer calendarViewer = this.this$0.getCalendarViewer();
            if (calendarViewer != null) {
                DateChooserPanel panels[] = this.this$0.getCalendarViewer().getDateChooserPanels();
                int count = panels.length;
                for (int index = 0; index < count; index++) {
                    DateChooserPanel other = panels[index];
                    if (other != targetPanel) {
                        other.getSelectionModel().removeSelectionInterval(this.this$0.getAnchorDate(), this.this$0.getLeadDate());
                        other.updateCalendar();
                    }
                }

            }
        }
        // The lead follows the cursor, and the new anchor-to-lead range is added to all panels so
        // each shows the same span.
        targetPanel.setLeadDate(date, true);
        targetPanel.getSelectionModel().addSelectionInterval(this.this$0.getAnchorDate(), this.this$0.getLeadDate());
        CalendarViewer calendarViewer = this.this$0.getCalendarViewer();
        if (calendarViewer != null) {
            DateChooserPanel panels[] = this.this$0.getCalendarViewer().getDateChooserPanels();
            int count = panels.length;
            for (int index = 0; index < count; index++) {
                DateChooserPanel other = panels[index];
                if (other != targetPanel) {
                    other.getSelectionModel().addSelectionInterval(this.this$0.getAnchorDate(), this.this$0.getLeadDate());
                    other.updateCalendar();
                }
            }

        }
        targetPanel.updateCalendar();
    }
}
