package imageviewer.jobs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that does nothing and is always disabled.
 */
class CloseFrameAction extends AbstractAction {
    /**
     * Given to the dockable frame as its floating, close and dockable action, so all three get a
     * disabled action.
     */
    CloseFrameAction(ViewerJobsPanel panel) {
        super();
        this.panel = panel;
    }

    final ViewerJobsPanel panel;

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
