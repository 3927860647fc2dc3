package imageviewer.dropbox;

import imageviewer.background.QueryServerHelper;
import imageviewer.settings.ViewerSession;

import elrono.dicom2.Record;
import elrono.model.Study;

/**
 * Runs on the upload thread. It first runs a blocking server query for the study record, then
 * hands the record's entries to the uploader and runs the upload on this same thread.
 */
class ExportTask implements Runnable {
  
  final DropboxUploadPanel panel;
  final Study study;

  ExportTask(DropboxUploadPanel panel, Study study) {
    this.panel = panel;
    this.study = study;
  }

  @Override
  public void run() {

    QueryServerHelper helper = new QueryServerHelper(ViewerSession.getInstance().getAccessToken());
    panel.viewer.getPendingHandler().add(helper);
    helper.setRecord((Record) study.getRecord());
    // Blocking makes the query finish before the entries are read below.
    helper.setBlocking(true);
    helper.setShowDialog(false);
    helper.run();

    panel.uploader.setEntries(study.getRecord().getEntries());
    panel.uploader.run();
  }
}
