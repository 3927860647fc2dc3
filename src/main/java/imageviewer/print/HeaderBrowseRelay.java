/*
 * Forwards each action event unchanged to the stored panel's onHeaderBrowseAction, so a browse
 * control can report clicks to that PrintSettingsPanel2.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HeaderBrowseRelay implements ActionListener {
   final PrintSettingsPanel2 panel;

   HeaderBrowseRelay(final PrintSettingsPanel2 panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      panel.onHeaderBrowseAction(e);
   }
}
