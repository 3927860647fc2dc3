/*
 * Keeps the owning toolbar's horizontal scroll bar in step with the first pane: a resize event and
 * a show event both call updateHorizontalScrollBar on the same owner.
 */
package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FirstPaneResizeAdapter extends ComponentAdapter {
    final PatientStudiesToolbar owner;

    FirstPaneResizeAdapter(PatientStudiesToolbar owner)
    {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        owner.updateHorizontalScrollBar();
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
        owner.updateHorizontalScrollBar();
    }
}
