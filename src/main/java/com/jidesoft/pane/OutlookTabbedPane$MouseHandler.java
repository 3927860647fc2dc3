/*
 * Mouse listener that lets the user drag to change how many tab buttons sit in the bottom row. A
 * press records dragStart and sets dragging. Each drag event compares the vertical distance from
 * dragStart with the height of a visible tab button and adds or removes one bottom button. A
 * release clears dragging. The hand cursor shows on enter, press and drag, and the default cursor
 * shows on release and on exit unless a drag is under way.
 */
package com.jidesoft.pane;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.event.MouseInputAdapter;

public class OutlookTabbedPane$MouseHandler extends MouseInputAdapter {
    final OutlookTabbedPane pane;

    public OutlookTabbedPane$MouseHandler(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    public void mouseEntered(MouseEvent e) {
        pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
        int iteration = OutlookTabbedPane.iteration;
        if (iteration == 0) {
            // Keeps the hand cursor when the pointer leaves the component in the middle of a drag.
            if (pane.dragging) return;
        }
        pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mousePressed(MouseEvent e) {
        pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pane.dragStart = new Point(e.getX(), e.getY());
        pane.dragging = true;
    }

    public void mouseReleased(MouseEvent e) {
        pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        pane.dragging = false;
    }

    public void mouseDragged(MouseEvent e) {
        int iteration = OutlookTabbedPane.iteration;
        pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pane.dragging = true;
        if (pane.tabButtons.size() == 0) return;
        Rectangle tb = null;
        // bounds of the last visible tab button that has a height
        for (int j = 0; j < pane.tabButtons.size(); j++) {
            if (iteration == 0) {
                if (pane.isTabVisibleAt(j)) {
                    Rectangle rt = ((AbstractButton) pane.tabButtons.elementAt(j)).getBounds();
                    if (rt.height != 0) tb = rt;
                }
            }
            if (iteration != 0) break;
        }
        // With no visible button of non-zero height there is no step size, so the drag changes
        // nothing.
        if (tb == null) return;
        int bn = pane.getBottomButtonCount();
        // With TOP placement, dragging up by more than one button height adds a bottom button, and
        // dragging down by more removes one; other placements reverse this. For example, with
        // height 30, dragStart.y 100 and event y 60, 40 > 30 adds one. dragStart is not reset, so
        // every further event past the threshold steps the count again.
        if (pane.getTabPlacement() == JTabbedPane.TOP) {
            if (iteration == 0) {
                if (pane.dragStart.y - e.getY() > tb.height) {
                    if (bn < pane.tabButtons.size() - pane.bottomTabs.size()) {
                        pane.setBottomButtonCount(bn + 1);
                    }
                }
            }
            if (e.getY() - pane.dragStart.y <= tb.height) return;
            if (bn > 0) {
                pane.setBottomButtonCount(bn - 1);
            }
            return;
        }
        if (e.getY() - pane.dragStart.y > tb.height) {
            if (bn < pane.tabButtons.size() - pane.bottomTabs.size()) {
                pane.setBottomButtonCount(bn + 1);
            }
        }
        if (pane.dragStart.y - e.getY() <= tb.height) return;
        if (bn > 0) {
            pane.setBottomButtonCount(bn - 1);
        }
    }
}
