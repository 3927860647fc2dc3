/*
 * Runnable that, when run, gives keyboard focus to the text component captured at construction by
 * calling requestFocus on it.
 */
package com.jidesoft.grid;

import javax.swing.text.JTextComponent;

class JideTable$16 implements Runnable {
   final JTextComponent textComponent;
   final JideTable jideTable;

   JideTable$16(JideTable table, JTextComponent textComponent) {
      this.jideTable = table;
      this.textComponent = textComponent;
   }

   public void run() {
      this.textComponent.requestFocus();
   }
}
