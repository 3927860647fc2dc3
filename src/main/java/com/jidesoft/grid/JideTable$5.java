/*
 * Runnable that requests keyboard focus for the component it was built with, by calling
 * requestFocus when run.
 */
package com.jidesoft.grid;

import java.awt.Component;

class JideTable$5 implements Runnable {
   final Component component;
   final JideTable jideTable;

   JideTable$5(JideTable table, Component component) {
      this.jideTable = table;
      this.component = component;
   }

   public void run() {
      this.component.requestFocus();
   }
}
