/*
 * Forwards each action on curSeSSRadio to ExportPanel3.onCurSeSSChanged, which re-checks whether
 * the crop checkbox may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurSeSSListener implements ActionListener {
    final ExportPanel3 owner;
 
   CurSeSSListener(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onCurSeSSChanged( ae );
    }
}
