package imageviewer.widgets;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.commands.actions.ScreenAction;
import imageviewer.commands.actions.ViewerActionsManager;
import imageviewer.display.ImagePanel;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.ViewListener;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.util.NumberFormatter;

/**
 * A very visual slab slider and slice indicator slider
 */
public class SlabSliderComponent extends JComponent implements ViewListener, MouseListener, MouseMotionListener {
    protected ImageDisplayPanelStd viewer = null;
    protected int orientation = 0;
    protected int minSlice = 0;
    protected int maxSlice = 0;
    protected int currentSlice = 0;
    protected int slabThickness = 0;
    protected boolean showSlab = false;
    protected String modeNames[] = new String[]{"MIP", "AVG", "MinIP"};
    protected int modeIndex = 0;

    protected RoundRectangle2D.Float modeBox = new RoundRectangle2D.Float();
    protected boolean modeBoxHovered = false;

    protected int trackX = 0;
    protected int trackTop = 0;
    protected int trackWidth = 4;
    protected int trackHeight = 0;
    protected int handleX = 0;
    protected int handleY = 0;
    protected int labelWidth = 30;
    protected int labelHeight = 15;
    protected int arrowSize = 20;
    protected boolean labelHovered = false;
    protected Color hoverColor = new Color(224, 242, 253);
    protected Color slabColor = new Color(187, 227, 251);
    protected Color edgeColor = new Color(187, 227, 251);
    protected Rectangle2D.Float labelRect = new Rectangle2D.Float();
    protected Polygon arrowPolygon = new Polygon();
    protected Line2D.Float centerLine = new Line2D.Float();
    protected Line2D.Float topLine = new Line2D.Float();
    protected Line2D.Float bottomLine = new Line2D.Float();
    protected boolean centerHovered = false;
    protected boolean topHandleHovered = false;
    protected boolean bottomHandleHovered = false;
    protected boolean labelDragging = false;
    protected boolean centerDragging = false;
    protected boolean thicknessDragging = false;
    protected boolean thicknessEdgeDragging = false;
    protected Font font = GUIUtil.defaultFont;
    protected final BasicStroke thickStroke = new BasicStroke(3f);


    /**
     * Creates a SlabSliderComponent for the specified viewer.
     * Initializes the component state, synchronizes with the given ImageDisplayPanelStd (if non-null)
     * and registers this component as a ViewListener on that viewer.
     *
     * @param viewer the ImageDisplayPanelStd to attach to and synchronize with; may be null
     */
    public SlabSliderComponent(ImageDisplayPanelStd viewer) {
        this.viewer = viewer;
        if (this.viewer != null) {
            syncWithViewer();
            this.viewer.addListener2(this);
        }

        initialize();
        setDoubleBuffered(false);
        // The component paints only the track, handles and labels, not its whole bounds, so it is
        // not opaque and the panel beneath shows through.
        setOpaque(false);
    }


    /**
     * Initializes the slab slider component's visual defaults and mouse listeners.
     *
     * Sets the component background to black and foreground to white, and registers this component
     * as the MouseListener and MouseMotionListener.
     */
    public final void initialize() {
        setBackground(Color.BLACK);
        setForeground(Color.WHITE);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Request the component to repaint.
     *
     * Calls repaint() to schedule the component for repainting the next time the AWT/Swing paint cycle runs.
     */
    protected void redraw() {
        repaint();
    }

    /**
     * Gets the currently selected slab rendering mode.
     *
     * The returned value is an index into the modeNames array:
     * 0 = MIP, 1 = AVG, 2 = MinIP.
     *
     * @return the current mode index
     */
    public int getModeIndex() {
        return modeIndex;
    }

    /**
     * Sets the component orientation used for layout and rendering.
     *
     * 0 paints the left-aligned variant of the slider, 1 the right-aligned variant.
     *
     * @param orientation the orientation to apply to the component
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Sets the minimum slice index for the slider and triggers a repaint if the value changes.
     *
     * If the new value differs from the current minimum slice, the internal value is updated
     * and the component is repainted.
     *
     * @param minSlice the new minimum slice index
     */
    public void setMinSlice(int minSlice) {
        if (this.minSlice != minSlice) {
            this.minSlice = minSlice;
            redraw();
        }
    }

    /**
     * Sets the maximum slice index for the slab slider and triggers a repaint if the value changes.
     *
     * This adjusts the slider's maximal slice range; if the new value differs from the current maximum,
     * the component is marked for redraw so visual geometry (track, handle positions) is updated.
     *
     * @param maxSlice the new maximum slice index (inclusive)
     */
    public void setMaxSlice(int maxSlice) {
        if (this.maxSlice != maxSlice) {
            this.maxSlice = maxSlice;
            redraw();
        }
    }

    /**
     * Set the component's current slice index and update the viewer if it is displaying a different image position.
     *
     * Updates internal state and triggers a repaint; if this component is associated with an ImageDisplayPanelStd whose
     * currently displayed DicomImage has a different position in its series, the viewer's navigation is updated to show
     * the requested slice.
     *
     * @param slice the target slice index within the current image stack
     */
    public void setCurrentSlice(int slice) {
        // The equality guard also ends the round trip: navigating the viewer leads to
        // onImageChanged, syncWithViewer passes the new position back here, and the unchanged
        // value makes that call a no-op.
        if (this.currentSlice != slice) {
            this.currentSlice = slice;
            redraw();

            if (viewer != null && viewer.getImage() != null) {
                // the viewer shows another slice, so navigate it to the new slice
                DicomImage image = viewer.getImage();
                // When the value came from the viewer's own image, as in syncWithViewer, the
                // positions match and no navigation happens.
                if (image.getPositionInSeries() != slice) {
                    Series series = image.getImageStack();
                    SeriesDisplayPanel model = viewer.getDisplayModel();
                    if (model != null && series != null) {
                        ImageViewer imageViewer = ImageViewer.getInstance();
                        imageViewer.getNavigationCommands().scrollToImage(model, slice);
                    }
                }
            }
        }
    }

    /**
     * Update the stored slab thickness and synchronize the associated viewer.
     *
     * Sets the internal slabThickness to the provided value, triggers a repaint,
     * and propagates the change to the viewer (if present) by updating the viewer's
     * slab enable state and slab slice count.
     *
     * @param thickness the new slab thickness expressed in slices
     */
    public void setSlabThickness(int thickness) {
        // syncWithViewer passes the viewer's own count, so an unchanged value is not sent back to
        // it.
        if (this.slabThickness != thickness) {
            this.slabThickness = thickness;
            redraw();

            if (viewer != null) {
                // update the viewer to display the slab
                viewer.setSlabEnabled(thickness > 1);
                viewer.setSlabSliceCount(slabThickness);
            }
        }
    }

    /**
     * Sets whether the slab volume should be displayed.
     *
     * If the provided value differs from the current state, the slab-visibility
     * flag is updated and the component is marked for redraw.
     *
     * @param showSlab true to show the slab, false to hide it
     */
    public void setShowSlab(boolean showSlab) {
        if (this.showSlab != showSlab) {
            this.showSlab = showSlab;
            redraw();
        }
    }

    /**
     * Set whether the slab mode box is hovered and trigger a repaint when the state changes.
     *
     * @param modeBoxHovered true if the mode box should be marked as hovered, false otherwise
     */
    public void setModeBoxHovered(boolean modeBoxHovered) {
        if (this.modeBoxHovered != modeBoxHovered) {
            this.modeBoxHovered = modeBoxHovered;
            redraw();
        }
    }

    /**
     * Sets the visual hover state of the slice label and schedules a repaint when the state changes.
     *
     * @param labelHovered true if the slice label should be marked as hovered, false otherwise
     */
    public void setLabelHovered(boolean labelHovered) {
        if (this.labelHovered != labelHovered) {
            this.labelHovered = labelHovered;
            redraw();
        }
    }

    /**
     * Update the hovered state of the top slab handle and schedule a repaint if the state changes.
     *
     * @param hovered true to mark the top handle as hovered, false otherwise
     */
    public void setTopHandleHovered(boolean hovered) {
        if (this.topHandleHovered != hovered) {
            this.topHandleHovered = hovered;
            redraw();
        }
    }

    /**
     * Sets whether the bottom slab handle is currently hovered and triggers a repaint if the state changes.
     *
     * @param hovered true to mark the bottom handle as hovered, false to unmark
     */
    public void setBottomHandleHovered(boolean hovered) {
        if (this.bottomHandleHovered != hovered) {
            this.bottomHandleHovered = hovered;
            redraw();
        }
    }


    /**
     * Set whether the center handle is currently hovered and schedule a repaint if the state changes.
     *
     * @param hovered true to mark the center handle as hovered, false to unmark it
     */
    public void setCenterHovered(boolean hovered) {
        if (this.centerHovered != hovered) {
            this.centerHovered = hovered;
            redraw();
        }
    }

    /**
     * Set the current slab mode index, update the viewer if present, and trigger a repaint when the value changes.
     *
     * If a `viewer` is attached, its slab mode is updated to the new index.
     *
     * @param modeIndex the new mode index (must correspond to an entry in the `modeNames` array)
     */
    public void setModeIndex(int modeIndex) {
        // modeIndex indexes modeNames while painting, so it must be 0, 1 or 2; the value is not
        // range-checked here.
        if (this.modeIndex != modeIndex) {
            this.modeIndex = modeIndex;
            redraw();

            if (viewer != null) {
                // update the viewer to display the new mode
                viewer.setSlabMode(modeIndex);
            }
        }
    }


    /**
     * Update the SlabSliderComponent's state from the attached ImageDisplayPanelStd.
     *
     * Queries the viewer (if present) for series information and updates visibility,
     * slice range, current slice, slab thickness, and slab mode. Also evaluates
     * spatial and orientation compatibility across images in the series and sets
     * the component's showSlab flag to indicate whether slab display should be enabled.
     *
     * If no valid viewer or image stack is available, the method hides the component
     * and resets slice and slab state to defaults.
     */
    public void syncWithViewer() {
        // The slider needs an image that belongs to a series; otherwise the else branch hides it
        // and resets the state.
        if (viewer != null && viewer.getImage() != null && viewer.getImage().getImageStack() != null) {
            boolean showSlab = true;

            // check license
            if (!DemoLicense.isFlagSet(16384)) {
                showSlab = false;
            }

            // check the settings
            DicomImage image = viewer.getImage();
            DataSet imageDataSet = image.getDataSet();
            Series slices = image.getImageStack();
            // Only a series of more than one image, with the slab slider enabled in the user
            // settings, shows the slider; a hidden slider never shows the slab.
            if (slices.getImageCount() > 1 && UserSettings.getInstance().isSlabSliderEnabled()) {
                // show the slider
                setVisible(true);
            } else {
                // hide the slider
                setVisible(false);
                showSlab = false;
            }

            // update properties
            setMinSlice(0);
            setMaxSlice(slices.getImageCount() - 1);
            setCurrentSlice(viewer.getImage().getPositionInSeries());
            setSlabThickness(viewer.getSlabSliceCount());
            setModeIndex(viewer.getSlabMode());

            // check conditions to show the slab slider
            int w = imageDataSet.getColumns();
            int h = imageDataSet.getRows();
            double spacingX = image.getPixelSpacingX();
            double spacingY = image.getPixelSpacingY();
            double thickness = image.getSliceThickness();
            double directionX = image.getDirectionX();
            double directionY = image.getDirectionY();
            double directionZ = image.getDirectionZ();
            // A spacing, thickness or direction equal to Double.MAX_VALUE is treated as not set;
            // the slab needs all of them.
            if (spacingX == Double.MAX_VALUE || spacingY == Double.MAX_VALUE || thickness == Double.MAX_VALUE
                    || directionX == Double.MAX_VALUE || directionY == Double.MAX_VALUE || directionZ == Double.MAX_VALUE) {
                showSlab = false;
            }

            double originX = image.getOriginX();
            double originY = image.getOriginY();
            double originZ = image.getOriginZ();
            // The same applies to the origin of the current image.
            if (originX == Double.MAX_VALUE || originY == Double.MAX_VALUE || originZ == Double.MAX_VALUE) {
                showSlab = false;
            }

            // A slab combines several images, so every image in the series must match the current
            // one: interpolation 0 or 1, spacing, thickness and direction within 0.001, and the
            // same rows and columns. The first mismatch stops the loop.
            if (showSlab) {
                for (int i = 0; i < slices.getImageCount(); i++) {
                    DicomImage slice = slices.getImage(i);
                    DataSet sliceDataSet = slice.getDataSet();
                    if (slice.getInterpolation() != 1 && slice.getInterpolation() != 0) {
                        showSlab = false;
                        break;
                    }

                    double newSpacingX = slice.getPixelSpacingX();
                    double newSpacingY = slice.getPixelSpacingY();
                    double newThickness = slice.getSliceThickness();
                    double newDirectionX = slice.getDirectionX();
                    double newDirectionY = slice.getDirectionY();
                    double newDirectionZ = slice.getDirectionZ();

                    if (Math.abs(newSpacingX - spacingX) > 0.001 || Math.abs(newSpacingY - spacingY) > 0.001 || Math.abs(newThickness - thickness) > 0.001
                            || Math.abs(newDirectionX - directionX) > 0.001 || Math.abs(newDirectionY - directionY) > 0.001 || Math.abs(newDirectionZ - directionZ) > 0.001) {
                        showSlab = false;
                        break;
                    }

                    int newW = sliceDataSet.getColumns();
                    int newH = sliceDataSet.getRows();
                    if (newW != w || newH != h) {
                        showSlab = false;
                        break;
                    }
                }
            }

            setShowSlab(showSlab);

        } else {
            // hide the slider and reset the state
            setVisible(false);
            setMinSlice(0);
            setMaxSlice(0);
            setCurrentSlice(0);
            // Thickness 1 also turns the slab off in the viewer when one is attached.
            setSlabThickness(1);
            setShowSlab(false);
        }
    }

    /**
     * Paint the slider according to the component's orientation.
     *
     * <p>Delegates rendering to paintLeft for orientation 0
     * and to paintRight for orientation 1.</p>
     *
     * @param g the graphics context to render onto
     */
    @Override
    protected void paintComponent(Graphics g) {
        // Orientation values other than 0 and 1 paint nothing.
        if (orientation == 0) {
            paintLeft(g);
        } else if (orientation == 1) {
            paintRight(g);
        }
    }

    /**
     * Render the slab slider when the component is oriented for left-aligned viewing.
     *
     * <p>Draws the slice track, center handle, optional slab range and its top/bottom handles,
     * the slice label and slab mode selector when appropriate. Visual state (hover/drag)
     * is reflected using component fields (hover flags, colors, stroke) and geometry fields
     * (trackX, trackTop, trackHeight, handleX, handleY, labelWidth, labelHeight, arrowSize).
     *
     * @param g the Graphics context used to paint the component
     */
    private void paintLeft(Graphics g) {
        // save the current values
        Graphics2D g2 = (Graphics2D) g;
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();
        Font oldFont = g2.getFont();

        // compute
        Dimension size = getSize();
        FontMetrics fontMetrics = g2.getFontMetrics(font);
        // The label shows a 1-based slice number; currentSlice 0 displays "1".
        String labelText = (currentSlice + 1) + "";
        String thicknessLabelText = "";
        // The second line appears only for an active slab: the thickness in mm from the viewer, or
        // the slice count when no viewer is attached.
        if (slabThickness > 1 && showSlab) {
            if (viewer != null) {
                thicknessLabelText = "(" + NumberFormatter.format(viewer.computeSlabThickness(), 1) + " mm)";
            } else {
                thicknessLabelText = "(" + slabThickness + ")";
            }
        }

        int margin = 1;
        int gap = 3;
        int labelTextWidth = fontMetrics.stringWidth(labelText);
        int thicknessLabelTextWidth = fontMetrics.stringWidth(thicknessLabelText);
        // The label box is as wide as the wider of its two lines; its height always reserves two
        // lines of ascent, even when the thickness line is empty.
        int textWidth = Math.max(labelTextWidth, thicknessLabelTextWidth);
        int textHeight = fontMetrics.getAscent();
        String modeTextLabel = modeNames[modeIndex];
        int modeTextWidth = fontMetrics.stringWidth(modeTextLabel);
        int totalTextWidth = 0;
        int totalTextHeight = fontMetrics.getAscent();
        // The mode box is sized for the widest mode name so it keeps its size when the mode
        // cycles; the current name is centered within it.
        for (int i = 0; i < modeNames.length; i++) {
            totalTextWidth = Math.max(totalTextWidth, fontMetrics.stringWidth(modeNames[i]));
        }
        int modeBoxMargin = 3;
        int modePadding = 3;
        int modeWidth = totalTextWidth + 2 * modePadding;
        int modeHeight = totalTextHeight + 2 * modePadding;

        labelWidth = textWidth + 2 * gap;
        labelHeight = textHeight * 2 + 2 * gap;
        // The track leaves half a label above slice 0 and, below the last slice, the larger of
        // half a label and the mode box with its margin, so the centered label and the mode box
        // stay inside. Example: ascent 12 gives labelHeight 30 and modeHeight 18; with height 300
        // the track is 300 - 2 - 15 - max(15, 21) = 262.
        trackHeight = size.height - 2 * margin - labelHeight / 2 - Math.max(labelHeight / 2, modeHeight + modeBoxMargin);
        // The track sits far enough from the left edge that neither the handle lines (arrowSize
        // wide) nor the mode box centered under the track are clipped.
        trackX = Math.max(arrowSize / 2, modeWidth / 2) + trackWidth / 2;
        trackTop = labelHeight / 2;
        // The label is centered right of the track, past the right half of the handle lines, with
        // its arrow pointing back at the track.
        handleX = trackX + arrowSize / 2 + labelWidth / 2;
        // Maps the slice index to a y position on the track, rounded to the nearest pixel.
        // Example: trackTop 15, trackHeight 200, slices 0..99, currentSlice 50 gives 15 + 200 / 99
        // * 50 + 0.5 = 116.5, so 116.
        handleY = (int)(trackTop + (double)trackHeight / (maxSlice - minSlice) * currentSlice + 0.5);
        modeBox.setFrame(trackX - modeWidth / 2, trackTop + trackHeight + modeBoxMargin, modeWidth, modeHeight);

        // draw track background
        g2.setColor(getBackground());
        // Clears one pixel beyond the outline on every side so the track stands out against the
        // image beneath.
        g2.fillRect(trackX - trackWidth / 2 - 1, trackTop - 1, trackWidth + 2, trackHeight + 2);

        // draw the track
        g2.setColor(getForeground());
        g2.drawRect(trackX - trackWidth / 2, trackTop, trackWidth, trackHeight);

        // draw center handle
        g2.setColor(getForeground());
        centerLine.setLine(trackX - arrowSize / 2, handleY, trackX + arrowSize / 2, handleY);
        if (centerHovered) {
            g2.setStroke(thickStroke);
        } else {
            g2.setStroke(oldStroke);
        }
        g2.draw(centerLine);
        g2.setStroke(oldStroke);

        // draw slab selection
        if (showSlab) {
            // The slab is centered on the current slice; thickness 5 at slice 10 covers slices 8
            // to 12.
            int start = currentSlice - slabThickness / 2;
            int end = currentSlice + slabThickness / 2;
            if (end - start < slabThickness - 1) {
                start--;
            }
            // Near the ends of the series the drawn range is clipped to minSlice..maxSlice, so the
            // shaded area can be shorter than the thickness.
            int realStart = Math.max(minSlice, start);
            int realEnd = Math.min(maxSlice, end);
            int realStartY = (int)(trackTop + (double)trackHeight / (maxSlice - minSlice) * realStart + 0.5);
            int realEndY = (int)(trackTop + (double)trackHeight / (maxSlice - minSlice) * realEnd + 0.5);
            // Same color as the edges at half alpha, so the track and center line stay visible
            // under the shading.
            g2.setColor(new Color(slabColor.getRed(), slabColor.getGreen(), slabColor.getBlue(), 128));
            g2.fillRect(trackX - arrowSize / 2, realStartY, arrowSize, realEndY - realStartY);

            // draw top slab handle
            topLine.setLine(trackX - arrowSize / 2, realStartY, trackX + arrowSize / 2, realStartY);
            g2.setColor(slabColor);
            if (topHandleHovered) {
                g2.setStroke(thickStroke);
            } else {
                g2.setStroke(oldStroke);
            }
            g2.draw(topLine);

            // draw bottom slab handle
            g2.setColor(edgeColor);
            bottomLine.setLine(trackX - arrowSize / 2, realEndY, trackX + arrowSize / 2, realEndY);
            if (bottomHandleHovered) {
                g2.setStroke(thickStroke);
            } else {
                g2.setStroke(oldStroke);
            }
            g2.draw(bottomLine);
        }
        g2.setStroke(oldStroke);

        // draw slab mode selection
        if (slabThickness > 1 && showSlab) {
            setFont(font);
            if (modeBoxHovered) {
                g2.setColor(getForeground());
                g2.fill(modeBox);
                g2.setColor(getBackground());
                g2.drawString(modeTextLabel, modeBox.x + modePadding + (totalTextWidth - modeTextWidth) / 2, modeBox.y + modePadding + fontMetrics.getAscent());
            } else {
                g2.setColor(getBackground());
                g2.fill(modeBox);
                g2.setColor(getForeground());
                g2.draw(modeBox);
                g2.drawString(modeTextLabel, modeBox.x + modePadding + (totalTextWidth - modeTextWidth) / 2, modeBox.y + modePadding + fontMetrics.getAscent());
            }
        }

        // draw the slice/thickness label background
        if (labelHovered) {
            g2.setColor(hoverColor);
        } else {
            g2.setColor(getForeground());
        }
        labelRect.setRect(handleX - labelWidth / 2, handleY - labelHeight / 2, labelWidth, labelHeight);
        arrowPolygon.reset();
        arrowPolygon.addPoint(handleX - labelWidth / 2 - arrowSize / 2, handleY);
        arrowPolygon.addPoint(handleX - labelWidth / 2, handleY - labelHeight / 2);
        arrowPolygon.addPoint(handleX - labelWidth / 2, handleY + labelHeight / 2);
        g2.fill(labelRect);
        g2.fill(arrowPolygon);

        // draw the slice label
        g2.setColor(getForeground());
        setFont(font);
        // Text is drawn in black on the white or hover-colored label background.
        g2.setColor(Color.BLACK);
        g2.drawString(labelText, handleX - labelWidth / 2 + gap + (textWidth - labelTextWidth) / 2, handleY - labelHeight / 2 + gap + fontMetrics.getAscent());
        if (!thicknessLabelText.isEmpty()) {
            g2.drawString(thicknessLabelText, handleX - labelWidth / 2 + gap + (textWidth - thicknessLabelTextWidth) / 2, handleY - labelHeight / 2 + gap + fontMetrics.getAscent() + fontMetrics.getAscent());
        }

        // restore
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
        g2.setFont(oldFont);
    }

    /**
     * Paints the right-hand variant of the slider.
     *
     * Renders the track, slice/slab handles, slice label, optional slab range fill,
     * and the slab mode selector according to the component's current state
     * (minSlice, maxSlice, currentSlice, slabThickness, showSlab, orientation, etc.).
     *
     * @param g the Graphics context to paint into
     */
    private void paintRight(Graphics g) {
        // save the current values
        Graphics2D g2 = (Graphics2D) g;
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();
        Font oldFont = g2.getFont();

        // compute
        Dimension size = getSize();
        FontMetrics fontMetrics = g2.getFontMetrics(font);
        String labelText = (currentSlice + 1) + "";
        String thicknessLabelText = "";
        if (slabThickness > 1 && showSlab) {
            if (viewer != null) {
                thicknessLabelText = "(" + NumberFormatter.format(viewer.computeSlabThickness(), 1) + " mm)";
            } else {
                thicknessLabelText = "(" + slabThickness + ")";
            }
        }

        int margin = 1;
        int gap = 3;
        int labelTextWidth = fontMetrics.stringWidth(labelText);
        int thicknessLabelTextWidth = fontMetrics.stringWidth(thicknessLabelText);
        int textWidth = Math.max(labelTextWidth, thicknessLabelTextWidth);
        int textHeight = fontMetrics.getAscent();
        int modeBoxMargin = 3;

        String modeTextLabel = modeNames[modeIndex];
        int modeTextWidth = fontMetrics.stringWidth(modeTextLabel);
        int totalTextWidth = 0;
        int totalTextHeight = fontMetrics.getAscent();
        for (int i = 0; i < modeNames.length; i++) {
            totalTextWidth = Math.max(totalTextWidth, fontMetrics.stringWidth(modeNames[i]));
        }
        int modePadding = 3;
        int modeWidth = totalTextWidth + 2 * modePadding;
        int modeHeight = totalTextHeight + 2 * modePadding;

        labelWidth = textWidth + 2 * gap;
        labelHeight = textHeight * 2 + 2 * gap;
        trackHeight = size.height - 2 * margin - labelHeight / 2 - Math.max(labelHeight / 2, modeHeight + modeBoxMargin);
        // Mirror of the left layout: the track is set in from the right edge by half the wider of
        // the handle lines and the mode box.
        trackX = Math.min(size.width - arrowSize / 2, size.width - modeWidth / 2) - trackWidth / 2;
        trackTop = labelHeight / 2;
        // Here the label sits left of the track, and its arrow points right toward it.
        handleX = trackX - arrowSize / 2 - labelWidth / 2;
        handleY = (int)(trackTop + (double)trackHeight / (maxSlice - minSlice) * currentSlice + 0.5);
        modeBox.setFrame(trackX - modeWidth / 2, trackTop + trackHeight + modeBoxMargin, modeWidth, modeHeight);

        // draw track background
        g2.setColor(getBackground());
        g2.fillRect(trackX - trackWidth / 2 - 1, trackTop - 1, trackWidth + 2, trackHeight + 2);

        // draw the track
        g2.setColor(getForeground());
        g2.drawRect(trackX - trackWidth / 2, trackTop, trackWidth, trackHeight);

        // draw center handle
        g2.setColor(getForeground());
        centerLine.setLine(trackX - arrowSize / 2, handleY, trackX + arrowSize / 2, handleY);
        g2.draw(centerLine);

        // draw slab selection
        if (showSlab) {
            int start = currentSlice - slabThickness / 2;
            int end = currentSlice + slabThickness / 2;
            if (end - start < slabThickness - 1) {
                start--;
            }
            int realStart = Math.max(minSlice, start);
            int realEnd = Math.min(maxSlice, end);
            int realStartY = (int)(trackTop + (double)trackHeight / (maxSlice - minSlice) * realStart + 0.5);
            int realEndY = (int)(trackTop + (double)trackHeight / (maxSlice - minSlice) * realEnd + 0.5);
            g2.setColor(new Color(slabColor.getRed(), slabColor.getGreen(), slabColor.getBlue(), 128));
            g2.fillRect(trackX - arrowSize / 2, realStartY, arrowSize, realEndY - realStartY);

            // draw top slab handle
            topLine.setLine(trackX - arrowSize / 2, realStartY, trackX + arrowSize / 2, realStartY);
            g2.setColor(slabColor);
            if (topHandleHovered) {
                g2.setStroke(thickStroke);
            } else {
                g2.setStroke(oldStroke);
            }
            g2.draw(topLine);

            // draw bottom slab handle
            g2.setColor(edgeColor);
            bottomLine.setLine(trackX - arrowSize / 2, realEndY, trackX + arrowSize / 2, realEndY);
            if (bottomHandleHovered) {
                g2.setStroke(thickStroke);
            } else {
                g2.setStroke(oldStroke);
            }
            g2.draw(bottomLine);
        }
        g2.setStroke(oldStroke);

        // draw slab mode selection
        if (slabThickness > 1 && showSlab) {
            setFont(font);
            if (modeBoxHovered) {
                g2.setColor(getForeground());
                g2.fill(modeBox);
                g2.setColor(getBackground());
                g2.drawString(modeTextLabel, modeBox.x + modePadding + (totalTextWidth - modeTextWidth) / 2, modeBox.y + modePadding + fontMetrics.getAscent());
            } else {
                g2.setColor(getBackground());
                g2.fill(modeBox);
                g2.setColor(getForeground());
                g2.draw(modeBox);
                g2.drawString(modeTextLabel, modeBox.x + modePadding + (totalTextWidth - modeTextWidth) / 2, modeBox.y + modePadding + fontMetrics.getAscent());
            }
        }

        // draw the slice/thickness label background
        if (labelHovered) {
            g2.setColor(hoverColor);
        } else {
            g2.setColor(getForeground());
        }
        labelRect.setRect(handleX - labelWidth / 2, handleY - labelHeight / 2, labelWidth, labelHeight);
        arrowPolygon.reset();
        arrowPolygon.addPoint(handleX + labelWidth / 2 + arrowSize / 2, handleY);
        arrowPolygon.addPoint(handleX + labelWidth / 2, handleY - labelHeight / 2);
        arrowPolygon.addPoint(handleX + labelWidth / 2, handleY + labelHeight / 2);
        g2.fill(labelRect);
        g2.fill(arrowPolygon);

        // draw the slice label
        g2.setColor(getForeground());
        setFont(font);
        g2.setColor(Color.BLACK);
        g2.drawString(labelText, handleX - labelWidth / 2 + gap + (textWidth - labelTextWidth) / 2, handleY - labelHeight / 2 + gap + fontMetrics.getAscent());
        if (!thicknessLabelText.isEmpty()) {
            g2.drawString(thicknessLabelText, handleX - labelWidth / 2 + gap + (textWidth - thicknessLabelTextWidth) / 2, handleY - labelHeight / 2 + gap + fontMetrics.getAscent() + fontMetrics.getAscent());
        }

        // restore
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
        g2.setFont(oldFont);
    }

    /**
     * Events the slider does not handle are re-dispatched to the parent with coordinates converted
     * into the parent's space, so the panel beneath reacts as if the slider were not there.
     */
    private void forwardEvent(MouseEvent e) {
        Container parent = getParent();
        if (parent != null) {
            parent.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, parent));
        }
    }

    /**
     * Handles mouse click events for the slab slider.
     *
     * When a mouse click is double-click:
     * - if over the top or bottom slab handle, attempts to execute the "navigateSetSlabParameters" screen action;
     * - otherwise, if over the center handle, resets slab thickness to 1 and consumes the event;
     * - otherwise, if over the slice label, attempts to execute the "navigateToFrameSelSeries" screen action.
     *
     * If the pointer is over the slice label, the top or bottom handle or the mode box, the event is consumed;
     * otherwise, unless already consumed, the event is forwarded to the parent for further handling.
     *
     * @param e the detected mouse event for the click
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        boolean processed = false;

        // get the screen panel
        ScreenDisplayPanel screen = viewer != null ? viewer.getDisplayModel().getStudyPanel().getParentPanel() : null;

        // Only double-clicks trigger actions; single clicks on the label, a slab edge or the mode
        // box are consumed without effect here.
        if (e.getClickCount() == 2) {
            if (topHandleHovered || bottomHandleHovered) {
                ScreenAction action = screen != null ? screen.getParentPanel().getActionsManager().getAction("navigateSetSlabParameters") : null;
                if (action != null) {
                    ViewerActionsManager.performAction(action, this, null);
                }

            } else if (centerHovered) {
                // Thickness 1 turns the slab off in the viewer. A single click on the center
                // handle is forwarded to the parent.
                setSlabThickness(1);
                processed = true;

            } else if (labelHovered) {
                ScreenAction action = screen != null ? screen.getParentPanel().getActionsManager().getAction("navigateToFrameSelSeries") : null;
                if (action != null) {
                    ViewerActionsManager.performAction(action, this, null);
                }
            }
        }

        // if the label, a slab handle or the mode box is hovered consume the event, otherwise forward it
        if (labelHovered || topHandleHovered || bottomHandleHovered || modeBoxHovered) {
            processed = true;
        }

        if (!processed) {
            forwardEvent(e);
        }
    }

    /**
     * Handle a mouse press on the slab slider, initiating the appropriate drag or interaction based on where the press occurred.
     *
     * If the press is on the slice label, start label dragging; if on the top or bottom slab handle, start thickness dragging/edge dragging;
     * if on the center handle, start center dragging; if on the mode box, cycle to the next slab mode. If the event is not handled here it is forwarded to the parent.
     *
     * @param e the mouse event describing the press
     */
    @Override
    public void mousePressed(MouseEvent e) {
        boolean processed = false;

        // select the viewer in the screen
        if (viewer != null) {
            ScreenDisplayPanel screen = viewer.getDisplayModel().getStudyPanel().getParentPanel();
            // A press anywhere on the slider first selects its viewer on the screen, even when the
            // press is then forwarded.
            screen.setSelectedPanel(viewer);
        }

        // reset flags
        labelDragging = false;
        thicknessDragging = false;
        thicknessEdgeDragging = false;
        centerDragging = false;

        if (labelHovered) {
            labelDragging = true;
            processed = true;

        } else if (topHandleHovered || bottomHandleHovered) {
            thicknessDragging = true;
            thicknessEdgeDragging = true;
            processed = true;

        } else if (centerHovered) {
            centerDragging = true;
            processed = true;

        } else if (modeBoxHovered) {
            // Cycles MIP, AVG, MinIP and back to MIP; the modulus matches the three entries of
            // modeNames.
            setModeIndex((getModeIndex() + 1) % 3);
            processed = true;

        }

        if (!processed) {
            forwardEvent(e);
        }
    }

    /**
     * Handle a mouse release by clearing dragging flags and forwarding the event if not consumed.
     *
     * Resets labelDragging, thicknessDragging, thicknessEdgeDragging, and centerDragging to false.
     * If the event is not marked as consumed, forwards it to this component's parent via {@link #forwardEvent(MouseEvent)}.
     *
     * @param e the mouse event to process
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        boolean processed = false;

        // reset flags
        labelDragging = false;
        thicknessDragging = false;
        thicknessEdgeDragging = false;
        centerDragging = false;

        // processed is never set here, so every release is forwarded after the drag flags are
        // cleared.
        if (!processed) {
            forwardEvent(e);
        }
    }

    /**
     * Called when the mouse cursor enters the component; this implementation performs no action.
     *
     * @param e the mouse event describing the enter action
     */
    @Override
    public void mouseEntered(MouseEvent e) {

    }

    /**
     * Resets hover state when the mouse exits the component.
     *
     * Clears label hover, top handle hover, bottom handle hover
     * and mode box hover flags so the component does not show hover visuals.
     *
     * @param e the mouse event that triggered the exit (unused)
     */
    @Override
    public void mouseExited(MouseEvent e) {
        setLabelHovered(false);
        setTopHandleHovered(false);
        setBottomHandleHovered(false);
        setModeBoxHovered(false);
    }

    /**
     * Handle mouse dragging interactions for the slab slider.
     *
     * Processes dragging actions for the label (slice index), center handle,
     * and slab thickness handles by updating current slice or slab thickness.
     * If the pointer is hovering over the label, top/bottom handles, or mode box,
     * the event is consumed; otherwise the event is forwarded to the parent.
     *
     * @param e the mouse event triggered by dragging
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        boolean processed = false;

        if (labelDragging || centerDragging) {
            // Inverse of the slice-to-y mapping used in painting, rounded and then clamped to the
            // slice range. Example: trackTop 15, trackHeight 200, slices 0..99, y 115 gives 100 /
            // 200 * 99 + 0.5 = 50.
            int slice = (int)((double)(e.getY() - trackTop) / trackHeight * (maxSlice - minSlice) + minSlice + 0.5);
            slice = Math.max(minSlice, slice);
            slice = Math.min(maxSlice, slice);
            setCurrentSlice(slice);
            processed = true;

        } else if (thicknessDragging || thicknessEdgeDragging) {
            // The pointer y is clamped to the track ends first, so the thickness cannot grow from
            // positions beyond the track.
            int slice = e.getY();
            if (slice < trackTop) {
                slice = trackTop;
            }
            if (slice > trackTop + trackHeight) {
                slice = trackTop + trackHeight;
            }
            // Thickness is twice the pointer's distance from the center handle, because the slab
            // extends equally above and below it, converted from pixels to slices. Example:
            // trackHeight 200, slices 0..99, pointer 20 px from handleY gives 40 / 200 * 99 + 0.5
            // = 20.3, truncated to 20.
            int thickness = (int)((double)Math.abs((handleY - slice) * 2) / trackHeight * (maxSlice - minSlice) + 0.5);
            if (thickness < 1) {
                thickness = 1;
            }
            // Dragging yields only odd counts so the slab can center on the current slice; the 20
            // from the example becomes 21. The cap to the image count below can still leave an
            // even value.
            if (thickness % 2 == 0) {
                thickness++;
            }
            // The slab never spans more images than the series holds, e.g. 21 becomes 15 for a
            // 15-image series.
            if (viewer != null && viewer.getImage() != null) {
                Series series = viewer.getImage().getImageStack();
                if (series != null && thickness > series.getImageCount()) {
                    thickness = series.getImageCount();
                }
            }

            setSlabThickness(thickness);
            processed = true;
        }

        // if the label, a slab handle or the mode box is hovered consume the event, otherwise forward it
        if (labelHovered || topHandleHovered || bottomHandleHovered || modeBoxHovered) {
            processed = true;
        }

        if (!processed) {
            forwardEvent(e);
        }
    }

    /**
     * Update hover state and cursor feedback based on the mouse position.
     *
     * When the pointer moves over the label, top, bottom or center slab handles,
     * or the mode box, sets the corresponding hover flags and updates the cursor.
     * If the hovered region changes, schedules a repaint. If the event is not
     * handled by this component, forwards the event to the parent container.
     *
     * @param e the mouse event containing the current pointer coordinates
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        boolean processed = false;
        int margin = 4;

        boolean labelHovered = false;
        boolean topHandleHovered = false;
        boolean bottomHandleHovered = false;
        boolean centerHovered = false;
        boolean modeBoxHovered = false;
        Cursor cursor = Cursor.getDefaultCursor();

        // The lines have no width, so an 8 x 8 box around the pointer (margin 4 on each side)
        // gives them a hit tolerance. All hit shapes are those of the last paint.
        Rectangle2D.Float mouseRect = new Rectangle2D.Float(e.getX() - margin, e.getY() - margin, margin * 2, margin * 2);
        // Checks run in this order: label, top edge, bottom edge, center, mode box, and the first
        // hit wins. At thickness 1 the slab lines lie on the center line, so while the slab is
        // shown a hit there counts as an edge, not the center.
        if (labelRect.contains(e.getX(), e.getY()) || arrowPolygon.contains(e.getX(), e.getY())) {
            labelHovered = true;
            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
            processed = true;
        } else if (showSlab && topLine.intersects(mouseRect)) {
            // Either slab line sets both hover flags, so both edges are drawn thick together and
            // either one starts the same symmetric thickness drag.
            topHandleHovered = true;
            bottomHandleHovered = true;
            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
            processed = true;
        } else if (showSlab && bottomLine.intersects(mouseRect)) {
            topHandleHovered = true;
            bottomHandleHovered = true;
            cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
            processed = true;
        } else if (centerLine.intersects(mouseRect)) {
            centerHovered = true;
            cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
            processed = true;
        } else if (showSlab && modeBox.contains(e.getX(), e.getY())) {
            modeBoxHovered = true;
            processed = true;
        }

        setLabelHovered(labelHovered);
        setTopHandleHovered(topHandleHovered);
        setBottomHandleHovered(bottomHandleHovered);
        setCenterHovered(centerHovered);
        setModeBoxHovered(modeBoxHovered);
        setCursor(cursor);

        if (!processed) {
            forwardEvent(e);
        }
    }


    /**
     * Called when the attached viewer's displayed image changes; refreshes the slider to reflect the new image.
     *
     * @param view    the ImagePanel that reported the change
     * @param oldImage the previously displayed DicomImage
     * @param newImage the newly displayed DicomImage
     */
    @Override
    public void onImageChanged(ImagePanel view, DicomImage oldImage, DicomImage newImage) {
        syncWithViewer();
    }

    /**
     * Called when an ImagePanel has changed.
     *
     * This slider component reacts only to image changes (see onImageChanged); this method is intentionally empty.
     *
     * @param view the ImagePanel that changed
     */
    @Override
    public void onPanelChanged(ImagePanel view) {
        // nothing to do
    }

    /**
     * Called when an ImagePanel is removed; this slider does not react to it.
     *
     * @param view the ImagePanel that was removed
     */
    @Override
    public void onPanelRemoved(ImagePanel view) {
        // nothing to do
    }
}
