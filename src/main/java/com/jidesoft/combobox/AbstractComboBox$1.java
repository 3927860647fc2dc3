/*
 * Keeps an AbstractComboBox in step with an Action it listens to. A change to the action's
 * ShortDescription becomes the combo's tooltip, and a change to enabled enables or disables the
 * combo and repaints it.
 */
package com.jidesoft.combobox;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JComponent;

class AbstractComboBox$1 extends SidePanel {
	final AbstractComboBox owner;
    
    AbstractComboBox$1(final AbstractComboBox comboBox, final JComponent jComponent, final Action action) {
        super(jComponent, action);
        this.owner = comboBox;
    }
    
    public void propertyChange(final PropertyChangeEvent propertychangeevent) {
    	final String s = propertychangeevent.getPropertyName();
    	final AbstractComboBox target = (AbstractComboBox)this.getTarget();
    	// When getTarget() gives no combo box, the listener unhooks itself from the Action that
    	// fired the event, so that action stops calling it.
    	if (target == null) {
    		((Action)propertychangeevent.getSource()).removePropertyChangeListener(this);
    	}
    	else if (propertychangeevent.getPropertyName().equals("ShortDescription")) {
    		target.setToolTipText((String)propertychangeevent.getNewValue());
    	}
    	else if (s.equals("enabled")) {
    		// The new value is unboxed to a boolean, for example Boolean.FALSE disables the combo.
    		final boolean booleanValue = (boolean)propertychangeevent.getNewValue();
    		target.setEnabled(booleanValue);
    		// A repaint is requested so the enabled state is redrawn at once.
    		target.repaint();
    	}
    }
}
