/*
 * Receives events from the session's data handlers and cache about new images, presentation
 * states, reports, overlay filters and key object documents, and funnels them into one deque that
 * a single background thread drains. The constructor registers this object with those handlers and
 * then starts that thread, so the listener callbacks only enqueue and return. Each dequeued item
 * is dispatched by its runtime type: images are prepared under a shared lock and routed to study
 * display panels, while the other kinds are applied to the images of the study they name. Hanging
 * groups go to the front of the deque so layout requests run before queued images, and study
 * removal and prior loading run on their own short-lived threads.
 */
package imageviewer.display;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.loader.DicomLoader;
import imageviewer.loader.LoadOptions;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.HangingProtocol;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.utility.DebugLog;
import imageviewer.utility.GUIUtil;

import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.JCheckBox;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom.DateFormatter;
import elrono.dicom.TimeFormatter;
import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.TaskListener;
import elrono.model.PdfExporter;
import elrono.model.DicomImage;
import elrono.model.MovieExporter;
import elrono.model.OverlayVisitor;
import elrono.model.PlaceholderExporter;
import elrono.model.Series;
import elrono.model.SeriesCollection;
import elrono.model.SeriesListener;
import elrono.model.Study;
import elrono.cadmarker.CadMarker;
import elrono.model.filter.AutoWindow;
import elrono.model2.PresentationListener;
import elrono.model2.PresentationState2;
import elrono.overlay.OverlayFilter;
import elrono.overlay.OverlayFilterListener;
import elrono.report.ContentNode;
import elrono.report.Feature;
import elrono.report.Finding;
import elrono.report.KeyObjectDocument;
import elrono.report.KeyObjectListener;
import elrono.report.ReportListener;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

public class ImagingGUIManager implements DragSourceListener,
                                          Runnable,
                                          TaskListener,
                                          SeriesListener,
                                          PresentationListener,
                                          OverlayFilterListener,
                                          ReportListener,
                                          KeyObjectListener {
  ImageViewer viewer = null;
  /**
   * Guards LUT, window, presentation state and overlay changes on DicomImage objects; Java
   * monitors are reentrant, so prepareDicomImage can take it again while processNewDicomImage
   * already holds it.
   */
  final Object dicomLock = new Object();
  /**
   * Untyped work deque: listener callbacks add at the tail, hanging groups at the head, and run()
   * takes from the head, blocking while it is empty.
   */
  private final LinkedBlockingDeque taskQueue = new LinkedBlockingDeque();
  /**
   * Set again by run() to whichever thread executes it.
   */
  private Thread processingThread = null;
  private boolean running = true;
  /**
   * Attached to images whose data is not yet available so that they are prepared later; it holds a
   * reference back to this manager.
   */
  private final ImageLoadListener callback = new ImageLoadListener(this);
  private final ArrayList pendingImages = new ArrayList();
  private boolean dragMode = false;
  
  
  /**
   * Registration happens before the worker starts; events that arrive in between simply wait in
   * the deque.
   */
  public ImagingGUIManager(ImageViewer viewer) {
    this.viewer = viewer;
    
    
    ViewerSession.getInstance().getClient().getPixelHandler().addListener(this);
    ViewerSession.getInstance().getClient().getSeriesHandler().addListener(this);
    ViewerSession.getInstance().getClient().getReportHandler().addListener(this);
    ViewerSession.getInstance().getClient().getWaveformHandler().addListener(this);
    ViewerSession.getInstance().getClient().getStructuredReportHandler().addListener(this);
    ViewerSession.getInstance().getCache().addListener(this);
    
    startProcessingThread();
  }
  
  /**
   * Keeps the panel's current step if the display panel can already open it; otherwise, when the
   * panel's preset is of kind 1 and has a protocol, picks the first step of that protocol the
   * display panel reports openable. With steps A, B and C where only B is openable, B is set; if
   * none is openable or the preset does not qualify, the step becomes null.
   */
  public void applyToMatchingSeries(StudyDisplayPanel panel, String viewName) {
    if(panel == null) {
      return;
    }
    
    if(viewer.getDisplayPanel().isSeriesOpenable(panel.getHangingStep(), panel.getHangingProtocol())) {
      return;
    }
    
    HangingProtocolStep matched = null;
    if(panel.getStudyViewPreset() != null &&
       panel.getStudyViewPreset().getKind() == 1 &&
       panel.getStudyViewPreset().getSource().getProtocol() != null) {
      HangingProtocol protocol = panel.getStudyViewPreset().getSource().getProtocol();
      
      for(int i=0; i<protocol.getViewCount(); i++) {
        HangingProtocolStep view = protocol.getStep(i);
        if(viewer.getDisplayPanel().isSeriesOpenable(view, panel.getHangingProtocol())) {
          matched = view;
          break;
        }
      }
    }
    panel.setHangingStep(matched);
  }
  
  /**
   * In drag mode a left-button gesture on an image starts drag-and-drop instead of the mouse tool.
   */
  public boolean isDragMode() {
    return dragMode;
  }

  /**
   * Screens without a display panel are skipped; the first busy one ends the search.
   */
  public boolean isAnyPanelBusy() {
    ArrayList screens = viewer.getViewers();
    
    for(int i=0; i<screens.size(); i++) {
      if(((ScreenPanel)screens.get(i)).getDisplayPanel() != null &&
         ((ScreenPanel)screens.get(i)).getDisplayPanel().isBusy()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * A null group means no group could be built for this step and study, and nothing is queued; a
   * built group goes to the head so it runs before pending images.
   */
  public void applyHangingStep(HangingProtocolStep step, Study study) {
    HangingGroup hg = HangingGroup.create(step, study);
    if(hg != null) {
      taskQueue.addFirst(hg);
    }
  }
  
  /**
   * Builds a group only to test it; nothing is queued.
   */
  public boolean isSeriesOpenable(HangingProtocolStep step, Study study) {
    HangingGroup hg = HangingGroup.create(step, study);
    if(hg == null) {
      return false;
    }
    return hg.isComplete();
  }
  
  /**
   * Reloads the LUT, then attaches the session's key object, presentation state and structured
   * report handlers to the image; with auto-windowing enabled it also computes a window with
   * AutoWindow and sets the pan again to its current values.
   */
  void prepareDicomImage(DicomImage dicomImage) {
    synchronized(dicomLock) {
      dicomImage.reloadLut();
      dicomImage.addKeyObjectRegistry(ViewerSession.getInstance().getClient().getReportHandler());
      dicomImage.addPresentationStateList(ViewerSession.getInstance().getClient().getWaveformHandler());
      
      dicomImage.addContentNodes(ViewerSession.getInstance().getClient().getStructuredReportHandler());
      if(UserSettings.getInstance().autoAutoWin) {
        DebugLog.log(viewer, "Applying auto-windowing to extracted DICOM image " +
                             dicomImage.getDataSet().getSopInstanceUid() + ", frame # " + dicomImage.getStackIndex());
        
        new AutoWindow(dicomImage).apply();
        dicomImage.setPan(dicomImage.getPanX(), dicomImage.getPanY());
      }
    }
  }
  
  @Override
  public void dragEnter(DragSourceDragEvent dsde) {
  }

  @Override
  public void dragOver(DragSourceDragEvent dsde) {
  }

  @Override
  public void dropActionChanged(DragSourceDragEvent dsde) {
  }

  @Override
  public void dragExit(DragSourceEvent dse) {
  }

  /**
   * After any drag ends, every ready screen refreshes its panels.
   */
  @Override
  public void dragDropEnd(DragSourceDropEvent dsde) {
    refreshPanels();
  }
  
  /**
   * Runs on the caller's thread and only enqueues; load level 3 is checked here and again when
   * dequeued, because the data set can reach that level while the image waits.
   */
  @Override
  public void imageAdded(DicomImage dicomImage) {
    LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.newDICOMImageSubmittedForAddition() - START");  
    
    DataSet dataSet = dicomImage.getDataSet();
    
    if(dataSet != null && dataSet.getLoadLevel() == 3) {
      //skip images whose data set is pending deletion
      LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.newDICOMImageSubmittedForAddition() - END");
      return;
    }
    
    taskQueue.addLast(dicomImage);
     
    LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.newDICOMImageSubmittedForAddition() - END");  
  }
  
  @Override
  public void imageRemoved(DicomImage dicomImage) {
  }
  
  @Override
  public void viewerChanged(Series series) {
  }
  
  /**
   * Hooks the viewer's status holder to the study twice, as observer and as listener keyed by
   * study UID; seriesRemoved undoes both.
   */
  @Override
  public void seriesAdded(Study study) {
    study.syncFromStudyInfo();
    study.addObserver(viewer.getStatusHolder());
    viewer.getStatusHolder().addListener(study, study.getStudyUid());
  }
  
  @Override
  public void seriesRemoved(Study study) {
    study.removeObserver(viewer.getStatusHolder());
    
    viewer.getStatusHolder().removeListener(study, study.getStudyUid());
    
    //unload the study from the ready panels
    for(int i=0; i<viewer.getViewerCount(); i++) {
      if(viewer.getViewerAt(i).isDockable()) {
        viewer.getViewerAt(i).getDisplayPanel().closePanelsForStudy(study, 2);
      }
    }
    
    //recalculate study status...
    StudyStatusUpdater u = new StudyStatusUpdater(this, study);
    Thread t = new Thread(u, "StudyStatusUpdater");
    t.setPriority(Thread.NORM_PRIORITY);
    t.start();
  }
  
  @Override
  public void onStarted(ExportContext context) {
  }
  
  /**
   * Each study reported during export progress gets the status holder registered, keyed by its
   * study instance UID.
   */
  @Override
  public void onProgress(ExportContext context, elrono.dicom2.Study study) {
    study.addListener(viewer.getStatusHolder());
    viewer.getStatusHolder().addListener(study, study.getStudyInstanceUid());
  }
  
  @Override
  public void onResult(ExportContext context, PatientNode patientNode) {
  }
  
  @Override
  public void onStopped(ExportContext context) {
  }
  
  
  
  
  /**
   * This and the three following add-callbacks enqueue at the tail, so they are handled in arrival
   * order together with images; the remove-callbacks do nothing.
   */
  @Override
  public void reportAdded(ContentNode contentNode) {
    taskQueue.addLast(contentNode);
  }
  
  @Override
  public void reportRemoved(ContentNode contentNode) {
  }
  
  @Override
  public void onPresentationAdded(PresentationState2 presentationState) {
    taskQueue.addLast(presentationState);
  }
  
  @Override
  public void onPresentationRemoved(PresentationState2 presentationState) {
  }
  
  @Override
  public void onFilterAdded(OverlayFilter filter) {
    taskQueue.addLast(filter);
  }
  
  @Override
  public void onFilterRemoved(OverlayFilter filter) {
  }
  
  @Override
  public void onAdded(KeyObjectDocument keyObjectDocument) {
    taskQueue.addLast(keyObjectDocument);
  }
  
  @Override
  public void onRemoved(KeyObjectDocument keyObjectDocument) {
  }
  
  
  /**
   * Linked objects get no prior load. The query runs on its own thread, and hiding the study stops
   * routeDicomImage from starting a second load for the same study, since it only does so for
   * studies that are not hidden.
   */
  private void startPriorLoad(DicomImage img, HangingProtocol protocol, LoadOptions loadOptions) {
    if(img.isSelected()) {
      return;
    }
    
    Study study = img.getImageStack().getStudy();
    DataSet dataSet = img.getDataSet();
    
    PriorStudyLoader load = new PriorStudyLoader(this, protocol, dataSet, loadOptions);
    Thread t = new Thread(load, "LocalQueryPriorsThread");
    t.setPriority(Thread.NORM_PRIORITY);
    t.start();
    study.setHidden(true);
  }
  
  /**
   * True only when the candidate study differs from the current series' study, has a data set, its
   * first data set is not dated after the current series, belongs to the same patient record and
   * matches the protocol.
   */
  public static boolean checkPriorSeries(elrono.dicom2.Study study,
                                         HangingProtocol protocol,
                                         DataSet matchingSeries,
                                         PatientNode patientNode) {
    //the study being loaded is not its own prior
    if(StringUtil.areEqual(study.getStudyInstanceUid(), matchingSeries.getStudyInstanceUid())) {
      return false;
    }
    
    // Only the first data set of the candidate study is examined.
    DataSetList dataSets = study.findDataSet();
    if(dataSets != null && !dataSets.isEmpty()) {
      DataSet priorDataSet = dataSets.get(0);
      
      try {
        DataSetList series = new DataSetList();
        series.add(priorDataSet);
        
        // The data set is handed to the main window before its header is read; the stream is
        // opened, read and closed in that order.
        ImageViewer.getInstance().getMainWindow().addDataSets(series);
        
        priorDataSet.openStream();
        priorDataSet.readFile(true, 1);
        priorDataSet.closeInput();
        
        study.setReferenceDate(priorDataSet.getSeriesDate());
        study.setReferenceTime(priorDataSet.getSeriesTime());
        
        // Dates are compared as formatted "date-time" strings: a prior whose string sorts after
        // the current one is rejected.
        String curDate = DateFormatter.format(matchingSeries.getSeriesDate()) + "-" +
                         TimeFormatter.format(matchingSeries.getSeriesTime());
        String priorDate = DateFormatter.format(priorDataSet.getSeriesDate()) + "-" +
                           TimeFormatter.format(priorDataSet.getSeriesTime());
        
        //a prior must not be later than the current series
        if(priorDate.compareTo(curDate) > 0) {
          return false;
        }
      }
      catch(Exception x) {
        x.printStackTrace();
      }
      
      if(priorDataSet.createPatientRecord((ExportContext)null).equals(patientNode) &&
         protocol.matches(priorDataSet)) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Returns the screen two parent levels above the first study panel found on a dockable screen.
   */
  public ScreenPanel findScreenForStudy(Study study) {
    for(int i=0; i<viewer.getViewers().size(); i++) {
      if(viewer.getViewerAt(i).isDockable()) {
        StudyDisplayPanel p = viewer.getViewerAt(i).getDisplayPanel().getStudyPanel(study);
        if(p != null) {
          return p.getParentPanel().getParentPanel();
        }
      }
    }
    return null;
  }

  /**
   * Activates the first panel showing the study on the ready screens and returns it, or null.
   */
  public StudyDisplayPanel getStudyPanel(Study study) {
    for(int i=0; i<viewer.getViewers().size(); i++) {
      if(viewer.getViewerAt(i).isDockable()) {
        StudyDisplayPanel p = viewer.getViewerAt(i).getDisplayPanel().activateStudyPanel(study);
        if(p != null) {
          return p;
        }
      }
    }
    return null;
  }

  /**
   * Brings the panel of the study forward; a null study selects nothing.
   */
  public void selectStudy(Study study) {
    if(study != null) {
      getStudyPanel(study);
    }
  }

  /**
   * A new pinned study panel on the focused screen.
   */
  public StudyDisplayPanel createStudyPanel(Study study) {
    return viewer.getFocusedViewer().getDisplayPanel().createStudyPanel(study);
  }

  /**
   * Linked objects open as such; any other image is shown in the first series panel of the given
   * study panel.
   */
  public void showImage(DicomImage img, StudyDisplayPanel panel) {
    if(img.isSelected()) {
      openLinkedObject(img, panel);
    }
    else if(panel != null && panel.getPanel(0) != null) {
      panel.getPanel(0).showImage(img, 0, 1.0F, true, false, true);
    }
  }
  
  /**
   * Each panel receives the image, in list order.
   */
  private void notifyPanels(DicomImage image, ArrayList panels) {
    for(int i=0; i<panels.size(); i++) {
      ((StudyDisplayPanel)panels.get(i)).addImage(image);
    }
  }
  
  /**
   * Tries, in order: panels already showing the image (unless none is hung yet and a hanging group
   * for the study can now be built); a hanging group for the study; a new panel on the screen named
   * in the LoadOptions (or the primary screen if that one isn't ready); and finally a new panel on
   * the primary screen. Each successful route returns.
   */
  private void routeDicomImage(DicomImage img) {
    if(img.isSelected()) {
      return;
    }
    
    DataSet dataSet = img.getDataSet();
    // LoadOptions travel as the data set's user object; any other user object yields null.
    LoadOptions lo = dataSet.getUserObject() instanceof LoadOptions ? (LoadOptions)dataSet.getUserObject() : null;
    Study study = img.getImageStack().getStudy();
    
    ArrayList panels = new ArrayList();
    
    // Collects the panels on dockable screens that already take this image.
    for(int i=0; i<viewer.getViewers().size(); i++) {
      if(viewer.getViewerAt(i).isDockable()) {
        StudyDisplayPanel p = viewer.getViewerAt(i).getDisplayPanel().getStudyPanelForImage(img);
        if(p != null) {
          panels.add(p);
        }
      }
    }
    
    // Until a hanging protocol lays the study out, each image matches the protocols again: a
    // series that arrives later may be the first of the study's series as listed, which holds the
    // study's primary data set.
    HangingGroup hg = null;
    if(panels.isEmpty() || ((StudyDisplayPanel)panels.get(0)).getHangingStep() == null) {
      hg = HangingGroup.createFor(study);
    }
    
    // Panels exist and no new group applies: the image joins those panels, possibly grouped.
    if(!panels.isEmpty() && hg == null) {
      //combine only when every panel shows a finished hanging protocol
      boolean combine = false;
      // The loop leaves combine true only for two or more panels whose presets are all of kind 1
      // with an auto-hanging source. With two panels where the second preset has kind 2, combine
      // ends false and the image is added to both panels separately.
      if(panels.size() > 1) {
        combine = true;
        for(int i=0; i<panels.size(); i++) {
          if(((StudyDisplayPanel)panels.get(i)).getStudyViewPreset() == null ||
             ((StudyDisplayPanel)panels.get(i)).getStudyViewPreset().getKind() != 1 ||
             ((StudyDisplayPanel)panels.get(i)).getStudyViewPreset().getSource() == null ||
             !((StudyDisplayPanel)panels.get(i)).getStudyViewPreset().getSource().isAutoHanging()) {
            combine = false;
            break;
          }
          else {
            combine = true;
          }
        }
      }
      
      if(combine) {
        // The combined group is sourced from the study, gets every panel, and is shifted to offset
        // 0.
        DisplayPanelGroup group = new DisplayPanelGroup(ImageViewer.getInstance());
        group.setSource(study);
        
        for(int i=0; i<panels.size(); i++) {
          group.addPanel((StudyDisplayPanel)panels.get(i));
        }
        
        group.shiftPanels(0);
      }
      else {
        notifyPanels(img, panels);
      }
      return;
    }
    
    
    // A prior load starts only for read mode 0 and a study not yet hidden; the group opens only
    // once it is ready for the study. Either way the image is not handed to any panel here.
    if(hg != null) {
      if(dataSet.getReadMode() == 0 &&
         !study.isHidden()) {
        startPriorLoad(img, hg.getSpec().getOwner(), lo);
        UserSettings.getInstance().setSkipPrompt(false);
      }
      if(hg.isReadyFor(study)) {
        openQueuedSeries(hg, false);
      }
      return;
    }
    
    
    // View name gives a preset of kind 2, else stage name one of kind 3, else no preset; both
    // names must be non-null.
    DisplayPreset preset = null;
    
    if(dataSet.getViewName().length() > 0) {
      preset = new DisplayPreset(dataSet.getViewName(), 2);
    }
    else if(dataSet.getStageName().length() > 0) {
      preset = new DisplayPreset(dataSet.getStageName(), 3);
    }
    
    if(dataSet != null &&
       dataSet.getUserObject() != null &&
       dataSet.getUserObject() instanceof LoadOptions) {
      
      // The screen named in the LoadOptions is used only if it exists and is dockable; otherwise
      // the primary screen.
      ScreenPanel panel = ((LoadOptions)dataSet.getUserObject()).getScreen();
      if(panel == null || !panel.isDockable()) {
        panel = viewer.getPrimaryViewer();
      }
      
      // A new panel gets its protocol from the study, its listeners, and the preset before it is
      // added to the display panel with 16, 0 and true.
      StudyDisplayPanel p = new StudyDisplayPanel(viewer, panel.getDisplayPanel());
      p.setHangingProtocol(study);
      p.attachListeners();
      
      p.applyStudyViewPreset(preset, false);
      panel.getDisplayPanel().addStudyPanel(p, 16, 0, true);
      panels.add(p);
    }
    

    // Once a LoadOptions panel exists, the image goes there and the primary-screen fallback below
    // is not reached.
    if(!panels.isEmpty()) {
      UserSettings.getInstance().setSkipPrompt(false);
      notifyPanels(img, panels);
      return;
    }
    

    // Last route: a new panel on the primary screen, built the same way.
    StudyDisplayPanel panel = new StudyDisplayPanel(viewer, viewer.getPrimaryViewer().getDisplayPanel());
    panel.setHangingProtocol(study);
    panel.attachListeners();
    
    panel.applyStudyViewPreset(preset, false);

    viewer.getPrimaryViewer().getDisplayPanel().addStudyPanel(panel, 16, 0, true);
    panels.add(panel);

    
    if(!panels.isEmpty()) {
      UserSettings.getInstance().setSkipPrompt(false);

      notifyPanels(img, panels);
    }
  }

  /**
   * Chooses by the image's color palette type: PDF and movie files open in the browser as file
   * URLs only if the file exists, a placeholder runs its source in a help dialog, and any other
   * type does nothing.
   */
  public void openLinkedObject(DicomImage img, StudyDisplayPanel panel) {
    DataSet dataSet = img.getDataSet();
    
    if(img.getColorPalette() instanceof PdfExporter) {
      PdfExporter obj = (PdfExporter)img.getColorPalette();
      
      File f = new File(obj.getPdfPath());
      if(f.exists()) {
        URL url;
        try {
          System.out.println("Opening " + f.toURI().toURL() + "...");
          url = f.toURI().toURL();
          viewer.openInBrowser(url);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    else if(img.getColorPalette() instanceof MovieExporter) {
      MovieExporter obj = (MovieExporter)img.getColorPalette();
      
      File f = new File(obj.getMoviePath());
      if(f.exists()) {
        URL url;
        try {
          System.out.println("Opening " + f.toURI().toURL() + "...");
          url = f.toURI().toURL();
          viewer.openInBrowser(url);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    else if(img.getColorPalette() instanceof PlaceholderExporter) {
      PlaceholderExporter obj = (PlaceholderExporter)img.getColorPalette();
      
      // The placeholder dialog's screen is the given panel's screen, else the focused screen, else
      // the primary one.
      ScreenPanel screen = null;
      if(panel != null) {
        screen = panel.getParentPanel().getParentPanel();
      }
      
      if(screen == null) {
        screen = ImageViewer.getInstance().getFocusedViewer();
      }
      
      if(screen == null) {
        screen = ImageViewer.getInstance().getPrimaryViewer();
      }
      
      viewer.getHelpCommands().runInDialog(screen, null, obj.getSource());
    }
  }
  
  /**
   * Closes the study's panels on dockable screens like seriesRemoved, without the status update.
   */
  public void unloadStudy(Study study) {
    for(int i=0; i<viewer.getViewerCount(); i++) {
      if(viewer.getViewerAt(i).isDockable()) {
        viewer.getViewerAt(i).getDisplayPanel().closePanelsForStudy(study, 2);
      }
    }
  }

  public void refreshPanels() {
    for(int i=0; i<viewer.getViewerCount(); i++) {
      if(viewer.getViewerAt(i).isDockable()) {
        viewer.getViewerAt(i).getDisplayPanel().refreshPanels();
      }
    }
  }
  
  protected void processNewDicomImage(DicomImage image) {
    LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage() - START");
    DataSet dataSet = image.getDataSet();
    Study study = image.getImageStack().getStudy();
    
    if(dataSet != null && dataSet.getLoadLevel() == 3) {
      //skip images whose data set is pending deletion
      LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage() - END");
      return;
    }

    // Images of type 1 or higher already have data and are prepared now; others get the load
    // callback so they are prepared later.
    synchronized(dicomLock) {
      if(image.getImageType() >= 1) {
        prepareDicomImage(image);
      }
      else {
        //prepare the image once its data is available
        image.addListener(callback);
      }
    }
    
    LoadOptions loadOptions = dataSet.getUserObject() instanceof LoadOptions ? (LoadOptions)dataSet.getUserObject() : null;
    
    // This screen is the parent for the combine prompt and for the lock and mark-read commands
    // below.
    ScreenPanel screen = null;
    if(loadOptions != null && loadOptions.getScreen() != null) {
      screen = loadOptions.getScreen();
    }
    else {
      screen = viewer.getPrimaryViewer();
    }
    
    // Setting replace-existing marks these LoadOptions as handled, so the combine step runs once
    // per load even though every image of it carries the same options; it only acts when the pixel
    // handler counts at least one study not matching them.
    boolean reload = false;
    if(loadOptions != null &&
       !loadOptions.getReplaceExisting()) {    
      loadOptions.setReplaceExisting(true);
      
      int count = ViewerSession.getInstance().getClient().getPixelHandler().countNotMatching(loadOptions);
      if(count >= 1) {
        LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().COMBINE - START");
        boolean checkForExisting = false;
        // Start index -1 defers to the user's combine policy, where 3 asks and 2 replaces; start
        // index 3 or 2 forces the same choice. For example, index -1 with policy 3 prompts, while
        // index 2 removes non-matching studies without asking.
        if(((loadOptions.getStartIndex() == -1 &&
             UserSettings.getInstance().getCombineNewStudyPolicy() == 3) ||
            loadOptions.getStartIndex() == 3)) {
          
          String addToExisting = ServiceLocator.getResources().getString("loading.addToExisting");
          String delExisting = ServiceLocator.getResources().getString("loading.delExisting");
          JCheckBox dontAskAgain = new JCheckBox(ServiceLocator.getResources().getString("msg.dontAskAgain"));
          
          Object[] options = {addToExisting, delExisting, dontAskAgain};
          
          final Object[] result = new Object[1];
          // The prompt runs through the event thread with true, and result[0] is read right after,
          // so the task must have stored a choice by then.
          GUIUtil.runOnEventThread(
                  new CombineModePromptTask(this, result, screen, options), true);
          
          // Choosing deletion with "don't ask again" stores policy 2, adding stores policy 1; any
          // other result leaves checkForExisting false.
          if(result[0].equals(delExisting)) {
            checkForExisting = true;
            if(dontAskAgain.isSelected()) {
              UserSettings.getInstance().setCombineNewStudyPolicy(2);
            }
          }
          else if(result[0].equals(addToExisting)) {
            checkForExisting = false;
            if(dontAskAgain.isSelected()) {
              UserSettings.getInstance().setCombineNewStudyPolicy(1);
            }
          }
        }
        else if((loadOptions.getStartIndex() == -1 &&
                 UserSettings.getInstance().getCombineNewStudyPolicy() == 2) ||
                loadOptions.getStartIndex() == 2) {
          checkForExisting = true;
        }
        
        if(checkForExisting) {
          loadOptions = (LoadOptions)dataSet.getUserObject();
          // Locking the pixel handler keeps its series list stable while it is walked by index.
          synchronized(ViewerSession.getInstance().getClient().getPixelHandler()) {
            int i = 0;
            while(i < ViewerSession.getInstance().getClient().getPixelHandler().seriesCount()) {
              Study s = ViewerSession.getInstance().getClient().getPixelHandler().getSeriesAt(i);
              
              //remove existing studies that do not match the new load options
              if(!s.contains2(loadOptions)) {
                DicomLoader.getInstance().cancelPath(s.getStudyUid());
                ViewerSession.getInstance().getClient().invalidate(s.getStudyUid());
                
                //check the same index again after a removal
                continue;
              }
              i++;
            }
          }
          LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().GC() - START");
          // Garbage collection is requested after the removals.
          System.gc();
          LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().GC() - END");
        }
        LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().COMBINE - END");       
      }
    }
    
    // With a proxy user and auto-lock set, a study that is not visible is locked on the chosen
    // screen.
    if(ServerSettings.getInstance().proxyUser.length() > 0 &&
       ServerSettings.getInstance().autoLock && !study.isVisible()) {
      LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().LOCK - START");
      viewer.getEditCommands().lockStudy(screen, study, true, true);
      LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().LOCK - END");
    }
    
    //mark the study as read if it is neither starred nor expanded
    if(ServerSettings.getInstance().proxyUser.length() > 0 &&
       !study.isStarred() && !study.isExpanded()) {
      LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().MARKASREAD - START");
      viewer.getEditCommands().markRead(screen, study, true, true);
      LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().MARKASREAD - END");
    }
    
    //hang the image in the display panels
    LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().HANG - START");
    routeDicomImage(image);
    LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage().HANG - END");
    LoggerHolder.getInstance().getLogger().log("ImagingGUIManager.manageNewDICOMImage() - END");
  }

  
  /**
   * A null study is ignored; a built group goes to the head of the deque.
   */
  public void queueStudyForDisplay(Study study) {
    if(study == null) return;
    
    HangingGroup hg = HangingGroup.createFor(study);
    if(hg != null) {
      taskQueue.addFirst(hg);
    }
  }
  
  /**
   * Every image the pixel handler matches to the state gets its VOI LUT set; loaded images reload
   * the LUT now, unloaded ones get the state registered as listener, so the state must also be an
   * OverlayVisitor.
   */
  private void processImageUpdate(PresentationState2 state) {
    DataSet dataSet = state.getDataSet();
    if(dataSet != null && dataSet.getLoadLevel() == 3) {
      //skip updates whose data set is pending deletion
      return;
    }
    
    List matching = ViewerSession.getInstance().getClient().getPixelHandler().collectMatching(state);
    
    for(int i=0; i<matching.size(); i++) {
      DicomImage img = (DicomImage)matching.get(i);
      
      //apply the presentation state now if the image is loaded,
      //otherwise once it is
      synchronized(dicomLock) {
        if(img.getImageType() >= 1) {
          img.setVoiLut(state);
          img.reloadLut();
        }
        else {
          img.setVoiLut(state);
          img.addListener((OverlayVisitor)state);
        }
      }
    }
  }
  
  /**
   * For the study named by the report, each image the report matches is marked as CAD, flagged and
   * subtitled from the report, and receives one marker of type 0 per finding and one of type 1 per
   * feature.
   */
  private void processReportUpdate(ContentNode report) {
    DataSet dataSet = report.getDataSet();
    if(dataSet != null && dataSet.getLoadLevel() == 3) {
      //skip updates whose data set is pending deletion
      return;
    }
    
    SeriesCollection series = ViewerSession.getInstance().getClient().getPixelHandler();
    ArrayList items = new ArrayList();
    
    Study study = series.findSeriesByKey(report.getStudyInstanceUid());
    if(study != null) {
      study.collectItems(items);    
      
      ArrayList references = new ArrayList();
      ArrayList markers = new ArrayList();
      
      for(int i=0; i<items.size(); i++) {
        if(report.hasImageMatch((DicomImage)items.get(i))) {
          ((DicomImage)items.get(i)).setCadMarked(true);
          ((DicomImage)items.get(i)).setModified(report.getCodeMeaningFlag());
          ((DicomImage)items.get(i)).setSubtitle(report.getCodeValue());
          
          //this is just to reset between iterations...
          references.clear();
          markers.clear();
          
          report.collectEntries(references, (DicomImage)items.get(i));
          report.collectReferences(markers, (DicomImage)items.get(i));
          
          for(int j=0; j<references.size(); j++) {
            CadMarker marker = new CadMarker((DicomImage)items.get(i), 0);
            marker.setFinding((Finding)references.get(j));
            ((DicomImage)items.get(i)).addGraphicObject(marker);
          }
          
          for(int j=0; j<markers.size(); j++) {
            CadMarker marker = new CadMarker((DicomImage)items.get(i), 1);
            marker.setFeature((Feature)markers.get(j));
            ((DicomImage)items.get(i)).addGraphicObject(marker);
          }
        }
      }
    }
  }
  
  /**
   * Same deferral as for presentation states: loaded images get the overlays now, the others once
   * loaded.
   */
  private void processSeriesAnnotation(OverlayFilter textFilter) {
    Study study = ViewerSession.getInstance().getClient().getPixelHandler().findSeriesByKey(textFilter.getStudyInstanceUid());
    if(study != null) {
      ArrayList items = new ArrayList();
      study.collectItems(items);    
      
      for(int i=0; i<items.size(); i++) {
        DicomImage img = (DicomImage)items.get(i);
        
        //apply the overlays now if the image is loaded,
        //otherwise once it is
        synchronized(dicomLock) {
          if(img.getImageType() >= 1) {
            img.applyOverlays(textFilter);
          }
          else {
            img.addListener((OverlayVisitor)textFilter);
          }
        }
      }
    }
  }
  
  /**
   * Every image of the study gets the document, with no load-level or loaded check.
   */
  private void processStudyChange(KeyObjectDocument document) {
    Study study = ViewerSession.getInstance().getClient().getPixelHandler().findSeriesByKey(document.getStudyInstanceUid());
    if(study != null) {
      ArrayList items = new ArrayList();
      study.collectItems(items);
      
      for(int i=0; i<items.size(); i++) {
        ((DicomImage)items.get(i)).addKeyObjectDocument(document);
      }
    }
  }
  
  /**
   * Refresh, then finish the spec, then restore the layout saved for the spec's owner protocol;
   * the layout is restored only after the group is complete.
   */
  private void openQueuedSeries(HangingGroup hg, boolean waitForPriors) {
    hg.refresh(waitForPriors);
    
    hg.getSpec().finishSpec();
    
    viewer.getLayoutManager().restoreState(hg.getSpec().getOwner());
  }
  
  /**
   * Tasks are handled one at a time in deque order; any Throwable from a task is printed and the
   * loop moves on to the next.
   */
  @Override
  public void run() {
    processingThread = Thread.currentThread();
    running = true;
    
    
    while(running && !Thread.currentThread().isInterrupted()) {
      try {
        Object task = taskQueue.takeFirst();
        
        // Items of any other type are taken and dropped without notice.
        if(task instanceof DicomImage) {
          processNewDicomImage((DicomImage)task);
        }
        else if(task instanceof PresentationState2) {
          processImageUpdate((PresentationState2)task);
        }
        else if(task instanceof ContentNode) {
          processReportUpdate((ContentNode)task);
        }
        else if(task instanceof OverlayFilter) {
          processSeriesAnnotation((OverlayFilter)task);
        }
        else if(task instanceof KeyObjectDocument) {
          processStudyChange((KeyObjectDocument)task);
        }
        else if(task instanceof HangingGroup) {
          openQueuedSeries((HangingGroup)task, true);
        }
      }
      catch(Throwable t) {
        t.printStackTrace();
      }
    }
  }
  
  /**
   * The new thread runs this object's run() method.
   */
  private Thread startProcessingThread() {
    processingThread = new Thread(this);
    processingThread.setName("ImageGUIManagerProcessingThread");
    processingThread.setPriority(Thread.NORM_PRIORITY);
    
    processingThread.start();
    
    return processingThread;
  }
}
