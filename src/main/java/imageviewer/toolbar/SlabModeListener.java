/*
 * Forwards action events from the slab-mode combo, where ThickSlabPanel registers it, to the
 * panel's onSlabModeChanged.
 */
package imageviewer.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SlabModeListener implements ActionListener {
    final ThickSlabPanel panel;

    SlabModeListener(ThickSlabPanel panel){
        this.panel=panel;
    }
    
    public void actionPerformed(ActionEvent evt){
        this.panel.onSlabModeChanged(evt);
    }
}
