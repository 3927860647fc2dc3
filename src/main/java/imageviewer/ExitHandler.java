/*
 * Shuts the application down in a fixed order: it interrupts the temp-file remover thread, runs
 * the viewer's cleanUp, hands window teardown to the event thread through ExitCleanupTask, and
 * then exits the JVM. Each step catches its own failure, so a later step still runs.
 */
package imageviewer;

import imageviewer.utility.GUIUtil;

class ExitHandler implements Runnable {

	final ImageViewer viewer;

	ExitHandler(ImageViewer viewer) {
		this.viewer = viewer;
	}

	public void run() {
		try {

			// terminate the application
			try {
				if (viewer.tempFileManager != null) {
					Thread remover = viewer.tempFileManager.getThread();
					if (remover != null) {
						remover.interrupt();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared in finally, so the manager is dropped even when getting or interrupting
				// its thread throws.
				viewer.tempFileManager = null;
			}

			try {
				viewer.cleanUp();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}

			GUIUtil.runOnEventThread(new ExitCleanupTask(this), true);

			System.exit(0);

		} catch (Throwable throwable2) {
			throwable2.printStackTrace();
		}
	}
}
