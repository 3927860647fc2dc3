/*
 * Runnable that docks a study panel's frame in the owner's docking manager. It then moves the
 * frame onto the first existing frame with the same dock side and initial index, hides its title
 * bar and activates it when asked.
 */
package imageviewer.display;

import com.jidesoft.docking.DockableFrame;

import java.util.Collection;
import java.util.Iterator;

class StudyFrameAdder implements Runnable{
	final StudyDisplayPanel studyPanel;
	final int row;
	final int column;
	final boolean activate;
	final ScreenDisplayPanel owner;
	
	StudyFrameAdder(ScreenDisplayPanel owner, StudyDisplayPanel studyPanel, int row, int column, boolean activate){
		this.owner = owner;
		this.studyPanel = studyPanel;
		this.row = row;
		this.column = column;
		this.activate = activate;
	}
	
	public void run(){
		Object locker = null;
		// A frame the study panel already supplies is reused; only when createFrame returns null
		// is a new one built for the given row and column.
		DockableFrame frame = studyPanel.createFrame();
		if(frame == null)
			frame = studyPanel.createDockableFrame(row, column);
		
		owner.getDockingManager().addFrame(frame);
		Collection l = owner.getDockingManager().getAllFrames();
		Iterator keyIt = l.iterator();
		while(keyIt.hasNext()) {
			DockableFrame d = null;
			String k = (String) keyIt.next();
			d = owner.getDockingManager().getFrame(k);
			// The first other frame that matches both dock side and initial index becomes the move
			// target. If none matches, the frame stays where addFrame put it.
			if(d != frame && 
					d.getContext().getCurrentDockSide() == frame.getContext().getCurrentDockSide() && 
					d.getContext().getInitIndex() == frame.getContext().getInitIndex()) {
				owner.getDockingManager().moveFrame(frame.getKey(), d.getKey());
				break;			
			}
		}
		frame.setShowTitleBar(false);
		if(activate)
			owner.getDockingManager().activateFrame(frame.getKey());
	}
}
