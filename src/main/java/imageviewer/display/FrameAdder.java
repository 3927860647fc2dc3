/*
 * Runnable that docks a print composer panel. It creates the panel's frame, adds it to the owner's
 * docking manager, hides its title bar and brings it to the front when activate is set.
 */
package imageviewer.display;

import com.jidesoft.docking.DockableFrame;

import imageviewer.print.PrintComposerPanel;

class FrameAdder implements Runnable{
	final PrintComposerPanel panel;
	final boolean activate;
	final ScreenDisplayPanel owner;
	
	FrameAdder(ScreenDisplayPanel owner, PrintComposerPanel panel, boolean activate){
		this.owner = owner;
		this.panel = panel;
		this.activate = activate;
	}
	
	public void run(){
		DockableFrame frame = panel.createDockableFrame();
		owner.getDockingManager().addFrame(frame);
		frame.setShowTitleBar(false);
		if(activate)
			owner.getDockingManager().activateFrame(frame.getKey());
	}
}
