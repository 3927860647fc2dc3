/*
 * Forwards every action event unchanged to the owning PrintPageNavigator's onPrevPage, which does
 * the actual page change.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrevPageActionListener implements ActionListener {
   final PrintPageNavigator owner;

   PrevPageActionListener(PrintPageNavigator panel) {
      this.owner = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.onPrevPage(event);
   }
}
