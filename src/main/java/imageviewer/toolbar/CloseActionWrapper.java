/*
 * Stands in for a dockable frame's close action. It reports the wrapped action's values, such as
 * name and icon, when one is given, but it is always disabled and does nothing when fired, so the
 * close button keeps its look but cannot close the frame.
 */
package imageviewer.toolbar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Wrapper for close button that allows to override the "enabled" state
 */
class CloseActionWrapper extends AbstractAction
{
    final Action wrappedAction;
    final PatientStudiesToolbar owner;
    
    CloseActionWrapper(PatientStudiesToolbar owner, Action action)
    {
        this.owner = owner;
        this.wrappedAction = action;
    }

    /**
     * @see javax.swing.AbstractAction#getValue(java.lang.String)
     */
    @Override
    public Object getValue(String key)
    {
        // When a wrapped action exists, every key comes from it; otherwise the value comes from
        // this action's own table.
        if (wrappedAction != null)
            return wrappedAction.getValue(key);
        
        return super.getValue(key);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // Ignored
    }

    /**
     * @see javax.swing.AbstractAction#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        return (false);
    }
}
