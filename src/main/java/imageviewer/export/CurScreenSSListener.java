/*
 * Forwards each action on curScreenSSRadio to ExportPanel3.onCurScreenSSChanged, which re-checks
 * whether the crop checkbox may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurScreenSSListener implements ActionListener {
    final ExportPanel3 owner;
 
   CurScreenSSListener(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onCurScreenSSChanged( ae );
    }
}
