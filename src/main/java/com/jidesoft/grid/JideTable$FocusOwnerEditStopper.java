/*
 * Ends an active cell edit when permanent focus moves to another component in the table's own
 * window. On each focus manager property change, it climbs parents from the permanent focus owner,
 * and reaching the table means focus is still inside it. Otherwise the climb stops at a Window or
 * a parentless Applet. If that top is the table's root and the table's terminateEditOnFocusLost
 * client property is TRUE, a running edit is stopped.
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

class JideTable$FocusOwnerEditStopper implements PropertyChangeListener, Serializable {
   KeyboardFocusManager focusManager;
   final JideTable jideTable;

   public JideTable$FocusOwnerEditStopper(JideTable table, KeyboardFocusManager focusManager) {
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

         // Focus in a different window leaves the edit running.
         if (component != SwingUtilities.getRoot(this.jideTable)) {
            return;
         }

         if (!bypass && this.jideTable.isEditing() && this.jideTable.getClientProperty("terminateEditOnFocusLost") == Boolean.TRUE) {
            this.jideTable.getCellEditor().stopCellEditing();
            // If stopping fails, for example because the editor rejects its value, the edit is
            // cancelled instead and the entered value is discarded.
            if (this.jideTable.isEditing()) {
               this.jideTable.getCellEditor().cancelCellEditing();
            }
         }

         return;
      }
   }
}
