/*
 * Swing panel for one series that works in two modes. In normal mode it paints a single
 * representative thumbnail; in read-only mode it holds a sorted list of per-image ThumbnailPanel
 * children. Images added to the series are queued for loading through the controller reached via
 * the parent study panel. When onDataSelected receives an image, read-only mode adds a child, and
 * normal mode updates the count label and drives a timer around loadCurrentImage. loadCurrentImage
 * picks a middle image with pixel data, renders it scaled, and posts size and tooltip updates to
 * the event thread. Four monitors guard shared state: the thumbs list, imageLock for currentImage
 * and thumbnail, offsetLock for the paint offsets, and timerLock for the load timer.
 */
package imageviewer.thumbnail;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.VerticalStackLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.ImageTransferable;
import elrono.model.OverlayVisitor;
import elrono.model.Series;
import elrono.model.SeriesList;
import elrono.model.SeriesListener2;
import elrono.model.Study;
import elrono.syntax.TransferSyntax;
import elrono.util.StringUtil;

/**
 * Graphic representation of one series on thumbnails panel
 */
public class ThumbSeriesPanel extends JPanel implements SelectionListener, 
        DragGestureListener, MouseListener, OverlayVisitor, SeriesListener2 {

    /**
     * A single static instance is shared by every panel: left-aligned flow with a 3 px horizontal
     * gap and no vertical gap. useHorizontalLayout applies it unless the controller's view mode is
     * 0.
     */
    private static final FlowLayout horizontalLayout = 
            new FlowLayout(FlowLayout.LEFT, 3,0);
    /**
     * Shared vertical stack layout that useFixedLayout applies when the view mode is not 0.
     */
    private static final VerticalStackLayout fixedLayout = new VerticalStackLayout(
            0, 0, 3);
    private ImageViewer viewer = null;
    private ThumbStudyPanel parentPanel = null;
    /**
     * -1 matches neither mode, so the first call to either layout method always installs a layout.
     * After that, 1 means horizontal and 0 means fixed.
     */
    private int layoutMode = -1;
    /**
     * Guards currentImage and thumbnail, which loadCurrentImage and drawTopLeft write and
     * paintComponent reads.
     */
    protected final Object imageLock = new Object();
    private Series series = null;
    private DicomImage currentImage = null;
    private BufferedImage thumbnail = null;
    private boolean readOnly = false;
    /**
     * Guards offsetX and offsetY, which paintComponent recomputes on each paint and later uses to
     * place the thumbnail and the index badge.
     */
    private final Object offsetLock = new Object();
    private int offsetX = 0, offsetY = 0;
    /**
     * Only meaningful in normal mode; isSelected reports false whenever the panel is read-only.
     */
    boolean selected = false;
    /**
     * Image count text such as "[12]", drawn at the bottom-left by paintComponent; an empty string
     * draws nothing.
     */
    private String label = "";
    /**
     * Last series image count seen by onDataSelected, compared with the series to detect a change.
     */
    private int imageCount = 0;
    /**
     * Zero-based position of this panel, painted as index + 1 and used as the anchor for
     * shift-click range selection.
     */
    private int index = 0;
    /**
     * Highest getPositionInSeries value seen by addThumbnail.
     */
    int maxInstance = 0;
    /**
     * Added to a child's list index when AddThumbRunnable inserts it. Thumbnails are therefore
     * placed after the first offset components of this container.
     */
    int offset = 0;
    private boolean dirty = false;
    /**
     * ThumbnailPanel children, kept ordered by Series.compareTo and capped at
     * maxThumbImagesPerSeries. Every access synchronizes on the list itself.
     */
    final ArrayList thumbs = new ArrayList();
    private final Object timerLock = new Object();
    /**
     * Created lazily by startLoadTimer as a non-repeating 2000 ms timer whose listener receives
     * this panel.
     */
    private Timer loadTimer;
    JLabel indicatorLabel = null;
    private JLabel countLabel = null;
    JLabel badgeLabel = null;
    /**
     * Overlay icons drawn by paintComponent: eye when the series is on screen, pencil when it is
     * the selected series, cine for multi-frame hidden series.
     */
    public static final SVGIcon cineIcon = GUIUtil.loadSvgIcon("CineSeqWithBorder.svg");
    public static final SVGIcon eyeIcon ;
    public static final SVGIcon pencilIcon ;

    static {
        // The static block runs after the cineIcon initializer, in textual order, so cineIcon is
        // already loaded here. All three icons get the same square button size.
        cineIcon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        eyeIcon = GUIUtil.loadSvgIcon("EyeWithBorder.svg");
        eyeIcon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        pencilIcon = GUIUtil.loadSvgIcon("PencilWithBorder.svg");
        pencilIcon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
    }

    /**
     * Registers this panel as mouse listener, as drag gesture listener for copy or move, and as
     * series listener. dispose removes the mouse and series listeners.
     */
    public ThumbSeriesPanel(ImageViewer imageViewer, ThumbStudyPanel parent, Series tSeries) {
        super();
        viewer = imageViewer;
        parentPanel = parent;
        series = tSeries;
        addMouseListener(this);
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        series.addListener(this);
    }

    /**
     * Releases every child thumbnail under the list lock, unhooks the listeners, and detaches from
     * the current image under imageLock.
     */
    public void dispose() {
        synchronized (thumbs) {
            for (int i = 0; i < thumbs.size(); i++) {
                ((ThumbnailPanel) thumbs.get(i)).release();
            }
        }
        this.removeMouseListener(this);
        series.removeListener(this);
        synchronized (imageLock) {
            if (currentImage != null) {
                currentImage.removeListener(this);
            }
        }
    }

    /** @see OverlayVisitor#drawTopLeft(DicomImage) */
    @Override
    public void drawTopLeft(DicomImage image) {
        // Rerenders from currentImage, not from the image argument, and queues a resize. Pixel
        // images take the rendered size. Other image types get a square of thumbnail size minus 6,
        // for example 100 gives 94x94. With no image the size is 1x1 and the thumbnail is cleared.
        int w=0, h=0;
        synchronized (imageLock) {
            if (currentImage != null) {
                if (currentImage.getImageType() >= 1) {
                    thumbnail = renderThumbnail(currentImage);
                    w = thumbnail.getWidth();
                    h = thumbnail.getHeight();
                } else {
                    w = ClientSettings.getInstance().getThumbnailsSize() - 6;
                    h = w;
                }
            } else {
                w=1;
                h=1;
                thumbnail=null;
            }
        }
        Insets insets = getInsets();
        // Insets are added so the border fits, e.g. a 94x94 thumbnail with a 2 px border on each
        // side gives 98x98.
        Dimension newSize = new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
        // Preferred size is applied on the event thread because this method may run on a loader
        // thread.
        GUIUtil.runOnEventThread(new ResizeRunnable(this, newSize), false);
    }

    /** @see OverlayVisitor#drawZoomInfo(DicomImage) */
    @Override
    public void drawZoomInfo(DicomImage image) {
    }

    /** @see OverlayVisitor#drawTopRight(DicomImage) */
    @Override
    public void drawTopRight(DicomImage image) {
    }

    /** @see OverlayVisitor#drawWindowInfo(DicomImage) */
    @Override
    public void drawWindowInfo(DicomImage image) {
    }

    /** @see OverlayVisitor#drawImageInfo(DicomImage) */
    @Override
    public void drawImageInfo(DicomImage image) {
    }

    /** @see OverlayVisitor#drawBottomRight(DicomImage) */
    @Override
    public void drawBottomRight(DicomImage image) {
    }

    /** @see OverlayVisitor#drawAnnotations(DicomImage) */
    @Override
    public void drawAnnotations(DicomImage image) {
    }

    /** @see OverlayVisitor#drawScale(DicomImage) */
    @Override
    public void drawScale(DicomImage image) {
    }

    /** @see OverlayVisitor#drawPatientInfo(DicomImage) */
    @Override
    public void drawPatientInfo(DicomImage image) {
    }

    /** @see OverlayVisitor#drawStudyInfo(DicomImage) */
    @Override
    public void drawStudyInfo(DicomImage image) {
    }

    /** @see OverlayVisitor#drawBottomLeft(DicomImage) */
    @Override
    public void drawBottomLeft(DicomImage image) {
    }

    /** @see OverlayVisitor#drawSeriesInfo(DicomImage) */
    @Override
    public void drawSeriesInfo(DicomImage image) {
    }

    /** @see OverlayVisitor#drawCenter(DicomImage) */
    @Override
    public void drawCenter(DicomImage image) {
    }

    /** @see OverlayVisitor#blendImages(RenderedImage, RenderedImage) */
    @Override
    public void blendImages(RenderedImage image1, RenderedImage image2) {
    }

    /**
     * New DicomImage added to series,
     * queue it for loading
     * @param Series series - series
     * @param DicomImage image - added image
     * @see SeriesListener2#onImageAdded
     */
    @Override
    public void onImageAdded(Series series, DicomImage image) {
        LoggerHolder.getInstance().getLogger().debug("ThumbSeriesPanel.newDICOMImageAdded() - START");
        // getController depends on parentPanel, and loading is handed to the controller together
        // with this panel.
        this.getController().queueImageLoad(image, this);
        LoggerHolder.getInstance().getLogger().debug("ThumbSeriesPanel.newDICOMImageAdded() - END");
    }

    /**
     * Not used here
     * @see SeriesListener2#onImageReplaced
     */
    @Override
    public void onImageReplaced(Series serie, DicomImage oldImage, DicomImage newImage) {
    }
    /**
     * Not used here
     * @see SeriesListener2#onSelectionChanged
     */
    @Override
    public void onSelectionChanged(Series serie, boolean selected) {
    }
    /**
     * Not used here
     * @see SeriesListener2#onHiddenChanged
     */
    @Override
    public void onHiddenChanged(Series serie, boolean hide) {
    }

    public ThumbStudyPanel getParentPanel() {
        return parentPanel;
    }

    public ThumbnailPanel2 getController() {
        // Returns null when the panel has no parent study panel; callers here dereference the
        // result directly.
        ThumbnailPanel2 result = null;
        if (parentPanel != null) {
            result = parentPanel.getGroup();
        }
        return result;
    }

    public int compareSeries(Object object) {
        // Orders panels by their series. A non-panel argument or a null own series gives -1; a
        // null series on the other panel gives 1. Otherwise the result comes from
        // Series.compareTo.
        if (!(object instanceof ThumbSeriesPanel)) {
            return -1;
        }
        Series s1 = ((ThumbSeriesPanel) object).getSeries();
        if (series == null) {
            return -1;
        }
        if (s1 == null) {
            return 1;
        }
        return series.compareTo(s1);
    }

    /** use horizontal layout */
    public void useHorizontalLayout() {
        // Only acts when the mode changes. View mode 0 uses a null layout (absolute positioning);
        // validate then re-lays the children.
        if (layoutMode != 1) {
            if (getController().getViewMode() == 0) {
                this.setLayout(null);
            } else {
                this.setLayout(horizontalLayout);
            }
            this.validate();
            layoutMode = 1;
        }
    }

    /** use fixed layout */
    public void useFixedLayout() {
        // Same as useHorizontalLayout but installs fixedLayout and records mode 0.
        if (layoutMode != 0) {
            if (getController().getViewMode() == 0) {
                this.setLayout(null);
            } else {
                this.setLayout(fixedLayout);
            }
            this.validate();
            layoutMode = 0;
        }
    }

    public Series getSeries() {
        return series;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }

    @Override
    public void onDataSelected(DicomImage image) {
        LoggerHolder.getInstance().getLogger().debug("ThumbSeriesPanel.manageNewDICOMImage() - START");
        // Read-only panels add a child thumbnail for the image. Normal panels refresh the label
        // only when the series count changed, e.g. 11 to 12 gives "[12]". They always go through
        // startLoadTimer so the representative image is reloaded.
        if (readOnly) {
            this.addThumbnail(image);
        } else {
            boolean updated = false;
            if (imageCount != series.getImageCount()) {
                imageCount = series.getImageCount();
                label = "[" + imageCount + "]";
                updated = true;
            }
            startLoadTimer();
            if (updated) {
                this.revalidate();
                repaint();
            }
        }

        LoggerHolder.getInstance().getLogger().debug("ThumbSeriesPanel.manageNewDICOMImage() - END");
    }

    /**
     * Not used here
     * @see SelectionListener#onSeriesSelected(Series)
     */
    @Override
    public void onSeriesSelected(Series series) {
    }

    /**
     * Not used here
     * @see SelectionListener#onImageSelected(Study)
     */
    @Override
    public void onImageSelected(Study s) {
    }

    /**
     * Clears selection on every selected child in read-only mode; otherwise clears this panel's
     * own selection.
     */
    public void refreshSelection() {
        if (readOnly) {
            synchronized (thumbs) {
                for (int i = 0; i < thumbs.size(); i++) {
                    ThumbnailPanel thumb = (ThumbnailPanel) thumbs.get(i);
                    if (thumb.isSelected()) {
                        thumb.setSelected(false);
                    }
                }
            }
        } else {
            this.setSelected(false);
        }
    }

    public void setImageSelected(DicomImage image, boolean sel) {
        synchronized (thumbs) {
            for (int i = 0; i < thumbs.size(); i++) {
                ThumbnailPanel thumb = (ThumbnailPanel) thumbs.get(i);
                // Matches children whose getSeries value equals the given image, and sets the flag
                // on each match.
                if (thumb.getSeries().equals(image)) {
                    thumb.setSelected(sel);
                }
            }
        }
    }

    public void updateSelection(int index) {
        // Range selection in list order. Once a selected child is met, each later child is
        // selected, until a child's index exceeds the argument. From there on children are
        // cleared. Example: indexes 0 to 4, child 1 selected, argument 3 gives false, true, true,
        // true, false. The local variable shadows the field.
        boolean selected = false;
        synchronized (thumbs) {
            for (int i = 0; i < thumbs.size(); i++) {
                ThumbnailPanel thumb = (ThumbnailPanel) thumbs.get(i);
                if (thumb.isSelected()) {
                    selected = true;
                }
                if (thumb.getIndex() > index) {
                    selected = false;
                }
                thumb.setSelected(selected);
            }
        }
    }

    /**
     * Adds each selected child's image to the transferable in list order.
     */
    public void forEachSelected(ImageTransferable transferable) {
        synchronized (thumbs) {
            for (int i = 0; i < thumbs.size(); i++) {
                if (((ThumbnailPanel) thumbs.get(i)).isSelected()) {
                    transferable.addImage(((ThumbnailPanel) thumbs.get(i)).getSeries());
                }
            }
        }
    }

    final boolean loadCurrentImage() {
        int w = 0, h = 0;
        String overlayText = null;
        DicomImage previous = null;
        boolean changed = true;
        synchronized (imageLock) {
            previous = currentImage;

            // Picks the middle image, taking the lower of the two middles for even counts. Count 6
            // gives 6/2 = 3, minus 1 = 2. Count 5 gives 2. Count 0 gives -1, which is clamped to
            // 0.
            int count = series.getImageCount();
            int middle = count / 2;
            if (count % 2 == 0) {
                middle--;
            }
            middle = Math.max(0, middle);

            DicomImage image = series.getImage(middle);
            boolean good = true;
            // step back until an image with pixel data is found
            while (image.getImageType() < 1 && middle > 0) {
                middle--;
                good = false;
                image = series.getImage(middle);
            }
            if (!good) {
                // Called while holding imageLock. loadTimer is already set at this point, so
                // startLoadTimer only restarts the timer and does not call back into this method.
                this.startLoadTimer();
            }
            if (previous == null && image == null) {
                // False only when there was no previous image and none was found; every other path
                // returns true.
                return false;
            }

            // The same image keeps the existing thumbnail and listener. w and h then stay 0, so
            // newSize is just the insets, and the updater receives changed = false.
            if (image != null && image.equals(previous)) {
                changed = false;
            }

            if (changed) {
                currentImage = image;

                // The listener moves from the old image to the new one, so only the current image
                // calls back into this panel.
                if (previous != null) {
                    previous.removeListener(this);
                }
                if (currentImage != null) {
                    currentImage.addListener(this);
                }
            }

            if (currentImage != null) {
                if (changed) {
                    if (currentImage.getImageType() >= 1) {
                        thumbnail = renderThumbnail(currentImage);
                        w = thumbnail.getWidth();
                        h = thumbnail.getHeight();
                    } else {
                        w = ClientSettings.getInstance().getThumbnailsSize() - 6;
                        h = w;
                    }
                }
                // The overlay text is read even when the image is unchanged, so the tooltip is
                // refreshed on every call.
                overlayText = currentImage.getOverlayText();
            } else {
                if (changed) {
                    w = 1;
                    h = 1;
                    thumbnail = null;
                }
            }
        }

        Insets insets = getInsets();
        // Insets and preferred size are read outside imageLock; the event-thread updater gets both
        // the old and the new size.
        Dimension oldSize = getPreferredSize();
        Dimension newSize = new Dimension(w + insets.left + insets.right,
                h + insets.top + insets.bottom);
        GUIUtil.runOnEventThread(new TooltipAndSizeUpdater(this, overlayText,
                changed, oldSize, newSize), false);
        return true;
    }

    private void startLoadTimer() {
        // The first call creates the timer and loads immediately. Later calls restart the timer
        // only when it is not running, so a running countdown is not extended.
        synchronized (timerLock) {
            if (loadTimer == null) {
                // loadTimer is assigned before loadCurrentImage runs, because that method may call
                // startLoadTimer again.
                loadTimer = new Timer(2000, new PanelActionListener(this));
                loadTimer.setRepeats(false);
                loadCurrentImage();
            }
            if (loadTimer != null && !loadTimer.isRunning()) {
                loadTimer.restart();
            }
        }
    }

    /**
     * Draw the thumbnail image
     * @param Graphics g - Graphics to draw
     * @see JComponent#paintComponent
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        if (imageLock == null) {
            return;
        }
        synchronized (imageLock) {
            // Read-only panels show only their children; only the default background is painted
            // here.
            if (readOnly) {
                super.paintComponent(g);
                return;
            }
            Insets insets = getInsets();
            //nothing to draw yet, just clear the background
            if (currentImage == null || currentImage.getImageType() >= 1
                    && thumbnail == null) {
                g2d.setColor(getBackground());
                g2d.fillRect(0, 0, getWidth(), getHeight());
                return ;
            }
            DataSet dataSet = currentImage.getDataSet();
            int clipX = 0, clipY = 0, clipWidth = 0, clipHeight = 0;
            // When the grandparent is a scroll pane, its viewport view rectangle is the area to
            // center in and to anchor overlays to. Otherwise the area inside this panel's insets
            // is used from the origin.
            Container container = getParent().getParent();
            if (container instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) container;
                Rectangle viewRect = scrollPane.getViewport().getViewRect();
                clipX = (int) viewRect.getX();
                clipY = (int) viewRect.getY();
                clipWidth = (int) viewRect.getWidth();
                clipHeight = (int) viewRect.getHeight();
            } else {
                clipWidth = getWidth() - insets.left - insets.right;
                clipHeight = getHeight() - insets.top - insets.bottom;
            }
            //center the thumbnail in the visible area
            synchronized (offsetLock) {
                // Centers a rendered thumbnail inside the clip area. Example: clip 200 wide and
                // thumbnail 94 gives offsetX = 53, plus the left inset. A thumbnail wider than the
                // clip stays at the inset.
                offsetX = 0;
                offsetY = 0;
                if (currentImage.getImageType() >= 1 && thumbnail != null) {
                    if (clipWidth > thumbnail.getWidth()) {
                        offsetX = ((clipWidth - thumbnail.getWidth()) / 2);
                    }
                    if (clipHeight > thumbnail.getHeight()) {
                        offsetY = ((clipHeight - thumbnail.getHeight()) / 2);
                    }
                }
                offsetX += insets.left;
                offsetY += insets.top;
            }
            // A zero-width clip clears the whole graphics clip. Otherwise the background is filled
            // only when the thumbnail will not cover the clip area.
            if (clipWidth == 0) {
                Rectangle rect = g2d.getClipBounds();
                g2d.setColor(getBackground());
                g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
            } else if (currentImage.getImageType() == 0
                    || thumbnail == null
                    || clipWidth > thumbnail.getWidth()
                    || clipHeight > thumbnail.getHeight()) {
                // if we are not drawing the whole image or the border
                // draw background
                g2d.setColor(getBackground());
                g2d.fillRect(clipX, clipY, clipWidth, clipHeight);
            }
            try {
                //draw default icon if necessary
                if (currentImage.getImageType() >= 1
                        && thumbnail != null) {
                    g2d.drawRenderedImage(thumbnail,
                            AffineTransform.getTranslateInstance(offsetX, offsetY));
                } else {
                    // The empty icon is shared, so it is resized and painted under its lock. The
                    // size is half the smaller panel side, centered: 100x80 gives 40 at (30, 20).
                    synchronized (ImagePanel.getEmptyLock()) {
                        SVGIcon imageIcon = ImagePanel.getEmptyIcon();
                        int size = Math.min(getWidth(), getHeight()) / 2;
                        Dimension prefSize = new Dimension(size, size);
                        imageIcon.setPreferredSize(prefSize);
                        imageIcon.paintIcon(this, g2d, (getWidth() - size) / 2, (getHeight() - size) / 2);
                    }
                }

                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                //draw eye, pencil and cine icons if necessary
                int spacing = 4;
                // Icons are treated as squares of the eye icon's width. Eye sits at the clip's
                // top-right, pencil one box plus 4 px further left, cine at the bottom-right.
                int boxWidth = eyeIcon.getIconWidth();
                int boxHeight = boxWidth;
                ScreenDisplayPanel screenPanel = this.getController().getController().getDisplayPanel();
                if (UserSettings.getInstance().isShowOnScreenImgsOnThumbs() && screenPanel.hasSeries(series)) {
                    eyeIcon.paintIcon(this, g2d, clipX + clipWidth - boxWidth, clipY);
                }
                if (UserSettings.getInstance().isShowSelImgOnThumbs() && StringUtil.areEqual(screenPanel.getSelectedSeries(), series)) {
                    pencilIcon.paintIcon(this, g2d, clipX + clipWidth - boxWidth * 2 - spacing, clipY);
                }
                // The cine icon needs both a multi-frame dataset and a hidden series.
                if (dataSet.getFrameCount() > 1 && series.isHidden()) {
                    cineIcon.paintIcon(this, g2d, clipX + clipWidth - boxWidth, clipY + clipHeight - boxHeight);
                }
                //draw label if necessary
                if (label != null && label.length() > 0) {
                    g2d.setColor(Color.YELLOW);
                    Font saveFont = g2d.getFont();
                    g2d.setFont(new Font("Dialog", Font.PLAIN, GUIUtil.defaultFont.getSize()));
                    // The count label sits 3 px right of the left inset and 3 px above the bottom
                    // of the clip area.
                    g2d.drawString(label, clipX + insets.left + 3, clipY + insets.top + clipHeight - 3);
                    g2d.setFont(saveFont);
                }
                //draw index
                String text = "" + (index + 1);
                Font saveFont = g2d.getFont();
                Font font = new Font("Dialog", Font.BOLD, ClientSettings.getInstance().getThumbnailsSize() / 4);
                g2d.setFont(font);
                FontMetrics metrics = g2d.getFontMetrics(font);
                FontRenderContext context = g2d.getFontRenderContext();
                Rectangle2D bounds = font.createGlyphVector(context, text).getVisualBounds();
                spacing = 3;
                g2d.setColor(new Color(0, 0, 0, 128));
                g2d.fillRect(offsetX + 2 + (int) bounds.getX() - spacing, offsetY + 2 - spacing, (int) (bounds.getWidth() + spacing * 2), (int) (bounds.getHeight() + spacing * 2));
                g2d.setColor(new Color(255, 255, 255, 160));
                g2d.drawString(text, offsetX + 2, offsetY + 2 + (int) bounds.getHeight());
                g2d.setFont(saveFont);
            } catch (Throwable e) {
                // Catching Throwable keeps a failure in overlay drawing from propagating out of
                // the Swing paint call; the trace is printed instead.
                e.printStackTrace();
            }
        }//synchronized
    }

    /**
     * Create thumbnail image
     * @param DicomImage selection - image object
     * @return BufferedImage - the thumbnail image
     */
    private BufferedImage renderThumbnail(DicomImage selection) {
        int clipWidth = 0, clipHeight = 0;
        BufferedImage selected = null;
        float zoom = 1.0f;
        DataSet dataSet = selection.getDataSet();
        // A null result leaves the callers' thumbnail null, and paintComponent then only clears
        // the background.
        if (dataSet == null) {
            return null;
        }
        SVGIcon icon = null;
        // PDF, structured report and MPEG data get their shared placeholder icon. It is painted
        // onto a black square of thumbnail size minus 6, under that icon's lock. The fill starts
        // at -10 and is 20 larger so it covers the whole image.
        if (dataSet.isEncapsulatedPdf()) {
            synchronized (ImagePanel.getPdfLock()) {
                icon = ImagePanel.getPdfIcon();
                int dim = ClientSettings.getInstance().getThumbnailsSize() - 6;
                selected = new BufferedImage(dim, dim, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = selected.createGraphics();
                g2d.setColor(Color.BLACK);
                g2d.fillRect(-10, -10, selected.getWidth() + 20, selected.getHeight() + 20);
                Dimension prefSize = new Dimension(selected.getWidth(), selected.getHeight());
                icon.setPreferredSize(prefSize);
                icon.paintIcon(this, g2d, 0, 0);
                g2d.dispose();
            }
        } else if (dataSet.isStructuredReport()) {
            synchronized (ImagePanel.getSrLock()) {
                icon = ImagePanel.getSrIcon();
                int dim = ClientSettings.getInstance().getThumbnailsSize() - 6;
                selected = new BufferedImage(dim, dim, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = selected.createGraphics();
                g2d.setColor(Color.BLACK);
                g2d.fillRect(-10, -10, selected.getWidth() + 20, selected.getHeight() + 20);
                Dimension prefSize = new Dimension(selected.getWidth(), selected.getHeight());
                icon.setPreferredSize(prefSize);
                icon.paintIcon(this, g2d, 0, 0);
                g2d.dispose();
            }
        } else if (TransferSyntax.isMpeg(dataSet.getTransferSyntaxMode())) {
            synchronized (ImagePanel.getMpgLock()) {
                icon = ImagePanel.getMpgIcon();
                int dim = ClientSettings.getInstance().getThumbnailsSize() - 6;
                selected = new BufferedImage(dim, dim, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = selected.createGraphics();
                g2d.setColor(Color.BLACK);
                g2d.fillRect(-10, -10, selected.getWidth() + 20, selected.getHeight() + 20);
                Dimension prefSize = new Dimension(selected.getWidth(), selected.getHeight());
                icon.setPreferredSize(prefSize);
                icon.paintIcon(this, g2d, 0, 0);
                g2d.dispose();
            }
        } else {
            // Pixel data is scaled to fit. Rows and columns come from the dataset, falling back to
            // the display image when they are not positive.
            selection.releaseCache();
            int height = dataSet.getRows();
            if (height <= 0) {
                height = selection.getDisplayImage().getHeight();
            }
            int width = dataSet.getColumns();
            if (width <= 0) {
                width = selection.getDisplayImage().getWidth();
            }

            // Dock side 1 fits the height, other sides fit the width. Thumbnail size 100 with 512
            // columns gives 94/512 ≈ 0.18. A result above 1 is clamped, so small images are never
            // enlarged.
            if (getController().getDockSide() == 1) {
                zoom = (ClientSettings.getInstance().getThumbnailsSize() - 6.0f) / height;
            } else {
                zoom = (ClientSettings.getInstance().getThumbnailsSize() - 6.0f) / width;
            }
            if (zoom > 1) {
                zoom = 1;
            }
            selected = selection.getScaledImage(zoom, 1);
        }
        return selected;
    }

    /**
     * Return bounds for this entry in thumbnail view
     * @param DicomImage image - selected image
     * @return Rectangle - bounds for image thumbnail
     */
    public Rectangle getThumbBounds(DicomImage image) {
        // Returns an empty rectangle in normal mode or when no child's image equals the argument.
        synchronized (thumbs) {
            if (!readOnly) {
                return new Rectangle(0, 0, 0, 0);
            }
            for (int i = 0; i < thumbs.size(); i++) {
                ThumbnailPanel thumb = (ThumbnailPanel) thumbs.get(i);
                if (thumb.getSeries().equals(image)) {
                    return thumb.getBounds();
                }
            }
        }
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * Allocate new Dicom Thumbnail panel
     * @param ImageViewer imageViewer - owner
     * @param ThumbStudyPanel parent - parent study panel
     * @param Series series - selected series
     * @return ThumbSeriesPanel - new allocated object, or null if the series has no usable first image.
     */
    public static ThumbSeriesPanel create(ImageViewer imageViewer, ThumbStudyPanel parent, Series series) {
        // Returns null when the series has no first image or that image has no dataset. No panel
        // is built in that case.
        DicomImage dicomLead = series.getImage(0);
        if (dicomLead == null || dicomLead.getDataSet() == null) {
            return null;
        }
        ThumbSeriesPanel thumb = new ThumbSeriesPanel(imageViewer, parent, series);
        ThumbnailPanel2 parentController = parent.getGroup();
        // Controller state for the new panel is updated on the event thread before the panel is
        // returned.
        GUIUtil.runOnEventThread(new ThumbnailStateUpdater(parentController, thumb, series), true);
        return thumb;
    }

    /** @return boolean, if is selected this panel */
    public boolean isSelected() {
        // Read-only panels never report selection, whatever the field holds.
        if (readOnly) {
            return false;
        }
        return selected;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Sets the component index shift used when children are inserted; see the offset field.
     */
    public void setOffset(int off) {
        offset = off;
    }

    /**
     * Set if graphic is readonly
     * @param readOnly - true to make the panel read-only
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Set the panel selected or not and update graphic selection
     * @param selected - select panel if true
     */
    public void setSelected(boolean selected) {
        // Selection changes only in normal mode, with a rendered thumbnail, and when the value
        // differs. The border update is posted to the event thread. Otherwise selection is cleared
        // and the border removed directly on the calling thread.
        if (!readOnly && thumbnail != null && this.selected != selected) {
            this.selected = selected;
            GUIUtil.runOnEventThread(new SelectionBorderUpdater(this), false);
        } else {
            this.selected = false;
            this.setBorder(null);
        }
    }
//****************** Implements MouseListener ************
    /**
     * Not used here
     * @param MouseEvent event - event object
     * @see MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent event) {
    }

    /**
     * @see MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent event) {
        if (readOnly) {
            return;

        }
        // Only double presses act. A fully loaded single-image series opens that image in the
        // study panel for its study, falling back to the selected study panel.
        if (event.getClickCount() == 2) {
            boolean ctrl = (event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
            boolean shift = (event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
            boolean alt = (event.getModifiersEx() & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK;

            Study currentStudy = series.getStudy();
            ThumbnailPanel2 parent = getController();
            ScreenDisplayPanel screen = parent.getController().getDisplayPanel();
            SeriesDisplayPanel currentListener = screen.getSelectedImage();
            StudyDisplayPanel mrecv = screen.getSelectedStudyPanel();
            if (series.allLoaded() && series.getImageCount() == 1) {
                DicomImage currImage = series.getImage(0);
                StudyDisplayPanel last = screen.getStudyPanel(currentStudy);
                if (last == null) {
                    last = mrecv;
                }
                viewer.getDisplayPanel().showImage(currImage, last);
            } else {
                // Multi-image case: selection is made exclusive, the study is activated, and the
                // series is shown. This needs a selected series display and study panel, and a
                // hanging protocol that is null or equals the study.
                if (mrecv != null) {
                    mrecv.setSelectionActive(false);
                }
                parent.refreshAllPanels();
                this.setSelected(true);
                screen.activateStudyPanel(currentStudy);
                if (currentListener != null && mrecv != null) {
                    if (mrecv.getHangingProtocol() == null || mrecv.getHangingProtocol().equals(currentStudy)) {
                        // Alt shows the series at its position in the study panel; otherwise the
                        // selected series display shows it.
                        if (alt) {
                            mrecv.showSeriesAt(series.getPosition(), true);
                            mrecv.refresh();
                        } else if (currentListener != null) {
                            currentListener.showSeries(series, false, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * @see MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent event) {
        if (readOnly) {
            return;
        }
        // Other studies' panels are refreshed first. Ctrl toggles this panel, shift extends a
        // range through the parent study panel up to this index, and a plain click makes this the
        // only selection.
        boolean ctrl = (event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
        boolean shift = (event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
        ThumbnailPanel2 parent = getController();
        ScreenDisplayPanel screen = parent.getController().getDisplayPanel();
        SeriesDisplayPanel currentListener = screen.getSelectedImage();
        StudyDisplayPanel mrecv = screen.getSelectedStudyPanel();
        if (mrecv != null) {
            mrecv.setSelectionActive(false);
        }
        parent.refreshOtherPanels(series.getStudy());
        if (ctrl || shift) {
            if (ctrl) {
                this.setSelected(!isSelected());
            } else if (shift && parentPanel != null) {
                parentPanel.updateSelection(index);
            }
        } else {
            parent.refreshAllPanels();
            this.setSelected(true);
        }
    }

    /**
     * @see MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent event) {
    }

    /**
     * @see MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited(MouseEvent event) {
    }

    /** Run drag event, drag_n_drop operation */
    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        if (readOnly) {
            return;

        }
        ThumbnailPanel2 parent = this.getController();
        ScreenDisplayPanel screen = parent.getController().getDisplayPanel();
        // Dragging an unselected panel makes it the only selection first. The drag then carries
        // every panel selected across the controller.
        if (!isSelected()) {
            parent.refreshAllPanels();
            this.setSelected(true);
        }
        SeriesList activeList = parent.collectPanelsState();
        activeList.setName("DragFromThumbSeries");
        Study lastStudy = null;
        if (activeList.size() > 0) {
            // The study of the first collected series is selected on the display panel, or null
            // when the list is empty.
            lastStudy = activeList.get(0).getStudy();
        }
        viewer.getDisplayPanel().selectStudy(lastStudy);
        // The rendered thumbnail is the drag image, offset 32 px above the cursor; the display
        // panel listens for the drag result.
        event.startDrag(DragSource.DefaultCopyDrop, thumbnail, new Point(0, -32), activeList, viewer.getDisplayPanel());
    }

    private ThumbnailPanel addThumbnail(DicomImage newImage) {
        int loc = -1;
        boolean insert = false;
        boolean changed = false;
        boolean imageCountChanged = false;
        ThumbnailPanel newPnl = null;
        // Only images whose position is below maxThumbImagesPerSeries get a child. Later ones only
        // feed the badge and the maximum position.
        if (newImage.getPositionInSeries() < UserSettings.getInstance().maxThumbImagesPerSeries) {
            changed = true;
            boolean added = false;
            synchronized (thumbs) {
                int i = 0;
                // The loop does not stop at the insertion point, because every child must also be
                // checked for a duplicate. A duplicate returns null without any change.
                for (i = 0; i < thumbs.size(); i++) {
                    ThumbnailPanel thumb = (ThumbnailPanel) thumbs.get(i);

                    if (thumb.getSeries().equals(newImage)) {
                        return null;
                    }

                    // The new child goes before the first child whose image compares greater,
                    // otherwise at the end. Example: children at positions 0, 2 and 5 plus new 3
                    // gives loc 2, and the child for 5 is renumbered to 3.
                    if (thumb.getSeries().compareTo(newImage) > 0) {
                        if (loc < 0) {
                            loc = i;
                            insert = true;
                        }
                    }
                }
                if (loc == -1) {
                    loc = i;
                }

                newPnl = new ThumbnailPanel(viewer, this, newImage);
                newPnl.setIndex(loc);
                thumbs.add(loc, newPnl);

                if (insert) {
                    for (i = loc + 1; i < thumbs.size(); i++) {
                        ThumbnailPanel thumb = (ThumbnailPanel) thumbs.get(i);
                        thumb.setIndex(i);
                    }
                }

                // The Swing insert is posted to the event thread, while the list change has
                // already happened under the lock.
                GUIUtil.runOnEventThread(new AddThumbRunnable(this, newPnl, loc), false);
                // The list is trimmed back to the limit by dropping its last children, and each
                // removal is posted too.
                while (thumbs.size() > UserSettings.getInstance().maxThumbImagesPerSeries) {
                    final ThumbnailPanel remOne = (ThumbnailPanel) thumbs.get(thumbs.size() - 1);
                    thumbs.remove(remOne);
                    GUIUtil.runOnEventThread(new RemoveThumbRunnable(this, remOne), false);
                }
            }
        } else {
            imageCountChanged = true;
        }
        if (newImage.getPositionInSeries() > maxInstance) {
            maxInstance = newImage.getPositionInSeries();
            if (badgeLabel != null) {
                GUIUtil.runOnEventThread(new SeriesCountTextUpdater(this), false);
            }
        }
        // The badge label is created only once, the first time an image past the limit arrives.
        if (imageCountChanged && badgeLabel == null) {
            GUIUtil.runOnEventThread(new OtherImagesLabelCreator(this), true);
            changed = true;
        }
        if (changed) {
            this.revalidate();
        }

        return newPnl;
    }

    /**
     * Called from the garbage collector on an object when garbage collection
     * determines that there are no more references to the object.
     * @exception Throwable the <code>Exception</code> raised by this method
     */
    @Override
    protected void finalize()
            throws Throwable {
        // Only delegates to Object.finalize; children and listeners are released in dispose.
        super.finalize();
    }
}
