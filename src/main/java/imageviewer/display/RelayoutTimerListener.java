/*
 * Runs when the frame's relayout timer expires and fits all three planes to the volume.
 */
package imageviewer.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RelayoutTimerListener implements ActionListener
{
	final MprFrame frame;

	RelayoutTimerListener(MprFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		frame.resetPanels(1);
	}
}
