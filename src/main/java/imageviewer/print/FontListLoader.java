package imageviewer.print;

import java.awt.GraphicsEnvironment;

class FontListLoader implements Runnable {
   final PrintOptionsPanel panel;

   FontListLoader(final PrintOptionsPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void run() {
      GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
   }
}
