/*
 * Shows a warning dialog, parented to the given screen panel, saying the study has no report; the
 * message and the generic warning title are read from the service locator's resources each time it
 * runs.
 */
package imageviewer.commands;

import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class NoReportStudyWarning implements Runnable {

    final ScreenPanel study;
    final ReportCommands owner;

    NoReportStudyWarning(ReportCommands commands, ScreenPanel panel) {
        owner = commands;
        study = panel;
    }

    public void run() {
        GUIUtil.showMessageDialog(study,
                ServiceLocator.getResources().
                        getString("warn.dlg.noReportForStudyWarn.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                JOptionPane.WARNING_MESSAGE);
    }
}
