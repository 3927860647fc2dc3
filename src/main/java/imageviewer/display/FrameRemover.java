/*
 * Runnable that removes the owner's docking frame with the key given at construction.
 */
package imageviewer.display;

class FrameRemover implements Runnable{
	final String frameKey;
	final ScreenDisplayPanel owner;
	
	FrameRemover(ScreenDisplayPanel owner, String frameKey){
		this.owner = owner;
		this.frameKey = frameKey;
	}
	
	public void run(){
		owner.getDockingManager().removeFrame(frameKey);
	}
}
