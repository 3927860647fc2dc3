/*
 * Opens an existing structured report for editing. The builder first creates its document, and any
 * failure there is only printed. Reports whose creator begins with this application's id open in
 * one of two edit dialogs, chosen by the user's language setting; any other report produces a
 * warning instead. The edit dialog is placed on the configured report display when one is set, or
 * on the study panel otherwise, and stays linked to the study panel either way.
 */
package imageviewer.commands;

import imageviewer.dialogs.CreateEditSRDialog;
import imageviewer.dialogs.CreateEditSRDialog2;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import java.awt.Component;

import javax.swing.JOptionPane;

import elrono.AppSettings;
import elrono.report.ReportBuilder;
import elrono.resources.ServiceLocator;

class SrViewerOpenTask implements Runnable {

    final ReportBuilder loader;
    final ScreenPanel study;
    final int index;
    final Component parent;
    final ReportCommands owner;

    SrViewerOpenTask(ReportCommands commands, ReportBuilder builder, ScreenPanel panel,
                     int number, Component component) {
        owner = commands;
        loader = builder;
        study = panel;
        index = number;
        parent = component;
    }

    public void run() {
        try {
            loader.createDocument(ViewerSession.getInstance().getClient().getPixelHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // only reports created by this application may be edited
        if (loader.getCreator().startsWith(AppSettings.getInstance().getApplicationId())) {
            ScreenPanel screen;
            // A negative display index means none is configured, so the study panel hosts the
            // dialog; with an index of 1, for example, 1 is passed to showViewerByDisplayId and
            // the panel it returns is used.
            if (ClientSettings.getInstance().getRepWinsDevIndex() >= 0) {
                screen = owner.viewer.showViewerByDisplayId(
                        ClientSettings.getInstance().getRepWinsDevIndex());
            } else {
                screen = study;
            }
            // Both branches keep the same order: link, initialize, load the report, set the
            // number, show, centre, then move the dialog next to the parent when one is given,
            // which overrides the centring.
            if (UserSettings.getInstance().
                    getEspLanguage().equalsIgnoreCase("swing")) {
                CreateEditSRDialog2 dialog = new CreateEditSRDialog2(owner.viewer,
                        screen, false);
                dialog.setLinkedStudyPanel(study);
                dialog.initialize();
                dialog.loadFromReport(loader);
                dialog.setInstanceNumber(index);
                dialog.setVisible(true);
                dialog.centerOnOwner();
                if (parent != null)
                    dialog.setLocationRelativeTo(parent);
            } else {
                CreateEditSRDialog dialog = new CreateEditSRDialog(owner.viewer,
                        screen, false);
                dialog.setLinkedPanel(study);
                dialog.initialize();
                dialog.loadFromReport(loader);
                dialog.setSequenceNumber(index);
                dialog.setVisible(true);
                dialog.centerOnOwner();
                if (parent != null)
                    dialog.setLocationRelativeTo(parent);
            }
        } else {
            // Reached when the creator prefix does not match; no edit dialog is opened.
            GUIUtil.showMessageDialog(study,
                    ServiceLocator.getResources().
                            getString("warn.dlg.srNotCreatedByREWarn.msg"),
                    ServiceLocator.getResources().
                            getString("warn.dlg.generic.title"),
                    JOptionPane.WARNING_MESSAGE);
        }
    }
}
