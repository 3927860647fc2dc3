/*
 * Forwards every wheel event from the canvas holder to its panel's handleWheel, which filters and
 * applies it.
 */
package imageviewer.display;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class CanvasWheelListener implements MouseWheelListener
{
	final MprCanvasPanel panel;

	CanvasWheelListener(MprCanvasPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent event)
	{
		panel.handleWheel(event);
	}
}
