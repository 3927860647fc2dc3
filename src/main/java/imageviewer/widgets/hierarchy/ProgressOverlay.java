/*
 * Progress spinner for a study table's overlay, with a fixed 24×24 pixel preferred size.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.swing.InfiniteProgressPanel;

import java.awt.Dimension;

class ProgressOverlay extends InfiniteProgressPanel
{
	final StudyTable studyTable;
	
	ProgressOverlay(StudyTable t)
	{
		studyTable = t;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(24, 24);
	}
	
}
