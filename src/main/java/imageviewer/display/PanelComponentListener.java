/*
 * Re-lays out its study panel whenever the panel is resized, moved or shown, so the layout follows
 * every change of size and position. Hiding falls to the adapter's empty default.
 */
package imageviewer.display;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelComponentListener extends ComponentAdapter {
    final StudyDisplayPanel panel;

    PanelComponentListener(StudyDisplayPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        panel.revalidateLayout();
    }

    @Override
    public void componentShown(ComponentEvent e) {
        panel.revalidateLayout();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        panel.revalidateLayout();
    }
}
