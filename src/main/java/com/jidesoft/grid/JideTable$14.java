/*
 * Runnable that, when run, requests keyboard focus for the table within its window.
 */
package com.jidesoft.grid;

class JideTable$14 implements Runnable {
   final JideTable jideTable;

   JideTable$14(JideTable table) {
      this.jideTable = table;
   }

   public void run() {
      this.jideTable.requestFocusInWindow();
   }
}
