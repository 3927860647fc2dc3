/*
 * Forwards presses of the export button to ExportPanel3.onExport, which validates the options and
 * starts the PNG export job.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportButtonListener2 implements ActionListener {
    final ExportPanel3 owner;
 
   ExportButtonListener2(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onExport( ae );
    }
}
