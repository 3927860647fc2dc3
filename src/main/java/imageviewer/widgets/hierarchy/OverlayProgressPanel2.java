/*
 * Spinning progress indicator with a fixed 24 by 24 preferred size, created for a series table it
 * keeps as owner.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.swing.InfiniteProgressPanel;

import java.awt.Dimension;

class OverlayProgressPanel2 extends InfiniteProgressPanel	{    

    final SeriesTable	owner;
    
    OverlayProgressPanel2(SeriesTable owner) {
    	super();
    	this.owner = owner;
    }

    public Dimension getPreferredSize() {
        return new Dimension(24, 24);
    }
}
