package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HeaderBrowseRelay implements ActionListener {
   final PrintOptionsPanel panel;

   HeaderBrowseRelay(final PrintOptionsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      panel.onHeaderBrowseAction(e);
   }
}
