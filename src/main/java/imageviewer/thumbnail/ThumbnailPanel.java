/*
 * Shows one DICOM image as a clickable, draggable thumbnail. refresh(), also run by the
 * constructor, renders either a scaled image or a placeholder icon into the thumbnail field, adds
 * the panel as a listener on the image and queues tooltip and size updates; drawTopLeft re-renders
 * when the image calls back. paintComponent centres the cached thumbnail in the visible area and
 * overlays status badges and a series number. Mouse and drag handlers change selection through the
 * ThumbnailPanel2 state reached via getState and route the image to display panels, while
 * release() undoes the listener registrations.
 */
package imageviewer.thumbnail;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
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
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.model.PdfExporter;
import elrono.model.ImageTransferable;
import elrono.model.Series;
import elrono.model.Study;
import elrono.syntax.TransferSyntax;
import elrono.util.StringUtil;

@SuppressWarnings("serial")
public class ThumbnailPanel extends JPanel implements DragGestureListener, MouseListener, OverlayVisitor {

	private ImageViewer viewer = null;
	private ThumbSeriesPanel container = null;

	/**
	 * Guards series and thumbnail between refresh, drawTopLeft, paintComponent and release.
	 */
	protected final Object lock = new Object();
	private DicomImage series = null;
	private BufferedImage thumbnail = null;
	/**
	 * Guards offsetX and offsetY while paintComponent recomputes them.
	 */
	private final Object drawLock = new Object();
	/**
	 * Top-left pixel of the thumbnail inside the panel, recomputed on each paint and reused to
	 * place the series-number label.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	/**
	 * Drawn in bold yellow at the top-left corner whenever it is non-empty.
	 */
	private String overlayText = "";

	/**
	 * Zero-based position: shown as index+1 in the label and passed to the container for
	 * shift-selection; -1 until setIndex is called.
	 */
	private int index = -1;

	/**
	 * Package-visible so SelectionBorderTask can read it when choosing the border.
	 */
	boolean selected = false;

	/**
	 * Uses a null layout and a black background; refresh() runs before the mouse and drag
	 * listeners are attached, and the drag recognizer routes copy or move gestures to
	 * dragGestureRecognized.
	 */
	public ThumbnailPanel(ImageViewer frame, ThumbSeriesPanel container, DicomImage series) {

		this.viewer = frame;
		this.container = container;

		this.series = series;

		setLayout(null);
		setBackground(Color.BLACK);

		refresh();

		addMouseListener(this);
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	/**
	 * Detaches the mouse listener and removes this panel from the image's listeners, undoing the
	 * registration that refresh adds.
	 */
	public void release() {
		removeMouseListener(this);
		synchronized (lock) {
			if (series != null) {
				this.series.removeListener(this);
			}
		}

	}

	/**
	 * The only visitor callback that does work: it re-renders the thumbnail under lock and queues
	 * a resize to the new size plus insets. Image types below 1, and a render that returns null,
	 * get a square of thumbnail size minus 6; a size of 106 gives 100x100.
	 */
	@Override
	public void drawTopLeft(DicomImage current) {

		int w = 0;
		int h = 0;

		synchronized (lock) {
			if (this.series != null) {
				if (this.series.getImageType() >= 1) {
					thumbnail = renderImage();
					w = thumbnail != null ? thumbnail.getWidth() : ClientSettings.getInstance().getThumbnailsSize() - 6;
					h = thumbnail != null ? thumbnail.getHeight() : w;
				} else {
					w = ClientSettings.getInstance().getThumbnailsSize() - 6;
					h = w;
				}

			} else {
				// Without an image the panel shrinks to 1x1 plus insets.
				w = 1;
				h = 1;
				this.series = null;
				this.thumbnail = null;
			}
		}

		final Insets i = getInsets();
		final Dimension dim = new Dimension(w + i.left + i.right, h + i.top + i.bottom);

		GUIUtil.runOnEventThread(new ResizeThumbnailTask(this, dim), false);

	}

	/**
	 * The remaining visitor callbacks draw nothing on a thumbnail.
	 */
	@Override
	public void drawZoomInfo(DicomImage image) {
	}

	@Override
	public void drawTopRight(DicomImage image) {
	}

	@Override
	public void drawWindowInfo(DicomImage image) {
	}

	@Override
	public void drawImageInfo(DicomImage image) {
	}

	@Override
	public void drawBottomRight(DicomImage image) {
	}

	@Override
	public void drawAnnotations(DicomImage image) {
	}

	@Override
	public void drawScale(DicomImage image) {
	}

	@Override
	public void drawPatientInfo(DicomImage image) {
	}

	@Override
	public void drawStudyInfo(DicomImage image) {
	}

	@Override
	public void drawBottomLeft(DicomImage image) {
	}

	@Override
	public void drawSeriesInfo(DicomImage image) {
	}

	@Override
	public void drawCenter(DicomImage image) {
	}

	@Override
	public void blendImages(RenderedImage string, RenderedImage imag2) {
	}

	/**
	 * Walks from the container to its parent study panel to reach the shared group state; returns
	 * null when either link is missing.
	 */
	public ThumbnailPanel2 getState() {

		ThumbnailPanel2 state = null;

		if (this.container != null) {

			ThumbStudyPanel studyPanel = this.container.getParentPanel();

			if (studyPanel != null) {
				state = studyPanel.getGroup();
			}

		}

		return state;

	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Uses the same sizing as drawTopLeft, but also reads the image's overlay text as the tooltip
	 * and applies tooltip and size together on the event thread through ThumbnailTooltipTask. It
	 * always returns true.
	 */
	public boolean refresh() {

		int w = 0;
		int h = 0;

		String tooltip = null;

		synchronized (this.lock) {

			if (this.series != null) {
				if (this.series.getImageType() >= 1) {
					this.thumbnail = renderImage();
					w = thumbnail != null ? thumbnail.getWidth() : ClientSettings.getInstance().getThumbnailsSize() - 6;
					h = thumbnail != null ? thumbnail.getHeight() : w;

				} else {
					w = ClientSettings.getInstance().getThumbnailsSize() - 6;
					h = w;
				}

				tooltip = this.series.getOverlayText();

			} else {
				w = 1;
				h = 1;
				this.series = null;
				this.thumbnail = null;
			}

			// This listener registration is what lets the image call drawTopLeft later and what
			// release() removes.
			if (this.series != null) {
				this.series.addListener(this);
			}
		}

		final Insets i = this.getInsets();
		final Dimension dim = new Dimension(w + i.left + i.right, h + i.top + i.bottom);

		GUIUtil.runOnEventThread(new ThumbnailTooltipTask(this, tooltip, dim), false);

		return true;

	}

	/**
	 * Called under lock with series non-null, and returns null when the image has no data set.
	 * PDF, structured-report and MPEG data sets get their SVG icon painted on a black square of
	 * thumbnail size minus 6, each inside the lock that ImagePanel pairs with that icon, because
	 * setPreferredSize changes the icon object.
	 */
	private BufferedImage renderImage() {

		int w = 0;
		int h = 0;
		float factor = 1;
		BufferedImage ret = null;

		final DataSet ds = this.series.getDataSet();
		if (ds == null) {
			return null;
		}

		if (ds.isEncapsulatedPdf()) {
			synchronized (ImagePanel.getPdfLock()) {
				final SVGIcon svg = ImagePanel.getPdfIcon();

				final int siz = Math.min(this.getWidth(), this.getHeight()) / 2;

				ret = new BufferedImage(ClientSettings.getInstance().getThumbnailsSize() - 6, ClientSettings.getInstance().getThumbnailsSize() - 6, BufferedImage.TYPE_INT_ARGB);
				final java.awt.Graphics2D g = ret.createGraphics();

				g.setColor(Color.BLACK);
				// The fill overshoots by 10 pixels on each side, so it covers the whole image.
				g.fillRect(-10, -10, ret.getWidth() + 20, ret.getHeight() + 20);
				svg.setPreferredSize(new Dimension(ret.getWidth(), ret.getHeight()));
				svg.paintIcon(this, g, 0, 0);

				g.dispose();

			}
		} else if (ds.isStructuredReport()) {
			synchronized (ImagePanel.getSrLock()) {
				final SVGIcon svg = ImagePanel.getSrIcon();
				ret = new BufferedImage(ClientSettings.getInstance().getThumbnailsSize() - 6, ClientSettings.getInstance().getThumbnailsSize() - 6, BufferedImage.TYPE_INT_ARGB);
				final java.awt.Graphics2D g = ret.createGraphics();
				g.setColor(Color.BLACK);
				g.fillRect(-10, -10, ret.getWidth() + 20, ret.getHeight() + 20);
				svg.setPreferredSize(new Dimension(ret.getWidth(), ret.getHeight()));
				svg.paintIcon(this, g, 0, 0);
				g.dispose();
			}
		} else if (TransferSyntax.isMpeg(ds.getTransferSyntaxMode())) {
			synchronized (ImagePanel.getMpgLock()) {
				final SVGIcon svg = ImagePanel.getMpgIcon();
				ret = new BufferedImage(ClientSettings.getInstance().getThumbnailsSize() - 6, ClientSettings.getInstance().getThumbnailsSize() - 6, BufferedImage.TYPE_INT_ARGB);
				final java.awt.Graphics2D g = ret.createGraphics();
				g.setColor(Color.BLACK);
				g.fillRect(-10, -10, ret.getWidth() + 20, ret.getHeight() + 20);
				svg.setPreferredSize(new Dimension(ret.getWidth(), ret.getHeight()));
				svg.paintIcon(this, g, 0, 0);
				g.dispose();
			}
		} else {
			this.series.releaseCache();

			// Rows and columns come from the data set, falling back to the display image's height
			// or width when they are zero or negative.
			h = ds.getRows();
			if (h <= 0) {
				h = this.series.getDisplayImage().getHeight();
			}

			w = ds.getColumns();
			if (w <= 0) {
				w = this.series.getDisplayImage().getWidth();
			}

			// Dock side 1 fits the height to thumbnail size minus 6, any other side fits the
			// width. Example: size 106 with 512 columns gives 100/512 ≈ 0.195, a 100-pixel-wide
			// result; 80 columns give 1.25, which is clamped to 1 below.
			if (this.getState().getDockSide() == 1) {
				factor = (ClientSettings.getInstance().getThumbnailsSize() - 6.0f) / h;
			} else {
				factor = (ClientSettings.getInstance().getThumbnailsSize() - 6.0f) / w;
			}

			// Thumbnails are never scaled up
			if (factor > 1.0f) {
				factor = 1.0f;
			}

			ret = this.series.getScaledImage(factor, 1);

		}

		return ret;

	}

	/**
	 * Holds lock for the whole paint so series and thumbnail stay unchanged mid-draw.
	 */
	@Override
	public void paintComponent(final Graphics g) {

		Graphics2D g2d = (Graphics2D) g;

		if (lock == null) {
			return;
		}

		synchronized (this.lock) {

			final Insets i = this.getInsets();

			// With no image, or with an image-type image whose thumbnail is not rendered yet, only
			// the background is painted.
			if (this.series == null || this.series.getImageType() >= 1 && this.thumbnail == null) {
				g2d.setColor(this.getBackground());
				g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
				return;
			}

			final DataSet ds = this.series.getDataSet();
			final Series sp = this.series.getImageStack();

			int x = 0;
			int y = 0;
			int w = 0;
			int h = 0;
			// When the grandparent is a JScrollPane, x/y/w/h are its viewport's visible rectangle,
			// so the background fill and corner badges follow what is on screen; otherwise they
			// are the inner area inside the insets starting at 0,0.
			Container s = this.getParent().getParent();
			if (s instanceof JScrollPane) {
				final JScrollPane sp2 = (JScrollPane) s;
				final Rectangle r = sp2.getViewport().getViewRect();
				x = r.x;
				y = r.y;
				w = r.width;
				h = r.height;
			} else {
				w = this.getWidth() - i.left - i.right;
				h = this.getHeight() - i.top - i.bottom;
			}

			// Centres the thumbnail when the area is larger: w 120 with a thumbnail width of 100
			// gives offsetX 10, and then the left inset is added.
			synchronized (this.drawLock) {
				this.offsetX = 0;
				this.offsetY = 0;

				if (this.series.getImageType() >= 1 && this.thumbnail != null) {
					if (w > this.thumbnail.getWidth()) {
						this.offsetX += (w - this.thumbnail.getWidth()) / 2;
					}
					if (h > this.thumbnail.getHeight()) {
						this.offsetY += (h - this.thumbnail.getHeight()) / 2;
					}
				}
				this.offsetX += i.left;
				this.offsetY += i.top;
			}

			// Zero width clears the clip bounds; otherwise the area is cleared only for
			// placeholder or selected images, a missing thumbnail, or one smaller than the area.
			if (w == 0) {
				final Rectangle r = g.getClipBounds();
				g.setColor(this.getBackground());
				g.fillRect(r.x, r.y, r.width, r.height);

			} else { // non-zero width
				if (this.series.getImageType() == 0 || this.series.isSelected() || this.thumbnail == null || w > this.thumbnail.getWidth() || h > this.thumbnail.getHeight()) {
					g.setColor(this.getBackground());
					g.fillRect(x, y, w, h);
				}
			}

			try {

				// Selected images whose color palette is a PdfExporter show the PDF icon at half
				// the panel's smaller side, centred; other image types of 1 or more draw the
				// cached thumbnail at the offsets; the rest show the empty icon in the same way.
				if (this.series.isSelected() && this.series.getColorPalette() instanceof PdfExporter) {
					synchronized (ImagePanel.getPdfLock()) {
						SVGIcon svg = ImagePanel.getPdfIcon();

						int siz = Math.min(getWidth(), getHeight()) / 2;

						svg.setPreferredSize(new Dimension(siz, siz));
						svg.paintIcon(this, g2d, (getWidth() - siz) / 2, (getHeight() - siz) / 2);

					}

				} else if (this.series.getImageType() >= 1) {
					g2d.drawRenderedImage(this.thumbnail, AffineTransform.getTranslateInstance(this.offsetX, this.offsetY));

				} else {

					synchronized (ImageDisplayPanelStd.getEmptyLock()) {

						final SVGIcon svg = ImageDisplayPanelStd.getEmptyIcon();
						final int siz = Math.min(this.getWidth(), this.getHeight()) / 2;
						svg.setPreferredSize(new Dimension(siz, siz));
						svg.paintIcon(this, g2d, (this.getWidth() - siz) / 2, (this.getHeight() - siz) / 2);
					}
				}

				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

				int il = 4;
				int iconSize = ThumbSeriesPanel.eyeIcon.getIconWidth();

				// Corner badges: an eye at the top-right of the area when the screen panel holds
				// this image, a pencil to its left with a 4-pixel gap when it matches the selected
				// image, and a cine mark at the bottom-right for multi-frame data whose stack is
				// hidden. The first two also depend on user settings.
				ScreenDisplayPanel sPanel = this.getState().getController().getDisplayPanel();

				if (UserSettings.getInstance().isShowOnScreenImgsOnThumbs() && sPanel.hasImage(this.series))
					ThumbSeriesPanel.eyeIcon.paintIcon(this, g2d, x + w - iconSize, y);

				if (UserSettings.getInstance().isShowSelImgOnThumbs() && StringUtil.areEqual(sPanel.getSelectedImageData(), this.series))
					ThumbSeriesPanel.pencilIcon.paintIcon(this, g2d, x + w - iconSize * 2 - il, y);

				if (ds.getFrameCount() > 1 && sp.isHidden())
					ThumbSeriesPanel.cineIcon.paintIcon(this, g2d, x + w - iconSize, y + h - iconSize);

				if (this.overlayText != null && this.overlayText.length() > 0) {
					g2d.setColor(Color.YELLOW);
					Font old = g2d.getFont();

					g2d.setFont(new Font("Dialog", Font.BOLD, GUIUtil.defaultFont.getSize()));
					g2d.drawString(this.overlayText, i.left + 3, i.top + 12);
					g2d.setFont(old);
				}

				// The series number uses a bold font at a quarter of the thumbnail size, so 100
				// gives 25.
				String seriesNumberText = "" + (index + 1);

				final Font f1 = g2d.getFont();
				Font textFont = new Font("Dialog", Font.BOLD, ClientSettings.getInstance().getThumbnailsSize() / 4);
				g2d.setFont(textFont);
				FontMetrics fm = g2d.getFontMetrics(textFont);

				GlyphVector gv = textFont.createGlyphVector(g2d.getFontRenderContext(), seriesNumberText);
				Rectangle2D server = gv.getVisualBounds();
				int pad = 3;
				g2d.setColor(new Color(0, 0, 0, 128));
				// A half-transparent black box padded by 3 pixels around the glyph bounds sits
				// behind translucent white text whose baseline is the glyph height below
				// offsetY+2.
				g2d.fillRect(offsetX + 2 + (int) server.getX() - pad, offsetY + 2 - pad, (int) (server.getWidth() + pad * 2), (int) (server.getHeight() + pad * 2));
				g2d.setColor(new Color(255, 255, 255, 160));
				g2d.drawString(seriesNumberText, offsetX + 2, offsetY + 2 + (int) (server.getHeight()));
				g2d.setFont(f1);

			} catch (Throwable e) {
				// Any painting failure is printed instead of propagating out of the paint call.
				e.printStackTrace();
			}
		}
	}

	public DicomImage getSeries() {
		return this.series;
	}

	/**
	 * Ignored until a thumbnail exists, and when the value is unchanged; otherwise stores the
	 * value and queues a border update through SelectionBorderTask.
	 */
	public void setSelected(boolean selected2) {
		if (this.thumbnail != null && this.selected != selected2) {
			this.selected = selected2;

			GUIUtil.runOnEventThread(new SelectionBorderTask(this), false);
		}
	}

	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Drops the references to the image, thumbnail and viewer when the panel is collected.
	 */
	@Override
	protected void finalize() throws Throwable {

		if (this.series != null) {
			this.series = null;
			this.thumbnail = null;
		}

		this.viewer = null;
		super.finalize();
	}

	// MouseListener methods
	public void mouseClicked(MouseEvent evt) {
	}

	/**
	 * Acts only on the press whose click count is 2.
	 */
	public void mousePressed(MouseEvent evt) {

		if (evt.getClickCount() != 2) {
			return;
		}

		final boolean ctrl = (evt.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
		final boolean shift = (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
		final boolean alt = (evt.getModifiersEx() & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK;

		final ThumbnailPanel2 state = this.getState();
		ScreenDisplayPanel defaultPanel = state.getController().getDisplayPanel();
		final SeriesDisplayPanel selectedPanel = defaultPanel.getSelectedImage();
		final StudyDisplayPanel studyPanel = defaultPanel.getSelectedStudyPanel();
		Study data = this.series.getImageStack().getStudy();

		// An already selected image opens in the study panel currently showing its study, or in
		// the selected study panel when none does.
		if (this.series.isSelected()) {
			// open the image in the panel showing its study, or in the selected one
			StudyDisplayPanel targetPanel = defaultPanel.getStudyPanel(data);
			if (targetPanel == null) {
				targetPanel = studyPanel;
			}
			this.viewer.getDisplayPanel().showImage(this.series, targetPanel);
		} else {
			// Otherwise selection moves to this thumbnail and its study panel is activated. When a
			// series panel is selected and the study panel's hanging protocol is null or equals
			// this study, the image is shown there and the other panels are synced from it.
			if (studyPanel != null) {
				studyPanel.setSelectionActive(false);
			}
			state.refreshAllPanels();
			this.setSelected(true);
			defaultPanel.activateStudyPanel(data);

			if (selectedPanel != null && (studyPanel.getHangingProtocol() == null || studyPanel.getHangingProtocol().equals(data))) {
				selectedPanel.showImage(this.series, 0, 1.0f, true, true, true);
				selectedPanel.syncPanelsFrom(0, 1.0f, true);
			}
		}

	}

	/**
	 * Runs on every release, including each release of a double click, after other studies' panels
	 * are refreshed.
	 */
	public void mouseReleased(MouseEvent evt) {

		final boolean ctrl = (evt.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
		final boolean shift = (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;

		final ThumbnailPanel2 state = this.getState();
		final ScreenDisplayPanel defaultPanel = state.getController().getDisplayPanel();
		final SeriesDisplayPanel selectedPanel = defaultPanel.getSelectedImage();
		final StudyDisplayPanel studyPanel = defaultPanel.getSelectedStudyPanel();

		if (studyPanel != null)
			studyPanel.setSelectionActive(false);

		state.refreshOtherPanels(this.series.getImageStack().getStudy());

		// Ctrl is tested before shift, so ctrl+shift toggles. Shift alone asks the container to
		// extend the selection to this index, and a plain click refreshes all panels and then
		// selects this one.
		if (!ctrl && !shift) {

			state.refreshAllPanels();
			this.setSelected(true);

		} else if (ctrl) {
			this.setSelected(!this.isSelected());
		} else if (shift && this.container != null) {
			this.container.updateSelection(this.index);
		}
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	// DragGestureListener methods
	public void dragGestureRecognized(DragGestureEvent gesture) {

		// Dragging an unselected thumbnail first refreshes all panels and selects it, so it takes
		// part in the collected transfer data.
		final ThumbnailPanel2 state = this.getState();
		if (!this.isSelected()) {
			state.refreshAllPanels();
			this.setSelected(true);
		}

		// The study of the first collected image is selected in the display panel before the drag
		// starts; it is null when nothing was collected.
		final ImageTransferable panelData = state.collectPanelsInfo();
		panelData.setLabel("DragFromThumbImage");
		Study study = null;
		if (panelData.getImageCount() > 0) {
			final Series series = panelData.getImage(0).getImageStack();
			if (series != null) {
				study = series.getStudy();
			}
		}
		this.viewer.getDisplayPanel().selectStudy(study);

		// Drags with the copy cursor, using this thumbnail as the drag image shifted 32 pixels up;
		// the display panel listens to the drag source.
		gesture.startDrag(DragSource.DefaultCopyDrop, this.thumbnail, new Point(0, -32), panelData, this.viewer.getDisplayPanel());
	}
}
