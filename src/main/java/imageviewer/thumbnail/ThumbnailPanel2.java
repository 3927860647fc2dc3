/*
 * Thumbnail browser for one screen: a dockable panel that keeps one study panel per loaded study,
 * each shown as a tab, and keeps its selection in step with the image display. Study loads are
 * queued as dispatchers on a deque. A background processor thread, started in initialize and
 * stopped in dispose, runs them one at a time. The panels list is the shared state: it is guarded
 * by its own lock and kept in the same order as the tabs, so a list index is also a tab index. Tab
 * inserts, removals and selections go to the event thread as small task objects. Docking events
 * choose between two layouts according to the side the frame is docked on.
 */
package imageviewer.thumbnail;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameDropListener;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

import imageviewer.ImageViewer;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.VerticalStackLayout;
import imageviewer.widgets.SelectedTabColorProvider;

import elrono.util.StringUtil;
import elrono.model.DicomImage;
import elrono.model.ImageTransferable;
import elrono.model.Series;
import elrono.model.SeriesList;
import elrono.model.SeriesListener;
import elrono.model.Study;
import elrono.model.StudyList;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ThumbnailPanel2
extends JPanel
implements DockableFrameDropListener, DockableFrameListener, ScreenDisplayListener, SelectionListener, DragGestureListener, Runnable, SeriesListener {
  private static final FlowLayout          TABS_LAYOUT  =new FlowLayout(FlowLayout.LEFT, 20, 0);
  private static final VerticalStackLayout STACK_LAYOUT =new VerticalStackLayout(0, 0, 20);

  /**
   * Package-visible so the tab tasks and listeners in this package can reach the viewer and the
   * screen controller.
   */
  ImageViewer imageViewer=null;
  ScreenPanel controller  =null;

  private DockingManager    dockingManager  =null;
  private DockableFrame     dockableFrame   =null;
  // 1: switch panel on the west with tabs on top, 0: switch panel on the north with tabs on the left
  private int               dockSide        =1;
  /**
   * Thumbnail type read from user settings. Mode 1 follows image changes in the display and mode 0
   * follows series changes.
   */
  private int               viewMode        =0;
  /**
   * When set, it ends the per-series loop in onImageSelected early.
   */
  private boolean           stopLoading     =false;
  /**
   * Its order must match the panels list. Tabs are added, removed and selected only through the
   * task classes run on the event thread.
   */
  final JideTabbedPane tabbedPane=new JideTabbedPane();
  private ThumbnailSwitchPanel  thumbnailView   =null;
  private Thread                thread        =null;
  /**
   * Loop flag for the processor thread, cleared by dispose.
   */
  private boolean               running       =true;

  /**
   * Study panels sorted by study, one per tab at the same index. Methods in this class lock on
   * this list while using it.
   */
  final ArrayList panels              =new ArrayList();
  /**
   * Pending load requests. The processor thread takes them from the front, so they run in the
   * order they were added.
   */
  private final LinkedBlockingDeque requestQueue = new LinkedBlockingDeque();

  public ThumbnailPanel2(ImageViewer imageViewer, ScreenPanel controller) {
    super();
    this.imageViewer=imageViewer;
    this.controller=controller;
  }

  /**
   * Order matters here. setupLayout creates the switch panel that switchToTopLayout uses, so
   * reversing the two calls would fail on a null panel. The processor thread starts last, after
   * the listeners are registered.
   */
  public void initialize(){
    loadViewMode();
    setupLayout();
    switchToTopLayout();

    tabbedPane.addMouseListener( new StudyTabClickListener( this ) );
    // Dragging a tab starts a study drag, handled in dragGestureRecognized.
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tabbedPane, DnDConstants.ACTION_COPY_OR_MOVE, this);

    ViewerSession.getInstance().getClient().getPixelHandler().addListener(this);
    ScreenDisplayPanel displayPanel = controller.getDisplayPanel();
    displayPanel.addListener( this );
    // Brings the thumbnails in line with an image that was already selected before this panel
    // registered as a listener.
    if (UserSettings.getInstance().isSyncThumbSelWithImgSel()) {
      ImagePanel imagePanel = displayPanel.getSelectedPanel();
      if (imagePanel != null && imagePanel!=null && imagePanel.getImage() != null) {
        updateImageThumbnail(imagePanel.getImage(), true);
      }
    }
    startProcessor();
  }

  public Thread startProcessor() {
    // The thread name carries the screen id, so each screen's processor thread can be told apart.
    this.thread = new Thread( this, "ThumbContentQueueProcessor_" + this.controller.getScreenId() );
    this.thread.setPriority( Thread.NORM_PRIORITY );
    this.thread.start();
    return this.thread;
  }

  public void dispose(){
    try{
      // Clearing the flag and then interrupting makes a blocked takeFirst throw. The loop in run
      // catches the exception, sees running is false and ends.
      this.running = false;
      if ( this.thread != null ) {
        this.thread.interrupt();
      }
    }catch(Throwable e){
    } finally{
      this.thread = null;
    }
    // Each study panel releases its own child panels, and then both listeners are removed.
    synchronized(this.panels){
      for (int i=0; i<this.panels.size(); i++){
        ( (ThumbStudyPanel) this.panels.get( i )).disposePanels();
      }
    }
    ViewerSession.getInstance().getClient().getPixelHandler().removeListener(this);
    this.controller.getDisplayPanel().removeListener( this );
  }
  
  /**
   * Each queue method wraps its target and listener in a dispatcher and appends it to the deque.
   * Nothing runs until the processor thread takes the dispatcher and calls dispatch.
   */
  public void queueImageLoad(DicomImage image,
                             SelectionListener selectionListener) {
    SelectionDispatcher dispatcher = new SelectionDispatcher(image,
        selectionListener);
    this.requestQueue.addLast(dispatcher);
  }

  public void queueSeriesLoad(Series series,
                              SelectionListener selectionListener) {
    SelectionDispatcher dispatcher = new SelectionDispatcher(series,
        selectionListener);
    this.requestQueue.addLast(dispatcher);
  }

  public void queueStudyLoad(Study study,
                             SelectionListener selectionListener) {    
    SelectionDispatcher dispatcher = new SelectionDispatcher(study,
        selectionListener);
    this.requestQueue.addLast(dispatcher);
  }

  public int getDockSide() { return this.dockSide; }

  /**
   * Maps the frame's current dock side to a layout. Docking north or south puts the switch panel
   * west with tabs on top. Docking east or west puts it north with tabs on the left. Other sides
   * leave the layout alone, and a layout is rebuilt only when it differs from dockSide.
   */
  private void applyDockSide(){
    if (this.dockableFrame!=null){
      switch(this.dockableFrame.getContext().getCurrentDockSide()){
        case 1: // north
        case 2: // south
          if (this.dockSide!=1){
            switchToSideLayout();
          }
          break;
        case 4: // east
        case 8: // west
          if (this.dockSide!=0){
            switchToTopLayout();
          }
          break;
      }
    }
  }

  /**
   * Rebuilds the panel as a horizontal strip. Every study panel switches to horizontal layout,
   * tabs get a close button wired to CloseTabAction, and dockSide becomes 1.
   */
  private void switchToSideLayout(){
    // Children are cleared first because both layouts add the same two components in different
    // places.
    removeAll();
    synchronized(panels){
      for (int i=0; i<this.panels.size(); i++){
        ((ThumbStudyPanel) this.panels.get(i)).useHorizontalLayout();
      }
    }
    this.thumbnailView.showSwitchPanel();

    this.tabbedPane.setTabColorProvider(new SelectedTabColorProvider(this.tabbedPane));
    this.tabbedPane.setTabPlacement(SwingConstants.TOP);
    this.tabbedPane.setShowCloseButtonOnTab(true);
    this.tabbedPane.setCloseAction(new CloseTabAction(this));

    add(this.thumbnailView, BorderLayout.WEST);
    add(this.tabbedPane, BorderLayout.CENTER);

    this.dockSide=1;
    revalidate();
  }

  /**
   * Vertical counterpart of the side layout. Study panels use vertical layout, the alternate
   * switch view is shown and tabs move to the left. The close-button settings from the side layout
   * are not changed here.
   */
  private void switchToTopLayout(){
    removeAll();
    synchronized(this.panels){
      for (int i=0; i<this.panels.size(); i++){
        ((ThumbStudyPanel) this.panels.get(i)).useVerticalLayout();
      }
    }
    this.thumbnailView.showAltPanel();

    this.tabbedPane.setTabPlacement( SwingConstants.LEFT );

    add(this.thumbnailView, BorderLayout.NORTH);
    add(this.tabbedPane, BorderLayout.CENTER);

    this.dockSide=0;
    revalidate();
  }

  public DockableFrame getDockableFrame(){ return this.dockableFrame; }

  /**
   * Creates the frame for this screen, named with the screen id, with this panel as its content.
   * It starts on the west side (8) at index 0 and gets the west-side sizes up front.
   */
  public DockableFrame createDockableFrame(){
    this.dockableFrame = new DockableFrame("ThumbMainPanel.DockableFrame." + this.controller.getScreenId());
    this.dockableFrame.setAvailableButtons(6);
    this.dockableFrame.setShowGripper(true);
    this.dockableFrame.setTitle(ServiceLocator.getResources().getString("previewPanel.title"));
    this.dockableFrame.setSideTitle(ServiceLocator.getResources().getString("previewPanel.title"));
    this.dockableFrame.setTabTitle(ServiceLocator.getResources().getString("previewPanel.title"));
    this.dockableFrame.getContentPane().add(this, BorderLayout.CENTER);

    this.dockableFrame.getContext().setInitMode(4);
    this.dockableFrame.getContext().setInitSide(8);
    this.dockableFrame.getContext().setInitIndex(0);
    applyFrameBounds(8);

    // One disabled action stands in for floating, closing and the dockable toggle, so those frame
    // commands cannot be used.
    NoOpFrameAction action=new NoOpFrameAction(this);
    this.dockableFrame.setFloatingAction(action);
    this.dockableFrame.setCloseAction(action);
    this.dockableFrame.setMaximizable(false);
    this.dockableFrame.setDockableAction(action);
    // Listening to the frame makes dock and move events resize it and switch the layout.
    this.dockableFrame.addDockableFrameListener(this);

    return this.dockableFrame;
  }

  /**
   * Sizes the frame for a dock side from the thumbnail size t. Horizontal sides get 800 by t+65
   * and vertical sides get 2t+30 by 800, each plus 2. For t=100, north docking gives 802 by 167
   * and west docking gives 232 by 802. An unknown side, or a frame not yet created, changes
   * nothing.
   */
  private void applyFrameBounds(int side){
    if(this.dockableFrame!=null){
      Dimension hDim=new Dimension(800, ClientSettings.getInstance().getThumbnailsSize() + 65),
                vDim=new Dimension(ClientSettings.getInstance().getThumbnailsSize() * 2 + 30, 800);

      switch(side){
        case 1: // north
        case 2: // south
          this.dockableFrame.setUndockedBounds     (new Rectangle(100, 100, (int) hDim.getWidth() + 2, (int) hDim.getHeight() + 2));
          this.dockableFrame.setDockedWidth        ( (int) hDim.getWidth()     + 2);
          this.dockableFrame.setDockedHeight       ( (int) hDim.getHeight()    + 2);
          this.dockableFrame.setAutohideWidth      ( (int) hDim.getWidth()     + 2);
          this.dockableFrame.setAutohideHeight     ( (int) hDim.getHeight()    + 2);
          break;
        case 4: // east
        case 8: // west
          this.dockableFrame.setUndockedBounds     (new Rectangle(100, 100, (int) vDim.getWidth() + 2, (int) vDim.getHeight() + 2));
          this.dockableFrame.setDockedWidth        ( (int) vDim.getWidth()     + 2);
          this.dockableFrame.setDockedHeight       ( (int) vDim.getHeight()    + 2);
          this.dockableFrame.setAutohideWidth      ( (int) vDim.getWidth()     + 2);
          this.dockableFrame.setAutohideHeight     ( (int) vDim.getHeight()    + 2);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Only this panel's own frame is checked. A side of -1 is refused, and any other side is allowed
   * after the frame is sized for the target. When docking onto another frame, that frame's current
   * side is used instead of the given side. Docking for other frames is always allowed.
   */
  public boolean isDockingAllowed(DockableFrame dockableFrame, Component component, int dockSide){
    if(dockableFrame.equals(this.dockableFrame)){
      // no dock side
      if(dockSide==-1){ return false;}

      int ds=dockSide;
      if(component instanceof DockableFrame){ ds=((DockableFrame) component).getContext().getCurrentDockSide();}

      applyFrameBounds(ds);
    }
    return true;
  }

  public void dockableFrameAdded(DockableFrameEvent event) {
    // When the frame lands in a different docking manager, the drop listener is removed from the
    // old manager before it is added to the new one.
    if(!StringUtil.areEqual(this.dockingManager, event.getDockableFrame().getDockingManager())){
      if(this.dockingManager!=null){
        this.dockingManager.removeDockableFrameDropListener(this);
      }
      this.dockingManager=event.getDockableFrame().getDockingManager();
      this.dockingManager.addDockableFrameDropListener(this);
    }
    applyDockSide();
  }
  public void dockableFrameRemoved(DockableFrameEvent event) { }
  /**
   * Docking and moving both resize the frame for its new side, then switch the layout if needed.
   */
  public void dockableFrameDocked(DockableFrameEvent event) {
    applyFrameBounds(event.getDockableFrame().getContext().getCurrentDockSide());
    applyDockSide();
  }
  public void dockableFrameFloating(DockableFrameEvent event) { }
  public void dockableFrameAutohidden(DockableFrameEvent event) { }
  public void dockableFrameAutohideShowing(DockableFrameEvent event) { }
  public void dockableFrameShown(DockableFrameEvent event) { }
  public void dockableFrameHidden(DockableFrameEvent event) { }
  public void dockableFrameActivated(DockableFrameEvent event) { }
  public void dockableFrameDeactivated(DockableFrameEvent event) { }
  public void dockableFrameMaximized(DockableFrameEvent event) { }
  public void dockableFrameRestored(DockableFrameEvent event) { }
  public void dockableFrameMoved(DockableFrameEvent event) {
    applyFrameBounds(event.getDockableFrame().getContext().getCurrentDockSide());
    applyDockSide();
  }
  public void dockableFrameTabShown(DockableFrameEvent event) { }
  public void dockableFrameTabHidden(DockableFrameEvent event) { }
  public void dockableFrameTransferred(DockableFrameEvent event) { }

  /**
   * Follows the newly selected image panel. It selects the tab for that panel's series or image
   * set, then shows its image. The full refresh and series selection happen only when selection
   * sync is on.
   */
  public void selectedImageDisplayPanelChanged(ImagePanel oldImagePanel, ImagePanel newImagePanel){
    if (newImagePanel!=null){
      if (newImagePanel instanceof ImageDisplayPanelStd){
        selectStudyTab(((ImageDisplayPanelStd) newImagePanel).getSeries());
      }else if (newImagePanel instanceof ImageDisplayPanelMPR2D){
        selectStudyTab(((ImageDisplayPanelMPR2D) newImagePanel).getViewerContainer().getImageSet());
      }
    }
    if(UserSettings.getInstance().isSyncThumbSelWithImgSel()){
      if (newImagePanel!=null && newImagePanel.getImage()!=null){
        updateImageThumbnail(newImagePanel.getImage(), true);
      }
    }else{
      if (newImagePanel!=null && newImagePanel.getImage()!=null){
        updateImageThumbnail(newImagePanel.getImage(), false);
      }
    }
    repaint();
  }

  public void hoverImageDisplayPanelChanged(ImagePanel oldImagePanel, ImagePanel newImagePanel) { }

  public void displayedImageChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesPanel, ImagePanel imagePanel, DicomImage oldImage, DicomImage newImage) {
    // Reacts only in view mode 1. With sync on, only a change in the currently selected image
    // panel counts.
    if(getViewMode()==1){
      if(UserSettings.getInstance().isSyncThumbSelWithImgSel()){
        if(StringUtil.areEqual(this.controller.getDisplayPanel().getSelectedPanel(), imagePanel) && newImage!=null){
          updateImageThumbnail(newImage, true);
        }
      }else{
        updateImageThumbnail(newImage, false);
      }
      repaint();
    }
  }

  public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesPanel, Series oldSeries, Series newSeries) {
    // Reacts only in view mode 0 and uses the first image of the new series as the thumbnail to
    // show.
    if(getViewMode()==0){
      if(UserSettings.getInstance().isSyncThumbSelWithImgSel()){
        if (StringUtil.areEqual(this.controller.getDisplayPanel().getSelectedImage(), seriesPanel) && newSeries!=null && newSeries.getImageCount()>0) {
          updateImageThumbnail( newSeries.getImage( 0 ), true );
        }
      }else{
        updateImageThumbnail( newSeries.getImage( 0 ), false );
      }
      repaint();
    }
  }
   
  public void seriesTilingChangedInStudyPanel(StudyDisplayPanel studyPanel, int newCols, int newRows, int oldCols, int oldRows) {
    repaint();
  }

  public void studyDisplayPanelAdded(StudyDisplayPanel studyPanel) {
    repaint();
  }

  public void studyDisplayPanelRemoved(StudyDisplayPanel studyPanel) {
    repaint();
  }

  public void imageAdded(DicomImage image){ }

  public void imageRemoved(DicomImage image){ }
   
  public void viewerChanged(Series seriesContainer){ }

  /**
   * A new study from the pixel handler is queued with this panel as the listener. It is handled on
   * the processor thread, not on the caller's thread.
   */
  public void seriesAdded(Study study){
    LoggerHolder.getInstance().getLogger().debug( "ThumbMainPanel.newViewingStudyAdded() - START" );
    queueStudyLoad(study, this);
    LoggerHolder.getInstance().getLogger().debug( "ThumbMainPanel.newViewingStudyAdded() - END" );
  }

  /**
   * The panel is removed on the caller's thread; only the tab removal is handed to the event
   * thread.
   */
  public void seriesRemoved(Study study){
    LoggerHolder.getInstance().getLogger().debug( "ThumbMainPanel.viewingStudyRemoved() - START" );
    removeStudyPanel(study);
    LoggerHolder.getInstance().getLogger().debug( "ThumbMainPanel.viewingStudyRemoved() - END" );
  }

  public ScreenPanel getController(){ return this.controller; }

  public JideTabbedPane getTabbedPane(){ return this.tabbedPane; }

  public int getViewMode(){ return viewMode; }

  /**
   * Linear search by equals; returns null when no panel holds the study.
   */
  public ThumbStudyPanel findPanel(Study study){
    synchronized(this.panels){
      for(int i=0; i<this.panels.size(); i++){
        ThumbStudyPanel p=(ThumbStudyPanel) this.panels.get(i);
        if(p.getStudy().equals(study)){
          return p;
        }
      }
      return null;
    }
  }

  /**
   * Bounds-checked lookup, so -1 from a tabbed pane with no selection returns null instead of
   * throwing.
   */
  public ThumbStudyPanel getPanel(int i){
    synchronized(this.panels){
      if(i>=0 && i<this.panels.size()){
        return (ThumbStudyPanel) this.panels.get(i);
      }
      return null;
    }
  }

  /**
   * Stores each panel's list position as its offset. It is called after a tab is inserted or
   * removed, so offsets match tab indices again.
   */
  final void refreshPanelIndices(){
    synchronized(this.panels){
      for (int i = 0; i < this.panels.size(); i++) {
         ( (ThumbStudyPanel) this.panels.get(i)).setOffset(i);
      }
    }

  }

  // *** Runnable implementation ***

  public void run(){
    // Sets the flag on entry, then blocks on takeFirst until a request arrives. An exception from
    // a dispatch is printed and the loop goes on, so one failed load does not stop the processor.
    this.running = true;
    while(this.running){
      try{
        SelectionDispatcher sd = (SelectionDispatcher) this.requestQueue.takeFirst();
        if (sd != null) {
          sd.dispatch();
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }		

  private void loadViewMode(){
    // Read once in initialize and replaced later by regenerateThumbnails.
    this.viewMode=UserSettings.getInstance().thumbnailsType;
  }

  private void setupLayout(){
    setLayout(new BorderLayout());
    setBackground(Color.DARK_GRAY);
    // The switch panel must exist before either layout method runs.
    this.thumbnailView=new ThumbnailSwitchPanel(this.imageViewer,this);
  }
           
  @Override
  public void onDataSelected(DicomImage dataInfo){}

  @Override
  public void onSeriesSelected( Series series ){}

  /**
   * Reuses the study's existing panel, or creates one and inserts it at its sorted position. It
   * then feeds the panel every group of the study in order.
   */
  @Override
  public void onImageSelected( Study study ){ 
    LoggerHolder.getInstance().getLogger().debug( "ThumbMainPanel.manageNewViewingStudy() - START" );
    ThumbStudyPanel panel = findPanel(study);
    if ( panel != null ) {     
      for (int i = 0; i < study.getGroupCount(); i++) {
         panel.onSeriesSelected( study.getGroup( i ) );
      if (this.stopLoading) {
          break;
      }
      }
    } else {
      ThumbStudyPanel tsp = ThumbStudyPanel.create(this.imageViewer, this, study);
      addPanel(tsp);
      for (int i = 0; i < study.getGroupCount(); i++) {
        tsp.onSeriesSelected(study.getGroup( i ) );
      if (this.stopLoading) {
          break;
        }
      }
    }
    LoggerHolder.getInstance().getLogger().debug( "ThumbMainPanel.manageNewViewingStudy() - END" );
  }  

  /**
   * Disposes and removes the panel under the lock and remembers its index. It then removes the tab
   * at that same index on the event thread, which works because panels and tabs share one order. A
   * study with no panel changes nothing.
   */
  public void removeStudyPanel( Study study ) {
    ThumbStudyPanel panel = null;
    int i = -1;
    synchronized ( this.panels ) {
      for ( int j = 0; j < this.panels.size(); j++ ) {
        ThumbStudyPanel sp = (ThumbStudyPanel) this.panels.get( j );
        if ( sp.getStudy().equals( study ) ) {
          i = j;
          panel = (ThumbStudyPanel) this.panels.get( i );
          panel.disposePanels();
          this.panels.remove( i );
          break;
        }
      }
    }

    if ( panel != null ) {
      final ThumbStudyPanel     sp=panel;
      final int                 tabIdx=i;

      GUIUtil.runOnEventThread(new RemoveTabTask(this, tabIdx), true);
	 }
  }

  /**
   * Disposes and drops every panel under the lock, then empties the tabbed pane on the event
   * thread.
   */
  public void clearPanels(){
    synchronized(this.panels){
      for (int i = 0; i < this.panels.size(); i++) {
        ( (ThumbStudyPanel) this.panels.get(i)).disposePanels();
      }
      this.panels.clear();
    }
    GUIUtil.runOnEventThread(new ClearTabsTask(this), true);
  }

  /**
   * Switches the thumbnail type and rebuilds. Pending requests are dropped first, so loads queued
   * before the reset do not run. The rebuild runs on its own launcher thread, so the caller does
   * not wait through its one-second pause.
   */
  public void regenerateThumbnails(final int type){
    this.viewMode = type;
    this.requestQueue.clear();

    Runnable r=new RegenerateThumbnailsTask(this);
    Thread t=new Thread(r, "ThumbnailsRegenerationLauncher");
    t.setPriority(Thread.NORM_PRIORITY);
    t.start();
  }

  /**
   * Shows an image in its study panel and selects that study's tab. When collapseAll is set, it
   * refreshes all panels and marks the image's series panel, marking the image itself if the panel
   * is read-only and the whole panel otherwise. The panel then scrolls to the image. An image
   * whose study has no panel is ignored.
   */
  public void updateImageThumbnail(final DicomImage image, boolean collapseAll){
    if(image==null){return;}
    synchronized(this.panels){
      final ThumbStudyPanel panel = findPanel(image.getImageStack().getStudy());
      if (panel != null) {
        selectStudyTab(image.getImageStack().getStudy());
        if(collapseAll){ this.refreshAllPanels();}
        if (collapseAll) {
          ThumbSeriesPanel p = panel.findPanel( image.getImageStack() );
          if ( p != null ) {
            if ( p.isReadOnly() ) {
              p.setImageSelected( image, true );
            } else {
              p.setSelected( true );
            }
          }
        }
        panel.scrollToImage(image, collapseAll);
    
      }
    }
  }

  /**
   * Each study panel adds its data to one shared transferable, in tab order.
   */
  public ImageTransferable collectPanelsInfo(){
    ImageTransferable ddd=new ImageTransferable();
    synchronized(this.panels){
      for(int i=0; i<this.panels.size(); i++){
        ((ThumbStudyPanel) this.panels.get(i)).applyToPanels(ddd);
      }
    }
    return ddd;
  }

  /**
   * Gathers the selected series of all panels into one list, in tab order.
   */
  public SeriesList collectPanelsState(){
    SeriesList list=new SeriesList();
    synchronized(this.panels){
      for (int i = 0; i < this.panels.size(); i++) {
        ( (ThumbStudyPanel) this.panels.get(i)).collectSelected(list);
      }
    }
    return list;
  }
   
  public void refreshAllPanels(){
    synchronized(this.panels){
      for (int i = 0; i < this.panels.size(); i++) {
         ( (ThumbStudyPanel) this.panels.get(i)).refreshAll();
      }
    }
  }

  /**
   * Refreshes every study panel except those holding the given study.
   */
  public void refreshOtherPanels(Study study) {
  synchronized(this.panels){
    for(int i=0; i<this.panels.size(); i++){
      ThumbStudyPanel panel=(ThumbStudyPanel) this.panels.get(i);
      if(!panel.getStudy().equals(study)) {
        panel.refreshAll();
      }
    }
  }
  }

  /**
   * Inserts the panel before the first existing panel it compares lower than, which keeps the list
   * sorted. For example, if it compares higher than panels 0 and 1 and lower than panel 2, idx is
   * 2. If it compares lower than none, it is appended. The tab is then inserted at the same idx.
   */
  private void addPanel(final ThumbStudyPanel sp) {    
    int idx=-1;
    synchronized(this.panels){
      int i=0;
      for(i=0; i<this.panels.size(); i++){
        int c=sp.compareByStudy((ThumbStudyPanel) this.panels.get(i));
        if(c<0){
          idx=i;
          break;
        }
      }
      if(idx==-1){
        idx=i;
      }
      this.panels.add(idx, sp);
    }

    GUIUtil.runOnEventThread(new InsertTabTask(this, sp, idx), true);
  }

  /**
   * Selects the tab showing the study, unless that tab is already selected. The index found under
   * the lock goes to the event thread, and SelectTabTask checks it again there.
   */
  public void selectStudyTab(Study study){
    if(study==null){return;}
    synchronized(this.panels){
      ThumbStudyPanel selPanel=getPanel(this.tabbedPane.getSelectedIndex());
      if(selPanel!=null && StringUtil.areEqual(study, selPanel.getStudy())){return;}

      for(int i=0; i<this.panels.size(); i++){
        ThumbStudyPanel panel=(ThumbStudyPanel) this.panels.get(i);
        if(StringUtil.areEqual(panel.getStudy(), study)){
          GUIUtil.runOnEventThread(new SelectTabTask(this, i), false);
          break;
        }
      }
    }
  }

  /**
   * Dragging a tab opens its study in the display and starts a copy drag. The drag carries a
   * one-study list named DragFromThumbStudy, with the display panel as the drag source listener.
   */
  public void dragGestureRecognized(DragGestureEvent dge) {
    ScreenDisplayPanel displayPanel=getController().getDisplayPanel();
    Point p=dge.getDragOrigin();
    int idx = this.tabbedPane.getTabAtLocation( p.x, p.y );
    if ( idx >= 0 ) {
      ThumbStudyPanel panel=getPanel(idx);
      if(panel!=null){
        Study study=panel.getStudy();
        if ( study != null ) {
          this.imageViewer.getDisplayPanel().createStudyPanel( study );
          StudyList sl=new StudyList();
          sl.add(study);
          sl.setName("DragFromThumbStudy");
          dge.startDrag(DragSource.DefaultCopyDrop, sl, this.imageViewer.getDisplayPanel());        
        }
      }
    }
  }      
   
}
