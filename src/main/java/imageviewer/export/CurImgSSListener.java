/*
 * Forwards each action on curImgSSRadio to ExportPanel3.onCurImgSSChanged, which re-checks whether
 * the crop checkbox may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurImgSSListener implements ActionListener {
    final ExportPanel3 owner;
 
   CurImgSSListener(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onCurImgSSChanged( ae );
    }
}
