/*
 * Lends an optional action's caption, icon and other values to a wrapper that stays disabled and
 * does nothing when fired.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class FilterDelegateAction extends AbstractAction {
    FilterDelegateAction(PatientsStudiesPanel panel, Action action) {
        super();
        this.outer = panel;
        this.delegate = action;
    }

    final PatientsStudiesPanel outer;

    final Action delegate;

    @Override
    public Object getValue(String key) {
        // Without a delegate, lookups fall back to this action's own values, which nothing here
        // sets.
        if (this.delegate != null) {
            return this.delegate.getValue(key);
        }
        return super.getValue(key);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
