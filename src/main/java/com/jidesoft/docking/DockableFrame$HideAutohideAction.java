/*
 * Ends the showing of a frame that is displayed as autohide, by calling the docking manager's
 * stopShowingAutohideFrame.
 */
package com.jidesoft.docking;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DockableFrame$HideAutohideAction extends AbstractAction {
   final DockableFrame dockableFrame;

   public DockableFrame$HideAutohideAction(DockableFrame frame) {
      super(frame.getResourceString("DockableFrameTitlePane.hideAutohideText"));
      this.dockableFrame = frame;
      this.putValue("ShortDescription", frame.getResourceString("DockableFrameTitlePane.hideAutohideTooltip"));
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      // With flowFlag zero, the call is skipped when there is no manager or the frame is not
      // showing as autohide; with flowFlag nonzero neither check applies.
      if (DefaultDockingManager.flowFlag == 0 && this.dockableFrame.getDockingManager() == null) {
         return;
      }

      if (DefaultDockingManager.flowFlag == 0 && !this.dockableFrame.isAutohideShowing()) {
         return;
      }

      this.dockableFrame.getDockingManager().stopShowingAutohideFrame(0, true);
   }

   @Override
   public boolean isEnabled() {
      // With flowFlag zero, a missing manager disables the action; otherwise it follows
      // isAutohideShowing, combined with the action's own flag when flowFlag is zero.
      boolean enabled = DefaultDockingManager.flowFlag != 0 ? this.dockableFrame.isAutohideShowing() : (this.dockableFrame.getDockingManager() == null ? false : this.dockableFrame.isAutohideShowing() && super.isEnabled());
      return enabled;
   }
}
