/*
 * Forwards change events from the spacing slider, where ThickSlabPanel registers it, to the
 * panel's onSpacingChanged.
 */
package imageviewer.toolbar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpacingSliderListener implements ChangeListener{
    final ThickSlabPanel panel;

    SpacingSliderListener(ThickSlabPanel panel){
        this.panel=panel;
    }
    
    public void stateChanged(ChangeEvent evt){
        this.panel.onSpacingChanged(evt);
    }
}
