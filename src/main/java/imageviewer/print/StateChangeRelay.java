/*
 * Forwards each change event unchanged to the stored panel's handleStateChange, so a Swing
 * component can report state changes to it.
 */
package imageviewer.print;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StateChangeRelay implements ChangeListener {
   final PrintSettingsPanel panel;

   StateChangeRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void stateChanged(final ChangeEvent e) {
      panel.handleStateChange(e);
   }
}
