/*
 * Runnable that, when run, removes the docking frame with the stored key from the owner's docking
 * manager.
 */
package imageviewer.display;

class DockFrameRemover implements Runnable{
	final ScreenDisplayPanel owner;
	final String frameKey;
	
	DockFrameRemover(ScreenDisplayPanel owner, String frameKey){
		this.owner = owner;
		this.frameKey = frameKey;
	}
	
	public void run(){
		owner.getDockingManager().removeFrame(frameKey);
	}
}
