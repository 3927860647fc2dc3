/*
 * Privileged action that reruns the startup sequence for a given fileset URL and study selection.
 * It waits until the session is both ready and closing, then passes the demo check. It may clear
 * the servers and the study cache, stores the URL and the selection in settings, and starts a
 * StartupBackgroundHelper, whose finally block sets closing back to true.
 */
package imageviewer;

import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.DebugLog;

import java.security.PrivilegedAction;

class JavascriptStartupAction implements PrivilegedAction {   
	
	final ImageViewer viewer;
	final String filesetUrl;
	final String studyUid;
	final ImageViewer owner;
	
	JavascriptStartupAction(ImageViewer owner,ImageViewer viewer,String filesetUrl, String studyUid) {
		this.owner = owner;
		this.viewer = viewer;
		this.filesetUrl = filesetUrl;
		this.studyUid = studyUid;
	}

	public Object run() {
		// Polls once a second and leaves only when ready and closing are both true, which happens
		// after any earlier helper run has finished; an interrupt is swallowed and polling goes
		// on.
		while (!ViewerSession.getInstance().ready || !ViewerSession.getInstance().closing) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
		if (DemoLicense.checkDemoExpired(viewer)) {
			// Servers are cleared only when compressTransfers is set, and the cache is refreshed
			// only when allowAnonymous is set.
			if (ServerSettings.getInstance().compressTransfers) {
				DebugLog.log(viewer, "Clearing existing filesets...");
				ServerSettings.getInstance().clearServers();
			}
			if (ServerSettings.getInstance().allowAnonymous) {
				DebugLog.log(viewer, "Clearing existing studies...");
				ViewerSession.getInstance().refreshCache();
			}
			// The helper reads both settings: localHostAddress decides whether the initial tree is
			// built, and startupSelection picks what loadStartupSelection opens.
			ServerSettings.getInstance().localHostAddress = filesetUrl;
			UserSettings.getInstance().startupSelection = studyUid;
			// Set to false before the helper starts, so other actions waiting on this flag keep
			// polling; both failure branches below set it back to true so those actions are not
			// left waiting.
			ViewerSession.getInstance().closing = false;
			if (ServerSettings.getInstance().localHostAddress.length() > 0) {
				try {
					StartupBackgroundHelper startupBackgroundHelper = new StartupBackgroundHelper(viewer);
					startupBackgroundHelper.start();
				} catch (Exception e) {
					e.printStackTrace();
					ViewerSession.getInstance().closing = true;
				}
			} else {
				ViewerSession.getInstance().closing = true;
			}
		}
		return null;
	}
}
