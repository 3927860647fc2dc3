/*
 * Forwards each action on keyImagesRadio to ExportPanel3.onKeyImagesChanged, which re-checks
 * whether the crop checkbox may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyImagesListener implements ActionListener {
    final ExportPanel3 owner;
 
    KeyImagesListener(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onKeyImagesChanged( ae );
    }
}
