/*
 * Toggles a frame between floating and docked through its docking manager, adding an undo entry
 * first. The boolean passed to toggleState is true when single is set or, with flowFlag zero, when
 * the manager does not float all tabs.
 */
package com.jidesoft.docking;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DockableFrame$FloatingAction extends AbstractAction {
   /**
    * When true, this forces the toggled argument to true whatever the manager's isFloatAllTabs
    * says.
    */
   private boolean single;
   final DockableFrame dockableFrame;

   public DockableFrame$FloatingAction(DockableFrame frame, boolean single) {
      super(frame.getResourceString("DockableFrameTitlePane.floatingText"));
      this.dockableFrame = frame;
      this.putValue("ShortDescription", frame.getResourceString("DockableFrameTitlePane.floatingTooltip"));
      this.setSingle(single);
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      // Example: single false, flowFlag zero and isFloatAllTabs true give false; single true gives
      // true.
      boolean toggled = this.isSingle() || DefaultDockingManager.flowFlag == 0 && !this.dockableFrame.getDockingManager().isFloatAllTabs();
      this.dockableFrame.getDockingManager().addUndo(this.dockableFrame.getResourceString("Undo.toggle"));
      this.dockableFrame.getDockingManager().toggleState(this.dockableFrame.getKey(), toggled);
   }

   @Override
   public boolean isEnabled() {
      // With flowFlag zero, enabling needs a dockable, floatable frame, an existing manager that
      // allows floating, and the action's own flag.
      boolean enabled = DefaultDockingManager.flowFlag != 0 ? this.dockableFrame.isDockable() && this.dockableFrame.getDockingManager().isFloatable() : (this.dockableFrame.isDockable() && this.dockableFrame.isFloatable() && this.dockableFrame.getDockingManager() != null && this.dockableFrame.getDockingManager().isFloatable() && super.isEnabled());
      return enabled;
   }

   public boolean isSingle() {
      return this.single;
   }

   public void setSingle(boolean single) {
      this.single = single;
   }
}
