/*
 * Runs on a background thread started by ExportPanel2. It posts the session's authentication token
 * and client session id to the configured storageCommitAeTitle setting and reads back an XML list
 * of AE titles. Each AETitle child becomes an AETitleAdder queued with invokeLater, followed by
 * one AETitleSelector. Because invokeLater runs tasks in the order they were queued, every title
 * is added before the selection is made. The dialog's wait layer, if any, runs for the whole
 * request.
 */
package imageviewer.export;

import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.WaitLayerUI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;

import elrono.net.Strings;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class AETitleFetchTask implements Runnable {

    final ExportPanel2 panel;

    AETitleFetchTask(ExportPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        try {
            // get the dialog's wait layer (if any) and activate it
            WaitLayerUI waitLayer = GUIUtil.getDialogWaitLayer(panel.context);
            if (waitLayer != null) {
                waitLayer.start();
            }

            // prepare properties for the request
            Properties props = new Properties();
            props.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
            props.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
            props.setProperty("Context", "export_dest");

            // execute the request
            byte[] response = Strings.post(ServerSettings.getInstance().storageCommitAeTitle, props);
            // An empty or missing response adds nothing; the finally block still stops the wait
            // layer.
            if (response == null || response.length == 0) {
                return; // nothing to do
            }

            // parse response data
            DocumentBuilder builder = XmlUtil.getDocumentBuilder();
            InputStream resInput = new ByteArrayInputStream(response);
            Document doc = builder.parse(resInput);
            NodeList list = doc.getElementsByTagName("AETitlesResponse");
            // Zero or several AETitlesResponse elements leave the combo untouched, and the
            // selector is not queued.
            if (list.getLength() != 1) {
                return;
            }

            Node aeTitlesResponse = list.item(0);
            Node child;
            // process all child nodes
            NodeList aeItems = aeTitlesResponse.getChildNodes();
            for (int i = 0; i < aeItems.getLength(); i++) {
                child = aeItems.item(i);
                // Only direct children are checked, case-insensitively. Whitespace text nodes are
                // named #text and so are skipped.
                if (child.getNodeName().equalsIgnoreCase("AETitle")) {
                    String aet = XmlUtil.getText(child); // the ae title
                    SwingUtilities.invokeLater(new AETitleAdder(this, aet));
                }
            }

            SwingUtilities.invokeLater(new AETitleSelector(this));
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            WaitLayerUI waitLayer = GUIUtil.getDialogWaitLayer(panel.context);
            if (waitLayer != null) {
                waitLayer.stop();
            }
        }
    }
}
