/*
 * Keeps a print sheet as a page in millimetres with margins, a grid of image cells, and an
 * optional header and footer, each of which can have text and an image. The same settings drive
 * two outputs: a scaled on-screen preview that fits inside the controller container, and a
 * Printable page drawn in points. Most setters first check whether the value changed. If it did,
 * they refit the panel, which runs layoutCells, then repaint and notify the weakly held
 * ImageBoxRenderer listeners. Header and footer placeholders are filled from the data set of the
 * first cell that has an image. The cells list is the shared state that layout, painting and
 * printing all walk in row-major order.
 */
package imageviewer.print;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.UserSettings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

import elrono.util.NumberFormatter;
import elrono.util.StringUtil;
import elrono.cadmarker.OverlayPainter;
import elrono.dataset.DataSet;
import elrono.dicom.DateFormatter;
import elrono.dicom.TimeFormatter;
import elrono.model.DicomImage;

/**
 * Acts as a Swing preview component and also as the Printable handed to printing.
 */
public class PrintLayoutPanel extends JPanel implements Printable {
    
    /**
     * Page size in millimetres, A4 portrait by default. getOrientation works it out from which
     * side is longer.
     */
    protected double pageWidth = 210;
    protected double pageHeight = 297;
    protected Color backgroundColor = Color.WHITE;
    
    /**
     * Only reported to listeners through fireBorderChanged and named by getBorderColorName; the
     * painting code here never reads it.
     */
    protected Color borderColor = Color.WHITE;
    
    /**
     * Margins are in millimetres. The preview scales them to pixels by the panel height or width;
     * print takes them from the PageFormat built in getPageFormat.
     */
    protected double marginTop = 5;
    protected double marginBottom = 5;

    protected double marginLeft = 5;
    protected double marginRight = 5;
    
    /**
     * These print options are plain values. Their setters store them without a change check, a
     * repaint or a listener call; copySettings and the getters pass them on.
     */
    private String interpolation = "CUBIC";
    private String smoothing = "SMOOTH";
    private int rotation = 0;
    private int resolution = 300;
    private String scaleMode = "NO";
    private String note = "";
    
    
    /**
     * Grid size. After layoutCells runs, cells holds exactly rows*columns ImagePanel entries in
     * row-major order.
     */
    protected int rows = 3;
    protected int columns = 2;
    protected ArrayList cells = new ArrayList();
    
    protected boolean headerVisible = false;
    protected Font headerFont = new Font("Dialog", Font.PLAIN, 12);
    protected Color headerColor = Color.BLACK;
    protected String headerText = "Sample sheet header (please modify)";
    protected boolean headerImageVisible = false;
    /**
     * Target height of the header image on paper, in millimetres.
     */
    protected double headerImageSize = 10;
    protected String headerImagePath = "";
    /**
     * Cache filled by loadHeaderImage on first paint or print. setHeaderImagePath clears it so the
     * new file is read.
     */
    protected BufferedImage headerImage = null;
    
    protected boolean footerVisible = false;
    protected Font footerFont = new Font("Dialog", Font.PLAIN, 12);
    protected Color footerColor = Color.BLACK;
    protected String footerText = "Sample sheet footer (please modify)";
    protected boolean footerImageVisible = false;
    /**
     * Target height of the footer image on paper, in millimetres.
     */
    protected double footerImageSize = 10;
    protected String footerImagePath = "";
    /**
     * Footer counterpart of headerImage, cleared when the footer path changes.
     */
    protected BufferedImage footerImage = null;
    
    protected ImageViewer viewer;
    /**
     * The container this panel centres and scales itself into. Every fitToContainer call made by
     * the setters uses it.
     */
    protected PrintLayoutPanel2 controller;
    
    /**
     * No cells exist yet. They are created the first time layoutCells runs, which happens through
     * fitToContainer or setGrid.
     */
    public PrintLayoutPanel(ImageViewer viewer, PrintLayoutPanel2 controller) {
        this.viewer = viewer;
        this.controller = controller;
    }
    
    public void setupPanel() {
        // A null layout is needed because layoutCells places each cell's scroll pane at absolute
        // pixel positions.
        setLayout(null);
        // The red line outlines the page edge in the preview only; print does not draw it.
        setBorder(BorderFactory.createLineBorder(Color.RED, 3));
        setBackgroundColor(backgroundColor);
    }
    
    public void copySettings(PrintLayoutPanel source) {
        // Page size and margins are copied before the grid so the final layoutCells sees the final
        // geometry. Each setter acts only when the value differs, so settings equal to this
        // panel's own values cause no refit and no notification. Cell images are not copied.
        setPageSize(source.pageWidth, source.pageHeight);
        setBackgroundColor(source.backgroundColor);
        setBorderColor(source.borderColor);
        setMargins(source.marginLeft, source.marginRight, source.marginTop, source.marginBottom);
        setGrid(source.rows, source.columns);
        setInterpolation(source.interpolation);
        setSmoothing(source.smoothing);
        setRotation(source.rotation);
        setResolution(source.resolution);
        setScaleMode(source.scaleMode);
        setNote(source.note);
        // header and footer:
        setHeaderVisible(source.headerVisible);
        setHeaderFont(source.headerFont);
        setHeaderColor(source.headerColor);
        setHeaderText(source.headerText);
        setHeaderImageVisible(source.headerImageVisible);
        setHeaderImageSize(source.headerImageSize);
        setHeaderImagePath(source.headerImagePath);
        setFooterVisible(source.footerVisible);
        setFooterFont(source.footerFont);
        setFooterColor(source.footerColor);
        setFooterText(source.footerText);
        setFooterImageVisible(source.footerImageVisible);
        setFooterImageSize(source.footerImageSize);
        setFooterImagePath(source.footerImagePath);
    }
    
    public PrintLayoutPanel copy() {
        // The copy shares the viewer and controller. Its cells are new empty ones created by the
        // layout that the copied setters trigger.
        PrintLayoutPanel copy = new PrintLayoutPanel(viewer, controller);
        copy.copySettings(this);
        return copy;
    }
    
    
    
    public PrintLayoutPanel2 getController() {
        return controller;
    }
    
    /**
     * Converts the millimetre page into points, where 1/25.4 gives inches and 72 gives points.
     * Default A4 portrait is 595.28 x 841.89 pt, and a 5 mm margin is 14.17 pt.
     */
    public PageFormat getPageFormat() {
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        // In landscape the Paper is described in its portrait frame, so page height and width
        // change places. The top margin becomes the imageable x and the left margin becomes y. For
        // 297 x 210 mm the paper is 595.28 x 841.89 pt, and the imageable width is 210 minus the
        // top and bottom margins.
        if (getOrientation() == 1) {
            format.setOrientation(PageFormat.LANDSCAPE);
            // landscape: paper is described with width and height swapped
            paper.setSize(getHeightInches()*72, getWidthInches()*72);
            paper.setImageableArea(getMarginTop()*(1/25.4d)*72, getMarginLeft()*(1/25.4d)*72, 
                    (getPageHeight()-getMarginTop()-getMarginBottom())*(1/25.4d)*72, 
                    (getPageWidth()-getMarginLeft()-getMarginRight())*(1/25.4d)*72);
        } else {
            format.setOrientation(PageFormat.PORTRAIT);
            paper.setSize(getWidthInches()*72, getHeightInches()*72);
            paper.setImageableArea(getMarginLeft()*(1/25.4d)*72, getMarginTop()*(1/25.4d)*72, 
                    (getPageWidth()-getMarginLeft()-getMarginRight())*(1/25.4d)*72, 
                    (getPageHeight()-getMarginTop()-getMarginBottom())*(1/25.4d)*72);
        }
        format.setPaper(paper);
        return format;
    }
    
    
    /**
     * Returns page orientation (0 = portrait, 1 = landscape)
     */
    public int getOrientation() {
        // A square page, with equal sides, counts as portrait. getOrientationName uses the same
        // test.
        if (pageHeight >= pageWidth) {
            return 0;
        } else {
            return 1;
        }
    }
    
    
    /**
     * Returns page orientation name
     */
    public String getOrientationName() {
        if (pageHeight >= pageWidth) {
            return "PORTRAIT";
        } else {
            return "LANDSCAPE";
        }
    }
    
    
    /**
     * Return page width in mm
     */
    public double getPageWidth() {
        return pageWidth;
    }
    
    /**
     * Returns page height in mm
     */
    public double getPageHeight() {
        return pageHeight;
    }
    
    
    public double getWidthInches() {
        // 25.4 mm per inch, so 210 mm gives 8.27 in.
        return pageWidth * (1/25.4d);
    }
    
    
    public double getHeightInches() {
        return pageHeight * (1/25.4d);
    }
    
    
    public int getStandardPaperIndex() {
        // Sorts the two sides so orientation does not matter; 279.4 x 215.9 matches like 215.9 x
        // 279.4.
        double small = pageWidth;
        double large = pageHeight;
        if (small > large) {
            double tmp = small;
            small = large;
            large = tmp;
        }
        // Each side must be within 0.01 mm of the preset. 8.5 x 11 in is 215.9 x 279.4 mm and
        // gives index 1; any other size returns -1.
        double epsilon = 0.01; // page format error in mm
        if (NumberFormatter.isClose(small, 8.0*25.4, epsilon) && NumberFormatter.isClose(large, 10.0*25.4, epsilon)) {
            return 0;
        } else if (NumberFormatter.isClose(small, 8.5*25.4, epsilon) && NumberFormatter.isClose(large, 11.0*25.4, epsilon)) {
            return 1;
        } else if (NumberFormatter.isClose(small, 10.0*25.4, epsilon) && NumberFormatter.isClose(large, 12.0*25.4, epsilon)) {
            return 2;
        } else if (NumberFormatter.isClose(small, 10.0*25.4, epsilon) && NumberFormatter.isClose(large, 14.0*25.4, epsilon)) {
            return 3;
        } else if (NumberFormatter.isClose(small, 11.0*25.4, epsilon) && NumberFormatter.isClose(large, 14.0*25.4, epsilon)) {
            return 4;
        } else if (NumberFormatter.isClose(small, 11.0*25.4, epsilon) && NumberFormatter.isClose(large, 17.0*25.4, epsilon)) {
            return 5;
        } else if (NumberFormatter.isClose(small, 14.0*25.4, epsilon) && NumberFormatter.isClose(large, 14.0*25.4, epsilon)) {
            return 6;
        } else if (NumberFormatter.isClose(small, 14.0*25.4, epsilon) && NumberFormatter.isClose(large, 17.0*25.4, epsilon)) {
            return 7;
        } else if (NumberFormatter.isClose(small, 24.0*10, epsilon) && NumberFormatter.isClose(large, 24.0*10, epsilon)) {
            return 8;
        } else if (NumberFormatter.isClose(small, 24.0*10, epsilon) && NumberFormatter.isClose(large, 30.0*10, epsilon)) {
            return 9;
        } else if (NumberFormatter.isClose(small, 210.0, epsilon) && NumberFormatter.isClose(large, 297.0, epsilon)) {
            return 10;
        } else if (NumberFormatter.isClose(small, 297.0, epsilon) && NumberFormatter.isClose(large, 420.0, epsilon)) {
            return 11;
        } else {
            return -1;
        }
    }
    
    
    public String getPaperName() {
        // Index -1, a non-standard size, also falls through to "A4". The name therefore does not
        // round-trip for custom page sizes.
        switch (getStandardPaperIndex()) {
            case 0: return "8INX10IN";
            case 1: return "8_5INX11IN";
            case 2: return "10INX12IN";
            case 3: return "10INX14IN";
            case 4: return "11INX14IN";
            case 5: return "11INX17IN";
            case 6: return "14INX14IN";
            case 7: return "14INX17IN";
            case 8: return "24CMX24CM";
            case 9: return "24CMX30CM";
            case 10: return "A4";
            case 11: return "A3";
            default: return "A4";
        }
    }
    
    public Color getBackgroundColor() {
        return backgroundColor;
    }
    
    public String getBackgroundColorName() {
        // Only exact black is named BLACK; every other colour is reported as WHITE.
        if (StringUtil.areEqual(backgroundColor, Color.BLACK)) {
            return "BLACK";
        } else {
            return "WHITE";
        }
    }
    
    public double getMarginTop() {
        return marginTop;
    }
    
    public double getMarginBottom() {
        return marginBottom;
    }
    
    public double getMarginLeft() {
        return marginLeft;
    }
    
    public double getMarginRight() {
        return marginRight;
    }
    
    
    public int getRows() {
        return rows;
    }
    
    public int getColumns() {
        return columns;
    }
    
    
    public String getLayoutSpec() {
        // Columns come first, then rows. Two columns by three rows gives STANDARD\2,3, since the
        // Java literal holds a single backslash.
        return "STANDARD\\"+columns+","+rows;
    }
    
    
    /**
     * Scans in row-major order and returns the first cell with an image. paintComponent and print
     * take the placeholder data set from it. Returns null when every cell is empty.
     */
    public ImagePanel findFirstImageCell() {
        for (int i = 0; i < cells.size(); i++) {
            if (((ImagePanel)cells.get(i)).getImage() != null) {
                return ((ImagePanel)cells.get(i));
            }
        }
        return null;
    }
    
    
    /**
     * Renders one cell into a viewport sized to that cell in millimetres. Header and footer
     * heights are not subtracted. A4 with 5 mm margins in a 2 x 3 grid gives (210-10)/2 = 100 mm
     * by (297-10)/3 = 95.67 mm. An index at or past the end returns null.
     */
    public RenderedImage renderCell(int index) {
        if (cells != null && index < cells.size()) {
            double cellWidthMM = ((getPageWidth() - getMarginLeft()-getMarginRight())/getColumns());
            double cellHeightMM = ((getPageHeight()-getMarginTop()-getMarginBottom())/getRows());
            Rectangle2D.Double virtualViewport = new Rectangle2D.Double(0, 0, cellWidthMM, cellHeightMM);
            BufferedImage img = ((ImagePanel)cells.get(index)).renderViewport(virtualViewport, true, true);
            return img;
        }
        return null;
    }
    
    
    /**
     * Returns true if no images are assigned to any of the cells
     */
    public boolean isEmpty() {
        // An empty cells list also counts as empty and returns true.
        for (int i = 0; i < cells.size(); i++) {
            if (((ImagePanel)cells.get(i)).getImage() != null) {
                return false;
            }
        }
        return true;
    }
    
    public String getInterpolation() {
        return interpolation;
    }
    
    public String getSmoothing() {
        return smoothing;
    }
    
    public Color getBorderColor() {
        return borderColor;
    }
    
    public String getBorderColorName() {
        if (StringUtil.areEqual(borderColor, Color.BLACK)) {
            return "BLACK";
        } else {
            return "WHITE";
        }
    }
    
    public int getRotation() {
        return rotation;
    }
    
    public int getResolution() {
        return resolution;
    }
    
    public String getScaleMode() {
        return scaleMode;
    }
    
    public String getNote() {
        return note;
    }
    
    // header & footer
    public boolean isHeaderVisible() {
        return headerVisible;
    }
    
    public Font getHeaderFont() {
        return headerFont;
    }
    
    public Color getHeaderColor() {
        return headerColor;
    }
    
    public String getHeaderText() {
        return headerText;
    }
    
    public boolean isHeaderImageVisible() {
        return headerImageVisible;
    }
    
    public double getHeaderImageSize() {
        return headerImageSize;
    }
    
    public String getHeaderImagePath() {
        return headerImagePath;
    }
    
    public boolean isFooterVisible() {
        return footerVisible;
    }
    
    public Font getFooterFont() {
        return footerFont;
    }
    
    public Color getFooterColor() {
        return footerColor;
    }
    
    public String getFooterText() {
        return footerText;
    }
    
    public boolean isFooterImageVisible() {
        return footerImageVisible;
    }
    
    public double getFooterImageSize() {
        return footerImageSize;
    }
    
    public String getFooterImagePath() {
        return footerImagePath;
    }


    
    
    /**
     * Set format to parameter, scale components to fit
     * 
     * @param format
     */
    public void setFromPageFormat(PageFormat format) {
        // PageFormat reports points, so dividing by 72 gives inches and multiplying by 25.4 gives
        // millimetres. The right and bottom margins are whatever is left after the imageable
        // origin and extent. With a 595.28 pt width, an imageable x of 72 and an imageable width
        // of 451.28, both left and right come out at 25.4 mm.
        setSizeInches((double)format.getWidth()/72.0d, (double)format.getHeight()/72.0d); // widthInches, heightInches
        setMargins((double)format.getImageableX()/72.0d*25.4, // left
                (double)format.getWidth()/72.0d*25.4-(double)format.getImageableX()/72.0d*25.4-(double)format.getImageableWidth()/72.0d*25.4,
                (double)format.getImageableY()/72.0d*25.4, // top
                (double)format.getHeight()/72.0d*25.4-(double)format.getImageableY()/72.0d*25.4-(double)format.getImageableHeight()/72.0d*25.4); // bottom
        
    }
    
    
    /**
     * The argument order is left, right, top, bottom. Nothing is laid out or fired unless at least
     * one value differs.
     */
    public void setMargins(double marginLeft, double marginRight, double marginTop, double marginBottom) {
        if (this.marginLeft != marginLeft || this.marginRight != marginRight || this.marginTop != marginTop || this.marginBottom != marginBottom) {
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
            this.marginTop = marginTop;
            this.marginBottom = marginBottom;
            fitToContainer(controller);
            repaint();
            fireMarginsChanged(this.marginLeft, this.marginRight, this.marginTop, this.marginBottom);
        }
    }
    
    
    /**
     * A change refits the panel to the controller so the preview keeps the new aspect ratio, then
     * notifies listeners with the new millimetre size.
     */
    public void setPageSize(double pageWidth, double pageHeight) {
        if (this.pageWidth != pageWidth || this.pageHeight != pageHeight) {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            fitToContainer(controller);
            repaint();
            fireSizeChanged(this.pageWidth, this.pageHeight);
        }
    }
    
    
    public void setSizeInches(double pageWidthInches, double pageHeightInches) {
        setPageSize(pageWidthInches*25.4, pageHeightInches*25.4);
    }
    
    
    public void setStandardPaper(int index) {
        // Records whether the page is landscape first, because the presets below are all given
        // portrait-first.
        int orientation = 0;
        if (getOrientation() == 1) {
            orientation = 1;
        }
        switch (index) {
            // Inch presets go through setSizeInches, so 8 x 10 in becomes 203.2 x 254 mm. Presets
            // 8 to 11 are given directly in millimetres. Any unknown index falls back to A4.
            case 0: setSizeInches(8, 10); break;
            case 1: setSizeInches(8.5, 11); break;
            case 2: setSizeInches(10, 12); break;
            case 3: setSizeInches(10, 14); break;
            case 4: setSizeInches(11, 14); break;
            case 5: setSizeInches(11, 17); break;
            case 6: setSizeInches(14, 14); break;
            case 7: setSizeInches(14, 17); break;
            case 8: setPageSize(240, 240); break;
            case 9: setPageSize(240, 300); break;
            case 10: setPageSize(210, 297); break;
            case 11: setPageSize(297, 420); break;
            default: setPageSize(210, 297); break;
        }
        // Restores landscape by swapping the sides. A square preset never swaps because
        // setOrientation only acts when the sides differ.
        if (orientation != 0) {
            setOrientation(1);
        }
        fitToContainer(controller);
        repaint();
    }
    
    
    public void setOrientation(int orientation) {
        // Swaps width and height only when the page disagrees with the requested orientation, so a
        // matching request is a no-op. A square page matches both orientations.
        if ((orientation == 0 && pageWidth > pageHeight) ||
                (orientation == 1 && pageWidth < pageHeight)) {
            double tmp = pageWidth;
            setPageSize(pageHeight, tmp);
        }
    }
    
    public void setBackgroundColor(Color color) {
        // Every cell's panel and scroll pane get the same colour, so the gaps and the cells look
        // like one page in the preview.
        if (!StringUtil.areEqual(backgroundColor, color)) {
            backgroundColor = color;
            setOpaque(true);
            setBackground(color);
            for (int i = 0; i < cells.size(); i++) {
                ((ImagePanel)cells.get(i)).getScrollPane().setBackground(color);
                ((ImagePanel)cells.get(i)).setBackground(color);
            }
            repaint();
            fireBackgroundChanged(backgroundColor);
        }
    }
    
    public void setGrid(int rows, int columns) {
        // Only layoutCells is needed here, not fitToContainer, because the panel size does not
        // depend on the grid.
        if (this.rows != rows || this.columns != columns) {
            this.rows = rows;
            this.columns = columns;
            layoutCells();
            repaint();
            fireGridChanged(this.rows, this.columns);
        }
    }
    
    
    public void setInterpolation(String value) {
        this.interpolation = value;
    }
    
    
    public void setSmoothing(String value) {
        this.smoothing = value;
    }
    
    public void setBorderColor(Color color) {
        if (!StringUtil.areEqual(borderColor, color)) {
            borderColor = color;
            repaint();
            fireBorderChanged(borderColor);
        }
    }
    
    
    public void setRotation(int value) {
        this.rotation = value;
    }
    
    
    public void setResolution(int value) {
        this.resolution = value;
    }
    
    
    public void setScaleMode(String value) {
        this.scaleMode = value;
    }
    
    public void setNote(String value) {
        this.note = value;
    }
    
    // header & footer
    public void setHeaderVisible(boolean visible) {
        // Header and footer visibility, font, text, image visibility, size and path all change the
        // strip height that layoutCells reserves, so these setters refit. The colour setters only
        // repaint.
        if (headerVisible != visible) {
            headerVisible = visible;
            fitToContainer(controller);
            repaint();
        }
    }
    
    
    public void setHeaderFont(Font font) {
        if (!StringUtil.areEqual(headerFont, font)) {
            headerFont = font;
            fitToContainer(controller);
            repaint();
        }
    }
    
    
    public void setHeaderColor(Color color) {
        if (!StringUtil.areEqual(headerColor, color)) {
            headerColor = color;
            repaint();
        }
    }
    
    
    public void setHeaderText(String text) {
        if (!StringUtil.areEqual(headerText, text)) {
            headerText = text;
            fitToContainer(controller);
            repaint();
        }
    }
    
    public void setHeaderImageVisible(boolean visible) {
        if (headerImageVisible != visible) {
            headerImageVisible = visible;
            fitToContainer(controller);
            repaint();
        }
    }
    
    public void setHeaderImageSize(double size) {
        if (headerImageSize != size) {
            headerImageSize = size;
            fitToContainer(controller);
            repaint();
        }
    }
    
    public void setHeaderImagePath(String path) {
        if (!StringUtil.areEqual(headerImagePath, path)) {
            headerImagePath = path;
            // Dropping the cached image makes the next paint or print read the new path.
            headerImage = null;
            fitToContainer(controller);
            repaint();
        }
    }
    
    public void setFooterVisible(boolean visible) {
        if (footerVisible != visible) {
            footerVisible = visible;
            fitToContainer(controller);
            repaint();
        }
    }
    
    public void setFooterFont(Font font) {
        if (!StringUtil.areEqual(footerFont, font)) {
            footerFont = font;
            fitToContainer(controller);
            repaint();
        }
    }
    
    public void setFooterColor(Color color) {
        if (!StringUtil.areEqual(footerColor, color)) {
            footerColor = color;
            repaint();
        }
    }
    
    
    public void setFooterText(String text) {
        if (!StringUtil.areEqual(footerText, text)) {
            footerText = text;
            fitToContainer(controller);
            repaint();
        }
    }
    
    
    public void setFooterImageVisible(boolean visible) {
        if (footerImageVisible != visible) {
            footerImageVisible = visible;
            fitToContainer(controller);
            repaint();
        }
    }
    
    public void setFooterImageSize(double size) {
        if (footerImageSize != size) {
            footerImageSize = size;
            fitToContainer(controller);
            repaint();
        }
    }
    
    
    public void setFooterImagePath(String path) {
        if (!StringUtil.areEqual(footerImagePath, path)) {
            footerImagePath = path;
            footerImage = null;
            fitToContainer(controller);
            repaint();
        }
    }
    
    
    public void setFocusedPanel(AnnotationManager panel) {
        // Each cell is compared with the given panel through StringUtil.areEqual. The matching
        // cell shows its focus border and every other cell hides it.
        for (int i = 0; i < cells.size(); i++) {
            if (StringUtil.areEqual(cells.get(i), panel)) {
                ((ImagePanel)cells.get(i)).showFocusBorder();
            } else {
                ((ImagePanel)cells.get(i)).hideFocusBorder();
            }
        }
    }
    
    
    /**
     * Copies one cell's zoom and scroll origin onto all cells, including the source. A null panel
     * leaves everything unchanged.
     */
    public void applyViewState(AnnotationManager panel) {
        if (panel == null) {
            return;
        }
        Rectangle scrolledVirtualBounds = panel.getViewRect2();
        float zoomLevel = panel.getZoom();
        // Each cell keeps its own image; only the zoom changes. The scroll pane is laid out after
        // the zoom so the scroll to the shared origin applies to the resized view.
        for (int i = 0; i < cells.size(); i++) {
            ((ImagePanel)cells.get(i)).setImageWithZoom(((ImagePanel)cells.get(i)).getImage(), zoomLevel, false, true);
            ((ImagePanel)cells.get(i)).getScrollPane().doLayout();
            ((ImagePanel)cells.get(i)).scrollTo(scrolledVirtualBounds.x, scrolledVirtualBounds.y, true);
        }
    }
    
    
    public void resetAllViews() {
        for (int i = 0; i < cells.size(); i++) {
            ((ImagePanel)cells.get(i)).resetView();
        }
    }
    
    
    /**
     * Fills sheet cells in row-major order from the study display and stops as soon as the sheet
     * is full. Every assigned cell is reset to zoom 1. Sources that are null clear the target
     * cell.
     */
    public void assignSelection(StudyDisplayPanel studyDisplayPanel) {
        int nextCellIndex = 0;
        // For a study shown as a grid, the loop takes the selected image panel of each series
        // panel in order. Here x counts rows and y counts columns.
        if (studyDisplayPanel.getRows() > 1 || studyDisplayPanel.getColumns() > 1) {
            int selectedCellCount = 0;
            for (int x = 0; x < studyDisplayPanel.getRows(); x++) {
                for (int y = 0; y < studyDisplayPanel.getColumns(); y++) {
                    if (nextCellIndex >= cells.size()) {
                        return;
                    }
                    ImagePanel sourceCell = studyDisplayPanel.getPanel(selectedCellCount++).getSelectedPanel();
                    ImagePanel destCell = (ImagePanel)cells.get(nextCellIndex++);
                    if (sourceCell != null) {
                        destCell.setImageWithZoom(sourceCell.getImage(), 1.0f, true, true);
                    } else {
                        destCell.setImageWithZoom(null, 1.0f, true, true);
                    }
                    destCell.getScrollPane().doLayout();
                }
            }
        } else { // study only has a single cell: use series panel
            // A study with one cell instead copies the tiles of its only series panel, also in
            // row-major order.
            int selectedCellCount = 0;
            SeriesDisplayPanel p = studyDisplayPanel.getPanel(0);
            for (int x = 0; x < p.getTileRows(); x++) {
                for (int y = 0; y < p.getTileColumns(); y++) {
                    if (nextCellIndex >= cells.size()) {
                        return;
                    }
                    ImagePanel sourceCell = p.getPanel(selectedCellCount++);
                    ImagePanel destCell = (ImagePanel)cells.get(nextCellIndex++);
                    if (sourceCell != null) {
                        destCell.setImageWithZoom(sourceCell.getImage(), 1.0f, true, true);
                    } else {
                        destCell.setImageWithZoom(null, 1.0f, true, true);
                    }
                    destCell.getScrollPane().doLayout();
                    
                }
            }
        }
    }
    
    /**
     * Copies list items from startIndex onward into cells 0, 1, 2 and so on, and returns how many
     * were set. With 10 items, startIndex 4 and 6 cells, items 4 to 9 fill all 6 cells and 6 is
     * returned. With 20 items and startIndex 0, the loop returns 6 when it runs out of cells.
     */
    public int assignCellsFrom(ArrayList list, int startIndex) {
        int nassigned = 0;
        for (int i = 0; i < list.size(); i++) {
            if ((startIndex+i) < list.size()) {
                if (i >= cells.size()) {
                    return nassigned;
                } else {
                    ((ImagePanel)cells.get(i)).setImageWithZoom(((DicomImage)list.get(startIndex+i)), 1.0f, true, true);
                    ((ImagePanel)cells.get(i)).getScrollPane().doLayout();
                    nassigned += 1;
                }
            }
        }
        return nassigned;
    }
    
    /**
     * This method scales up this container to fit within another container specified by the caller
     * 
     * @param c Container to fit self to.
     */
    public void fitToContainer(Container c) {
        // Letterboxes the page into the container with 10 px left on each side of the constraining
        // axis. For an 800 x 600 container and an A4 page the ratios are 0.707 and 1.333. Height
        // limits the size, so the page is 580 x 410 px placed at (194, 10).
        double pageRatio = pageWidth/pageHeight; // w:h ratio of pageposition rectangle
        Dimension containerSize = c.getSize();
        double containerRatio = containerSize.getWidth()/containerSize.getHeight();
        double virtualWidth = 100d;
        double virtualHeight = 100d;
        double margin = 10;
        double margins = 2.0d*margin;
        if (pageRatio >= containerRatio) {
            virtualWidth = containerSize.getWidth()-margins;
            virtualHeight = virtualWidth*(1.0d/pageRatio);
        } else {
            virtualHeight = containerSize.getHeight()-margins;
            virtualWidth = virtualHeight*pageRatio;
        }
        // Fractional pixels are truncated, so the panel can be up to one pixel smaller than the
        // exact ratio.
        Dimension pageRes = new Dimension((int)virtualWidth, (int)virtualHeight);
        setSize(pageRes);
        setPreferredSize(pageRes);
        setLocation((int)((containerSize.getWidth()-virtualWidth)/2.0d), (int)((containerSize.getHeight()-virtualHeight)/2.0d));
        // Cells are re-laid out because their pixel sizes derive from the panel size just set.
        layoutCells();
    }
    
    /**
     * Add new cell scrollpanes and/or remove existing ones to match current layout requirements
     */
    public void layoutCells() {
        // Starts from no children, because every needed scroll pane is added again below in grid
        // order.
        removeAll();
        validate();
        double width = getSize().getWidth();
        double height = getSize().getHeight();
        // Converts each millimetre margin to pixels in proportion to the page side it lies on. A 5
        // mm margin on a 580 px tall A4 preview is 9.8 px.
        double marginTop = (this.marginTop/pageHeight)*height;
        double marginBottom = (this.marginBottom/pageHeight)*height;
        double marginLeft = (this.marginLeft/pageWidth)*width;
        double marginRight = (this.marginRight/pageWidth)*width;
        
        double headerHeight = measureHeaderHeight(); // in pixels
        double footerHeight = measureFooterHeight(); // in pixels
        // The rows share only the height left after the margins and the header and footer strips.
        // The columns share the full width between the margins.
        double availableHeight = height-marginTop-marginBottom-headerHeight-footerHeight;
        double cellWidth = ((width-marginLeft-marginRight)/columns);
        double cellHeight = (availableHeight/rows);
        
        int count = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                // New cells are created only when the grid needs more than exist, so existing
                // cells keep their images across relayouts.
                if (count >= cells.size()) {
                    final ImagePanel cell = new AnnotationManager(viewer, this, count);
                    cell.initialize();
                    cell.setBackground(backgroundColor);
                    cell.getScrollPane().setBackground(backgroundColor);
                    cells.add(cell);
                }
                // Cells are positioned at x*cellWidth and y*cellHeight, offset by the left margin
                // and by the top margin plus the header strip. Positions and sizes are truncated
                // to whole pixels.
                add(((ImagePanel)cells.get(count)).getScrollPane());
                // set size
                Dimension cellSizeDim = new Dimension((int)cellWidth, (int)cellHeight);
                ((ImagePanel)cells.get(count)).getScrollPane().setSize(cellSizeDim);
                ((ImagePanel)cells.get(count)).getScrollPane().setPreferredSize(cellSizeDim);
                // add to position
                ((ImagePanel)cells.get(count)).getScrollPane().setLocation(
                        (int)((double)x*cellWidth+marginLeft),
                        (int)((double)y*cellHeight+marginTop+headerHeight));
                ((ImagePanel)cells.get(count)).getScrollPane().doLayout();
                count += 1;
            }
        }
        // Surplus cells are released and removed from the end. Removing at the fixed index count
        // works because the list shifts down each time. Shrinking a 2 x 3 grid to 1 x 2 releases
        // cells 2 to 5.
        while (count < cells.size()) {
            ((ImagePanel)cells.get(count)).release();
            cells.remove(count);
        }
        validate();
    }
    
    
    /**
     * Returns max. height of header text AND image (in pixels)
     */
    private double measureHeaderHeight() {
        // The factor is panel pixels per millimetre times 25.4/72 millimetres per point, which
        // gives pixels per font point. At 410 px for 210 mm that is 0.689, so a 12 pt font needs
        // 12 x 0.689 x 1.25 = 10.3 px, with 1.25 allowing line spacing.
        double width = getSize().getWidth();
        double height = getSize().getHeight();
        double scalingFactor = ((double)width/(double)pageWidth)*25.4d/72.0d; // panel pixels per printer point
        double heightPixels = 0.0d;
        if (isHeaderVisible()) {
            heightPixels = (getHeaderFont().getSize()*scalingFactor*1.25d);
        }
        // When both text and image are visible, the strip takes the taller of the two. A 10 mm
        // image on a 580 px tall A4 preview is 19.5 px, which beats the 10.3 px of text.
        if (isHeaderImageVisible()) {
            // measure image height, then check if larger than just measured text height
            double headerImageHeightPixels = (headerImageSize/pageHeight)*height;
            if (headerImageHeightPixels > heightPixels) {
                heightPixels = headerImageHeightPixels;
            }
        }
        return heightPixels;
    }
    
    
    /**
     * Returns max. height of footer text AND image (in pixels)
     */
    private double measureFooterHeight() {
        // Same measure as measureHeaderHeight, applied to the footer font and image.
        double width = getSize().getWidth();
        double height = getSize().getHeight();
        double scalingFactor = ((double)width/(double)pageWidth)*25.4d/72.0d; // panel pixels per printer point
        double heightPixels = 0.0d;
        if (isFooterVisible()) {
            heightPixels = (getFooterFont().getSize()*scalingFactor*1.25d);
        }
        if (isFooterImageVisible()) {
            // measure image height, then check if larger than just measured text height
            double footerImageHeightPixels = (footerImageSize/pageHeight)*height;
            if (footerImageHeightPixels > heightPixels) {
                heightPixels = footerImageHeightPixels;
            }
        }
        return heightPixels;
    }
    
    
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // All placeholders come from the first cell holding an image. With no image they are
        // filled as if the data set were empty.
        DataSet currentImageDataSet = null;
        ImagePanel p = findFirstImageCell();
        if (p != null) {
            currentImageDataSet = p.getImage().getDataSet();
        }
        
        Graphics2D g2d = (Graphics2D)g;
        Color g2dColor = g2d.getColor();
        Color g2dBackground = g2d.getBackground();
        // The whole panel is filled, margins included, so the preview shows the sheet background
        // colour.
        g2d.setColor(backgroundColor);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        // calculate area available for header/footer:
        double width = getSize().getWidth();
        double height = getSize().getHeight();
        double marginTop = (this.marginTop/pageHeight)*height;
        double marginBottom = (this.marginBottom/pageHeight)*height;
        double marginLeft = (this.marginLeft/pageWidth)*width;
        double marginRight = (this.marginRight/pageWidth)*width;
        double scalingFactor = ((double)width/(double)pageWidth)*25.4d/72.0d; // panel pixels per printer point
        // Header and footer drawing is clipped to the area inside the margins.
        g2d.setClip(new Rectangle2D.Double(marginLeft, marginTop, width-marginLeft-marginRight, height-marginTop-marginBottom));
        // paint header
        // load header image first if needed (first time only)
        double headerImageScalingFactor = 1.0d;
        double headerImageWidth = 0.0d;
        if (isHeaderImageVisible()) {
            loadHeaderImage();
            if (headerImage != null) {
                // Treats the image's pixel height as preview pixels, converts that to millimetres,
                // and scales so the drawn height equals headerImageSize. A 100 px image on a 580
                // px tall A4 preview is 51.2 mm. For a 10 mm target the factor is 0.195, so the
                // image is drawn 19.5 px tall.
                double headerImageHeightMM = (double)headerImage.getHeight()/(double)height*pageHeight;
                headerImageScalingFactor = headerImageSize/headerImageHeightMM;
                headerImageWidth = (double)headerImage.getWidth()*headerImageScalingFactor;
            }
        }
        String headerText = "";
        if (isHeaderVisible()) {
            headerText = substitutePlaceholders(this.headerText, currentImageDataSet);
            // The text starts right of the header image so the two do not overlap. Its baseline is
            // set from the top margin inside drawHeaderText.
            drawHeaderText(headerText, g2d, 
                    marginLeft+headerImageWidth, marginTop, scalingFactor);
        }
        if (isHeaderImageVisible() && headerImage != null) {
            drawImage(g2d, headerImage, marginLeft, marginTop, headerImageScalingFactor);
        }
        // paint footer
        // load footer image first if needed (first time only)
        double footerImageScalingFactor = 1.0d;
        double footerImageWidth = 0.0d;
        double footerImageHeight = 0.0d;
        if (isFooterImageVisible()) {
            loadFooterImage();
            if (footerImage != null) {
                double footerImageHeightMM = (double)footerImage.getHeight()/(double)height*pageHeight;
                footerImageScalingFactor = footerImageSize/footerImageHeightMM;
                footerImageWidth = (double)footerImage.getWidth()*footerImageScalingFactor;
                footerImageHeight = (double)footerImage.getHeight()*footerImageScalingFactor;
            }
        }
        String footerText = "";
        if (isFooterVisible()) {
            footerText = substitutePlaceholders(this.footerText, currentImageDataSet);
            // The footer text is anchored at the bottom margin line. drawFooterText lifts the
            // baseline above it.
            drawFooterText(footerText, g2d, 
                    marginLeft+footerImageWidth, height-marginBottom, scalingFactor);
        }
        if (isFooterImageVisible() && footerImage != null) {
            // The footer image is placed so its bottom edge sits on the bottom margin line.
            drawImage(g2d, footerImage, 
                    marginLeft, height-marginBottom-footerImageHeight, 
                    footerImageScalingFactor);
        }
        // The caller's colours are restored because the same Graphics is used to paint child
        // components after this method.
        g2d.setColor(g2dColor);
        g2d.setBackground(g2dBackground);
    }
    
    
    public void addListener(ImageBoxRenderer listener) {
        // Only weak references are stored, so registering does not keep a renderer alive. Cleared
        // entries are pruned during later removes and fires.
        synchronized (this.listeners) {
            this.listeners.add(new WeakReference(listener));
        }
    }
    
    
    public void removeListener(ImageBoxRenderer listener) {
        // The lock is taken per step, not over the whole scan. Cleared references found along the
        // way are removed, and only the first entry equal to the given listener is dropped.
        boolean done = false;
        int index = 0;
        ImageBoxRenderer l = null;
        while (!done) {
            synchronized(this.listeners) {
                if (index < this.listeners.size()) {
                    l = (ImageBoxRenderer)((WeakReference)( this.listeners.get(index))).get();
                    if (l != null) {
                        if (l.equals(listener)) {
                            this.listeners.remove(index);
                            done = true;
                        }
                        index += 1;
                    } else {
                        this.listeners.remove(index);
                        // do not increase i: element has been removed and thus i should point to the next one
                    }

                } else {
                    done = true;
                }
            }
        }
    }
    
    
    protected void fireSizeChanged(double width, double height) {
        // Fetches one live listener at a time under the lock and calls it after the lock is
        // released, so listener code never runs while the list is held. A cleared reference is
        // removed without advancing i, because the next entry moves into slot i. The other fire
        // methods use the same loop.
        boolean done = false;
        int i = 0;
        while (!done) {
            ImageBoxRenderer l = null;
            synchronized(this.listeners) {
                if (i < this.listeners.size()) {
                    l = (ImageBoxRenderer)((WeakReference)( this.listeners.get(i))).get();
                    if (l != null) {
                        i += 1;
                    } else {
                        this.listeners.remove(i);
                        // do not increase i: element has been removed and thus i should point to the next one
                    }
                } else {
                    done = true;
                }
            }
            if (l != null) {
                l.setPosition(this, width, height);
            }
        }
    }
    
    
    protected void fireBackgroundChanged(Color color) {
        boolean done = false;
        int i = 0;
        while (!done) {
            ImageBoxRenderer l = null;
            synchronized(this.listeners) {
                if (i < this.listeners.size()) {
                    l = (ImageBoxRenderer)((WeakReference)( this.listeners.get(i))).get();
                    if (l != null) {
                        i += 1;
                    } else {
                        this.listeners.remove(i);
                        // do not increase i: element has been removed and thus i should point to the next one
                    }
                } else {
                    done = true;
                }
            }
            if (l != null) {
                l.setColor(this, color);
            }
        }
    }
    
    
    protected void fireBorderChanged(Color color) {
        boolean done = false;
        int i = 0;
        while (!done) {
            ImageBoxRenderer l = null;
            synchronized(this.listeners) {
                if (i < this.listeners.size()) {
                    l = (ImageBoxRenderer)((WeakReference)( this.listeners.get(i))).get();
                    if (l != null) {
                        i += 1;
                    } else {
                        this.listeners.remove(i);
                        // do not increase i: element has been removed and thus i should point to the next one
                    }
                } else {
                    done = true;
                }
            }
            if (l != null) {
                l.setFillColor(this, color);
            }
        }
    }
    
    
    protected void fireMarginsChanged(double left, double right, double top, double bottom) {
        boolean done = false;
        int i = 0;
        while (!done) {
            ImageBoxRenderer l = null;
            synchronized(this.listeners) {
                if (i < this.listeners.size()) {
                    l = (ImageBoxRenderer)((WeakReference)( this.listeners.get(i))).get();
                    if (l != null) {
                        i += 1;
                    } else {
                        this.listeners.remove(i);
                        // do not increase i: element has been removed and thus i should point to the next one
                    }
                } else {
                    done = true;
                }
            }
            if (l != null) {
                l.setBounds(this, left, right, top, bottom);
            }
        }
    }
    
    
    protected void fireGridChanged(int rows, int columns) {
        boolean done = false;
        int i = 0;
        while (!done) {
            ImageBoxRenderer l = null;
            synchronized(this.listeners) {
                if (i < this.listeners.size()) {
                    l = (ImageBoxRenderer)((WeakReference)( this.listeners.get(i))).get();
                    if (l != null) {
                        i += 1;
                    } else {
                        this.listeners.remove(i);
                        // do not increase i: element has been removed and thus i should point to the next one
                    }
                } else {
                    done = true;
                }
            }
            if (l != null) {
                l.setSize(this, rows, columns);
            }
        }
    }
    
    
    private final ArrayList listeners = new ArrayList(); // weak references
    
    
    /**
     * Prints the sheet layout (Printable interface).
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int page) {
        DataSet currentImageDataSet = null;
        ImagePanel p = findFirstImageCell();
        if (p != null) {
            currentImageDataSet = p.getImage().getDataSet();
        }
        
        // initialize annotation painter
        final OverlayPainter overlayPainter = new OverlayPainter();
        // The overlay painter is configured from the session's settings before any cell is drawn,
        // so every cell's annotations share one configuration.
        viewer.getSessionManager().applySettings(overlayPainter);
        
        Graphics2D g2d = (Graphics2D)g;
        // Quality hints are set for the printer graphics. The preview path sets none.
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // The clip covers the whole page in points, wider than the imageable area.
        g2d.setClip(new Rectangle2D.Double(0, 0, pageFormat.getWidth(), pageFormat.getHeight()));
        g2d.setBackground(Color.WHITE);
        Color backup = g2d.getColor();
        // White paper is left unpainted. Any other background fills only the imageable area, not
        // the margins.
        if (!backgroundColor.equals(Color.WHITE)) {
            g2d.setColor(backgroundColor);
            g2d.fill(new Rectangle2D.Double(pageFormat.getImageableX(), pageFormat.getImageableY(), pageFormat.getImageableWidth(), pageFormat.getImageableHeight()));
            g2d.setColor(backup);
        }
        // paint header
        // load header image first if needed (first time only)
        double headerImageScalingFactor = 1.0d;
        double headerImageWidth = 0.0d;
        if (isHeaderImageVisible()) {
            loadHeaderImage();
            if (headerImage != null) {
                // The printer graphics work in points, so the image's pixel height is read as
                // points and converted to millimetres. A 100 px image is 35.28 mm; for a 10 mm
                // target the factor is 0.2835, so the image is drawn 28.35 pt tall.
                double headerImageHeightMM = (double)headerImage.getHeight() / 72.0d * 25.4d;
                headerImageScalingFactor = headerImageSize/headerImageHeightMM;
                headerImageWidth = (double)headerImage.getWidth()*headerImageScalingFactor;
            }
        }
        
        // paint footer
        // load footer image first if needed (first time only)
        double footerImageScalingFactor = 1.0d;
        double footerImageHeight = 0.0d;
        double footerImageWidth = 0.0d;
        if (isFooterImageVisible()) {
            loadFooterImage();
            if (footerImage != null) {
                double footerImageHeightMM = (double)footerImage.getHeight() / 72.0d * 25.4d;
                footerImageScalingFactor = footerImageSize/footerImageHeightMM;
                footerImageWidth = (double)footerImage.getWidth()*footerImageScalingFactor;
                footerImageHeight = (double)footerImage.getHeight()*footerImageScalingFactor;
            }
        }
        
        String headerText = "";
        if (isHeaderVisible()) {
            headerText = substitutePlaceholders(this.headerText, currentImageDataSet);
            // A scaling factor of 1.0 is used because the font sizes are already in points, the
            // unit of the printer graphics.
            drawHeaderText(headerText, g2d, 
                    pageFormat.getImageableX()+headerImageWidth, // horizontal start position right of header image
                    pageFormat.getImageableY(), 1.0d);
        }
        
        String footerText = "";
        if (isFooterVisible()) {
            footerText = substitutePlaceholders(this.footerText, currentImageDataSet);
            drawFooterText(footerText, g2d, 
                    pageFormat.getImageableX()+footerImageWidth, 
                    pageFormat.getImageableY()+pageFormat.getImageableHeight(), 
                    1.0d);
        }
        
        // drawImage returns without drawing when the image failed to load or no path is set.
        if (isHeaderImageVisible()) {
            drawImage(g2d, headerImage, pageFormat.getImageableX(), pageFormat.getImageableY(), headerImageScalingFactor);
        }
        if (isFooterImageVisible()) {
            drawImage(g2d, footerImage, 
                    pageFormat.getImageableX(), 
                    pageFormat.getImageableY()+pageFormat.getImageableHeight()-footerImageHeight, 
                    footerImageScalingFactor);
        }
        
        // These strip heights are in points. They reserve the space above and below the cell grid.
        double headerHeight = measureHeaderTextHeight(g2d);
        double footerHeight = measureFooterTextHeight(g2d);
        
        double cellWidth = ((pageFormat.getImageableWidth()/(double)columns));
        // Rows share the imageable height minus the header and footer strips. Columns share the
        // full imageable width.
        double cellHeight = ((pageFormat.getImageableHeight()-headerHeight-footerHeight)/(double)rows);
        // Each image stays 0.5 mm, in points, inside every edge of its cell, so neighbouring
        // images never touch.
        double extraCellMargin = 1.4173228346456694; // room left on each side of an image (0.5 mm in points)
        
        // Equals 25.4/72, so multiplying by it turns the cell size from points into millimetres.
        // That matches the unit of the viewport renderCell passes to renderViewport.
        double s = 0.35277777777777775;
        Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, cellWidth*s, cellHeight*s);
        
        
        int pos = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // Assumes cells holds at least rows*columns entries, which layoutCells guarantees
                // after every grid or size change.
                ImagePanel cell = ((ImagePanel)cells.get(pos++));
                DicomImage img = cell.getImage();
                // render to image
                BufferedImage render = cell.renderViewport(rect, true, false);
                // A cell with nothing rendered is skipped and leaves its area blank.
                if (render != null) {
                    double widthPixels = render.getWidth();
                    double heightPixels = render.getHeight();
                    double scalingFactor = 1.0d;
                    // The smaller of the two axis scales is kept, so the whole render fits the
                    // cell. A 400 x 300 render in a 280 x 250 pt cell gives 0.693 against 0.824,
                    // so 0.693 is used.
                    double scaleX = (cellWidth-extraCellMargin*2.0d)/widthPixels;
                    double scaleY = (cellHeight-extraCellMargin*2.0d)/heightPixels;
                    if (scaleX <= scaleY) {
                        scalingFactor = scaleX;
                    }
                    if (scaleY < scaleX) {
                        scalingFactor = scaleY;
                    }
                    
                    // center image in cell
                    
                    double printTranslateX = cellWidth*(double)c+extraCellMargin+(cellWidth-extraCellMargin*2.0d-(widthPixels*scalingFactor))/2.0d+pageFormat.getImageableX();
                    // Centres the scaled render inside the cell's inner area. The 400 x 300 render
                    // above becomes 277.2 x 207.9 pt and is shifted down (247.2 - 207.9) / 2 =
                    // 19.6 pt. The y offset also adds the header strip.
                    double printTranslateY = cellHeight*(double)r+extraCellMargin+(cellHeight-extraCellMargin*2.0d-(heightPixels*scalingFactor))/2.0d+(pageFormat.getImageableY()+headerHeight);
                    
                    Rectangle r2 = cell.getImageVisibleRect();
                    // Places the full display image so that its visible part, starting at r2's
                    // origin, lines up with the drawn cell. This lets the overlay painter map
                    // image coordinates onto the page.
                    Rectangle2D.Double windowVirtualBounds = new Rectangle2D.Double(-(r2.x*scalingFactor)+printTranslateX, -(r2.y*scalingFactor)+printTranslateY, 
                            img.getDisplayImage().getWidth()*scalingFactor, img.getDisplayImage().getHeight()*scalingFactor);
                    Rectangle2D.Double cellBounds = new Rectangle2D.Double(printTranslateX, printTranslateY, 
                            widthPixels*scalingFactor, heightPixels*scalingFactor);
                    // The visible area is also given in millimetres, using the same
                    // points-to-millimetres factor s.
                    Rectangle2D.Double visibleAreaCellBounds = new Rectangle2D.Double(0, 0, 
                            widthPixels*scalingFactor*s, heightPixels*scalingFactor*s);
                    // Translate first, then scale, so the cell origin stays in page points while
                    // the image pixels are scaled.
                    AffineTransform transform = AffineTransform.getTranslateInstance(printTranslateX, printTranslateY);
                    transform.scale(scalingFactor, scalingFactor);
                    g2d.drawRenderedImage(render, transform);
                    overlayPainter.paint(g2d, 
                            img, 
                            UserSettings.getInstance().getOverlayTexts().findOverlayText(img.getDataSet()), 
                            img,
                            windowVirtualBounds, cellBounds, visibleAreaCellBounds, scalingFactor, true);
                }
            }
        }
        
        return Printable.PAGE_EXISTS;
    }
    
    
    
    // header/footer drawing methods
    private Rectangle2D drawHeaderText(String text, Graphics2D g2d, double x, double y, double scalingFactor) {
        // Indents the text 2 points at print scale. The preview converts those 2 points to pixels
        // with the same factor.
        double posX = x+2.0d*scalingFactor;
        double posY = y;
        Font originalFont = g2d.getFont();
        Color originalColor = g2d.getColor();
        Font font = null;
        // A factor within 0.01 of 1 keeps the font as set. Otherwise the font is derived at size
        // times factor, so a 12 pt font at 0.689 becomes 8.27.
        if (NumberFormatter.isClose(scalingFactor, 1.0d, 0.01d)) {
            font = getHeaderFont(); // ignore scaling factor
        } else {
            font = getHeaderFont().deriveFont((float)((double)getHeaderFont().getSize()*(double)scalingFactor));
        }
        g2d.setFont(font);
        g2d.setColor(getHeaderColor());
        FontMetrics fm = g2d.getFontMetrics(font);
        // The baseline goes one ascent plus a 2-point gap below y, so the tops of the letters
        // start just under the top edge.
        posY += fm.getAscent()+2.0d*scalingFactor;
        g2d.drawString(text, (float)posX, (float)posY);
        g2d.setFont(originalFont);
        g2d.setColor(originalColor);
        // Returns the text bounds placed at the drawn position, with the top set one full string
        // height above the baseline.
        Rectangle2D r = fm.getStringBounds(text, g2d);
        r.setRect(posX, posY-r.getHeight(), r.getWidth(), r.getHeight());
        return r;
    }
    
    
    private Rectangle2D drawFooterText(String text, Graphics2D g2d, double x, double y, double scalingFactor) {
        double posX = x+2.0d*scalingFactor;
        double posY = y;
        Font originalFont = g2d.getFont();
        Color originalColor = g2d.getColor();
        Font font = null;
        if (NumberFormatter.isClose(scalingFactor, 1.0d, 0.01d)) {
            font = getFooterFont(); // ignore scaling factor
        } else {
            font = getFooterFont().deriveFont((float)((double)getFooterFont().getSize()*(double)scalingFactor));
        }
        g2d.setFont(font);
        g2d.setColor(getFooterColor());
        FontMetrics fm = g2d.getFontMetrics(font);
        // The baseline goes one descent plus a 2-point gap above y, so the descenders end just
        // above the bottom edge.
        posY -= fm.getDescent()+2.0d*scalingFactor;
        g2d.drawString(text, (float)posX, (float)posY);
        g2d.setFont(originalFont);
        g2d.setColor(originalColor);
        Rectangle2D r = fm.getStringBounds(text, g2d);
        r.setRect(posX, posY-r.getHeight(), r.getWidth(), r.getHeight());
        return r;
    }
    
    
    private synchronized void loadHeaderImage() {
        // A loaded image is reused. A failed load leaves the field null, so the next paint or
        // print tries to read the file again.
        if (headerImage != null) { // already loaded
            return;
        }
        if (headerImagePath.length() == 0) {
            return; // no image to load
        }
        try {
            BufferedImage i = ImageIO.read(new File(headerImagePath));
            // The file is copied onto an opaque white canvas, so transparent pixels print as
            // white. Any read failure, including an unreadable file, lands in the catch and leaves
            // no image.
            headerImage = new BufferedImage(i.getWidth(), i.getHeight(), BufferedImage.TYPE_3BYTE_BGR); // prevent semi transparency to appear black
            Graphics2D g2d = headerImage.createGraphics();
            g2d.setBackground(Color.WHITE);
            g2d.setColor(Color.WHITE);
            g2d.fillRect(-5, -5, i.getWidth()+10, i.getHeight()+10);
            g2d.drawRenderedImage(i, AffineTransform.getTranslateInstance(0, 0));
            g2d.dispose();
            g2d = null;
        } catch (Exception e) {
            headerImage = null;
            e.printStackTrace();
        }
    }
    
    
    private synchronized void loadFooterImage() {
        if (footerImage != null) { // already loaded
            return;
        }
        // An empty path means no footer image, and nothing is read.
        if (footerImagePath.length() == 0) {
            return; // no image to load
        }
        try {
            BufferedImage i = ImageIO.read(new File(footerImagePath));
            // Same flattening onto opaque white as for the header image.
            footerImage = new BufferedImage(i.getWidth(), i.getHeight(), BufferedImage.TYPE_3BYTE_BGR); // prevent semi transparency to appear black
            Graphics2D g2d = footerImage.createGraphics();
            g2d.setBackground(Color.WHITE);
            g2d.setColor(Color.WHITE);
            g2d.fillRect(-5, -5, i.getWidth()+10, i.getHeight()+10);
            g2d.drawRenderedImage(i, AffineTransform.getTranslateInstance(0, 0));
            g2d.dispose();
            g2d = null;
        } catch (Exception e) {
            footerImage = null;
            e.printStackTrace();
        }
    }
    
    
    /**
     * Draws the image with its top-left corner at x, y, scaled evenly. Returns the covered
     * rectangle, or null when no image was given.
     */
    private Rectangle2D drawImage(Graphics2D g2d, BufferedImage image, double x, double y, double scalingFactor) {
        if (image == null) {
            return null;
        }
        AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
        transform.scale(scalingFactor, scalingFactor);
        g2d.drawRenderedImage(image, transform);
        return new Rectangle2D.Double(x, y, image.getWidth()*scalingFactor, image.getHeight()*scalingFactor);
    }
    
    
    private String substitutePlaceholders(String text, DataSet dataSet) {
        String result = text;
        String patientName = "";
        String patientId = "";
        String patientBirthDate = "";
        String studyDescr = "";
        String studyDate = "";
        String studyTime = "";
        String accNumber = "";
        String studyUID = "";
        String modality = "";
        String seriesDescr = "";
        // Without a data set every field stays an empty string, so each placeholder is replaced by
        // the result of orEmpty on an empty value.
        if (dataSet != null) {
            patientName = dataSet.getPatientName();
            patientId = dataSet.getPatientId();
            patientBirthDate = DateFormatter.format(dataSet.getPatientBirthDate());
            studyDescr = dataSet.getStudyDescription();
            studyDate = DateFormatter.format(dataSet.getStudyDate());
            studyTime = TimeFormatter.format(dataSet.getStudyTime());
            accNumber = dataSet.getAccessionNumber();
            studyUID = dataSet.getStudyInstanceUid();
            modality = dataSet.getModality();
            seriesDescr = dataSet.getSeriesDescription();
        }
        // Each token is replaced literally, wherever it appears in the text. "[PATIENTID]
        // [MODALITY]" becomes the ID and modality of the first image's data set; unknown bracketed
        // text is left as it is.
        result = result.replace("[PATIENTNAME]", HeaderFooterPrinter.orEmpty(patientName));
        result = result.replace("[PATIENTID]", HeaderFooterPrinter.orEmpty(patientId));
        result = result.replace("[PATIENTBIRTHDATE]", HeaderFooterPrinter.orEmpty(patientBirthDate));
        result = result.replace("[STUDYDESCR]", HeaderFooterPrinter.orEmpty(studyDescr));
        result = result.replace("[STUDYDATE]", HeaderFooterPrinter.orEmpty(studyDate));
        result = result.replace("[STUDYTIME]", HeaderFooterPrinter.orEmpty(studyTime));
        result = result.replace("[ACCNUMBER]", HeaderFooterPrinter.orEmpty(accNumber));
        result = result.replace("[STUDYUID]", HeaderFooterPrinter.orEmpty(studyUID));
        result = result.replace("[MODALITY]", HeaderFooterPrinter.orEmpty(modality));
        result = result.replace("[SERIESDESCR]", HeaderFooterPrinter.orEmpty(seriesDescr));
        return result;
    }
    
    
    private double measureHeaderTextHeight(Graphics2D g2d) {
        double h = 0.0d;
        if (isHeaderVisible()) {
            FontMetrics fm = g2d.getFontMetrics(getHeaderFont());
            // Measures the stored header template, placeholders included, with the header font as
            // the printer graphics reports it.
            h = fm.getStringBounds(headerText, g2d).getHeight();
        }
        if (isHeaderImageVisible()) {
            // Converts the millimetre image height to points, so a 10 mm image reserves 28.35 pt.
            double headerImageHeightPixels = headerImageSize/25.4d*72.0d;
            if (headerImageHeightPixels > h) {
                h = headerImageHeightPixels;
            }
        }
        return h;
    }
    
    
    private double measureFooterTextHeight(Graphics2D g2d) {
        double h = 0.0d;
        if (isFooterVisible()) {
            FontMetrics fm = g2d.getFontMetrics(getFooterFont());
            // Like the header measure, this uses the stored footer template, not the substituted
            // text.
            h = fm.getStringBounds(footerText, g2d).getHeight();
        }
        if (isFooterImageVisible()) {
            // The footer image height in millimetres is converted to points, and the taller of
            // image and text is kept.
            double footerImageHeightPixels = footerImageSize/25.4d*72.0d;
            if (footerImageHeightPixels > h) {
                h = footerImageHeightPixels;
            }
        }
        return h;
    }
}
