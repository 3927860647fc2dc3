/*
 * Receives every kind of dockable frame event and forwards it, under the same method name, to the
 * listeners held in the manager's dockableFrameListenerList. Each interface method passes its own
 * name to dispatchEvent, which finds the matching DockableFrameListener method by reflection and
 * invokes it on every registered listener of that type.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards each dockable frame event to the listeners registered on the docking manager.
 */
public class DefaultDockingManager$InternalDockableFrameRouter implements DockableFrameListener {
    final DefaultDockingManager defaultDockingManager;

    protected DefaultDockingManager$InternalDockableFrameRouter(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    protected void dispatchEvent(String methodName, DockableFrameEvent event) {
        // preDispatchDockableFrameEvent runs on every dispatch, before the listener array is read.
        this.defaultDockingManager.preDispatchDockableFrameEvent();
        // The array holds pairs, a listener class at an even index followed by the listener, as
        // the loop's step of 2 and Class cast assume.
        Object[] listeners = this.defaultDockingManager.dockableFrameListenerList.getListenerList();

        try {
            // The name must match a DockableFrameListener method taking one DockableFrameEvent;
            // otherwise NoSuchMethodException reaches the outer catch and no listener is called.
            Method method = DockableFrameListener.class.getMethod(methodName, DockableFrameEvent.class);

            // Pairs are walked from last to first, so listeners later in the array hear the event
            // first; for six entries, i takes 4, 2 and 0.
            for(int i = listeners.length - 2; i >= 0; i -= 2) {
                // isAssignableFrom accepts DockableFrameListener and its subtypes, so pairs
                // registered under other listener classes are skipped.
                if (DockableFrameListener.class.isAssignableFrom((Class)listeners[i])) {
                    try {
                        // A listener that throws is logged at WARNING and the loop goes on with
                        // the rest.
                        method.invoke(listeners[i + 1], event);
                    } catch (Exception ex) {
                        Logger.getLogger(DefaultDockingManager.class.getName()).log(Level.WARNING,
                                "Dockable frame listener failed in " + methodName, ex);
                    }
                }
            }
        } catch (Exception e) {
            // method lookup failures are ignored
        }

    }

    public void dockableFrameActivated(DockableFrameEvent dockableFrameEvent) {
        // Each name string must equal the interface method's name exactly, since a mismatch
        // surfaces only at run time and that event then reaches no listener.
        this.dispatchEvent("dockableFrameActivated", dockableFrameEvent);
    }

    public void dockableFrameAdded(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameAdded", dockableFrameEvent);
    }

    public void dockableFrameAutohidden(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameAutohidden", dockableFrameEvent);
    }

    public void dockableFrameAutohideShowing(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameAutohideShowing", dockableFrameEvent);
    }

    public void dockableFrameDeactivated(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameDeactivated", dockableFrameEvent);
    }

    public void dockableFrameDocked(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameDocked", dockableFrameEvent);
    }

    public void dockableFrameFloating(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameFloating", dockableFrameEvent);
    }

    public void dockableFrameHidden(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameHidden", dockableFrameEvent);
    }

    public void dockableFrameMaximized(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameMaximized", dockableFrameEvent);
    }

    public void dockableFrameRemoved(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameRemoved", dockableFrameEvent);
    }

    public void dockableFrameRestored(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameRestored", dockableFrameEvent);
    }

    public void dockableFrameShown(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameShown", dockableFrameEvent);
    }

    public void dockableFrameTabHidden(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameTabHidden", dockableFrameEvent);
    }

    public void dockableFrameTabShown(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameTabShown", dockableFrameEvent);
    }

    public void dockableFrameTransferred(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameTransferred", dockableFrameEvent);
    }

    public void dockableFrameMoved(DockableFrameEvent dockableFrameEvent) {
        this.dispatchEvent("dockableFrameMoved", dockableFrameEvent);
    }
}
