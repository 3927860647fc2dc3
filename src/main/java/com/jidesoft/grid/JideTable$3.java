/*
 * Runnable that focuses the first child of the captured component. That component must be a
 * JComponent with at least one child, or run throws.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JComponent;

class JideTable$3 implements Runnable {
   final Component component;
   final JideTable jideTable;

   JideTable$3(JideTable table, Component component) {
      this.jideTable = table;
      this.component = component;
   }

   public void run() {
      ((JComponent)this.component).getComponent(0).requestFocus();
   }
}
