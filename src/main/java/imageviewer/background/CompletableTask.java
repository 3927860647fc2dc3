package imageviewer.background;

import java.util.TimerTask;

//
//	Wrapper for TimerTask. Properly models completion.
//
public abstract class CompletableTask extends TimerTask {
	
	/**
	 * Guards done; markDone and awaitDone both hold it while reading or writing the flag.
	 */
	protected final Object lock = new Object(); 
	protected boolean done = false;

	//
	//	Sets a completion flag and signals any
	//	blocked threads. 
	//
	public void markDone() {
		synchronized(lock) {
			done = true;
			lock.notifyAll();
		}
	}
	
	//
	//	Blocks current thread until
	//	completion is signalled.
	//
	public void awaitDone() {		
		// Interrupts are printed and ignored, so this returns only after markDone has run.
		synchronized(lock) {
			while(!done) {
				try {
					lock.wait(1000);	// re-check the flag at least every second
				}
				catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
	}
}
