/*
 * Creates the ImageViewer for an eye, stores it on the eye, copies loaded into isApplet and starts
 * it with the eye's string table.
 */
package imageviewer;

class ViewerCreationTask implements Runnable {

	final LocalEye eye;

	ViewerCreationTask(LocalEye eye) {
		this.eye = eye;
	}

	public void run() {
		eye.viewer = new ImageViewer(eye);
		eye.viewer.isApplet = eye.loaded;
		eye.viewer.start(eye.stringTable);
	}

}
