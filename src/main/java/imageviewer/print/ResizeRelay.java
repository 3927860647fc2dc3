/*
 * Forwards only resize events to the stored panel's onComponentResized; the other component events
 * fall to ComponentAdapter's empty methods.
 */
package imageviewer.print;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeRelay extends ComponentAdapter {
   final PrintSettingsPanel panel;

   ResizeRelay(final PrintSettingsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void componentResized(final ComponentEvent e) {
      panel.onComponentResized(e);
   }
}
