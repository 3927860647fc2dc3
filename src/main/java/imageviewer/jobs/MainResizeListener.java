package imageviewer.jobs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Passes resize events of the watched component to the screen's onResized.
 */
class MainResizeListener extends ComponentAdapter {
    final ViewerJobsPanel screen;

    MainResizeListener(final ViewerJobsPanel screen) {
        super();
        this.screen = screen;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        screen.onResized(e);
    }
}
