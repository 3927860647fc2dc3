/*
 * Forwards each action event unchanged to the stored panel's onOrientationSelected, so a component
 * can report orientation choices to that panel.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionHandlerRelay implements ActionListener {
   final PrintSettingsPanel panel;

   ActionHandlerRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      panel.onOrientationSelected(e);
   }
}
