/*
 * Shows a warning dialog over the given screen panel after marking a study as verified has failed.
 */
package imageviewer.commands;

import imageviewer.background2.StudyStatusUpdater;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.model.Study;
import elrono.resources.ServiceLocator;

class MarkAsVerifiedErrorTask implements Runnable {
  final ScreenPanel view;
  final Study studyId;
  final StudyStatusUpdater statusUpdater;
  final LoadMenuActions owner;

  MarkAsVerifiedErrorTask(LoadMenuActions owner, ScreenPanel view, Study studyId, StudyStatusUpdater statusUpdater) {
    this.owner = owner;
    this.view = view;
    this.studyId = studyId;
    this.statusUpdater = statusUpdater;
  }

  /**
   * The body is a resource prefix, a CRLF, the study's text, a blank line and the updater's status
   * details, unbracketed and with no closing message. The dialog is parented to the stored panel.
   */
  @Override
  public void run() {
    // Show a warning message
    GUIUtil.showMessageDialog(
      view,
      ServiceLocator.getResources().getString("warn.dlg.markAsVerifiedFailedPre.msg") +
      String.valueOf("\r\n") +
      studyId.toString() + "\r\n\r\n" +
      statusUpdater.getUpdateStatusDetails(),
      ServiceLocator.getResources().getString("warn.dlg.generic.title"),
      JOptionPane.WARNING_MESSAGE
    );
  }
}
