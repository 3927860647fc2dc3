/*
 * Exposes a docking frame to accessibility tools: it names the frame and reports its active state
 * as the number 1 or 0. Setting that number activates or deactivates the frame. The object serves
 * as its own AccessibleValue.
 */
package com.jidesoft.docking;

import java.beans.PropertyVetoException;

import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleValue;
import javax.swing.JComponent;

public class DockableFrame$AccessibleDockableFrame extends JComponent.AccessibleJComponent implements AccessibleValue {
   final DockableFrame dockableFrame;

   protected DockableFrame$AccessibleDockableFrame(DockableFrame frame) {
      frame.super();
      this.dockableFrame = frame;
   }

   @Override
   public String getAccessibleName() {
      // When flowFlag is zero and no accessible name was set, the frame's tab title is used as the
      // name.
      String name = DefaultDockingManager.flowFlag != 0 ? this.accessibleName : (this.accessibleName != null ? this.accessibleName : this.dockableFrame.getTabTitle());
      return name;
   }

   @Override
   public AccessibleRole getAccessibleRole() {
      return AccessibleRole.SWING_COMPONENT;
   }

   @Override
   public AccessibleValue getAccessibleValue() {
      return this;
   }

   @Override
   public Number getCurrentAccessibleValue() {
      // An active frame maps to 1 and an inactive one to 0.
      int retval = this.dockableFrame.isActive() ? 1 : 0;
      return retval;
   }

   @Override
   public boolean setCurrentAccessibleValue(Number n) {
      boolean isInteger = n instanceof Integer;
      // When flowFlag is nonzero the frame is left unchanged and the result only reports whether n
      // was an Integer.
      if (DefaultDockingManager.flowFlag != 0) {
         return isInteger;
      }

      if (!isInteger) {
         return false;
      }

      try {
         // One calls setActive(true); any other integer calls setActive(false).
         if (n.intValue() == 1) {
            this.dockableFrame.setActive(true);
            return true;
         }

         this.dockableFrame.setActive(false);
      } catch (PropertyVetoException e) {
         // a vetoed change is ignored
      }

      // Reached after a deactivation or a vetoed activation, so true means the value was accepted,
      // not that the state changed.
      return true;
   }

   @Override
   public Number getMinimumAccessibleValue() {
      // The bounds span the whole int range, although only 0 and 1 are ever reported.
      return Integer.MIN_VALUE;
   }

   @Override
   public Number getMaximumAccessibleValue() {
      return Integer.MAX_VALUE;
   }
}
