package imageviewer.widgets.hierarchy;

import com.jidesoft.swing.InfiniteProgressPanel;

import java.awt.Dimension;

/**
 * Fixed-size spinner: getPreferredSize always reports 24 by 24, whatever the font or look and
 * feel.
 */
class LoadingSpinner extends InfiniteProgressPanel {
   LoadingSpinner(final PatientStudyTable table) {
      super();

      this.table = table;

   }

   /**
    * Returns the preferred size for this component to be used by Swing.
    *
    * @return the preferred size of this component
    */
   @Override
   public Dimension getPreferredSize() {
      return new Dimension(24, 24);
   }

   private final PatientStudyTable table;
}
