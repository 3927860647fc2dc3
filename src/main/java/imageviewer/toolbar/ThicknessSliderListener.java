/*
 * Forwards change events from the thickness slider, where ThickSlabPanel registers it, to the
 * panel's onThicknessChanged.
 */
package imageviewer.toolbar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ThicknessSliderListener implements ChangeListener{
    final ThickSlabPanel panel;

    ThicknessSliderListener(ThickSlabPanel panel){
        this.panel=panel;
    }
    
    public void stateChanged(ChangeEvent evt){
        this.panel.onThicknessChanged(evt);
    }
}
