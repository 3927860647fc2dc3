/*
 * Stand-in for the commercial JIDE DockingUtils (not served): finding the docking manager of a
 * component or event, containment between managers and the deferred activation queue.
 */
package com.jidesoft.docking;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.SwingUtilities;

public class DockingUtils {
    private DockingUtils() {
    }

    /** Whether the component lies inside (not at) the manager's main container. */
    public static boolean isContainedIn(Component component, DockingManager manager) {
        if (component == null || manager == null) {
            return false;
        }
        Container main = manager.getMainContainer();
        return main != null && component != main && SwingUtilities.isDescendingFrom(component, main);
    }

    /** The docking manager of the innermost main panel, frame or floating window around the event's source. */
    public static DockingManager findDockingManager(AWTEvent event, boolean floatingOnly) {
        if (!(event.getSource() instanceof Component)) {
            return null;
        }
        for (Component c = (Component) event.getSource(); c != null; c = c.getParent()) {
            if (c instanceof FloatingContainer) {
                return ((FloatingContainer) c).getDockingManager();
            }
            if (!floatingOnly && c instanceof DefaultDockingManager$MainPanel) {
                return ((DefaultDockingManager$MainPanel) c).getDockingManager();
            }
        }
        return null;
    }

    /** The nearest ancestor of the given class that belongs to the manager, or null. */
    public static Component findAncestor(DockingManager manager, Class<?> type, Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (type.isInstance(c) && ownerOf(c) == manager) {
                return c;
            }
        }
        return null;
    }

    private static DockingManager ownerOf(Component c) {
        if (c instanceof DockableHolder) {
            return ((DockableHolder) c).getDockingManager();
        }
        if (c instanceof FloatingContainer) {
            return ((FloatingContainer) c).getDockingManager();
        }
        if (c instanceof DockableFrame) {
            return ((DockableFrame) c).getDockingManager();
        }
        return null;
    }

    /** Takes the frame's entries off the deferred queue. */
    public static void dequeue(List<?> queue, DockableFrame frame) {
        while (queue.remove(frame)) {
            // every entry goes
        }
    }
}
