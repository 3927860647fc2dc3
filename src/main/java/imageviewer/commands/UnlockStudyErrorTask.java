/*
 * Shows a warning dialog, parented to the owner viewer's primary viewer, after unlocking a study
 * has failed.
 */
package imageviewer.commands;

import imageviewer.background2.StudyStatusUpdater;
import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.model.Study;
import elrono.resources.ServiceLocator;

class UnlockStudyErrorTask implements Runnable {
  final Study studyId;
  final StudyStatusUpdater statusUpdater;
  final LoadMenuActions owner;

  UnlockStudyErrorTask(LoadMenuActions owner, Study studyId, StudyStatusUpdater statusUpdater) {
    this.owner = owner;
    this.studyId = studyId;
    this.statusUpdater = statusUpdater;
  }

  /**
   * The body is a resource prefix, a CRLF, the study's text, a blank line and the updater's status
   * details, unbracketed and with no suffix, under the generic warning title.
   */
  @Override
  public void run() {
    // Show a warning message
    GUIUtil.showWarningDialog(
      owner.viewer.getPrimaryViewer(),
      ServiceLocator.getResources().getString("warn.dlg.unlockStudyFailedPre.msg") +
      String.valueOf("\r\n") +
      studyId.toString() + "\r\n\r\n" +
      statusUpdater.getUpdateStatusDetails(),
      ServiceLocator.getResources().getString("warn.dlg.generic.title"),
      JOptionPane.WARNING_MESSAGE
    );
  }
}
