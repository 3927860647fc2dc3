/*
 * Progress spinner that an InstanceTable lays over itself while its source is locked, always
 * asking for a 24 by 24 size.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.swing.InfiniteProgressPanel;

import java.awt.Dimension;

class OverlayProgressPanel extends InfiniteProgressPanel {

    final InstanceTable owner;

    OverlayProgressPanel(InstanceTable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(24, 24);
    }
}
