/*
 * Clears the table's focus row when permanent focus moves to another component in the table's own
 * window. It climbs parents from the permanent focus owner, and meeting the table itself means
 * focus stayed inside. Stopping at a Window or parentless Applet other than the table's root means
 * focus went elsewhere, and nothing changes.
 */
package com.jidesoft.grid;

import java.applet.Applet;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.SwingUtilities;

class JideTable$FocusOwnerRowResetter implements PropertyChangeListener, Serializable {
   KeyboardFocusManager focusManager;
   final JideTable jideTable;

   public JideTable$FocusOwnerRowResetter(JideTable table, KeyboardFocusManager focusManager) {
      this.jideTable = table;
      this.focusManager = focusManager;
   }

   public void propertyChange(PropertyChangeEvent event) {
      boolean bypass = JideTable.bypass;
      Component component = this.focusManager.getPermanentFocusOwner();
      while (component != null) {
         if (!bypass) {
            if (component == this.jideTable) {
               return;
            }

            // climb up to the top-level window or to an applet without a parent
            if (!(component instanceof Window) && (!(component instanceof Applet) || component.getParent() != null)) {
               component = component.getParent();
               continue;
            }
         }

         if (component != SwingUtilities.getRoot(this.jideTable)) {
            return;
         }

         this.jideTable.resetFocusRow(-1);
         // The field is set after resetFocusRow, so it ends as -1 whatever that method left in it.
         this.jideTable.focusRow = -1;
         return;
      }
   }
}
