/*
 * Runs on its own thread after a study is removed and, only when a proxy user and auto-lock are
 * configured, locks the study again if it was reviewed or its study info is locked for reading.
 */
package imageviewer.display;

import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;

import elrono.model.Study;

class StudyStatusUpdater implements Runnable {
  final Study study;
  final ImagingGUIManager owner;
  
  StudyStatusUpdater(ImagingGUIManager owner, Study study) {
    this.owner = owner;
    this.study = study;
  }
  
  @Override
  public void run() {
    if(ServerSettings.getInstance().proxyUser.length() > 0 &&
       ServerSettings.getInstance().autoLock) {
      elrono.dicom2.Study lockStudy = study.findStudyInfo();
      
      if(study.isReviewed() ||
         (lockStudy != null && lockStudy.getStatusLockedForReading())) {
        // The lock goes to the study's screen, or the primary screen when no panel shows it.
        ScreenPanel screen = owner.findScreenForStudy(study);
        if(screen == null) {
          screen = owner.viewer.getPrimaryViewer();
        }
        
        owner.viewer.getEditCommands().lockStudy(screen, study, true, false);
      }
    }
  }
}
