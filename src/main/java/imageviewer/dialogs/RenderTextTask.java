/*
 * Renders the owner's report and puts the text into its report pane, keeping the dialog's wait
 * layer on for at least 300 ms. A ReportBuilder report is rendered through a
 * StructuredReportWriter for the selected template, any other report through the shared
 * HtmlRenderer. The text reaches the pane through SetTextRunnable on the event thread.
 */
package imageviewer.dialogs;

import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.WaitLayerUI;

import javax.swing.SwingUtilities;

import elrono.report.HtmlRenderer;
import elrono.report.ReportBuilder;

class RenderTextTask implements Runnable {

    final SRViewDialog owner;

    RenderTextTask( SRViewDialog owner ) {

        this.owner = owner;
    }

    @Override
    public void run() {

        long t = System.currentTimeMillis();

        String reportText;

        try {
            WaitLayerUI waitUi = GUIUtil.getDialogWaitLayer(owner);

            if ( waitUi != null ) {
                waitUi.start();
            }

            reportText = "";

            if ( owner.report instanceof ReportBuilder ) {
                imageviewer.structuredreport.StructuredReportWriter w =
                    new imageviewer.structuredreport.StructuredReportWriter(owner.selectedTemplate);

                reportText = owner.report.renderContent(
                    w,
                    ViewerSession.getInstance().getClient().getPixelHandler()
                );
            }
            else {
                reportText = owner.report.renderContent(
                    HtmlRenderer.getInstance(),
                    ViewerSession.getInstance().getClient().getPixelHandler()
                );
            }

            // invokeAndWait blocks until the pane holds the text and throws when called on the
            // event thread, so this task has to run on another thread.
            SwingUtilities.invokeAndWait( new SetTextRunnable(this,reportText) );
        }

        catch ( Exception xcp ) {
            // On failure the pane keeps its previous text, and the finally block still stops the
            // wait layer.
            xcp.printStackTrace();
        }

        finally {

            t = System.currentTimeMillis() - t;

            // Minimum display time: a render that takes 120 ms sleeps another 180 ms before the
            // layer stops.
            if ( t < 300 ) {
                try {
                    Thread.sleep(300-t);
                }
                catch ( Exception e ) {
                }
            }

            WaitLayerUI waitUi = GUIUtil.getDialogWaitLayer(owner);

            if ( waitUi != null ) {
                waitUi.stop();
            }
        }
    }
}
