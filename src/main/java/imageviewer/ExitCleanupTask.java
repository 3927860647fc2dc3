/*
 * Closes the find frame, drops its reference and closes every viewer; ExitHandler runs it on the
 * event thread, and any failure is printed.
 */
package imageviewer;

class ExitCleanupTask implements Runnable {

	final ExitHandler exitHandler;

	ExitCleanupTask(ExitHandler exitHandler) {
		this.exitHandler = exitHandler;
	}

	public void run() {
		try {
			exitHandler.viewer.closeFindFrame();
			exitHandler.viewer.findFrame = null;
			exitHandler.viewer.closeAllViewers();
		} catch (Throwable t2) {
			t2.printStackTrace();
		}
	}
}
