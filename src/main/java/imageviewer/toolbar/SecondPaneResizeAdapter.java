/*
 * Keeps the owning toolbar's vertical scroll bar in step with the second pane: a resize event and
 * a show event both call updateVerticalScrollBar on the same owner.
 */
package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SecondPaneResizeAdapter extends ComponentAdapter {
    final PatientStudiesToolbar owner;

    SecondPaneResizeAdapter(PatientStudiesToolbar owner)
    {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        owner.updateVerticalScrollBar();
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
        owner.updateVerticalScrollBar();
    }
}
