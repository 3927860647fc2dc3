/*
 * Forwards each action on allImgsSSRadio to ExportPanel3.onAllImgsSSChanged, which re-checks
 * whether the crop checkbox may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AllImgsSSListener implements ActionListener {
    final ExportPanel3 owner;
 
    AllImgsSSListener(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onAllImgsSSChanged( ae );
    }
}
