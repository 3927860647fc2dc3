/*
 * Closes a frame according to its default close action: 0 hides it, 1 removes it from the docking
 * manager, and 2 removes and then disposes it. Each step goes through the manager by the frame's
 * key. Hiding adds an undo entry unless the event's command is hiddenByParentContainer. The label
 * and tooltip fall back to the default-locale docking bundle when the frame has no manager.
 */
package com.jidesoft.docking;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;

public class DockableFrame$CloseAction extends AbstractAction {
   final DockableFrame dockableFrame;

   public DockableFrame$CloseAction(DockableFrame frame) {
      // A call to super must be the first statement, so the manager null check is written inline
      // to choose between the manager's strings and the default-locale bundle.
      super(frame.getDockingManager() != null ? frame.getDockingManager().getResourceString("DockableFrameTitlePane.closeText") : DockingResources.getResourceBundle(Locale.getDefault()).getString("DockableFrameTitlePane.closeText"));
      this.dockableFrame = frame;
      // With flowFlag nonzero the tooltip is taken from the manager even when the first test
      // fails.
      this.putValue("ShortDescription", frame.getDockingManager() != null || DefaultDockingManager.flowFlag != 0 ? frame.getDockingManager().getResourceString("DockableFrameTitlePane.closeTooltip") : DockingResources.getResourceBundle(Locale.getDefault()).getString("DockableFrameTitlePane.closeTooltip"));
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      int closeAction = this.dockableFrame.getDefaultCloseAction();
      if (DefaultDockingManager.flowFlag != 0) {
         // alternate path: for close action 0 the frame is hidden, removed and disposed in turn
         if (closeAction != 0) {
            return;
         }

         // A null event still adds an undo entry; only the hiddenByParentContainer command skips
         // it.
         if (evt == null || !"hiddenByParentContainer".equals(evt.getActionCommand())) {
            this.dockableFrame.getDockingManager().addUndo(this.dockableFrame.getDockingManager().getResourceString("Undo.hide"));
         }

         this.dockableFrame.getDockingManager().hideFrame(this.dockableFrame.getKey());
         // After hiding, the frame is looked up again by key, and removeFrame is called twice:
         // once through the looked-up frame's manager and once directly.
         DockableFrame frame = this.dockableFrame.getDockingManager().getFrame(this.dockableFrame.getKey());
         frame.getDockingManager().removeFrame(this.dockableFrame.getKey());
         DockableFrame frame1 = this.dockableFrame.getDockingManager().getFrame(this.dockableFrame.getKey());
         this.dockableFrame.getDockingManager().removeFrame(this.dockableFrame.getKey());
         frame1.dispose();
         return;
      }

      // Close actions other than 0, 1 and 2 do nothing.
      switch(closeAction) {
      case 0:
         // Hiding is skipped when the frame is already hidden or when shouldVetoHiding returns
         // true.
         if (!this.dockableFrame.isHidden() && !this.dockableFrame.shouldVetoHiding()) {
            if (evt == null || !"hiddenByParentContainer".equals(evt.getActionCommand())) {
               this.dockableFrame.getDockingManager().addUndo(this.dockableFrame.getDockingManager().getResourceString("Undo.hide"));
            }

            this.dockableFrame.getDockingManager().hideFrame(this.dockableFrame.getKey());
         }
         break;
      case 1:
         // Removal runs only while the manager still resolves the key and shouldVetoRemoving
         // returns false, so closing a second time does nothing.
         if (this.dockableFrame.getDockingManager().getFrame(this.dockableFrame.getKey()) != null && !this.dockableFrame.shouldVetoRemoving()) {
            this.dockableFrame.getDockingManager().removeFrame(this.dockableFrame.getKey());
         }
         break;
      case 2:
         if (this.dockableFrame.getDockingManager().getFrame(this.dockableFrame.getKey()) != null && !this.dockableFrame.shouldVetoRemoving()) {
            // The instance the manager holds under the key is captured before removal and disposed
            // after it.
            DockableFrame frame1 = this.dockableFrame.getDockingManager().getFrame(this.dockableFrame.getKey());
            this.dockableFrame.getDockingManager().removeFrame(this.dockableFrame.getKey());
            frame1.dispose();
         }
      }

   }

   @Override
   public boolean isEnabled() {
      // With flowFlag zero, closing needs a hidable frame, an existing manager that allows hiding,
      // and the action's own enabled flag.
      boolean enabled = DefaultDockingManager.flowFlag != 0 ? this.dockableFrame.getDockingManager().isHidable() : (this.dockableFrame.isHidable() && this.dockableFrame.getDockingManager() != null && this.dockableFrame.getDockingManager().isHidable() && super.isEnabled());
      return enabled;
   }
}
