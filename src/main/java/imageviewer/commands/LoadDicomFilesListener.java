/*
 * Turns the end of a file-set build into a load. Start and change events are ignored. When the
 * build finishes without being cancelled, a scanner over the builder's file set is created with
 * load options aimed at the given screen panel, registered with the viewer's controller and then
 * started.
 */
package imageviewer.commands;

import imageviewer.jobs.ScreenPanel;
import imageviewer.loader.LoadFileSetScanner;
import imageviewer.loader.LoadFilesetBuilder;
import imageviewer.loader.LoadOptions;

import elrono.progress.ProgressListener;

/**
 * A listener for DICOM files load events.
 * This listener implements the ProgressListener interface.
 */
class LoadDicomFilesListener implements ProgressListener {

  final LoadFilesetBuilder context;
  final ScreenPanel studyView;
  final LoadMenuActions owner;

  LoadDicomFilesListener(LoadMenuActions owner, LoadFilesetBuilder context, ScreenPanel studyView) {
    this.owner = owner;
    this.context = context;
    this.studyView = studyView;
  }

  @Override
  public void progressStarted(Object o, int i, String s) {

  }

  @Override
  public void progressChanged(Object o, int i, String s) {

  }

  @Override
  public void progressFinished(Object o, String s) {
    // A cancelled build loads nothing, and the listener simply returns.
    if (!context.isCancelled()) {
      LoadOptions opts = new LoadOptions();
      opts.setScreen(studyView);
      LoadFileSetScanner scanner = new LoadFileSetScanner(owner.viewer, opts, context.getFileset(), true, "LoadDICOMFilesFromLocalDisk", false);
      owner.viewer.getController().register(scanner);
      scanner.start();
    }
  }
}
