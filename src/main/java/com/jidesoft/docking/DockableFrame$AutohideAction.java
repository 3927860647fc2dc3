/*
 * Toggles a frame's autohide state through its docking manager, adding an undo entry before the
 * toggle. Its label and tooltip come from the frame's resource strings.
 */
package com.jidesoft.docking;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DockableFrame$AutohideAction extends AbstractAction {
   final DockableFrame dockableFrame;

   public DockableFrame$AutohideAction(DockableFrame frame) {
      super(frame.getResourceString("DockableFrameTitlePane.autohideText"));
      this.dockableFrame = frame;
      this.putValue("ShortDescription", frame.getResourceString("DockableFrameTitlePane.autohideTooltip"));
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      this.dockableFrame.getDockingManager().addUndo(this.dockableFrame.getResourceString("Undo.toggleAutohide"));
      this.dockableFrame.getDockingManager().toggleAutohideState(this.dockableFrame.getKey());
   }

   @Override
   public boolean isEnabled() {
      // With flowFlag zero, enabling needs all of these: a frame that is not floated, is dockable
      // and is autohidable, an existing manager that allows autohide, and the action's own enabled
      // flag; otherwise it needs a floated frame and a manager allowing autohide.
      boolean b = DefaultDockingManager.flowFlag != 0 ? this.dockableFrame.isFloated() && this.dockableFrame.getDockingManager().isAutohidable() : (!this.dockableFrame.isFloated() && this.dockableFrame.isDockable() && this.dockableFrame.isAutohidable() && this.dockableFrame.getDockingManager() != null && this.dockableFrame.getDockingManager().isAutohidable() && super.isEnabled());
      return b;
   }
}
