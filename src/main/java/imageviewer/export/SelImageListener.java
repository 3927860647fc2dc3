/*
 * Forwards each action on selImageRadio to ExportPanel3.onSelImageChanged, which re-checks whether
 * the crop checkbox may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelImageListener implements ActionListener {
    final ExportPanel3 owner;
 
   SelImageListener(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onSelImageChanged( ae );
    }
}
