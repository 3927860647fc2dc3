package com.jidesoft.grid;

class JideTable$13 implements Runnable {
   final JideTable this$0;

   JideTable$13(JideTable table) {
      this.this$0 = table;
   }

   /**
    * Runs as a task so the table can ask for focus within its window; the request may still fail
    * quietly.
    */
   public void run() {
      this.this$0.requestFocusInWindow();
   }
}
