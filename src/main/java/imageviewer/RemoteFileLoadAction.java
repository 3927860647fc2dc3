/*
 * Privileged action that loads one remote file given by a URL resolved against the applet's
 * document base. After the same wait and demo check as JavascriptStartupAction, it opens a
 * Connection with the transfer timeout and closes it again, and a failure there stops the load. It
 * then wraps the URL in a one-entry group and starts a LoadFileSetScanner on it, registered with
 * the controller. A malformed URL or a failed connection shows an error dialog and returns without
 * loading.
 */
package imageviewer;

import imageviewer.loader.LoadFileSetScanner;
import imageviewer.loader.LoadOptions;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import java.net.URL;
import java.security.PrivilegedAction;

import elrono.util.DicomGroup;
import elrono.net.Connection;
import elrono.resources.ServiceLocator;

class RemoteFileLoadAction implements PrivilegedAction {
	
	final ImageViewer viewer;
	final String fileUrl;
	final ImageViewer owner;
	
	RemoteFileLoadAction(ImageViewer owner,ImageViewer viewer,String fileUrl) {
		this.owner = owner;
		this.viewer = viewer;
		this.fileUrl = fileUrl;
	}

	public Object run() {

		// Waits until the session is both ready and closing, polling each second; interrupts are
		// ignored.
		while (!ViewerSession.getInstance().ready || !ViewerSession.getInstance().closing) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}

		if (DemoLicense.checkDemoExpired(viewer)) {

			URL url = null;
			try {
				// A relative fileUrl such as images/a.dcm is resolved against the page URL; an
				// absolute URL replaces it entirely.
				url = new URL(owner.applet.getDocumentBase(), fileUrl);
			} catch (Exception e) {
				GUIUtil.showMessageDialog(owner.getPrimaryViewer(), ViewerSession.getInstance().viewerConfig.getString("err.dlg.urlFormatErr.msg"), ViewerSession.getInstance().viewerConfig.getString("err.dlg.generic.title"), 0);
				return null;
			}

			Connection connection = null;
			try {
				connection = new Connection(url);
				connection.setTimeoutMs(ServerSettings.getInstance().transferTimeoutMs);

			} catch (Exception ex1) {
				ex1.printStackTrace();
				GUIUtil.showMessageDialog(owner.getPrimaryViewer(), ServiceLocator.getResources().getString("err.dlg.urlFileDoesNotExistErr.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
				return null;
			} finally {

				// Runs on success as well, so the check connection is never kept open; an error
				// while closing is ignored.
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (Exception ex2) {}
			}

			DicomGroup fileGroup = new DicomGroup("Remote fileset");
			fileGroup.add(url.toString(), null);

			LoadOptions loadOptions = new LoadOptions();
			loadOptions.setScreen(owner.getPrimaryViewer());

			LoadFileSetScanner loader = new LoadFileSetScanner(viewer, loadOptions, fileGroup, true, "LoadDICOMFileFromJavascript", true);
			// Registered before start so the observer is already listening when the scanner thread
			// fires its first event.
			owner.getController().register(loader);
			loader.start();
		}
		return null;
	}
}
