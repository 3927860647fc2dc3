/*
 * Forwards each action event unchanged to the stored panel's onPrintClicked, so a print button can
 * report its clicks to that panel.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintClickRelay implements ActionListener {
   final PrintSettingsPanel panel;

   PrintClickRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      panel.onPrintClicked(e);
   }
}
