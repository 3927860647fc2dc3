/*
 * A JideSwingUtilities handler that makes the owner's _nextFocusableComponent the next focus
 * target of each JComponent it is given. Other components are skipped, and postAction does
 * nothing.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

import javax.swing.JComponent;

class AbstractComboBox$4 implements JideSwingUtilities.Handler {
	final AbstractComboBox owner;
    
    AbstractComboBox$4(final AbstractComboBox owner) {
        this.owner = owner;
    }
    
    public boolean condition(final Component component) {
        return component instanceof JComponent;
    }
    
    public void action(final Component component) {
        // The check is repeated so that a non-JComponent passed straight to action is ignored
        // rather than failing the cast.
        if (!(component instanceof JComponent)) {
            return;
        }
        ((JComponent)component).setNextFocusableComponent(this.owner._nextFocusableComponent);
    }
    
    public void postAction(final Component component) {
    }
}
