package imageviewer.commands;

import imageviewer.ImageViewer;
import imageviewer.display.DisplayPanelGroup;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;

import java.util.ArrayList;

import elrono.model.Study;

/**
 * Routines for manipulating the current image panel.
 */

public class ImageNavigator {


  /**
   * Source of the open viewers that showLinked and showLinkedInNewWindow search.
   */
  private ImageViewer viewer = null;

  /**
   * Constructs an instance of ImageNavigator
   */
  public ImageNavigator(ImageViewer viewer) {
    super();
    this.viewer = viewer;
  }

  /**
   * Scroll to an image.
   *
   * @param series a SeriesDisplayPanel instance
   * @param index an image index
   * @see imageviewer.display.SeriesDisplayPanel
   * @see javax.swing.Action
   */
  public void scrollToImage(SeriesDisplayPanel series, int index) {
    if (series == null) {
      return;
    }
    StudyDisplayPanel parentPanel = series.getStudyPanel();
    ImageDisplayPanelStd currentDisplay = parentPanel.getSelectedImagePanel();
    // The selected panel may belong to another series of the same study, so it is used only when
    // it shows this series.
    if (currentDisplay == null ||
        !currentDisplay.getDisplayModel().equals(series)) {
      // Fall back to the first panel
      currentDisplay = series.getPanel(0);
    }
    // Test for series
    if (series != null && parentPanel != null) {
      // A single untiled layout scrolls inside the series' own panel. A multi-panel or tiled
      // layout seeks across the whole study panel instead.
      if (!parentPanel.isMultiPanel() &&
          !parentPanel.isTiled()) {
        series.showFrameAtIndex(currentDisplay, index, false);
      }
      else {
        parentPanel.scrollImages(index, false);
      }
    }
  }

  /**
   * Navigate to the previous panel.
   *
   * @param series a SeriesDisplayPanel instance
   * @see imageviewer.display.SeriesDisplayPanel
   * @see javax.swing.Action
   */
  public void previousFrame(SeriesDisplayPanel series) {
    if (series == null) {
      return;
    }
    StudyDisplayPanel parentPanel = series.getStudyPanel();
    ImageDisplayPanelStd currentDisplay = parentPanel.getSelectedImagePanel();
    if (currentDisplay == null ||
        !currentDisplay.getDisplayModel().equals(series)) {
      // Fall back to the first panel
      currentDisplay = series.getPanel(0);
    }
    // Test for series
    if (series != null && parentPanel != null) {
      if (!parentPanel.isMultiPanel() &&
          !parentPanel.isTiled()) {
        series.showFrameOffset(currentDisplay, 1, false);
      }
      else {
        parentPanel.step(-1, false);
      }
    }
  }

  /**
   * Navigate to the next panel.
   *
   * @param series a SeriesDisplayPanel instance
   * @see imageviewer.display.SeriesDisplayPanel
   * @see javax.swing.Action
   */
  public void nextFrame(SeriesDisplayPanel series) {
    if (series == null) {
      return;
    }
    StudyDisplayPanel parentPanel = series.getStudyPanel();
    ImageDisplayPanelStd currentDisplay = parentPanel.getSelectedImagePanel();
    if (currentDisplay == null ||
        !currentDisplay.getDisplayModel().equals(series)) {
      // Fall back to the first panel
      currentDisplay = series.getPanel(0);
    }
    // Test for series
    if (series != null && parentPanel != null) {
      if (!parentPanel.isMultiPanel() &&
          !parentPanel.isTiled()) {
        series.showNextFrame(currentDisplay, 1, false);
      }
      else {
        parentPanel.step(1, false);
      }
    }
  }

  /**
   * Navigate to the next image.
   *
   * @param series a SeriesDisplayPanel instance
   * @see imageviewer.display.SeriesDisplayPanel
   * @see javax.swing.Action
   */
  public void nextImage(SeriesDisplayPanel series) {
    if (series == null) {
      return;
    }
    StudyDisplayPanel parentPanel = series.getStudyPanel();
    ImageDisplayPanelStd currentDisplay = parentPanel.getSelectedImagePanel();
    if (currentDisplay == null ||
        !currentDisplay.getDisplayModel().equals(series)) {
      // Fall back to the first panel
      currentDisplay = series.getPanel(0);
    }
    // Test for series
    if (series != null) {
      // Only a multi-panel or tiled study whose series shows a 1x1 grid steps the study panel. A
      // series with a 2x2 grid, for example, advances inside itself even when tiled.
      if ((parentPanel.isMultiPanel() ||
          parentPanel.isTiled()) &&
          (series.getTileRows() == 1 &&
          series.getTileColumns() == 1)) {
        parentPanel.step(1, false);
      }
      else {
        series.stepForward(currentDisplay, false);
      }
    }
  }

  /**
   * Navigate to the previous image.
   *
   * @param series a SeriesDisplayPanel instance
   * @see imageviewer.display.SeriesDisplayPanel
   * @see javax.swing.Action
   */
  public void previousImage(SeriesDisplayPanel series) {
    if (series == null) {
      return;
    }
    StudyDisplayPanel parentPanel = series.getStudyPanel();
    ImageDisplayPanelStd currentDisplay = parentPanel.getSelectedImagePanel();
    if (currentDisplay == null ||
        !currentDisplay.getDisplayModel().equals(series)) {
      // Fall back to the first panel
      currentDisplay = series.getPanel(0);
    }
    // Test for series
    if (series != null) {
      // Same rule as nextImage, stepping back by one panel instead of forward.
      if ((parentPanel.isMultiPanel() ||
          parentPanel.isTiled()) &&
          (series.getTileRows() == 1 &&
           series.getTileColumns() == 1)) {
        parentPanel.step(-1, false);
      }
      else {
        series.stepBackward(currentDisplay, false);
      }
    }
  }

  /**
   * Stops a time-based cine run.
   *
   * @param series a SeriesDisplayPanel instance
   * @see javax.swing.Action
   */
  public void stopCine(SeriesDisplayPanel series) {
    if (series == null) {
      return;
    }
    series.getOverlayController().stop();
  }

  /**
   * Starts a time-based cine run.
   *
   * @param series a SeriesDisplayPanel instance
   * @see javax.swing.Action
   */
  public void startCine(SeriesDisplayPanel series) {
    if (series == null) {
      return;
    }
    series.getOverlayController().play();
  }

  /**
   * Finds all linked studies and shows them in the current window.
   *
   * @param study a StudyDisplayPanel instance
   */
  public void showLinked(StudyDisplayPanel study) {
    if (study == null) {
      return;
    }
    Study activeStudy = study.getHangingProtocol();
    // Check for linked studies
    ArrayList linkedStudies = new ArrayList();
    // Try each of the active views to find the linked ones
    for (int i = 0; i < viewer.getViewers().size(); i++) {
      if (viewer.getViewerAt(i).isDockable()) {
        StudyDisplayPanel linked =
            viewer.getViewerAt(i).getDisplayPanel().getStudyPanel(activeStudy);
        if (linked != null) {
          linkedStudies.add(linked);
        }
      }
    }
    if (!linkedStudies.isEmpty()) {
      boolean cineDispl = false;
      // Grouped display needs two or more linked panels, each with a display state of one row and
      // an enhanced series. One failing panel, such as a panel with two rows out of three, falls
      // back to showLinkedStudy.
      if (linkedStudies.size() > 1) {
        cineDispl = true;
        for (int i = 0; i < linkedStudies.size(); i++) {
          if (((StudyDisplayPanel) linkedStudies.get(i)).getDisplayState() == null ||
              ((StudyDisplayPanel) linkedStudies.get(i)).getDisplayState().getRows() !=  1 ||
              ((StudyDisplayPanel) linkedStudies.get(i)).getDisplayState().getSeries() ==  null ||
              !((StudyDisplayPanel) linkedStudies.get(i)).getDisplayState().getSeries().isEnhanced()) {
            cineDispl =  false;
            break;
          } else {
            cineDispl = true;
          }
        }
      }
      // Create the display panel group
      if (cineDispl) {
        DisplayPanelGroup displayGroup =
            new DisplayPanelGroup( ImageViewer.getInstance());
        displayGroup.setSource(activeStudy);
        for (int i = 0; i < linkedStudies.size(); i++) {
          displayGroup.addPanel((StudyDisplayPanel) linkedStudies.get(i));
        }
        // The new group's selection moves forward here; showLinkedInNewWindow moves it back
        // instead.
        displayGroup.advanceSelection();
      } else {
          study.showNextSeriesPage();
      }
    }
  }

  /**
   * Finds a linked study and shows it in a new window.
   *
   * @param study a StudyDisplayPanel instance
   */
  public void showLinkedInNewWindow(StudyDisplayPanel study) {
    if (study == null) {
      return;
    }
    Study activeStudy = study.getHangingProtocol();
    //Check for linked studies
    ArrayList linkedStudies = new ArrayList();
    //Try each of the active views to find the linked ones
    for (int i = 0; i < viewer.getViewers().size(); i++) {
      if (viewer.getViewerAt(i).isDockable()) {
        StudyDisplayPanel linked =
            viewer.getViewerAt(i).getDisplayPanel().getStudyPanel(activeStudy);
        if (linked != null) {
          linkedStudies.add(linked);
        }
      }
    }
    if (!linkedStudies.isEmpty()) {
      boolean cineDispl = false;
      // Same grouping rule as showLinked: two or more panels, each with one row and an enhanced
      // series.
      if (linkedStudies.size() > 1) {
        cineDispl = true;
        for (int i = 0; i < linkedStudies.size(); i++) {
          if (((StudyDisplayPanel) linkedStudies.get(i)).getDisplayState() == null ||
              ((StudyDisplayPanel) linkedStudies.get(i)).getDisplayState().getRows() !=  1 ||
              ((StudyDisplayPanel) linkedStudies.get(i)).getDisplayState().getSeries() ==  null ||
              !((StudyDisplayPanel) linkedStudies.get(i)).getDisplayState().getSeries().isEnhanced()) {
            cineDispl =  false;
            break;
          } else {
            cineDispl = true;
          }
        }
      }
      // Create the display panel group
      if (cineDispl) {
        DisplayPanelGroup displayGroup =
            new DisplayPanelGroup( ImageViewer.getInstance());
        displayGroup.setSource(activeStudy);
        for (int i = 0; i < linkedStudies.size(); i++) {
          displayGroup.addPanel((StudyDisplayPanel) linkedStudies.get(i));
        }
        displayGroup.retreatSelection();
      } else {
          study.showPreviousSeriesPage();
      }
    }
  }

  /**
   * Moves to the previous MPR plane.
   *
   * @param mpr the MPR display panel
   */
  public void previousPlane(ImageDisplayPanelMPR2D mpr) {
    if (mpr == null) {
      return;
    }
    // The plane index tells the plane controller which plane of the MPR view to move back by one.
    mpr.getViewerContainer().getOverview().getCanvas().movePlane(mpr.getPanelIndex(), -1);
  }

    /**
     * Moves to the next MPR plane.
     *
     * @param mpr the MPR display panel
     */
    public void nextPlane(ImageDisplayPanelMPR2D mpr) {
      if (mpr == null) {
        return;
      }
      // Same as previousPlane, moving the plane forward by one.
      mpr.getViewerContainer().getOverview().getCanvas().movePlane(mpr.getPanelIndex(), 1);
    }
}
