/*
 * Shows a job panel's balloon tooltip when the mouse enters the watched component and hides it
 * when the mouse leaves.
 */
package imageviewer.jobs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TooltipMouseAdapter extends MouseAdapter {
    TooltipMouseAdapter(JobProgressPanel panel) {
        super();
        this.panel = panel;
    }

    final JobProgressPanel panel;

    @Override
    public void mouseEntered(MouseEvent aE) {
        panel.onMouseEnter(aE);
    }

    @Override
    public void mouseExited(MouseEvent aE) {
        panel.onMouseExit(aE);
    }
}
