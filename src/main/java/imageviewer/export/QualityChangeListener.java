/*
 * Forwards every compression slider change to ExportPanel3.onQualityChanged, which copies the
 * slider value into its label.
 */
package imageviewer.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class QualityChangeListener implements ChangeListener {
    final ExportPanel3 owner;
 
    QualityChangeListener(ExportPanel3 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        owner.onQualityChanged( ce );
    }
}
