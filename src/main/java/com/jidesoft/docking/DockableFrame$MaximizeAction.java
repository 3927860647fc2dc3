/*
 * Toggles a frame's maximized state through its docking manager. The undo entry is named for the
 * direction of the change: maximize when the manager reports no maximized frame key, and restore
 * otherwise.
 */
package com.jidesoft.docking;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DockableFrame$MaximizeAction extends AbstractAction {
   final DockableFrame dockableFrame;

   public DockableFrame$MaximizeAction(DockableFrame frame) {
      super(frame.getResourceString("DockableFrameTitlePane.maximizeText"));
      this.dockableFrame = frame;
      this.putValue("ShortDescription", frame.getResourceString("DockableFrameTitlePane.maximizeTooltip"));
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      // The manager is read once at the start and used without a null check, so this action needs
      // a manager to be present.
      DockingManager dockingManager = this.dockableFrame.getDockingManager();
      if (DefaultDockingManager.flowFlag == 0) {
         // A null maximized key makes this press a maximize; any key makes it a restore.
         if (dockingManager.getMaximizedFrameKey() == null) {
            this.dockableFrame.getDockingManager().addUndo(this.dockableFrame.getResourceString("Undo.maximize"));
         } else {
            dockingManager = this.dockableFrame.getDockingManager();
            dockingManager.addUndo(this.dockableFrame.getResourceString("Undo.restore"));
         }
      } else {
         // With flowFlag nonzero, the undo entry is always named as a restore.
         dockingManager.addUndo(this.dockableFrame.getResourceString("Undo.restore"));
      }

      this.dockableFrame.getDockingManager().toggleMaximizeState(this.dockableFrame.getKey());
   }

   @Override
   public boolean isEnabled() {
      // With flowFlag zero, enabling needs a maximizable, dockable frame with a manager, plus the
      // action's own flag; otherwise isDockable alone decides.
      boolean enabled = DefaultDockingManager.flowFlag != 0 ? this.dockableFrame.isDockable() : (this.dockableFrame.isMaximizable() ? (this.dockableFrame.getDockingManager() == null ? false : (this.dockableFrame.isDockable() ? super.isEnabled() : false)) : false);
      return enabled;
   }
}
