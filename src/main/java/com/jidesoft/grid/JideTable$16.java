package com.jidesoft.grid;

import javax.swing.text.JTextComponent;

class JideTable$16 implements Runnable {
   final JTextComponent val$textComponent;
   final JideTable this$0;

   JideTable$16(JideTable table, JTextComponent textComponent) {
      this.this$0 = table;
      this.val$textComponent = textComponent;
   }

   /**
    * Gives focus to the text component captured when this task was created.
    */
   public void run() {
      this.val$textComponent.requestFocus();
   }
}
