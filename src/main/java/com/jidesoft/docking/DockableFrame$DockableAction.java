/*
 * Toggles whether a frame is dockable through its docking manager; the label and tooltip come from
 * the frame's resource strings.
 */
package com.jidesoft.docking;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DockableFrame$DockableAction extends AbstractAction {
   final DockableFrame dockableFrame;

   public DockableFrame$DockableAction(DockableFrame frame) {
      super(frame.getResourceString("DockableFrameTitlePane.dockableText"));
      this.dockableFrame = frame;
      this.putValue("ShortDescription", frame.getResourceString("DockableFrameTitlePane.dockableTooltip"));
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      this.dockableFrame.getDockingManager().toggleDockable(this.dockableFrame.getKey());
   }

   @Override
   public boolean isEnabled() {
      // With flowFlag zero, the action is enabled only when all of these hold: a manager exists,
      // the frame is not maximized, both the manager and the frame allow floating, the frame is
      // neither autohidden nor showing as autohide, and the action's own flag is set. Otherwise
      // isMaximized alone decides.
      boolean enabled = DefaultDockingManager.flowFlag != 0 ? this.dockableFrame.isMaximized() : (this.dockableFrame.getDockingManager() != null && !this.dockableFrame.isMaximized() && this.dockableFrame.getDockingManager().isFloatable() && this.dockableFrame.isFloatable() && !this.dockableFrame.isAutohide() && !this.dockableFrame.isAutohideShowing() && super.isEnabled());
      return enabled;
   }
}
