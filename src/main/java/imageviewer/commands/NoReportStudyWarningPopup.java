/*
 * Shows the same no-report-for-study warning as the non-popup variant: a warning dialog parented
 * to the given screen panel, with the message and the generic warning title looked up when it
 * runs.
 */
package imageviewer.commands;

import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class NoReportStudyWarningPopup implements Runnable {

    final ScreenPanel study;
    final ReportCommands owner;

    NoReportStudyWarningPopup(ReportCommands commands, ScreenPanel panel) {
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
