/*
 * Keeps the thick-slab settings button, thickness slider and mode combo enabled exactly while the
 * watched action is selected, reacting to each change of its SwingSelectedKey property, which is
 * the Action.SELECTED_KEY constant.
 */
package imageviewer.toolbar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

class ActionEnabledListener implements PropertyChangeListener {
    final ThickSlabPanel panel;
    final Action action;
    
    ActionEnabledListener(ThickSlabPanel panel,Action act){
        this.panel=panel;
        this.action=act;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("SwingSelectedKey".equalsIgnoreCase(evt.getPropertyName())){
            Boolean val=(Boolean)action.getValue("SwingSelectedKey");
            
            // An action that has never been marked selected returns null here, which is treated as
            // not selected.
            if(val==null){
                val=false;
            }
            
            panel.settingsButton.setEnabled(val);
            panel.thicknessSlider.setEnabled(val);
            panel.slabModeCombo.setEnabled(val);
        }
        
        
    }
}
