/*
 * Keeps an overlay at its current width but at its preferred height whenever the watched component
 * is resized.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.swing.DefaultOverlayable;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class OverlayResizeListener extends ComponentAdapter
{
	final DefaultOverlayable overlay;
	final ChildComponentFactory factory; 
	
	OverlayResizeListener(ChildComponentFactory factory, DefaultOverlayable overlay)
	{
		this.factory = factory;
		this.overlay = overlay;
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		Dimension s = overlay.getSize();
		Dimension d = overlay.getPreferredSize();
		// For example, a 400×10 overlay whose preferred height is 60 becomes 400×60.
		overlay.setSize(s.width, d.height);
	}
}
