// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.SidePanel (not served): a property change
// listener that an Action holds for a component, keeping the component only weakly so that it can be collected.
package com.jidesoft.combobox;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.JComponent;

public abstract class SidePanel implements PropertyChangeListener {
    private final WeakReference<JComponent> target;
    private final Action action;

    protected SidePanel(JComponent target, Action action) {
        this.target = new WeakReference<JComponent>(target);
        this.action = action;
    }

    /** The component, or null once it has been collected. */
    public JComponent getTarget() {
        return target.get();
    }

    public Action getAction() {
        return action;
    }
}
