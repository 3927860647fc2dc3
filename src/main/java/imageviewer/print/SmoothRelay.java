/*
 * Forwards each action event unchanged to the stored panel's onSmoothSelected, so a component can
 * report smoothing choices to that panel.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SmoothRelay implements ActionListener {
   final PrintSettingsPanel panel;

   SmoothRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      panel.onSmoothSelected(e);
   }
}
