/*
 * Builds a structured report's document and opens a view dialog for it; a failure while building
 * is only printed, and the dialog is still opened. With a parent component the dialog uses the
 * study panel and is placed relative to that parent. Without one it goes to the configured report
 * display, or to the study panel when no display is configured.
 */
package imageviewer.commands;

import imageviewer.dialogs.SRViewDialog;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ViewerSession;

import java.awt.Component;

import elrono.report.StructuredReport;

class ReportViewerOpenTask implements Runnable {

    final StructuredReport loader;
    final Component parent;
    final ScreenPanel study;
    final ReportCommands owner;

    ReportViewerOpenTask(ReportCommands commands, StructuredReport report,
                         Component component, ScreenPanel panel) {
        owner = commands;
        loader = report;
        parent = component;
        study = panel;
    }

    public void run() {
        try {
            loader.createDocument(ViewerSession.getInstance().getClient().getPixelHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (parent != null) {
            SRViewDialog dialog = new SRViewDialog(owner.viewer, study, loader);
            dialog.setVisible(true);
            if (parent != null)
                dialog.setLocationRelativeTo(parent);
        } else {
            // use the configured report screen when one is set
            ScreenPanel screen;
            // An index of 0 or more names a display; a negative index such as -1 means none is
            // set, so the study panel is used.
            if (ClientSettings.getInstance().getRepWinsDevIndex() >= 0) {
                screen = owner.viewer.showViewerByDisplayId(
                        ClientSettings.getInstance().getRepWinsDevIndex());
            } else {
                screen = study;
            }
            new SRViewDialog(owner.viewer, screen, loader).setVisible(true);
        }
    }
}
