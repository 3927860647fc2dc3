/*
 * When the listened-to panel is resized, resets the child overlay to its own current width and its
 * preferred height, so the overlay's height follows the content it wraps.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.swing.DefaultOverlayable;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class HierarchyResizeListener extends ComponentAdapter {

    final DefaultOverlayable overlay;
    final HierarchyChildComponentFactory factory;

    HierarchyResizeListener(HierarchyChildComponentFactory factory, DefaultOverlayable overlay) {
        this.factory = factory;
        this.overlay = overlay;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        overlay.setSize(overlay.getSize().width, overlay.getPreferredSize().height);
    }
}
