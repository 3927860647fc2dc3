/*
 * Queries the server for its burning devices and, when it finds any, opens the burner dialog. run
 * posts the session's authentication token and client session id to the configured burner path. It
 * parses the XML reply into Burner objects in the shared burners vector, then hands the instance
 * to BurnerDialogShower via invokeLater. Failures go to error or warning notifiers through
 * invokeAndWait, so run must execute off the event dispatch thread, because invokeAndWait refuses
 * to be called from it. The package-private fields are read by those helper runnables.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.burn.Burner;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.net.Strings;
import elrono.util.XmlUtil;
import elrono.resources.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BurnerQuerier implements Runnable {
	ImageViewer imageViewer = null;
	ScreenPanel owner = null;
	private boolean success = true;
	boolean showDialog = false;
	/**
	 * Filled by parseBurnersResponse and read later by BurnerDialogShower on the event thread.
	 */
	Vector burners = new Vector();

	public BurnerQuerier(ImageViewer imageViewer, ScreenPanel owner,
			boolean showDialog) {

		this.imageViewer = imageViewer;
		this.owner = owner;
		this.showDialog = showDialog;
	}

	@Override
	public void run() {
		ProgressDialog progrDlg = new ProgressDialog(owner.getOwnerFrame(),
				ServiceLocator.getResources().getString(
						"burnMediaProgrFrame.title"),
				ServiceLocator.getResources().getString(
						"burnMediaProgrFrame.queryServerBurnersLabel"), false,
				null);

		progrDlg.progressStarted(
				this,
				999999999,
				ServiceLocator.getResources().getString(
						"burnMediaProgrFrame.queryServerBurnersLabel"));

		// Reset on each run so a failure from an earlier run does not carry over.
		success = true;

		byte[] responseB = null;
		try {
			Properties params = new Properties();
			params.setProperty("AuthenticationToken", ViewerSession
					.getInstance().getSessionInfo().getAuthenticationToken());
			params.setProperty("CliSessID", ViewerSession.getInstance()
					.getSessionInfo().getClientSessionId());
			responseB = Strings.postBytes(
					ServerSettings.getInstance().burnerExecutablePath, params);
		} catch (Exception e1) {
			e1.printStackTrace();
			success = false;
		}

		progrDlg.progressFinished(
				this,
				ServiceLocator.getResources().getString(
						"burnMediaProgrFrame.queryServerBurnersLabel"));

		// An empty or null reply is handled like a failed post: one error dialog and no parsing.
		if (!success || responseB == null || responseB.length == 0) {
			success = false;
			showQueryError();

		} else {

			// response received, parse it
			burners.removeAllElements();
			success = parseBurnersResponse(responseB);

			// parseBurnersResponse has already shown its own error or warning, so nothing more is
			// reported here.
			if (!success)
				return;

			javax.swing.SwingUtilities.invokeLater(new BurnerDialogShower(this));
		}

	}

	/**
	 * @return true if the response was parsed and lists at least one burner
	 */
	private boolean parseBurnersResponse(byte[] response) {
		try {
			Document xmlDoc = XmlUtil.getDocumentBuilder().parse(
					new ByteArrayInputStream(response));
			NodeList list = xmlDoc
					.getElementsByTagName("ServerBurnersResponse");
			// getElementsByTagName searches the whole document at any depth, so both a missing
			// element and two matching elements count as an error.
			if (list.getLength() != 1) {
				showQueryError();
				return false;
			}

			Node n = list.item(0);
			NodeList nodes = n.getChildNodes();
			// Child nodes include whitespace text nodes, which the name check skips. Example: a
			// reply with two BurningDevice children yields two Burner objects in document order.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node nn = nodes.item(i);
				if (nn.getNodeName().equalsIgnoreCase("BurningDevice")) {
					String dName = XmlUtil.getElementText(nn,
							"DeviceName", "");
					String dID = XmlUtil.getElementText(nn,
							"DeviceID", "");
					Burner br = new Burner(imageViewer, dID, dName);
					burners.addElement(br);
				}
			}

			// A well-formed reply with no devices gets a warning rather than the error dialog, and
			// the burner dialog is not opened.
			if (burners.size() == 0) {
				showNoBurnersWarning();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			showQueryError();
			return false;
		}

		return true;
	}

	private void showQueryError() {
		try {
			javax.swing.SwingUtilities
					.invokeAndWait(new BurnerQueryErrorNotifier(this));
		} catch (Exception e) {
		}
	}

	private void showNoBurnersWarning() {
		try {
			javax.swing.SwingUtilities
					.invokeAndWait(new NoBurnerWarningNotifier(this));
		} catch (Exception e) {
		}
	}

}
