/*
 * When run, asks the local graphics environment for its available font family names and drops the
 * returned array, so only the lookup itself takes place.
 */
package imageviewer.print;

import java.awt.GraphicsEnvironment;

class FontListLoader implements Runnable {
   final PrintSettingsPanel2 panel;

   FontListLoader(final PrintSettingsPanel2 panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void run() {
      GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
   }
}
