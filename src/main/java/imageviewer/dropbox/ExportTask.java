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

    QueryServerHelper helper = new QueryServerHelper(ViewerSession.getInstance().getCache());
    panel.viewer.getController().register(helper);
    helper.applyCriteria((Record) study.findStudyInfo());
    // The query runs on this thread, down to the series and instances, so it has finished before
    // the entries are read below.
    helper.setRecursive(true);
    helper.setSkipSeries(false);
    helper.run();

    panel.uploader.addDataSets(study.buildEntries(false));
    panel.uploader.run();
  }
}
