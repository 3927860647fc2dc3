/*
 * Repaints the frame's title pane when a property change moves focus into or out of the frame, by
 * comparing whether the old value counted as inside the frame with whether the current keyboard
 * focus owner does.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DockableFrame$1 implements PropertyChangeListener {
   final DockableFrame dockableFrame;

   DockableFrame$1(DockableFrame frame) {
      this.dockableFrame = frame;
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      // With flowFlag zero, the frame itself being the old value or having focus also counts;
      // otherwise only descendants of the frame count.
      boolean oldFocused = this.dockableFrame.isAncestorOf((Component)evt.getOldValue()) || DefaultDockingManager.flowFlag == 0 && (this.dockableFrame == evt.getOldValue() || this.dockableFrame.hasFocus());
      boolean focused = this.dockableFrame.isAncestorOf(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()) || DefaultDockingManager.flowFlag == 0 && (this.dockableFrame == KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() || this.dockableFrame.hasFocus());
      // Repainting only on a change skips redraws when focus moves between two children of the
      // frame, where both tests are true.
      if (focused != oldFocused) {
         this.dockableFrame.getUI().getTitlePane().repaint();
      }

   }
}
