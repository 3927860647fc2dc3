/*
 * Forwards each change event unchanged to the stored panel's handleValueChange, so a Swing
 * component can report value changes to it.
 */
package imageviewer.print;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ValueChangeRelay implements ChangeListener {
   final PrintSettingsPanel panel;

   ValueChangeRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void stateChanged(final ChangeEvent e) {
      panel.handleValueChange(e);
   }
}
