/*
 * Forwards each action event unchanged to the stored panel's onTrimSelected, so a component can
 * report trim choices to that panel.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrimRelay implements ActionListener {
   final PrintSettingsPanel panel;

   TrimRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      panel.onTrimSelected(e);
   }
}
