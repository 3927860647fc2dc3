/*
 * Runnable that docks a new MPR frame. If another frame already sits at the center dock side, the
 * new frame is moved onto the first such frame found. It then hides the title bar and activates
 * the frame when asked.
 */
package imageviewer.display;

import com.jidesoft.docking.DockableFrame;

import java.util.Collection;
import java.util.Iterator;

class MprFrameAdder implements Runnable{
	final ScreenDisplayPanel owner;
	final MprFrame mprPanel;
	final boolean activate;
	
	MprFrameAdder(ScreenDisplayPanel owner, MprFrame mprPanel, boolean activate){
		this.owner = owner;
		this.mprPanel = mprPanel;
		this.activate = activate;
	}
	
	public void run(){
		DockableFrame frame = mprPanel.createDockableFrame();
		owner.getDockingManager().addFrame(frame);
		Collection l = owner.getDockingManager().getAllFrames();
		Iterator keyIt = l.iterator();
		while(keyIt.hasNext()) {
			DockableFrame d = null;
			// getAllFrames yields frame keys, so each key is looked up again to get its frame.
			String k = (String)keyIt.next();
			d = owner.getDockingManager().getFrame(k);
			// 16 is the center dock side
			if(d != frame && 
					d.getContext().getCurrentDockSide() == 16) {
				owner.getDockingManager().moveFrame(frame.getKey(), d.getKey());
				break;			
			}
		}
		// If no other center frame exists, the new frame stays where addFrame placed it.
		frame.setShowTitleBar(false);
		if(activate)
			owner.getDockingManager().activateFrame(frame.getKey());
	}
}
