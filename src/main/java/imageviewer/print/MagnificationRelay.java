/*
 * Forwards each action event unchanged to the stored panel's onMagnificationSelected, so a
 * component can report magnification choices to that panel.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MagnificationRelay implements ActionListener {
   final PrintSettingsPanel panel;

   MagnificationRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      panel.onMagnificationSelected(e);
   }
}
