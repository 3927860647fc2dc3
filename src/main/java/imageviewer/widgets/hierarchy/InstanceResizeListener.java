/*
 * On each resize of the instance panel it listens to, the wrapping overlay keeps its width but
 * takes its preferred height, so the overlay fits the InstanceTable's current rows.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.swing.DefaultOverlayable;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class InstanceResizeListener extends ComponentAdapter {

    final DefaultOverlayable overlay;
    final InstanceChildComponentFactory factory;

    InstanceResizeListener(InstanceChildComponentFactory factory, DefaultOverlayable overlay) {
        this.factory = factory;
        this.overlay = overlay;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        overlay.setSize(overlay.getSize().width, overlay.getPreferredSize().height);
    }
}
