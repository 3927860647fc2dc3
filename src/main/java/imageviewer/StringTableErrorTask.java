/*
 * Shows an error dialog with no parent window, naming the string table path that failed to load.
 */
package imageviewer;

import imageviewer.utility.GUIUtil;

class StringTableErrorTask implements Runnable {

	final String path;
	final LocalEye eye;
	
	StringTableErrorTask(LocalEye eye,String path) {
		this.eye = eye;
		this.path = path;
	}

	public void run() {
		GUIUtil.showMessageDialog(null, "Unable to load the string table [" + path + "]!\nExiting...", "No String Table", 0);
	}
	
}
