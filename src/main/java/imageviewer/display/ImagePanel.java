package imageviewer.display;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.BurnOptions;
import imageviewer.jobs.ScreenPanel;
import imageviewer.tool.Tool;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.SettingsListener2;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.DashedBorder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import elrono.dataset.DataSet;
import elrono.syntax.TransferSyntax;
import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.model.Series;
import elrono.model.Study;
import elrono.model.StudyListener;
import elrono.cadmarker.AnnotationGroup;
import elrono.model.cadmarker.AnnotationTool;
import elrono.cadmarker.Annotation2;
import elrono.cadmarker.ChangeListener2;
import elrono.cadmarker.CadMarker;
import elrono.cadmarker.Combination;
import elrono.cadmarker.HangingProtocolFrame;
import elrono.cadmarker.LabeledSegment;
import elrono.cadmarker.OverlayPainter;
import elrono.cadmarker.PointLocator;
import elrono.model.cadmarker.PointSource;
import elrono.cadmarker.RepaintListener;
import elrono.cadmarker.TextLine;
import elrono.cadmarker.TextLineResolver;
import elrono.cadmarker.ViewEvent;
import elrono.model.cadmarker.ViewEventListener;
import elrono.cadmarker.ViewState;
import elrono.model.cadmarker.ViewStateListener;
import elrono.image.filter.ImageChain;
import elrono.image.filter.ImageTransformer;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;
import elrono.util.StringUtil;

/**
 * This is the base panel that shows one DICOM image with zoom, alignment, overlays and markers
 * inside a border-only scroll pane. Subclasses supply the study panel and the study.
 */
public abstract class ImagePanel extends JPanel implements
   ScreenDisplayListener, SettingsListener2, ComponentListener, FocusListener,
   PropertyChangeListener, PointLocator, ChangeListener2, RepaintListener,
   ViewEventListener, ViewStateListener, TextLineResolver, OverlayVisitor,
   StudyListener
{
   /**
    * One overlay painter is shared by all panels, so painting state must not be kept in it between
    * calls.
    */
   protected static OverlayPainter sharedHelper = new OverlayPainter();

   protected ImageViewer viewer = null;

   protected JScrollPane scrollPane = null;

   /**
    * Guards image and rendering. Painting and capture hold it for their whole run.
    */
   public final Object imageLock = new Object();

   public DicomImage image = null;
   public RenderedOp rendering = null;

   protected boolean repaintQueued = false;

   protected final Timer repaintTimer;

   /**
    * Alignment values are 0 left or top, 1 middle, and 2 right or bottom.
    */
   protected int horizontalAlign = 1;
   protected int verticalAlign = 1;

   /**
    * Guards offsetX and offsetY, which paint and scroll code read from different threads.
    */
   protected final Object offsetLock = new Object();

   protected int offsetX = 0;
   protected int offsetY = 0;

   protected Annotation2 imageOverlay = null;

   protected LabeledSegment selectionStart = null;

   /**
    * Start and end markers hold LabeledSegment entries with states 1 and 2, added by
    * addStartMarkers and addEndMarkers.
    */
   protected ArrayList startMarkers = new ArrayList();
   protected ArrayList endMarkers = new ArrayList();

   /**
    * Rebuilt on every paint of an image of type 1 or more.
    */
   protected ArrayList hitAreas = new ArrayList();

   protected int panelIndex = -1;

   /**
    * -1 means no value. frameIndex is the value formatted into annotationText, and columnIndex and
    * rowIndex position the label.
    */
   protected int frameIndex = -1;

   protected int columnIndex = -1;
   protected int rowIndex = -1;

   protected String annotationText = null;

   /**
    * -1 hides the crosshair.
    */
   protected int cursorX = -1;
   protected int cursorY = -1;

   public float zoomFactor = 1.0f;
   protected boolean fitToWindow = true;

   /**
    * These hold the viewport rect cached by updateOffsets for painting. They can lag behind the
    * real viewport until the next update.
    */
   protected int viewX = 0;
   protected int viewY = 0;
   protected int viewWidth = 0;
   protected int viewHeight = 0;

   /**
    * Height of the bottom icon band, reset at the start of every paint.
    */
   protected int iconBandHeight = 0;

   /**
    * -1 and Integer.MIN_VALUE mean unset. Setting a fixed zoom above 0, or both fixed sizes, turns
    * fit-to-window off.
    */
   protected float fixedZoom = -1.0f;
   protected int fixedWidth = Integer.MIN_VALUE;
   protected int fixedHeight = Integer.MIN_VALUE;

   protected String unitLabelX = "";
   protected String unitLabelY = "";

   // Shared dark gray color and wide rounded stroke
   //
   public static final Color DARK_BACKGROUND = new Color(48, 48, 48);

   public static final Stroke WIDE_STROKE =
      new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

   /**
    * The timer is one-shot with a 500 ms delay, and resumeRepaint restarts it.
    */
   public ImagePanel(final ImageViewer viewer, final int panelIndex) {
      // Assign member attributes
      //
      this.viewer = viewer;
      this.panelIndex = panelIndex;

      // Create the delayed refresh timer
      //
      ViewRefresher paintUpdater = new ViewRefresher(this);

      repaintTimer = new Timer(500, paintUpdater);
      repaintTimer.setRepeats(false);
   }

   public static OverlayPainter getSharedHelper() {
      return sharedHelper;
   }

   /**
    * Sets up the panel inside a scroll pane and registers it with the study panel, the user
    * settings and the study. It is called once after construction, and release undoes most of it.
    */
   public void initialize() {
      // Assign panel attributes
      //
      setLayout(null);
      setFocusable(true);
      setRequestFocusEnabled(true);
      setBackground(Color.BLACK);
      addFocusListener(this);

      // Create the scroll pane
      //
      scrollPane = new JScrollPane(this,
         ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
      );

      // Assign scroll pane attributes
      //
      scrollPane.setBackground(Color.BLACK);

      // Scrolling is done by code only: no scroll bars, wheel scrolling off and scroll keys
      // disabled.
      scrollPane.setWheelScrollingEnabled(false);

      // Resize and ancestor changes of the scroll pane trigger a refit while fit-to-window is on.
      scrollPane.addComponentListener(this);
      scrollPane.addPropertyChangeListener(this);

      GUIUtil.disableScrollKeys(scrollPane);

      // This is the same 2-pixel empty border that hideFocusBorder restores.
      Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);

      scrollPane.setBorder(border);

      // Register with generating display panel
      //
      registerWithStudy();

      // Add listeners
      //
      UserSettings.getInstance().addListener(this);

      // Add listener to study
      //
      Study series = getSeries();

      if (series != null) {
         series.addListener(this);
      }
   }

   /**
    * The image is cleared first so its listener registration is dropped through
    * swapImageListeners. The study panel must be non-null here, unlike in registerWithStudy.
    */
   public void release() {
      // Release the displayed image
      //
      setImage(null, false);

      ScreenDisplayPanel studyPanel = getStudyPanel();

      // Ensure panel no longer selected
      //
      if ((studyPanel.getSelectedPanel() != null) && studyPanel.getSelectedPanel().equals(this)) {
         // The study panel must not keep pointing at a released panel as selected or hovered.
         studyPanel.setSelectedPanel(null);
      }

      // Ensure panel no longer hovered
      //
      if ((studyPanel.getHoverPanel() != null) && studyPanel.getHoverPanel().equals(this)) {
         studyPanel.setHoverPanel(null);
      }

      // Remove listeners
      //
      removeFocusListener(this);

      if (scrollPane != null) {
         scrollPane.removeComponentListener(this);
         scrollPane.removePropertyChangeListener(this);
      }

      studyPanel.removeListener(this);

      Study series = getSeries();

      if (series != null) {
         series.removeListener(this);
      }

      synchronized (imageLock) {
         if (image != null) {
            image.removeListener(this);
         }
      }

      clearListeners();

      UserSettings userSettings = UserSettings.getInstance();

      userSettings.removeListener(this);

      // Release the delayed refresh timer
      //
      synchronized (repaintTimer) {
         // Stopping the timer keeps ViewRefresher from firing on this panel after release.
         repaintTimer.stop();
      }
   }

   public abstract ScreenDisplayPanel getStudyPanel();

   public abstract Study getSeries();

   public Series getDisplaySeries() {
      if (image != null) {
         return image.getImageStack();
      }

      return null;
   }

   // Image icon accessors and mutators (all threadsafe)
   //
   protected static SVGIcon emptyIcon = null;

   protected static final Object emptyLock = new Object();

   /**
    * Exposed so code outside this class can lock around the shared empty icon the same way.
    */
   public static Object getEmptyLock() {
      return emptyLock;
   }

   /**
    * Loaded lazily once and shared by all panels. Callers that resize the icon hold getEmptyLock()
    * around the resize and paint, as paintPlaceholder does.
    */
   public static SVGIcon getEmptyIcon() {
      synchronized (emptyLock) {
         if (emptyIcon == null) {
            emptyIcon = GUIUtil.loadSvgIcon("EmptyImage.svg");
         }

         return emptyIcon;
      }
   }

   protected static SVGIcon pdfIcon = null;

   protected static final Object pdfLock = new Object();

   public static Object getPdfLock() {
      return pdfLock;
   }

   public static SVGIcon getPdfIcon() {
      synchronized (pdfLock) {
         if (pdfIcon == null) {
            pdfIcon = GUIUtil.loadSvgIcon("FileFormatPDF.svg");
         }

         return pdfIcon;
      }
   }

   protected static SVGIcon srIcon = null;

   protected static final Object srLock = new Object();

   public static Object getSrLock() {
      return srLock;
   }

   public static SVGIcon getSrIcon() {
      synchronized (srLock) {
         if (srIcon == null) {
            srIcon = GUIUtil.loadSvgIcon("FileFormatSR.svg");
         }

         return srIcon;
      }
   }

   protected static SVGIcon mpgIcon = null;

   protected static final Object mpgLock = new Object();

   public static Object getMpgLock() {
      return mpgLock;
   }

   public static SVGIcon getMpgIcon() {
      synchronized (mpgLock) {
         if (mpgIcon == null) {
            mpgIcon = GUIUtil.loadSvgIcon("FileFormatMPG.svg");
         }

         return mpgIcon;
      }
   }

   public final void registerWithStudy() {
      // Add panel as listener to generating display panel
      //
      ScreenDisplayPanel studyPanel = getStudyPanel();

      if (studyPanel != null) {
         studyPanel.addListener(this);
      }
   }

   public final void unregisterFromStudy() {
      // Remove panel as listener from generating display panel
      //
      ScreenDisplayPanel studyPanel = getStudyPanel();

      if (studyPanel != null) {
         studyPanel.removeListener(this);
      }
   }

   @Override
   public void focusGained(final FocusEvent e) {
      // Focus changes only recolour an existing border, yellow when focused and light gray
      // otherwise. They never add one.
      if (hasFocusBorder()) {
         showFocusBorder();
      }
   }

   @Override
   public void focusLost(final FocusEvent e) {
      if (hasFocusBorder()) {
         showFocusBorder();
      }
   }

   //
   // Local listener related methods
   //

   // Define a list of listeners
   //
   protected final ArrayList listeners = new ArrayList();

   // Method to add a listener to the list
   //
   public void addListener2(final ViewListener viewListener) {
      // Listeners are held through weak references, so registering here never keeps a listener
      // alive. Duplicates are not checked, and adding the same listener twice notifies it twice.
      synchronized (listeners) {
         listeners.add(new WeakReference(viewListener));
      }
   }

   // Method to remove a listener from the list
   //
   public void removeListener2(final ViewListener viewListener) {
      ViewListener listener;

      boolean go = true;

      listener = null;

      int i = 0;

      // Removes only the first entry equal to viewListener and prunes collected entries passed on
      // the way. The lock is taken per step, so other threads can change the list between steps.
      while (go) {
         synchronized (listeners) {
            if (i < listeners.size()) {
               listener = (ViewListener) (((WeakReference) listeners.get(i)).get());

               if (listener != null) {
                  if (listener.equals(viewListener)) {
                     listeners.remove(i);

                     go = false;
                  }

                  // After a match, go is already false, so this increment only matters for
                  // non-matching entries.
                  i++;
               } else {
                  listeners.remove(i);
               }
            } else {
               go = false;
            }
         }
      }
   }

   // Method to clear all the listeners from the list
   //
   public void clearListeners() {
      synchronized (listeners) {
         listeners.clear();
      }
   }

   // Method to notify listeners that the image has changed
   //
   public void notifyImageChanged(
      final ImagePanel panel, final DicomImage previousImage, final DicomImage image)
   {
      ViewListener listener = null;

      boolean go = true;

      int i = 0;

      // The lock is held only while one entry is read, and the listener is called outside it. That
      // lets a callback add or remove listeners without deadlocking. Entries whose referent was
      // collected are removed in place, and i is not advanced then, so the next entry moves into
      // slot i.
      while (go) {
         listener = null;

         synchronized (listeners) {
            if (i < listeners.size()) {
               listener = (ViewListener) (((WeakReference) listeners.get(i)).get());

               if (listener != null) {
                  i++;
               } else {
                  listeners.remove(i);
               }
            } else {
               go = false;
            }
         }

         if (listener != null) {
            listener.onImageChanged(panel, previousImage, image);
         }
      }
   }

   // Method to notify listeners that the panel has changed
   //
   public void notifyPanelChanged(final ImagePanel panel) {
      // Same one-entry-at-a-time walk as notifyImageChanged, calling onPanelChanged outside the
      // lock.
      ViewListener listener = null;

      boolean go = true;

      int i = 0;

      while (go) {
         listener = null;

         synchronized (listeners) {
            if (i < listeners.size()) {
               listener = (ViewListener) (((WeakReference) listeners.get(i)).get());

               if (listener != null) {
                  i++;
               } else {
                  listeners.remove(i);
               }
            } else {
               go = false;
            }
         }

         if (listener != null) {
            listener.onPanelChanged(panel);
         }
      }
   }

   // Method to notify listeners that the panel has changed
   //
   public void notifyPanelRemoved(final ImagePanel panel) {
      // Same walk again for onPanelRemoved. It is called on every change of the slice indices, not
      // only on removal.
      ViewListener listener = null;

      boolean go = true;

      int i = 0;

      while (go) {
         listener = null;

         synchronized (listeners) {
            if (i < listeners.size()) {
               listener = (ViewListener) (((WeakReference) listeners.get(i)).get());

               if (listener != null) {
                  i++;
               } else {
                  listeners.remove(i);
               }
            } else {
               go = false;
            }
         }

         if (listener != null) {
            listener.onPanelRemoved(panel);
         }
      }
   }

   //
   // OverlayVisitor interface
   //

   @Override
   public void drawTopLeft(final DicomImage image) {
      // The panel's own image is set again, not the argument. In fit mode the zoom is reapplied so
      // the fit follows the changed data.
      if (isFitToWindow()) {
         setImageWithZoom(this.image, 1.0f, true, true);
      } else {
         setImage(this.image, true);
      }
   }

   @Override
   public void drawTopRight(final DicomImage image) {
      // Nothing to do
      //
   }

   @Override
   public void drawBottomLeft(final DicomImage image) {
      // Dispose the current rendering so that it gets rebuilt
      //
      if (rendering != null) {
         // The stale scaled rendering is released before the image is re-rendered, so the next
         // paint builds from fresh data.
         PlanarImage rendered = rendering.getCurrentRendering();

         if (rendered != null) {
            rendered.dispose();
         }
      }

      // Render the image
      //
      synchronized (imageLock) {
         if (this.image != null) {
            this.image.getRenderedImage(true);
         }
      }

      // Refresh the content
      //
      repaint();
   }

   @Override
   public void drawBottomRight(final DicomImage image) {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void drawCenter(final DicomImage image) {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void drawPatientInfo(final DicomImage image) {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void drawStudyInfo(final DicomImage image) {
      // Refresh the content
      //
      repaint();
   }

   /**
    * In fit mode the image passed in is set and refitted, which replaces the panel's image with
    * it.
    */
   @Override
   public void drawSeriesInfo(final DicomImage image) {
      // Refresh the content
      //
      if (isFitToWindow()) {
         setImageWithZoom(image, 1.0f, true, true);
      } else {
         repaint();
      }
   }

   @Override
   public void drawImageInfo(final DicomImage image) {
      // The LUT on top of the image's chain changed: the rendering is rebuilt from the new
      // display image, as a colour table does not derive from the old one
      //
      synchronized (imageLock) {
         renderImage();
      }

      // Refresh the content
      //
      repaint();
   }

   @Override
   public void drawWindowInfo(final DicomImage image) {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void drawZoomInfo(final DicomImage image) {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void drawAnnotations(final DicomImage image) {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void drawScale(final DicomImage image) {
      // Nothing to do
      //
   }

   @Override
   public void blendImages(final RenderedImage src1, final RenderedImage src2) {
      // Nothing to do
      //
   }

   //
   // StudyListener interface
   //

   @Override
   public void onImageChanged(final Study study, final DicomImage image) {
      // Nothing to do
      //
   }

   @Override
   public void onSeriesChanged(final Study study, final Series prevSeries) {
      // Nothing to do
      //
   }

   @Override
   public void onNameChanged(final Study study, final String prevName) {
      // Nothing to do
      //
   }

   @Override
   public void onDateChanged(final Study study, final String prevDate) {
      // Nothing to do
      //
   }

   @Override
   public void onTimeChanged(final Study study, final String prevTime) {
      // Nothing to do
      //
   }

   @Override
   public void onDescriptionChanged(
      final Study study, final String prevDescription)
   {
      // Nothing to do
      //
   }

   @Override
   public void onIdChanged(final Study study, final String prevId) {
      // Nothing to do
      //
   }

   @Override
   public void onStudySelectionChanged(
      final Study study, final boolean prevSelected)
   {
      // Nothing to do
      //
   }

   @Override
   public void onStudyUpdated(final Study study) {
      //  Refresh the display
      //
      repaint();
   }

   @Override
   public void onLayoutChanged(
      final Study study,
      final Combination prevLayout, final Combination newLayout)
   {
      // Refresh the display
      //
      repaint();
   }

   //
   // ScreenDisplayListener interface
   //

   @Override
   public void selectedImageDisplayPanelChanged(
      final ImagePanel prevSelectedPanel, final ImagePanel selectedPanel)
   {
      // If this panel is not selected, make sure no border is showing
      //
      if (prevSelectedPanel != null) {
         // The focus border follows selection. It is hidden when this panel loses selection and
         // shown when it gains it.
         if (prevSelectedPanel.equals(this) && hasFocusBorder()) {
            hideFocusBorder();
         }
      }

      // If this panel is selected, make sure the border is showing
      //
      if (selectedPanel != null) {
         if (selectedPanel.equals(this) && !hasFocusBorder()) {
            showFocusBorder();
         }
      }
   }

   @Override
   public void hoverImageDisplayPanelChanged(
      final ImagePanel prevHoverPanel, final ImagePanel hoverPanel)
   {
      // Nothing to do
      //
   }

   @Override
   public void displayedImageChangedInStudyPanel(
      final StudyDisplayPanel studyPanel, final SeriesDisplayPanel seriesPanel,
      final ImagePanel imagePanel,
      final DicomImage prevImage, final DicomImage image)
   {
      // Nothing to do
      //
   }

   @Override
   public void displayedViewingSeriesChangedInStudyPanel(
      final StudyDisplayPanel studyPanel, final SeriesDisplayPanel seriesPanel,
      final Series prevSeries, final Series newSeries)
   {
      // Nothing to do
      //
   }

   @Override
   public void seriesTilingChangedInStudyPanel(
      final StudyDisplayPanel studyPanel,
      final int numRows, final int numColumns,
      final int prevRows, final int prevColumns)
   {
      // Nothing to do
      //
   }

   @Override
   public void studyDisplayPanelAdded(final StudyDisplayPanel studyPanel) {
      // Nothing to do
      //
   }

   @Override
   public void studyDisplayPanelRemoved(final StudyDisplayPanel studyPanel) {
      // Nothing to do
      //
   }

   //
   // SettingsListener2 interface
   //

   @Override
   public void imageDisplaySettingsChanged() {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void refLinesSettingsChanged() {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void annotSettingsChanged() {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void measSettingsChanged() {
      // Refresh the content
      //
      repaint();
   }

   @Override
   public void toggleKeyImageActionChanged() {
   }

   @Override
   public void resetActionChanged() {
   }

   //
   // Other class methods
   //

   public int getPanelIndex() {
      return panelIndex;
   }

   public void setPanelIndex(final int panelIndex) {
      this.panelIndex = panelIndex;
   }

   public JScrollPane getScrollPane() {
      return scrollPane;
   }

   /**
    * Returns a new geometry on each call, or null with no image.
    */
   public ImageGeometry getViewState() {
      DicomImage image = getImage();

      if (image == null) {
         return null;
      }

      return (new ImageGeometry(
         image.getPixelSpacingX(), image.getPixelSpacingY(),
         image.getSliceThickness(),
         image.getDirectionX(), image.getDirectionY(), image.getDirectionZ(),
         image.getOriginX(), image.getOriginY(), image.getOriginZ()
      ));
   }

   // Method to set the overlay
   //
   public void setOverlay(final Annotation2 overlay) {
      if (imageOverlay != overlay) {
         imageOverlay = overlay;

         // Refresh the content
         //
         repaint();
      }
   }

   /**
    * Updates the value shown in the status label and notifies listeners only when one of the three
    * indices changes. Notification happens inside imageLock here.
    */
   public void setSliceIndices(final int frameIndex, final int columnIndex, final int rowIndex) {
      synchronized (imageLock) {
         // Make sure mouse position has changed
         //
         if ((this.frameIndex != frameIndex) ||
             (this.columnIndex != columnIndex) ||
             (this.rowIndex != rowIndex))
         {
            this.frameIndex = frameIndex;

            annotationText = "-";

            this.columnIndex = columnIndex;
            this.rowIndex = rowIndex;

            // frameIndex -1 clears the label to "-" and skips value formatting.
            if (this.frameIndex == -1) {
               repaint();

               notifyPanelRemoved(this);

               return;
            }

            if (image != null) {
               annotationText = image.formatValue((double) frameIndex);

               // For PT data the value is converted back through the image offset and scale before
               // getSuv. A result of -Double.MAX_VALUE means no SUV, and the plain value is kept.
               if (image.getDataSet().getModality().equals("PT")) {
                  double suv = image.getSuv((frameIndex - image.getOffset()) / image.getScale());

                  if (suv != -Double.MAX_VALUE) {
                     annotationText =
                        "SUVbw: " + NumberFormatter.format(suv, 2) + " [" + annotationText + "]";
                  }
               }
            }

            // Refresh the content
            //
            repaint();

            // Notify listeners so they can react to the change
            //
            notifyPanelRemoved(this);
         }
      }
   }

   // Method to set crosshair location
   //
   public void setCursorPosition(final int x, final int y) {
      cursorX = x;
      cursorY = y;

      repaint();
   }

   public int getHorizontalAlign() {
      return horizontalAlign;
   }

   public int getVerticalAlign() {
      return verticalAlign;
   }

   public int getOffsetX() {
      synchronized (offsetLock) {
         return offsetX;
      }
   }

   public int getOffsetY() {
      synchronized (offsetLock) {
         return offsetY;
      }
   }

   public Annotation2 getOverlay() {
      return imageOverlay;
   }

   public ArrayList getHitAreas() {
      return hitAreas;
   }

   public String getAnnotationText() {
      return annotationText;
   }

   /**
    * Each call clears repaintQueued and, when timed repaint is enabled, restarts the 500 ms
    * one-shot timer. A burst of repaints therefore runs ViewRefresher once, 500 ms after the last
    * of them.
    */
   public void resumeRepaint() {
      // repaint() is overridden. Any repaint triggered before the constructor assigns
      // repaintTimer, such as one during superclass construction, reaches this point with a null
      // timer.
      if (repaintTimer != null) {
         synchronized (repaintTimer) {
            repaintQueued = false;

            if (viewer != null) {
               if (UserSettings.getInstance() != null) {
                  if (UserSettings.getInstance().isTimedRepaintEnabled()) {
                     repaintTimer.restart();
                  }
               }
            }
         }
      }
   }

   /**
    * Every repaint, including those from Swing itself, also resumes the delayed refresh timer.
    */
   @Override
   public void repaint() {
      repaintNow(true);
   }

   public void repaintNow(final boolean resume) {
      // Restart the delayed repaint timer if requested
      //
      if (resume) {
         resumeRepaint();
      }

      super.repaint();
   }

   // Method to reset the image, zoom and overlay
   //
   public void resetView() {
      // Clear the displayed image
      //
      setImage(null, true);

      // Load element defaults
      //
      setZoom(1.0f);

      resetOverlay();

      setOverlay(null);
   }

   /**
    * The swap of image and listeners happens under imageLock. Listeners are notified after the
    * lock is released and only when the new image differs from the previous one.
    */
   public void setImage(final DicomImage image, final boolean refreshOffsets) {
      DicomImage prevImage;

      synchronized (imageLock) {
         prevImage = this.image;

         this.image = image;

         swapImageListeners(prevImage, image);

         // Update the preferred size
         //
         Runnable runner = new DisplayRefresh(this, image, refreshOffsets);

         // The preferred size and offsets are updated by DisplayRefresh on the event thread, not
         // in this call.
         GUIUtil.runOnEventThread(runner, false);
      }

      if (!StringUtil.areEqual(prevImage, image)) {
         // Notify listeners so they can react to the image change
         //
         notifyImageChanged(this, prevImage, image);
      }
   }

   /**
    * Same as setImage, but ZoomAndRepaint also applies the given zoom factor and optionally
    * repaints.
    */
   public void setImageWithZoom(
      final DicomImage image, final float factor,
      final boolean refreshOffsets, final boolean repaintContent)
   {
      DicomImage prevImage;

      synchronized (imageLock) {
         prevImage = this.image;

         this.image = image;

         swapImageListeners(prevImage, image);

         // Update the preferred size
         //
         Runnable runner = new ZoomAndRepaint(
            this, factor, refreshOffsets, image, repaintContent
         );

         GUIUtil.runOnEventThread(runner, false);
      }

      if (!StringUtil.areEqual(prevImage, image)) {
         // Notify listeners so they can react to the image change
         //
         notifyImageChanged(this, prevImage, image);
      }
   }

   /**
    * Type-0 images take the viewport size, and other types take the scaled rendering size. A
    * missing rendering gives 0 x 0, and no image gives 1 x 1 with the tooltip cleared. Insets are
    * added in every case.
    */
   public void updatePreferredSize(final DicomImage image, final RenderedImage rendering) {
      // Initialize dimensions
      //
      int width = 0;
      int height = 0;

      // Determine the dimensions for the preferred size
      //
      if (image != null) {
         if (image.getImageType() == 0) {
            width = (int) getViewWidth();
            height = (int) getViewHeight();
         } else {
            if (rendering != null) {
               width = rendering.getWidth();
               height = rendering.getHeight();
            } else {
               width = 0;
               height = 0;
            }
         }
      } else {
         width = 1;
         height = 1;

         setToolTipText(null);
      }

      // Account for insets
      //
      Insets insets = getInsets();

      width += insets.left + insets.right;
      height += insets.top + insets.bottom;

      // Update the preferred size only if the dimensions have changed
      //
      Dimension newSize = new Dimension(width, height);

      // Only a changed size calls revalidate, so repeated calls with the same size trigger no new
      // layout pass.
      if (!getPreferredSize().equals(newSize)) {
         setPreferredSize(newSize);
         revalidate();
      }
   }

   /**
    * Listener registration is moved only when the image really changes. Resetting the same image
    * does not add this panel to it a second time.
    */
   protected void swapImageListeners(final DicomImage prevImage, final DicomImage image) {
      if (prevImage != null) {
         // The same image, or null on both sides, leaves the registration untouched.
         if (prevImage.equals(image)) {
            // Images are the same ... do not switch anything
            //
            return;
         }
      } else if (image == null) {
         // No images ... do not switch anything
         //
         return;
      }

      if (prevImage != null) {
         prevImage.removeListener(this);
      }

      if (image != null) {
         image.addListener(this);
      }
   }

   public void setZoom(final float factor) {
      // Listeners are only notified on an actual change, so setting the same zoom again is silent.
      if (zoomFactor != factor) {
         zoomFactor = factor;

         // Notify listeners so they can react to the change
         //
         notifyPanelChanged(this);
      }
   }

   public void setFixedZoom(final float factor) {
      fixedZoom = factor;

      // A value of 0 or less leaves fit-to-window as it was.
      if (fixedZoom > 0) {
         setFitToWindow(false);
      }
   }

   public void setFixedSize(final int width, final int height) {
      fixedWidth = width;
      fixedHeight = height;

      // Both sizes must be set before fit-to-window is turned off.
      if ((fixedWidth != Integer.MIN_VALUE) && (fixedHeight != Integer.MIN_VALUE)) {
         setFitToWindow(false);
      }
   }

   // Method to show the cursor of the active tool
   //
   public void updateCursor() {
      Tool tool = viewer.getLayoutManager().getActiveTool();
      if ((tool != null) && (tool.getCursor() != null) && !tool.getCursor().equals(getCursor())) {
         setCursor(tool.getCursor());
      }
   }

   // Method to set label for X axis
   //
   public void setUnitLabelX(final String label) {
      unitLabelX = label;
   }

   // Method to set label for Y axis
   //
   public void setUnitLabelY(final String label) {
      unitLabelY = label;
   }

   // Method to clear the fixed zoom and fixed size values
   //
   public void clearFixedSize() {
      fixedZoom = -1.0f;
      fixedWidth = Integer.MIN_VALUE;
      fixedHeight = Integer.MIN_VALUE;
   }

   // Method to clear the unit labels
   //
   public void clearUnitLabels() {
      unitLabelX = "";
      unitLabelY = "";
   }

   public void setFitToWindow(final boolean fitToWindow) {
      this.fitToWindow = fitToWindow;

      // If fitting to window, disable fixed size
      //
      if (this.fitToWindow) {
         // Turning fit on drops any fixed zoom and size. Turning it off leaves them.
         clearFixedSize();
      }
   }

   public float getZoom() {
      return zoomFactor;
   }

   public boolean isFitToWindow() {
      return fitToWindow;
   }

   public void resetOverlay() {
      imageOverlay = null;

      columnIndex = -1;
      rowIndex = -1;

      cursorX = -1;
      cursorY = -1;

      // Refresh the overlay immediately
      //
      repaint();
   }

   public void resetImageState() {
      synchronized (imageLock) {
         if (image != null) {
            image.clearAnnotationSelection();
         }
      }
   }

   // Returns the visible area of the viewport.
   //
   public Rectangle getViewRect2() {
      return getScrollPane().getViewport().getViewRect();
   }

   // Returns the visible area in image coordinates.
   //
   public Rectangle getImageVisibleRect() {
      // Initialize the rectangle dimensions
      //
      RenderedImage preRendering = null;

      if (image != null) {
         preRendering = image.getDisplayImage();
      }

      // The result is null when there is no image or no display image.
      Rectangle result = null;

      if (preRendering != null) {
         // Initialize local variables
         //
         int x = 0;
         int y = 0;
         int w = 0;
         int h = 0;

         // Transform the viewport rectangle back to image coordinates
         //
         Rectangle viewRect = getViewRect2();

         // An empty viewport leaves all four values at 0, so the result is a 0 x 0 rect at the
         // origin rather than null.
         if ((viewRect.width > 0) && (viewRect.height > 0)) {
            // Viewport pixels are mapped back to image pixels by removing the image offset and
            // dividing by the zoom, rounding to the nearest pixel. Example: view x 300, offsetX
            // 44, zoom 2 gives column 128.5, which becomes 128. A 400-pixel-wide view gives width
            // 200.
            x = (int) ((viewRect.x - offsetX) / zoomFactor + 0.5);
            y = (int) ((viewRect.y - offsetY) / zoomFactor + 0.5);
            w = (int) (viewRect.width / zoomFactor + 0.5);
            h = (int) (viewRect.height / zoomFactor + 0.5);
         }

         // Assure that the rectangle dimensions fall within range
         //
         x = Math.max(0, x);
         // Position and size are clamped independently. x stays within the last valid column and w
         // within the image width, so x + w is not bounded by the width.
         x = Math.min(preRendering.getWidth() - 1, x);

         y = Math.max(0, y);
         y = Math.min(preRendering.getHeight() - 1, y);

         w = Math.max(0, w);
         w = Math.min(preRendering.getWidth(), w);

         h = Math.max(0, h);
         h = Math.min(preRendering.getHeight(), h);

         result = new Rectangle(x, y, w, h);
      }

      return result;
   }

   // Returns the viewing area dimensions.
   //
   public double getViewWidth() {
      return getScrollPane().getViewport().getViewRect().getWidth();
   }

   // Returns the viewing area dimensions.
   //
   public double getViewHeight() {
      return getScrollPane().getViewport().getViewRect().getHeight();
   }

   // Returns the viewing area position.
   //
   public double getViewX() {
      return getScrollPane().getViewport().getViewPosition().x;
   }

   // Returns the viewing area position.
   //
   public double getViewY() {
      return getScrollPane().getViewport().getViewPosition().y;
   }

   /**
    * Returns the largest zoom that shows the whole display image in the view. It returns 1.0 when
    * there is no display image or the view has no size yet.
    */
   public float computeFitZoom() {
      // this.image is read once into a local, so a concurrent setImage cannot swap the image
      // between the checks and the size reads.
      DicomImage image = this.image;

      // Initialize the zoom
      //
      float factor = 1.0f;

      if ((image == null) || (image.getDisplayImage() == null)) {
         return factor;
      }

      // Obtain the image dimensions
      //
      if (getScrollPane() != null) {
         // Validates first so the viewport size read below reflects the current layout.
         getScrollPane().validate();
      } else {
         validate();
      }

      int srcX = image.getDisplayImage().getWidth();
      int dstX = (int) getViewWidth();

      int srcY = image.getDisplayImage().getHeight();
      int dstY = (int) getViewHeight();

      // Determine the smaller of the two scaling factors
      //
      if ((dstX > 0) && (dstY > 0)) {
         // The smaller ratio is taken so both axes fit. Example: a 512 x 512 image in an 800 x 600
         // view gives 1.5625 and 1.171875, so the zoom is 1.171875.
         float factorX = (float) dstX / srcX;
         float factorY = (float) dstY / srcY;

         if (factorX < factorY) {
            factor = factorX;
         } else {
            factor = factorY;
         }
      }

      return factor;
   }

   /**
    * The old op and its current rendering are disposed before replacing them. Only types 1 and
    * above get a scaled rendering, and type-0 images leave rendering null.
    */
   public void renderImage() {
      if (rendering != null) {
         PlanarImage rendered = rendering.getCurrentRendering();

         if (rendered != null) {
            rendered.dispose();
         }

         rendering.dispose();
         rendering = null;
      }

      if (image != null) {
         if (image.getDisplayImage() != null) {
            if (image.getImageType() >= 1) {
               rendering = ImageTransformer.scaleImage(
                  image.getDisplayImage(),
                  zoomFactor,
                  UserSettings.getInstance().zoomInterpolation,
                  UserSettings.getInstance().enableTilingOnZoom
               );
            }
         }
      }
   }

   public void scheduleLayoutUpdate() {
      // Place the layout update on the event thread
      //
      Runnable runner = new LayoutUpdater(this);

      GUIUtil.runOnEventThread(runner, false);
   }

   // Method to zoom to actual
   //
   public void zoomToActual() {
      if ((getImage() == null) || (getRenderedImage() == null)) {
         return;
      }

      // Calculate the new zoom factor
      //
      float newZoom = 1.0f;

      // Actual size is zoom 1. If the zoom is already 1 nothing changes, including the scroll
      // position.
      if (newZoom != this.zoomFactor) {
         // Assign the new zoom factor
         //
         setZoom(newZoom);

         // Disable 'full size' mode
         //
         setFitToWindow(false);
         clearFixedSize();

         // Reset the image with the new zoom factor
         //
         setImage(image, true);

         // Scroll the image to top-left
         //
         scrollTo(0, 0, true);
      }
   }

   // Method to zoom to the next level
   //
   public void zoomStep(final boolean in) {
      // This steps the zoom in or out while keeping the image point at the aligned edge or centre
      // of the view in place. It needs both an image and a rendering, so type-0 images without a
      // rendering are ignored.
      if ((getImage() == null) || (getRenderedImage() == null)) {
         return;
      }

      // Calculate the new zoom factor
      //
      float currZoom = getZoom();
      float newZoom;

      // Each step scales by 1.1 and clamps to the range 0.1..10. Example: 9.5 * 1.1 = 10.45 is
      // capped at 10, and 0.105 / 1.1 is raised to 0.1.
      if (in) {
         newZoom = currZoom * 1.1f;

         if (newZoom > 10.0f) {
            newZoom = 10.0f;
         }
      } else {
         newZoom = currZoom / 1.1f;

         if (newZoom < 0.1f) {
            newZoom = 0.1f;
         }
      }

      // At either clamp limit the new zoom equals the current one, so a further step does nothing
      // and fires no notification.
      if (newZoom != this.zoomFactor) {
         // Assign the new zoom factor
         //
         setZoom(newZoom);

         // Disable 'full size' mode
         //
         setFitToWindow(false);
         // Any manual zoom leaves fit-to-window mode and drops fixed zoom and size. Otherwise the
         // next resize or layout update would override the chosen zoom.
         clearFixedSize();

         // Reset the image with the new zoom factor
         //
         setImage(image, true);

         // Make a scrolling adjustment to maintain the origin
         //
         getScrollPane().revalidate();

         // Obtain current view dimensions
         //
         int viewWidth = (int) getViewWidth();
         // These are read after revalidate, so they describe the viewport the scroll target is
         // computed for.
         int viewHeight = (int) getViewHeight();
         int viewX = (int) getViewX();
         int viewY = (int) getViewY();

         // Initialize placeholder for computed origin point
         //
         int origX = -1;
         // These stay -1 only if no branch ran, and the final else always runs, so a real position
         // always reaches scrollTo.
         int origY = -1;

         // Zoom to the new zoom factor based on alignment
         // (horizontal: 0 left, 1 middle, 2 right; vertical: 0 top, 1 middle, 2 bottom)
         //
         if ((getHorizontalAlign() == 1) && (getVerticalAlign() == 1)) {
            // With both alignments at 1 the image point under the view centre stays under the
            // centre. First the centre is mapped to image pixels, then back to a scroll position
            // at the new zoom. Example: viewX 200, viewWidth 400, zoom 2.0 to 2.2 gives image
            // column 200 (100 + 100, truncated), then 200 * 2.2 - 200 = 240 as the new scroll x.
            origX = (int) ((viewX / currZoom) + (((float) viewWidth * 0.5) / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + (((float) viewHeight * 0.5) / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) - ((float) viewWidth * 0.5) + 0.5);
            origY = (int) ((origY * newZoom) - ((float) viewHeight * 0.5) + 0.5);
         } else if ((getHorizontalAlign() == 0) && (getVerticalAlign() == 1)) {
            // Left alignment keeps the image column at the left edge of the view fixed. Only the
            // left edge is scaled, with no half-width term.
            origX = (int) ((viewX / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + (((float) viewHeight * 0.5) / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) + 0.5);
            origY = (int) ((origY * newZoom) - ((float) viewHeight * 0.5) + 0.5);
         } else if ((getHorizontalAlign() == 2) && (getVerticalAlign() == 1)) {
            // Right alignment keeps the image column at the right edge of the view fixed. The
            // right edge is mapped to image pixels, then the view width is subtracted again at the
            // new zoom.
            origX = (int) ((viewX / currZoom) + (viewWidth / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + (((float) viewHeight * 0.5) / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) - (viewWidth) + 0.5);
            origY = (int) ((origY * newZoom) - ((float) viewHeight * 0.5) + 0.5);
         } else if ((getHorizontalAlign() == 1) && (getVerticalAlign() == 0)) {
            origX = (int) ((viewX / currZoom) + (((float) viewWidth * 0.5) / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) - ((float) viewWidth * 0.5) + 0.5);
            origY = (int) ((origY * newZoom) + 0.5);
         } else if ((getHorizontalAlign() == 0) && (getVerticalAlign() == 0)) {
            origX = (int) ((viewX / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) + 0.5);
            origY = (int) ((origY * newZoom) + 0.5);
         } else if ((getHorizontalAlign() == 2) && (getVerticalAlign() == 0)) {
            origX = (int) ((viewX / currZoom) + (viewWidth / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) - (viewWidth) + 0.5);
            origY = (int) ((origY * newZoom) + 0.5);
         } else if ((getHorizontalAlign() == 1) && (getVerticalAlign() == 2)) {
            origX = (int) ((viewX / currZoom) + (((float) viewWidth * 0.5) / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + (viewHeight / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) - ((float) viewWidth * 0.5) + 0.5);
            origY = (int) ((origY * newZoom) - (viewHeight) + 0.5);
         } else if ((getHorizontalAlign() == 0) && (getVerticalAlign() == 2)) {
            origX = (int) ((viewX / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + (viewHeight / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) + 0.5);
            origY = (int) ((origY * newZoom) - (viewHeight) + 0.5);
         } else if ((getHorizontalAlign() == 2) && (getVerticalAlign() == 2)) {
            origX = (int) ((viewX / currZoom) + (viewWidth / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + (viewHeight / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) - (viewWidth) + 0.5);
            origY = (int) ((origY * newZoom) - (viewHeight) + 0.5);
         } else {
            // Alignment values outside 0..2 fall back to centring. updateOffsets instead leaves
            // the offset at 0 for such values.
            origX = (int) ((viewX / currZoom) + (((float) viewWidth * 0.5) / currZoom) + 0.5);
            origY = (int) ((viewY / currZoom) + (((float) viewHeight * 0.5) / currZoom) + 0.5);

            origX = (int) ((origX * newZoom) - ((float) viewWidth * 0.5) + 0.5);
            origY = (int) ((origY * newZoom) - ((float) viewHeight * 0.5) + 0.5);
         }

         // Scroll to the correct origin point
         //
         scrollTo(origX, origY, true);
      }
   }

   // Method to zoom to a rectangle
   //
   public void zoomToRect(final Rectangle rect) {
      // Calculate the new zoom factor
      //
      float rectWidth = (float) (rect.getWidth() * zoomFactor);
      // rect is in image pixels. Multiplying by the current zoom gives its size on screen, so the
      // view-to-rect ratio is a relative factor. Multiplying that ratio by zoomFactor below turns
      // it into an absolute zoom. Example: a 100 x 50 rect at zoom 2 is 200 x 100 on screen. In an
      // 800 x 600 view the factors are 4 and 6, so the smaller, 4, wins and the new zoom is 8.
      float rectHeight = (float) (rect.getHeight() * zoomFactor);

      // A zero width or height makes that axis factor infinite, so the other axis decides. If both
      // are zero the result is capped at 10 below.
      float factorX = (float) (getViewWidth() / rectWidth);
      float factorY = (float) (getViewHeight() / rectHeight);

      float newZoom = 0.0f;

      if (factorX < factorY) {
         newZoom = factorX;
      } else {
         newZoom = factorY;
      }

      newZoom *= zoomFactor;

      // Only an upper bound is applied here. Very large rects can give zooms below the 0.1 floor
      // that zoomStep keeps.
      if (newZoom > 10.0f) {
         // Set this to a maximum of 10x
         //
         newZoom = 10.0f;
      }

      if (newZoom != this.zoomFactor) {
         // Remove the overlay
         //
         setOverlay(null);

         // Assign the new zoom factor
         //
         setZoom(newZoom);

         // Disable 'full size' mode
         //
         setFitToWindow(false);
         // Offsets must be recomputed before the scroll target is built, because the target adds
         // the current image offset to the scaled rect origin.
         clearFixedSize();

         // Reset the image with the new zoom factor
         //
         setImage(image, true);

         // Update the image offset values
         //
         updateOffsets();

         // Scroll to the specified position
         //
         scrollTo(
            (int) (rect.getX() * newZoom + getOffsetX()),
            (int) (rect.getY() * newZoom + getOffsetY()),
            true
         );
      }
   }

   // Method to scroll the view port to the specified location
   //
   public void scrollTo(final int x, final int y, final boolean updateLater) {
      // The scroll is handed to ViewportScroller on the event thread, so the viewport moves after
      // this call returns.
      Runnable runner = new ViewportScroller(
         this,
         x,
         y,
         updateLater,
         this
      );

      GUIUtil.runOnEventThread(runner, false);
   }

   public void updateOffsets() {
      // With no image the offsets reset to 0 and the cached view rectangle is left as it was.
      if (image == null) {
         synchronized (offsetLock) {
            offsetX = 0;
            offsetY = 0;
         }

         return;
      }

      // Retrieve the insets
      //
      Insets insets = getInsets();

      // Obtain current viewport dimensions and coordinates
      //
      Container viewParent = getParent().getParent();

      // The cached view rectangle is only refreshed when the panel sits in a viewport inside a
      // JScrollPane. Otherwise the previous viewX, viewY, viewWidth and viewHeight values are kept
      // and used by painting.
      if (viewParent instanceof JScrollPane) {
         JScrollPane viewport = (JScrollPane) viewParent;

         Rectangle viewRect = viewport.getViewport().getViewRect();

         viewX = (int) viewRect.getX();
         viewY = (int) viewRect.getY();
         viewWidth = (int) viewRect.getWidth();
         viewHeight = (int) viewRect.getHeight();
      }

      synchronized (offsetLock) {
         // Compute the appropriate offset values
         //
         offsetX = 0;
         offsetY = 0;

         // Same rounding as in paintComponent, so background, offsets and image size agree.
         // Example: 512 * 1.5 + 0.5 = 768.5 becomes 768.
         int dstX = (int) ((image.getDisplayImage().getWidth() * zoomFactor) + 0.5);
         int dstY = (int) ((image.getDisplayImage().getHeight() * zoomFactor) + 0.5);

         // Type-0 images get no alignment offset, only the insets added below.
         if (image.getImageType() >= 1) {
            // The image is only offset when the view is larger than the scaled image. Otherwise
            // the offset stays 0 and scrolling moves the image. Example: an 800-pixel view and a
            // 512-pixel image at zoom 1 give a centred offset of (800 - 512) / 2 = 144.
            if (viewWidth > dstX) {
               if (horizontalAlign == 0) {
                  offsetX = 0;
               } else if (horizontalAlign == 1) {
                  offsetX = (viewWidth - dstX) / 2;
               } else if (horizontalAlign == 2) {
                  offsetX = viewWidth - dstX;
               }
            }

            if (viewHeight > dstY) {
               if (verticalAlign == 0) {
                  offsetY = 0;
               } else if (verticalAlign == 1) {
                  offsetY = (viewHeight - dstY) / 2;
               } else if (verticalAlign == 2) {
                  offsetY = viewHeight - dstY;
               }
            }
         }

         // Account for insets
         //
         offsetX += insets.left;
         // Insets are added after alignment, so offsets are always in panel coordinates including
         // the border.
         offsetY += insets.top;
      }
   }

   protected void checkRendering() {
      synchronized (imageLock) {
         // Rerender if the rendering is not derived from the current shift operation
         //
         if ((rendering != null) && (image != null) &&
             (image.getShiftOp() != null))
         {
            // Rendering is rebuilt only when it no longer derives from the image's current shift
            // operation. An unchanged chain keeps the existing scaled image.
            if (!ImageChain.isDerivedFrom(
               (RenderedImage) rendering, (RenderedImage) image.getShiftOp()))
            {
               renderImage();
            }
         }
      }
   }

   // Method to repaint()
   //
   public void repaintImmediately() {
      // This sets repaintQueued and paints without touching the timer. The flag is passed to the
      // side and corner label painters on the next paint, until a normal repaint clears it again.
      synchronized (repaintTimer) {
         repaintQueued = true;

         super.repaint(); // Can't call repaintNow here since it calls repaintTimer.restart()
      }
   }

   @Override
   public void paintComponent(final Graphics g) {
      // imageLock is assigned only after the superclass constructor returns, so a paint during
      // construction would see it as null.
      if (imageLock == null) {
         return;
      }

      // Everything below runs under imageLock, so image and rendering cannot be swapped by
      // setImage mid-paint.
      synchronized (imageLock) {
         // Cast the graphics context
         //
         Graphics2D g2 = (Graphics2D) g;

         // Reset the icon band height
         //
         iconBandHeight = 0;

         // Check to see if there is an image
         //
         if ((image == null) ||
             ((image.getImageType() >= 1) && (rendering == null)))
         {
            // Fill the panel area with the background color
            //
            g2.setColor(getBackground());
            // This path paints no overlays: there is no image, or a renderable image has no scaled
            // rendering yet.
            g2.fillRect(0, 0, getWidth() + 2, getHeight() + 2);

            return;
         }

         // Obtain the study
         //
         Study study = getSeries();

         // Check if the image is dirty
         //
         if (image.getImageType() >= 1) {
            // Rerenders before offsets and sizes are computed, so the drawn rendering matches the
            // image's current shift operation.
            checkRendering();
         }

         // Update the image offsets
         //
         updateOffsets();

         // Fill the area with the background color
         //
         paintBackground(g2);

         // Calculate the zoomed image size
         //
         int imgWidth = (int) ((image.getDisplayImage().getWidth() * zoomFactor) + 0.5);
         int imgHeight = (int) ((image.getDisplayImage().getHeight() * zoomFactor) + 0.5);

         // Create a rectangle 2D double for the image coordinates
         //
         Rectangle2D.Double imageRect = new Rectangle2D.Double(
            offsetX, offsetY, imgWidth, imgHeight
         );

         // Create a rectangle 2D double for the viewport coordinates
         //
         Rectangle2D.Double viewRect = new Rectangle2D.Double(
            viewX, viewY, viewWidth, viewHeight
         );

         // Display the image
         //
         try {
            // Interactive painting favours speed. The capture methods below use quality hints for
            // exported images instead.
            g2.setRenderingHint(
               RenderingHints.KEY_TEXT_ANTIALIASING,
               RenderingHints.VALUE_TEXT_ANTIALIAS_ON
            );

            g2.setRenderingHint(
               RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON
            );

            g2.setRenderingHint(
               RenderingHints.KEY_RENDERING,
               RenderingHints.VALUE_RENDER_SPEED
            );

            g2.setRenderingHint(
               RenderingHints.KEY_ALPHA_INTERPOLATION,
               RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED
            );

            g2.setRenderingHint(
               RenderingHints.KEY_COLOR_RENDERING,
               RenderingHints.VALUE_COLOR_RENDER_SPEED
            );

            g2.setRenderingHint(
               RenderingHints.KEY_STROKE_CONTROL,
               RenderingHints.VALUE_STROKE_DEFAULT
            );

            //
            // Paint the image or its placeholder icon
            //
            paintPlaceholder(g2, imageRect, viewRect);

            ////////////////////////////////
            // START OF OVERLAY PAINTING //
            ////////////////////////////////

            HangingProtocolFrame frame =
               UserSettings.getInstance().getOverlayTexts().
               findOverlayText(image.getDataSet());

            //
            // Paint primary elements
            //
            if (image.getImageType() >= 1) {
               // The overlay layers are painted in this order, and later calls draw on top of
               // earlier ones. Moving a call changes which layer is visible.
               getSharedHelper().paintElements(
                  g2,
                  image,
                  imageRect,
                  viewRect,
                  null,
                  zoomFactor,
                  false
               );
            }

            //
            // Paint annotations & measurements
            //
            if (image.getImageType() >= 1) {
               getSharedHelper().paintGraphics(
                  g2,
                  image,
                  imageRect,
                  viewRect,
                  null,
                  zoomFactor,
                  (horizontalAlign == 0),
                  false
               );
            }

            //
            // Paint reference objects with the selection and the start/end markers
            //
            if (image.getImageType() >= 1) {
               getSharedHelper().paintReferenceObjects(
                  g2,
                  image,
                  null,
                  imageRect,
                  viewRect,
                  null,
                  zoomFactor,
                  false,
                  selectionStart,
                  startMarkers,
                  endMarkers
               );
            }

            //
            // Paint ruler ticks for displayed items
            //
            if (image.getImageType() >= 1) {
               getSharedHelper().paintRulerTicks(
                  g2,
                  frame,
                  image,
                  imageRect,
                  viewRect,
                  null,
                  zoomFactor,
                  (horizontalAlign == 2)
               );
            }

            //
            // Paint the selected items of the study
            //
            if (image.getImageType() >= 1) {
               // Always clear the hit areas before painting
               //
               hitAreas.clear();

               // Paint all selected items
               //
               if (study != null) {
                  // hitAreas was emptied just above for every image of type 1 or more, so the list
                  // returned by getHitAreas holds only the groups built by the latest paint.
                  if (study.getSelectionCount() > 0) {
                     // Obtain a handle to the selected items
                     //
                     ArrayList annotationGroups = study.getSelection();

                     // Build the annotation groups
                     //
                     for (int i = 0; (annotationGroups != null) && (i < annotationGroups.size()); i++) {
                        // One group is built per selected combination at the current zoom, so hit
                        // areas go stale whenever the zoom changes until the next paint.
                        Combination combination =
                           (Combination) annotationGroups.get(i);

                        AnnotationGroup group =
                           combination.buildGroups(image, zoomFactor);

                        hitAreas.add(group);
                     }

                     // Display the updated set of hit areas
                     //
                     getSharedHelper().paintItems(
                        g2,
                        image,
                        hitAreas,
                        imageRect,
                        viewRect,
                        null,
                        zoomFactor,
                        false
                     );
                  }
               }
            }

            //
            // Paint the document type text for PDF, SR and MPEG data sets
            //
            if (image.getDataSet().isEncapsulatedPdf()) {
               getSharedHelper().paintWrappedText(
                  g2, frame,
                  ServiceLocator.getResources().getString("textOverlay.pdfDocImageTextLabel"),
                  image,
                  imageRect,
                  viewRect,
                  null,
                  false,
                  false
               );
            } else if (image.getDataSet().isStructuredReport()) {
               getSharedHelper().paintWrappedText(
                  g2, frame,
                  ServiceLocator.getResources().getString("textOverlay.srDocImageTextLabel"),
                  image,
                  imageRect,
                  viewRect,
                  null,
                  false,
                  false
               );
            } else if (TransferSyntax.isMpeg(image.getDataSet().getTransferSyntaxMode())) {
               getSharedHelper().paintWrappedText(
                  g2, frame,
                  ServiceLocator.getResources().getString("textOverlay.mpgMovieImageTextLabel"),
                  image,
                  imageRect, viewRect, null,
                  false,
                  false
               );
            }

            //
            // Paint key icon (if image has a display mode)
            //
            paintKeyIcon(g2);

            //
            // Paint cine icon (if image belongs to a multiframe data set)
            //
            paintCineIcon(g2);

            //
            // Paint watermark
            //
            getSharedHelper().paintWatermark(
               g2,
               imageRect,
               viewRect,
               null
            );

            //
            // Paint the side panel labels, above the icon band if there is one
            //
            if (iconBandHeight == 0) {
               // The key and cine icons are painted just before this and grow iconBandHeight. With
               // a band present, the side labels use a view rect shortened by the band height so
               // they sit above the icons. This depends on the icons being painted first.
               getSharedHelper().paintSideLabels(
                  g2,
                  frame,
                  this,
                  imageRect,
                  viewRect,
                  null,
                  repaintQueued,
                  zoomFactor,
                  false
               );
            } else {
               Rectangle2D.Double viewRectTemp =
                  new Rectangle2D.Double(viewX, viewY, viewWidth, viewHeight - iconBandHeight);

               getSharedHelper().paintSideLabels(
                  g2,
                  frame,
                  this,
                  imageRect,
                  viewRectTemp,
                  null,
                  repaintQueued,
                  zoomFactor,
                  false
               );
            }

            if (image.getImageType() >= 1) {
               //
               // Paint the four corner labels
               //
               getSharedHelper().paintCornerLabels(
                  g2,
                  frame,
                  image,
                  imageRect,
                  viewRect,
                  null,
                  repaintQueued,
                  false
               );

               //
               // Paint secondary elements
               //
               getSharedHelper().paintSecondaryElements(
                  g2,
                  image,
                  imageRect,
                  viewRect,
                  null,
                  zoomFactor,
                  false
               );

               //
               // Paint overlays (such as presentation states)
               //
               paintOverlay(g2, imageRect, viewRect, null);

               //
               // Paint the annotation text
               //
               paintAnnotation(g2);

               //
               // Paint crosshair
               //
               paintCrosshair(g2);

               //
               // Paint element borders and the remaining elements on top
               //
               getSharedHelper().paintElementBorders(
                  g2,
                  image,
                  imageRect,
                  viewRect,
                  null,
                  zoomFactor,
                  false
               );

               getSharedHelper().paintShapes(
                  g2,
                  image,
                  imageRect,
                  viewRect,
                  null,
                  zoomFactor,
                  false
               );
            }

            //////////////////////////////
            // END OF OVERLAY PAINTING //
            //////////////////////////////
         } catch (Exception e) {
            // Any failure in the painting stages is printed and swallowed. Whatever was drawn
            // before the failure stays on screen and the Swing paint cycle continues.
            e.printStackTrace();
         }
      }
   }

   protected void paintBackground(final Graphics2D g2) {
      // viewWidth 0 means updateOffsets has not yet cached a viewport size, so the whole clip area
      // is filled.
      if (viewWidth == 0) {
         Rectangle bounds = g2.getClipBounds();

         g2.setColor(getBackground());
         g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
      } else {
         int imageWidth = (int) ((image.getDisplayImage().getWidth() * zoomFactor) + 0.5);
         int imageHeight = (int) ((image.getDisplayImage().getHeight() * zoomFactor) + 0.5);

         // Determine if we need to fill any areas around the image
         //
         boolean fillArea = false;

         // Always fill the area around an empty image
         //
         if (image.getImageType() == 0) {
            fillArea = true;
         } else {   // Fill the area if the image is selected
            // A selected image always gets its surroundings refilled. For an unselected one the
            // fill is skipped only when the scaled image is larger than the view on both axes and
            // so covers it.
            if (image.isSelected()) {
               fillArea = true;
            } else {
               // Check the image bounds against the panel bounds
               //
               if ((viewWidth >= imageWidth) || (viewHeight >= imageHeight)) {
                  fillArea = true;
               }
            }
         }

         // Fill the area with the background color
         //
         if (fillArea) {
            g2.setColor(getBackground());
            // The fill extends one pixel past the view on every side.
            g2.fillRect(viewX - 1, viewY - 1, viewWidth + 2, viewHeight + 2);
         }
      }
   }

   /**
    * Document types are checked before the image type. PDF, SR and MPEG data sets show their icon
    * even when a rendering exists.
    */
   protected void paintPlaceholder(final Graphics2D g2, 
      final Rectangle2D.Double imageRect, final Rectangle2D.Double viewRect)
   {
      // Paint the rendered image, or an icon for documents and empty images
      //
      if (image.getDataSet().isEncapsulatedPdf()) {
         // The icons are static and shared by all panels. The lock covers both the resize and the
         // paint so another panel cannot change the size in between.
         synchronized (pdfLock) {
            SVGIcon icon = getPdfIcon();

            // The icon is a square half the size of the smaller view side, centred in the view.
            // Example: an 800 x 600 view gives a 300 x 300 icon at 250, 150 from the view origin.
            int squareSize =
               Math.min((int) viewRect.width, (int) viewRect.height) / 2;

            icon.setPreferredSize(new Dimension(squareSize, squareSize));

            icon.paintIcon(
               this, g2,
               (int) (viewRect.x + ((viewRect.width - squareSize) / 2.0)),
               (int) (viewRect.y + ((viewRect.height - squareSize) / 2.0))
            );
         }
      } else if (image.getDataSet().isStructuredReport()) {
         synchronized (srLock) {
            SVGIcon icon = getSrIcon();

            int squareSize =
               Math.min((int) viewRect.width, (int) viewRect.height) / 2;

            icon.setPreferredSize(new Dimension(squareSize, squareSize));

            icon.paintIcon(
               this, g2,
               (int) (viewRect.x + ((viewRect.width - squareSize) / 2.0)),
               (int) (viewRect.y + ((viewRect.height - squareSize) / 2.0))
            );
         }
      } else if (TransferSyntax.isMpeg(image.getDataSet().getTransferSyntaxMode())) {
         synchronized (mpgLock) {
            SVGIcon icon = getMpgIcon();

            int squareSize =
               Math.min((int) viewRect.width, (int) viewRect.height) / 2;

            icon.setPreferredSize(new Dimension(squareSize, squareSize));

            icon.paintIcon(
               this, g2,
               (int) (viewRect.x + ((viewRect.width - squareSize) / 2.0)),
               (int) (viewRect.y + ((viewRect.height - squareSize) / 2.0))
            );
         }
      } else if (image.getImageType() >= 1) {
         // Paint the scaled image
         //
         g2.drawRenderedImage(
            rendering,
            AffineTransform.getTranslateInstance(offsetX, offsetY)
         );
      } else {
         synchronized (emptyLock) {
            SVGIcon icon = getEmptyIcon();

            // The empty-image icon is sized and centred on the whole panel, not on the view rect.
            int squareSize =
               Math.min(getWidth(), getHeight()) / 2;

            icon.setPreferredSize(new Dimension(squareSize, squareSize));

            icon.paintIcon(
               this, g2,
               (getWidth() - squareSize) / 2,
               (getHeight() - squareSize) / 2
            );
         }
      }
   }

   protected void paintOverlay(
      final Graphics2D g2,
      final Rectangle2D.Double imageRect,
      final Rectangle2D.Double viewRect,
      final Rectangle2D.Double iconRect)
   {
      // Draw the overlay if present
      //
      if (imageOverlay != null) {
         imageOverlay.draw(g2, imageRect, viewRect, iconRect, zoomFactor, false, getSharedHelper());
      }
   }

   protected void paintCrosshair(final Graphics2D g2) {
      // -1 on either coordinate hides the crosshair, and resetOverlay sets both to -1.
      if ((cursorX != -1) && (cursorY != -1)) {
         int holeDiameter = 10;
         int crosshairDiameter = 22;

         // Each red line has a yellow twin one pixel over, so the crosshair shows on both dark and
         // light pixels. The lines span 11 pixels on each side of the point.
         g2.setColor(Color.RED);
         g2.drawLine(
            cursorX - (crosshairDiameter / 2),
            cursorY,
            cursorX + (crosshairDiameter / 2),
            cursorY
         );

         g2.setColor(Color.YELLOW);
         g2.drawLine(
            cursorX - (crosshairDiameter / 2),
            cursorY + 1,
            cursorX + (crosshairDiameter / 2),
            cursorY + 1
         );

         g2.setColor(Color.RED);
         g2.drawLine(
            cursorX,
            cursorY - (crosshairDiameter / 2),
            cursorX,
            cursorY + (crosshairDiameter / 2)
         );

         g2.setColor(Color.YELLOW);
         g2.drawLine(
            cursorX + 1,
            cursorY - (crosshairDiameter / 2),
            cursorX + 1,
            cursorY + (crosshairDiameter / 2)
         );

         g2.setColor(Color.RED);
         // A red disc of 11 pixels with a 9-pixel yellow disc inset by 1 leaves a one-pixel red
         // ring around the yellow hole.
         g2.fillOval(
            cursorX - (holeDiameter / 2),
            cursorY - (holeDiameter / 2),
            holeDiameter + 1,
            holeDiameter + 1
         );

         g2.setColor(Color.YELLOW);
         g2.fillOval(
            cursorX - (holeDiameter / 2) + 1,
            cursorY - (holeDiameter / 2) + 1,
            holeDiameter - 1,
            holeDiameter - 1
         );
      }
   }

   protected void paintAnnotation(final Graphics2D g2) {
      // The label needs text and both column and row set, -1 meaning unset, and the status text
      // setting enabled.
      if ((annotationText != null) && (columnIndex != -1) && (rowIndex != -1)) {
         if (UserSettings.getInstance().isStatusTextEnabled()) {
            Font annotFont = GUIUtil.defaultFont;
            FontMetrics fontMetrics = g2.getFontMetrics(annotFont);

            g2.setFont(annotFont);

            // The label baseline starts 6 pixels right of and 4 pixels above the point.
            double startLeft = columnIndex + 6;
            double startBottom = rowIndex - 4;

            int stringWidth = fontMetrics.stringWidth(annotationText);

            int ascent = fontMetrics.getAscent();

            int indent = 2;
            int labelInset = 4;

            // Alpha 190 of 255 keeps the image faintly visible under the box.
            Color bg = new Color(50, 50, 50, 190);

            g2.setColor(bg);
            // The box pads 4 pixels horizontally and 2 vertically around the ascent only, so
            // descenders can extend past its bottom edge.
            g2.fillRoundRect((int) (startLeft - labelInset),
                             (int) ((startBottom - ascent) - indent),
                             stringWidth + (2 * labelInset),
                             ascent + (2 * indent), 8, 8);

            g2.setColor(Color.LIGHT_GRAY);
            g2.drawRoundRect((int) (startLeft - labelInset),
                             (int) ((startBottom - ascent) - indent),
                             stringWidth + (2 * labelInset),
                             ascent + (2 * indent), 8, 8);

            g2.setColor(Color.CYAN);
            g2.drawString(annotationText, (int) startLeft, (int) startBottom);
         }
      }
   }

   protected static final SVGIcon keyIcon =
      GUIUtil.loadSvgIcon("KeyWithBackground.svg");

   static {
      // keyIcon and cineIcon are loaded and sized once at class load, at the button icon size.
      // They are painted without a lock because their size is not changed afterwards.
      keyIcon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
   }

   protected void paintCineIcon(final Graphics2D g2) {
      synchronized (imageLock) {
         DataSet dataset = image.getDataSet();

         Series stack = image.getImageStack();

         // If the dataset has more than one frame and its image stack
         // is hidden, then paint the cine sequence icon
         //
         if ((dataset.getFrameCount() > 1) && stack.isHidden()) {
            // The cine icon sits at the bottom-left of the view and the key icon at the
            // bottom-right. Both raise iconBandHeight to their own height.
            int iconHeight = cineIcon.getIconHeight();

            cineIcon.paintIcon(
               this,
               g2,
               viewX,
               viewY + viewHeight - iconHeight
            );

            // Grow the icon band to the height of the icon
            //
            if (iconBandHeight < iconHeight) {
               iconBandHeight = iconHeight;
            }
         }
      }
   }

   protected static final SVGIcon cineIcon =
      GUIUtil.loadSvgIcon("CineSeqWithBackground.svg");

   static {
      cineIcon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
   }

   protected void paintKeyIcon(final Graphics2D g2) {
      synchronized (imageLock) {
         if (image.hasDisplayMode()) {
            int iconWidth = keyIcon.getIconWidth();
            int iconHeight = keyIcon.getIconHeight();

            keyIcon.paintIcon(
               this, g2, viewX + viewWidth - iconWidth, viewY + viewHeight - iconHeight
            );

            // Grow the icon band to the height of the icon
            //
            if (iconBandHeight < iconHeight) {
               iconBandHeight = iconHeight;
            }
         }
      }
   }

   public DicomImage getImage() {
      return image;
   }

   public RenderedImage getRenderedImage() {
      return rendering;
   }

   public void resetAlignment() {
      horizontalAlign = 1;
      verticalAlign = 1;

      repaint();
   }

   // Method to show the image again from its reset state: centered, fitted to the window with
   // the fit zoom computed anew, and rendered anew
   //
   public void resetDisplay() {
      resetAlignment();

      setFitToWindow(true);

      setImageWithZoom(getImage(), getZoom(), true, true);
   }

   public void setHorizontalAlign(final int horizontalAlign) {
      if (this.horizontalAlign != horizontalAlign) {
         this.horizontalAlign = horizontalAlign;

         repaint();
      }
   }

   public void setVerticalAlign(final int verticalAlign) {
      if (this.verticalAlign != verticalAlign) {
         this.verticalAlign = verticalAlign;

         repaint();
      }
   }

   public void setSelectionFrom(final ImagePanel prevImagePanel) {
      // Create new markers for selection start
      //
      if (prevImagePanel.getImage() != null) {
         // Obtain a marker relating the previous panel's image to this image
         //
         selectionStart = LabeledSegment.fromSlices(
            this.getImage(), prevImagePanel.getImage()
         );

         // fromSlices may return null, which clears any previous selection start. A previous panel
         // without an image leaves it untouched.
         if (selectionStart != null) {
            selectionStart.setState(0);
         }
      }
   }

   /**
    * Adds a start marker for the first slice of the next series that maps onto this image and one
    * for the last such slice. The two can never share an index.
    */
   public void addStartMarkers(final ImagePanel nextImagePanel) {
      // Initialize the slices
      //
      LabeledSegment firstSegment = null;
      int firstIndex = -1;
      LabeledSegment lastSegment = null;
      int lastIndex = -1;

      // Obtain the next image from the next image panel
      //
      DicomImage nextImage = nextImagePanel.getImage();

      if (nextImage == null) {
         return;
      }

      // Obtain the image stack from the next image
      //
      Series nextSeries = nextImage.getImageStack();

      if (nextSeries == null) {
         return;
      }

      // Create new marker for the first slice in the series
      //
      for (int i = 0; (i < nextSeries.getImageCount()) && (firstSegment == null); i++)
      {
         firstSegment = LabeledSegment.fromSlices(
            this.getImage(), nextSeries.getImage(i)
         );

         if (firstSegment != null) {
            // Mark the segment as a start segment
            //
            firstSegment.setState(1);

            // Remember the index
            //
            firstIndex = i;
         }
      }

      // Create new marker for the last slice in the series after the first slice
      //
      for (int i = nextSeries.getImageCount() - 1; (i >= 0) && (i > firstIndex) && (lastSegment == null); i--)
      {
         // The backward search stops above firstIndex, so a series with only one matching slice
         // contributes a single marker.
         lastSegment = LabeledSegment.fromSlices(
            this.getImage(), nextSeries.getImage(i)
         );

         if (lastSegment != null) {
            // Mark the segment as a start segment
            //
            lastSegment.setState(1);

            // Remember the index
            //
            lastIndex = i;
         }
      }

      // Add the markers that were found
      //
      if (firstSegment != null) {
         // Markers accumulate across calls until clearMarkers.
         startMarkers.add(firstSegment);
      }

      if (lastSegment != null) {
         startMarkers.add(lastSegment);
      }
   }

   /**
    * Every slice of the next series that maps onto this image becomes an end marker.
    */
   public void addEndMarkers(final ImagePanel nextImagePanel) {
      // Obtain the next image from the next image panel
      //
      DicomImage nextImage = nextImagePanel.getImage();

      if (nextImage == null) {
         return;
      }

      // Obtain the image stack from the next image
      //
      Series nextSeries = nextImage.getImageStack();

      if (nextSeries == null) {
         return;
      }

      // Create new markers for each slice in the series
      //
      for (int i = 0; i < nextSeries.getImageCount(); i++) {
         // Obtain a marker for each slice in the series (for the current
         // image's coordinate space)
         //
         LabeledSegment marker = LabeledSegment.fromSlices(
            this.getImage(), nextSeries.getImage(i)
         );


         // If marker was created, then add it to end markers array
         //
         if (marker != null) {
            // Mark the segment as an end segment
            //
            marker.setState(2);

            // Save the end segment
            //
            endMarkers.add(marker);
         }
      }
   }

   public void clearMarkers() {
      selectionStart = null;

      startMarkers.clear();
      endMarkers.clear();
   }

   /**
    * Any one of the three marker kinds being present is enough.
    */
   public boolean hasMarkers() {
      return ((selectionStart != null) || (startMarkers.size() > 0) || (endMarkers.size() > 0));
   }

   // Method to display focus border
   //

   public void showFocusBorder() {
      // Walk up the parents of the focus owner
      //
      for (
         Component comp = KeyboardFocusManager.
            getCurrentKeyboardFocusManager().
            getFocusOwner();
         comp != null;
         comp = comp.getParent())
      {
      }

      // Assign the window border
      //
      Border border = null;

      if (isFocusOwner()) {
         border = new DashedBorder(Color.YELLOW);
      } else {
         border = new DashedBorder(Color.LIGHT_GRAY);
      }

      getScrollPane().setBorder(border);
   }

   // Method to hide focus border
   //
   public void hideFocusBorder() {
      Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

      getScrollPane().setBorder(emptyBorder);
   }

   // Method to inquire whether image has the focus border
   //
   public boolean hasFocusBorder() {
      if (getScrollPane() != null) {
         if (getScrollPane().getBorder() instanceof DashedBorder) {
            return true;
         }
      }

      return false;
   }

   // Method to verify an image is present in the panel
   //
   public boolean checkImagePresent(final boolean warn) {
      // Requires a study panel, which is dereferenced even when no warning is shown.
      ScreenPanel screen = getStudyPanel().getParentPanel();

      if (getImage() == null) {
         if (warn) {
            // Display a dialog describing the issue
            //
            GUIUtil.showMessageDialog(
               screen,
               ServiceLocator.getResources().getString("warn.dlg.emptyImagePanelWarn.msg"),
               ServiceLocator.getResources().getString("warn.dlg.generic.title"),
               JOptionPane.WARNING_MESSAGE
            );
         }

         return false;
      }

      return true;
   }

   // Method to capture the image currently displayed by the viewport
   //
   public BufferedImage captureVisibleImage() {
      // Initialize the viewport dimensions
      //
      int viewX = 0;
      int viewY = 0;
      int viewWidth = 0;
      int viewHeight = 0;

      // Obtain current viewport dimensions and coordinates
      //
      Container viewParent = getParent().getParent();

      // Returns null unless the panel sits in a viewport inside a JScrollPane. The capture
      // repaints the viewport, with every overlay, into a new 3-byte BGR image of the view size.
      if (viewParent instanceof JScrollPane) {
         JScrollPane viewport = (JScrollPane) viewParent;

         Rectangle viewRect = viewport.getViewport().getViewRect();

         viewX = (int) viewRect.getX();
         viewY = (int) viewRect.getY();
         viewWidth = (int) viewRect.getWidth();
         viewHeight = (int) viewRect.getHeight();

         // BufferedImage rejects a zero width or height, so a viewport that has not been laid out
         // yet fails here.
         BufferedImage copiedViewport = new BufferedImage(
            viewWidth, viewHeight, BufferedImage.TYPE_3BYTE_BGR
         );

         viewport.getViewport().paint(copiedViewport.getGraphics());

         return copiedViewport;
      }

      return null;
   }

   // Method to capture a thumbnail-sized copy of the image
   //
   public BufferedImage captureImage() {
      synchronized (imageLock) {
         BufferedImage scaledImage = null;

         RenderedImage thumbnail = null;

         if (image != null) {
            // Obtain the display image
            //
            thumbnail = image.getDisplayImage();
         }

         if (thumbnail != null) {
            // Scales so the thumbnail height equals the configured thumbnail size, and the width
            // follows the aspect ratio. Example: a 512 x 384 image with size 128 scales by 0.3333
            // to about 171 x 128. No overlays are drawn.
            RenderedImage scaledThumbnail = ImageTransformer.scaleImage(
               thumbnail,
               (double) ClientSettings.getInstance().getThumbnailsSize() / thumbnail.getHeight(),
               1,
               false
            );

            // Initialize the scaled image according to the size of the
            // scaled thumbnail
            //
            scaledImage = new BufferedImage(
               scaledThumbnail.getWidth(),
               scaledThumbnail.getHeight(),
               BufferedImage.TYPE_3BYTE_BGR
            );

            Graphics2D g2 = scaledImage.createGraphics();

            g2.setRenderingHint(
               RenderingHints.KEY_INTERPOLATION,
               RenderingHints.VALUE_INTERPOLATION_BICUBIC
            );

            g2.setRenderingHint(
               RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON
            );

            g2.setRenderingHint(
               RenderingHints.KEY_RENDERING,
               RenderingHints.VALUE_RENDER_QUALITY
            );

            g2.drawRenderedImage(
               scaledThumbnail,
               AffineTransform.getTranslateInstance(0, 0)
            );
         }

         return scaledImage;
      }
   }

   // Method to return a full size 512 x 512 (or greater) image for a thumbnail
   //
   public BufferedImage renderThumbnail(final Rectangle2D.Double previewRect) {
      synchronized (imageLock) {
         BufferedImage scaledImage = null;

         RenderedImage fullImage = null;

         if (image != null) {
            // Obtain the display image
            //
            fullImage = image.getDisplayImage();
         }

         if (fullImage != null) {
            // Check the image size and super-sample the matrix if less than 512 x 512
            //
            double sampleFactor = 1.0;

            // The image is upsampled when either side is under 512. The max of the two ratios
            // makes both sides at least 512. Example: 256 x 384 gives max(2.0, 1.333) = 2, so 512
            // x 768.
            if ((fullImage.getWidth() < 512) || (fullImage.getHeight() < 512)) {
               // Determine the factor to achieve for preview
               //
               sampleFactor = Math.max(
                  (double) 512 / fullImage.getWidth(),
                  (double) 512 / fullImage.getHeight()
               );

               fullImage = ImageTransformer.scaleImage(
                  fullImage,
                  sampleFactor,
                  1,
                  false
               );
            }

            // Initialize the scaled image according to the size of the
            // full image
            //
            scaledImage = new BufferedImage(
               fullImage.getWidth(),
               fullImage.getHeight(),
               BufferedImage.TYPE_3BYTE_BGR
            );

            Graphics2D g2 = scaledImage.createGraphics();

            g2.setRenderingHint(
               RenderingHints.KEY_INTERPOLATION,
               RenderingHints.VALUE_INTERPOLATION_BICUBIC
            );

            g2.setRenderingHint(
               RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON
            );

            g2.setRenderingHint(
               RenderingHints.KEY_RENDERING,
               RenderingHints.VALUE_RENDER_QUALITY
            );

            g2.drawRenderedImage(
               fullImage,
               AffineTransform.getTranslateInstance(0, 0)
            );

            // The overlays are painted over the whole output, scaled by the same factor as the
            // image.
            Rectangle2D.Double imageRect = new Rectangle2D.Double(
               0, 0, scaledImage.getWidth(), scaledImage.getHeight()
            );

            HangingProtocolFrame frame =
               UserSettings.getInstance().getOverlayTexts().
               findOverlayText(image.getDataSet());

            // Get the shared overlay painter instance
            //
            OverlayPainter painter = getSharedHelper();

            // Paint all elements of interest
            //
            painter.paint(
               g2,
               image,
               frame,
               this,
               imageRect,
               imageRect,
               previewRect,
               sampleFactor,
               false
            );

            // Dispose of the panel image context
            //
            g2.dispose();
         }

         return scaledImage;
      }
   }

   // Method to capture the image rendered in the viewport
   //
   public BufferedImage renderViewport(
      final Rectangle2D.Double rect, final boolean highlight, final boolean upsample)
   {
      Runnable runner = new LayoutRunner(this);

      // Layout is run on the event thread first, and the viewport and visible rect are read only
      // after that.
      GUIUtil.runOnEventThread(runner, true);

      synchronized (imageLock) {
         BufferedImage scaledImage = null;

         RenderedImage visibleImage = null;

         if (image != null) {
            // Obtain the display image
            //
            visibleImage = image.getDisplayImage();
         }

         if (visibleImage != null) {
            // Obtain the viewport cropping rectangle
            //
            Rectangle viewRect = getViewRect2();

            // Obtain the displayed image bounds
            //
            Rectangle clipRect = getImageVisibleRect();

            // Determine the final rectangle dimensions
            //
            double radioA = viewRect.getWidth() / viewRect.getHeight();
            // The requested rect is narrowed on one axis so its aspect matches the visible image
            // relative to the view. Example: an 800 x 600 view (1.333) and a 400 x 200 clip (2.0)
            // turn a 300 x 300 rect into 300 x 200.
            double radioB = clipRect.getWidth() / clipRect.getHeight();

            Rectangle2D.Double finalRect = rect;

            if (radioB > radioA) {
               finalRect = new Rectangle2D.Double(
                  0,
                  0,
                  rect.width,
                  rect.height / (radioB / radioA)
               );
            } else if (radioB < radioA) {
               finalRect = new Rectangle2D.Double(
                  0,
                  0,
                  rect.width * (radioB / radioA),
                  rect.height
               );
            }

            // Initialize the scaling factor
            //
            double sampleFactor = 1.0;

            // Initialize the scaled image according to the size of the
            // visible image
            //
            scaledImage = new BufferedImage(
               clipRect.width, clipRect.height, BufferedImage.TYPE_3BYTE_BGR
            );

            Graphics2D g2 = scaledImage.createGraphics();

            g2.setRenderingHint(
               RenderingHints.KEY_TEXT_ANTIALIASING,
               RenderingHints.VALUE_TEXT_ANTIALIAS_ON
            );

            g2.setRenderingHint(
               RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON
            );

            g2.setRenderingHint(
               RenderingHints.KEY_RENDERING,
               RenderingHints.VALUE_RENDER_QUALITY
            );

            g2.setRenderingHint(
               RenderingHints.KEY_ALPHA_INTERPOLATION,
               RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY
            );

            g2.setRenderingHint(
               RenderingHints.KEY_COLOR_RENDERING,
               RenderingHints.VALUE_COLOR_RENDER_QUALITY
            );

            g2.setRenderingHint(
               RenderingHints.KEY_STROKE_CONTROL,
               RenderingHints.VALUE_STROKE_NORMALIZE
            );

            // Paint the visible area
            //
            g2.setRenderingHint(
               RenderingHints.KEY_INTERPOLATION,
               RenderingHints.VALUE_INTERPOLATION_BICUBIC
            );

            // Only the visible part of the image is drawn, in image pixels, shifted so the clip
            // origin lands at 0,0. The current zoom is not applied.
            g2.drawRenderedImage(
               visibleImage,
               AffineTransform.getTranslateInstance(-clipRect.x, -clipRect.y)
            );

            // The upsampled copy replaces scaledImage, and g2 is switched to the new image for the
            // overlay pass.
            if (upsample) {
               // Check the image size and super-sample the matrix if less than 512 x 512
               //
               if ((scaledImage.getWidth() < 512) || (scaledImage.getHeight() < 512)) {
                  // Determine the factor to achieve for preview
                  //
                  sampleFactor = Math.max(
                     (double) 512 / scaledImage.getWidth(),
                     (double) 512 / scaledImage.getHeight()
                  );

                  // Resample the display image
                  //
                  BufferedImage updatedImage = new BufferedImage(
                     (int) ((scaledImage.getWidth() * sampleFactor) + 0.5),
                     (int) ((scaledImage.getHeight() * sampleFactor) + 0.5),
                     BufferedImage.TYPE_3BYTE_BGR
                  );

                  // Release the prior graphics context
                  //
                  g2.dispose();

                  // Create the new graphics context
                  //
                  g2 = updatedImage.createGraphics();

                  // Recreate all the graphical hints
                  //
                  g2.setRenderingHint(
                     RenderingHints.KEY_TEXT_ANTIALIASING,
                     RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                  );

                  g2.setRenderingHint(
                     RenderingHints.KEY_ANTIALIASING,
                     RenderingHints.VALUE_ANTIALIAS_ON
                  );

                  g2.setRenderingHint(
                     RenderingHints.KEY_RENDERING,
                     RenderingHints.VALUE_RENDER_QUALITY
                  );

                  g2.setRenderingHint(
                     RenderingHints.KEY_ALPHA_INTERPOLATION,
                     RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY
                  );

                  g2.setRenderingHint(
                     RenderingHints.KEY_COLOR_RENDERING,
                     RenderingHints.VALUE_COLOR_RENDER_QUALITY
                  );

                  g2.setRenderingHint(
                     RenderingHints.KEY_STROKE_CONTROL,
                     RenderingHints.VALUE_STROKE_NORMALIZE
                  );

                  // Paint the updated image to the graphics context
                  //
                  g2.setRenderingHint(
                     RenderingHints.KEY_INTERPOLATION,
                     RenderingHints.VALUE_INTERPOLATION_BICUBIC
                  );

                  g2.drawRenderedImage(
                     scaledImage,
                     AffineTransform.getScaleInstance(sampleFactor, sampleFactor)
                  );

                  // Update the scaled image
                  //
                  scaledImage = updatedImage;
               }
            }

            // Overlays are painted only in upsample mode. The image rect is offset by the scaled
            // clip origin so overlay positions match the cropped pixels.
            if (upsample) {
               // Initialize the image canvas
               //
               Rectangle2D.Double imageRect = new Rectangle2D.Double(
                  -clipRect.x * sampleFactor,
                  -clipRect.y * sampleFactor,
                  visibleImage.getWidth() * sampleFactor,
                  visibleImage.getHeight() * sampleFactor
               );

               Rectangle2D.Double viewRect2 = new Rectangle2D.Double(
                  0, 0, scaledImage.getWidth(), scaledImage.getHeight()
               );

               HangingProtocolFrame frame =
                  UserSettings.getInstance().getOverlayTexts().
                  findOverlayText(image.getDataSet());

               // Get the shared overlay painter instance
               //
               OverlayPainter painter = getSharedHelper();

               // Paint all elements of interest
               //
               painter.paint(
                  g2,
                  image,
                  frame,
                  this,
                  imageRect,
                  viewRect2,
                  finalRect,
                  sampleFactor,
                  highlight
               );
            }

            // Release the graphics context
            //
            g2.dispose();
         }

         return scaledImage;
      }
   }

   //
   // ComponentListener interface
   //

   @Override
   public void componentResized(final ComponentEvent e) {
      // If image is set to fit to window, refit it
      //
      if (isFitToWindow()) {
         scheduleLayoutUpdate();
      }
   }

   @Override
   public void componentHidden(final ComponentEvent e) {
      // Nothing to do
      //
   }

   @Override
   public void componentShown(final ComponentEvent e) {
      // If image is set to fit to window, refit it
      //
      if (isFitToWindow()) {
         scheduleLayoutUpdate();
      }
   }

   @Override
   public void componentMoved(final ComponentEvent e) {
      // Nothing to do
      //
   }

   //
   // PropertyChangeListener interface
   //
   @Override
   public void propertyChange(final PropertyChangeEvent evt) {
      // If image is set to fit to window, refit it
      //
      if (evt.getPropertyName().equals("ancestor")) {
         // An ancestor change, such as re-parenting, refits the image the same way a resize does.
         if (isFitToWindow()) {
            scheduleLayoutUpdate();
         }
      }
   }

   //
   // ViewEventListener interface
   //
   @Override
   public void onViewEvent(final ViewEvent event) {
      // Display the calibration dialog for the finished calibration line on this image panel
      //
      ScreenPanel screen = getStudyPanel().getParentPanel();

      BurnOptions burnDlg = new BurnOptions(viewer, screen, this, event);

      burnDlg.setVisible(true);
   }

   //
   // ViewStateListener interface
   //

   @Override
   public void onViewStateChanged(final ViewState geometry, final Rectangle rect) {
      // Remove the overlay
      //
      setOverlay(null);

      // Scale the image according to the specified rectangle
      //
      zoomToRect(rect);
   }

   //
   // PointLocator interface
   //
   @Override
   public Point getOrigin(final PointSource source) {
      // Both point lookups report the viewport's current scroll position.
      return new Point((int) getViewX(), (int) getViewY());
   }

   //
   // RepaintListener interface
   //
   @Override
   public Point locate(final CadMarker marker) {
      return new Point((int) getViewX(), (int) getViewY());
   }

   //
   // ChangeListener2 interface
   //

   @Override
   public String promptText(final AnnotationTool tool, final String text) {
      return (String) JOptionPane.showInputDialog(
         this,
         ServiceLocator.getResources().getString("tool.annotText.enterTextLabel"),
         ServiceLocator.getResources().getString("tool.annotText.enterTextTitle"),
         JOptionPane.PLAIN_MESSAGE,
         null,
         null,
         text);
   }

   //
   // TextLineResolver interface
   //
   @Override
   public String resolveText(final TextLine line) {
      switch (line.getId()) {
         // Zoom percentage
         //
         case 2000:
         {
            // Id 2000 shows the zoom as a percentage with one decimal, so zoom 1.5 shows 150 with
            // one decimal.
            return (NumberFormatter.format(zoomFactor * 100.0f, 1) + "%");
         }

         // Visible area in centimeters
         //
         case 2001:
         {
            if (image != null) {
               // Id 2001 applies to type-1 images only. Otherwise, and when the spacing is not
               // positive, the line falls through to the image's own text.
               if (image.getImageType() == 1) {
                  getImage().getDataSet().getModality();

                  String visibleCm = "";

                  RenderedImage displayImage = image.getDisplayImage();

                  double pixelSpacingY = image.getProbeY(0, 0);
                  double pixelSpacingX = image.getProbeX(0, 0);

                  if ((pixelSpacingY > 0) && (pixelSpacingX > 0)) {
                     double width = getViewWidth();
                     double height = getViewHeight();

                     // The view size is divided by the zoom to get image pixels, capped at the
                     // image size, then multiplied by the spacing and divided by 10. Example: an
                     // 800 x 600 view at zoom 2 with 0.5 spacing on both axes shows 20.0 x 15.0
                     // cm.
                     double hLen = width / getZoom();
                     double vLen = height / getZoom();

                     if (hLen > displayImage.getWidth()) {
                        hLen = displayImage.getWidth();
                     }

                     if (vLen > displayImage.getHeight()) {
                        vLen = displayImage.getHeight();
                     }

                     // Determine whether the image has been rotated by 90 or 270 degrees
                     //
                     boolean flipped = false;

                     Vector transformations = image.getTransformOps();

                     // Each R_90 or R_270 in the transform list toggles the flag, so two quarter
                     // turns cancel out.
                     for (int i = transformations.size() - 1; i >= 0; i--) {
                        String operation = (String) transformations.elementAt(i);

                        if (
                           operation.equalsIgnoreCase("R_90") ||
                           operation.equalsIgnoreCase("R_270"))
                        {
                           flipped = !flipped;
                        }
                     }

                     if (!flipped) {
                        visibleCm = NumberFormatter.format((hLen * pixelSpacingX) / 10.0, 1) +
                           " x " +
                           NumberFormatter.format((vLen * pixelSpacingY) / 10.0, 1) + " cm";
                     } else {
                        visibleCm = NumberFormatter.format((hLen * pixelSpacingY) / 10.0, 1) +
                           " x " +
                           NumberFormatter.format((vLen * pixelSpacingX) / 10.0, 1) + " cm";
                     }

                     if (visibleCm.length() > 0) {
                        return visibleCm;
                     }
                  }
               }
            }
         }
      }

      // Ids not handled above, and id 2001 when it yields no text, are resolved by the image.
      if (image != null) {
         return image.resolveText(line);
      }

      return null;
   }

   @Override
   protected void finalize() throws Throwable {
      // Release Image and RenderedImage references
      //
      if (image != null) {
         image = null;
         rendering = null;
      }

      // Release the viewer reference
      //
      viewer = null;

      // Execute the superclass method
      //
      super.finalize();
   }
}
