package imageviewer.jobs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Used where the delegate's caption and icon should appear without the action being usable;
 * setEnabled(true) does not change what isEnabled returns.
 */
class HiddenDelegateAction extends AbstractAction {
    HiddenDelegateAction(PatientsStudiesPanel panel, Action action) {
        super();
        this.outer = panel;
        this.delegate = action;
    }

    final PatientsStudiesPanel outer;

    final Action delegate;

    /**
     * Delegates value lookups, such as the caption and icon, to the delegate action if there is one.
     */
    @Override
    public Object getValue(String key) {
        // A null delegate falls back to this action's own values, which the constructor leaves
        // unset.
        if (this.delegate != null) {
            return this.delegate.getValue(key);
        }
        return super.getValue(key);
    }

    /**
     * Does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent aEvent) {
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
