/*
 * Opens the viewer dialog over the primary viewer; StartupBackgroundHelper runs it on the event
 * thread when the cache holds more than one study.
 */
package imageviewer;

class StudyBrowserRefresh implements Runnable {
	
	final StartupBackgroundHelper helper;
	
	StudyBrowserRefresh(StartupBackgroundHelper helper) {
		this.helper = helper;
	}

	public void run() {
		helper.viewer.showViewerDialog(helper.viewer.getPrimaryViewer());
	}
	
}
