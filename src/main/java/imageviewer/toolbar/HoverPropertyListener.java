/*
 * Forwards every property change event fired by the hover tool panel back into that panel's own
 * onPropertyChange handler.
 */
package imageviewer.toolbar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class HoverPropertyListener implements PropertyChangeListener {
    final HoverToolPanel owner;

    HoverPropertyListener(HoverToolPanel owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        owner.onPropertyChange(e);
    }
}
