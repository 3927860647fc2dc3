/*
 * Global AWT event listener that routes each event to the docking manager owning it and every
 * registered manager nested with that one, ordering them for focus-gained and mouse-pressed
 * events; if any handles a mouse event, the event is consumed.
 */
package com.jidesoft.docking;

import com.jidesoft.utils.SystemInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.MouseInputListener;

final class DefaultDockingManager$55 implements AWTEventListener {
    public void eventDispatched(AWTEvent event) {
        DockingManager manager = DockingUtils.findDockingManager(event, false);

        // on Mac OS X with JDK 7, a mouse release is forwarded directly to the dragging manager
        if (SystemInfo.isMacOSX() && SystemInfo.isJdk7Above() && !SystemInfo.isJdk8Above() && event.getID() == 502) {
            // The release goes straight to the active mouse input listener only while that manager
            // drags and has one; routing below still happens.
            if (manager != null && manager.isDragging()) {
                MouseInputListener listener = manager.getActiveMouseInputListener();
                if (listener != null) {
                    listener.mouseReleased((MouseEvent)event);
                }
            }
        }

        List targetManagers = new ArrayList();
        if (manager != null) {
            Iterator iterator = DefaultDockingManager.dockingManagers.iterator();

            while(iterator.hasNext()) {
                DockingManager other = (DockingManager)iterator.next();
                // The owner itself is added when the loop reaches it, and containment is checked
                // both ways, so managers inside the owner and managers holding it are both
                // included.
                if (other == manager
                        || DockingUtils.isContainedIn((Component)manager.getMainContainer(), other)
                        || DockingUtils.isContainedIn((Component)other.getMainContainer(), manager)) {
                    targetManagers.add(other);
                }
            }
        }

        if (targetManagers.size() == 0) {
            return;
        }

        // Focus gained puts outer managers first and mouse pressed puts inner ones first;
        // Collections.sort is stable, so other events keep the registry order.
        if (event.getID() == 1004) {
            Collections.sort(targetManagers, new DefaultDockingManager$55$0(this));
        }

        if (event.getID() == 501) {
            Collections.sort(targetManagers, new DefaultDockingManager$55$1(this));
        }

        // mouse pressed, released, clicked and focus gained
        if (event.getID() == 501 || event.getID() == 502 || event.getID() == 500 || event.getID() == 1004) {
            DefaultDockingManager.logger.fine("GlobalDockingManagerEventHandler: detected event:" + event);
        }

        // Every manager is called even after one reports handling; the flag only records that at
        // least one did.
        boolean hasBeenConsumed = false;
        DockingManager[] dockingManagers = (DockingManager[]) targetManagers.toArray(new DockingManager[targetManagers.size()]);
        for (int index = 0; index < dockingManagers.length; ++index) {
            if (dockingManagers[index].handleEvent(event)) {
                hasBeenConsumed = true;
            }
        }

        // Only mouse events are consumed; a handled focus event passes on unchanged.
        if (hasBeenConsumed && event instanceof MouseEvent) {
            DefaultDockingManager.logger.fine("GlobalDockingManagerEventHandler: consuming event:" + event);
            ((MouseEvent)event).consume();
        }
    }
}
