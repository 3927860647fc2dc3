/*
 * Component listener that calls the panel's onDisplayModeBoxShown on every resize of the watched
 * component; other component events fall through to ComponentAdapter's empty methods.
 */
package imageviewer.print;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeAdapter extends ComponentAdapter { final PrintSettingsPanel2 panel;
   ResizeAdapter(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void componentResized(ComponentEvent e) {
       panel.onDisplayModeBoxShown(e);
   }
}
