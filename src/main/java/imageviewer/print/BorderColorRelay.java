/*
 * Forwards each action event unchanged to the stored panel's onBorderColorSelected, so a component
 * can report border color choices to that panel.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BorderColorRelay implements ActionListener {
   final PrintSettingsPanel panel;

   BorderColorRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      panel.onBorderColorSelected(e);
   }
}
