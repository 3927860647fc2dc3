/*
 * Shows a warning dialog, parented to the owner viewer's primary viewer, after locking a study has
 * failed.
 */
package imageviewer.commands;

import imageviewer.background2.StudyStatusUpdater;
import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.model.Study;
import elrono.resources.ServiceLocator;

class LockStudyErrorTask implements Runnable {
  final Study studyId;
  final StudyStatusUpdater statusUpdater;
  final LoadMenuActions owner;

  LockStudyErrorTask(LoadMenuActions owner, Study studyId, StudyStatusUpdater statusUpdater) {
    this.owner = owner;
    this.studyId = studyId;
    this.statusUpdater = statusUpdater;
  }

  /**
   * The body is built from a resource prefix, a CRLF, the study's text, a blank line, the
   * updater's status details in square brackets, another blank line and a resource suffix. The
   * title is the generic warning title, so only the body names the failed operation.
   */
  @Override
  public void run() {
    // Show a warning message
    GUIUtil.showWarningDialog(
      owner.viewer.getPrimaryViewer(),
      ServiceLocator.getResources().getString("warn.dlg.lockStudyFailedPre.msg") +
      String.valueOf("\r\n") +
      studyId.toString() + "\r\n\r\n" +
      "[" + statusUpdater.getUpdateStatusDetails() + "]" + "\r\n\r\n" +
      ServiceLocator.getResources().getString("warn.dlg.lockStudyFailedPost.msg"),
      ServiceLocator.getResources().getString("warn.dlg.generic.title"),
      JOptionPane.WARNING_MESSAGE
    );
  }
}
