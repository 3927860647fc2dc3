/*
 * Forwards every action event unchanged to the owning PrintPageNavigator's onNextPage, which does
 * the actual page change.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextPageActionListener implements ActionListener {
   final PrintPageNavigator owner;

   NextPageActionListener(PrintPageNavigator panel) {
      this.owner = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.onNextPage(event);
   }
}
