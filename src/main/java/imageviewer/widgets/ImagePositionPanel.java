/*
 * Small fixed-size pad for setting an image's window and level by dragging a 6 px marker, with
 * window on the horizontal axis and level on the vertical one. setImage picks value ranges for
 * both axes from the image's default width, bit depth and offset, and updateScale turns those
 * ranges into a per-pixel scale and offset. setCenter maps values to a marker position.
 * moveMarker, driven by the press and drag listeners, maps a mouse position back to values and
 * passes them to the viewer's window commands. paintComponent draws two center lines and axis
 * labels behind the marker.
 */
package imageviewer.widgets;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import elrono.model.DicomImage;
import elrono.image.filter.ConvolutionFilter;

/**
 *
 *  defineerd een windows panel
 * 
 */


public final class ImagePositionPanel extends JComponent {

	/**
	 * Fixed size used for layout, painting and the value mapping. getWidth and getHeight report
	 * it, and setBounds forces it.
	 */
	private int width;
	private int height;

	/**
	 * Marker label, positioned by hand because the panel has no layout manager.
	 */
	private JLabel thumb;
	/**
	 * Marker center in panel pixels, kept between the insets.
	 */
	private int markerX, markerY;
	private int markerWidth, markerHeight;
	/**
	 * Value ranges of the two axes. setRange replaces them, and updateScale derives the scale and
	 * offset from them.
	 */
	private double xMin = 0, xMax = 256;
	private double yMin = 0, yMax = 512;
	/**
	 * value = scale * (pixel - inset) + offset, recomputed by updateScale.
	 */
	private double scaleX = 1.0, offsetX = 0.0;
	private double	scaleY = 1.0, offsetY = 0.0;
	ImageViewer viewer=null;
	ScreenPanel image = null;

	private ConvolutionFilter dataSet = null;
	/**
	 * Last values set through setCenter or moveMarker.
	 */
	private double valueX, valueY;

	/**
	 * Constructs a window level panel of the given size.
	 */
	public ImagePositionPanel(ImageViewer viewer,ScreenPanel paramImagePanel,int width,int height) {
		
		super();
		// With no layout manager, the marker keeps the location that setCenter and moveMarker give
		// it.
		setLayout(null);
		this.viewer = viewer;
		image = paramImagePanel;
		this.width=width;
		this.height = height;
		setPreferredSize(new Dimension(64,64));
		// Makes a 4 x 4 marker, which is 6 x 6 with its border.
		initThumb(4, 4);
		dataSet = new ConvolutionFilter((DicomImage)null);
	}

	public void reset() {

	}

	/**
	 * @param paramDicomImage
	 */
	public void setImage(DicomImage paramDicomImage) {
		// Defaults for a null image: a span of 256 and a start of 0.
		double d1 = 256.0D;
		double d2 = 0;
		double d3 = 256.0D;
		double d4 = 256.0D;
		if (paramDicomImage != null) {
			// Rounds the default width up to 256, 1024, 4096 or 16384, or else uses 65536. The
			// span d1 is that value or 2^bitDepth, whichever is larger. Example: width 300 and 12
			// bits give max(1024, 4096) = 4096.
			if (paramDicomImage.getDefaultWidth() <= 256) {
				d4 = 256.0D;
			} else if (paramDicomImage.getDefaultWidth() <= 1024) {
				d4 = 1024.0D;
			} else if (paramDicomImage.getDefaultWidth() <= 4096) {
				d4 = 4096.0D;
			} else if (paramDicomImage.getDefaultWidth() <= 16384) {
				d4 = 16384.0D;
			} else
				d4 = 65536.0D;
			d1 = Math.max(d4, Math.pow(2.0D,
					paramDicomImage.getDataSet().getBitDepth()));
			// With a window operation set, the level axis starts at 0; otherwise it starts from
			// the image offset.
			if (paramDicomImage.getWindowOp() != null)
				d2 = 0;
			else
				d2= paramDicomImage.getOffset();
		}

		// A positive offset centers the level range on it; otherwise the range starts at it.
		// Either way the window axis runs from 1 to twice the span, so a span of 4096 gives
		// 1..8192 and, with offset 0, levels 0..4096. The marker is recentered only if the range
		// changed.
		if (d2 > 0.0D) {

			if (setRange(1.0D, 2.0D * d1, d2 - d1 / 2.0D, d2 + d1 / 2.0D))
				centerRange();
		} else if (setRange(1.0D, 2.0D * d1, d2, d2 + d1))
			centerRange();
	}

	/**
	 * updateScale.
	 */
	private final void updateScale() {
		// Scale uses the area inside the insets. offsetX works out to xMin, so the first inner
		// pixel maps to xMin. Example: 64 px wide, no insets and the default range 0..256 give
		// scaleX 4.
		Insets localInsets = getInsets();
		double d1 = width - localInsets.left - localInsets.right;
		double d2 = height - localInsets.top - localInsets.bottom;
		scaleX = (xMax - xMin) / d1;
		offsetX = xMax - d1 * scaleX;
		scaleY = (yMax - yMin) / d2;
		offsetY = yMax - d2 * scaleY;
	}

	/**
	 * 
	 * @param paramBoolean
	 */
	public final void setThumbOpaque(boolean paramBoolean) {
		thumb.setOpaque(paramBoolean);
	}

	public final void setThumbBackground(Color paramColor) {
		thumb.setBackground(paramColor);
	}

	/*
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		return new Dimension(width,height);
	}

	/*
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	/*
	 * @see java.awt.Component#getMaximumSize()
	 */
	public Dimension getMaximumSize() {
		return getMinimumSize();
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * @param paramDouble1
	 * @param paramDouble2
	 * @param paramDouble3
	 * @param paramDouble4
	 * @return boolean
	 */
	public boolean setRange(double paramDouble1, double paramDouble2,
			double paramDouble3, double paramDouble4) {
		// nothing to do when the range is unchanged
		if ((xMin == paramDouble1) && (xMax == paramDouble2)
				&& (yMin == paramDouble3) && (yMax == paramDouble4))
			return false;
		// Returns true only when some bound changed, so callers recenter only then. The scale is
		// rebuilt from the new ranges.
		xMin = paramDouble1;
		xMax = paramDouble2;
		yMin = paramDouble3;
		yMax = paramDouble4;
		updateScale();
		return true;
	}

	public void setBounds(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4) {
		// Keeps the requested position but always applies the fixed width and height, whatever
		// size the layout asks for.
		super.setBounds(paramInt1, paramInt2, width, height);
	}

	/**
	 * @param paramInt1
	 * @param paramInt2
	 */
	private final void initThumb(int paramInt1, int paramInt2) {
		thumb = new JLabel();
		
		// The border is a 1 px black line around a 1 px white one, adding 2 px to each dimension
		// of the marker.
		thumb.setBorder(new CompoundBorder(
				LineBorder.createBlackLineBorder(),
				new LineBorder(Color.white,1)));
		
		
		markerWidth = paramInt1 + 2;

		markerHeight = paramInt2 + 2;

		thumb.setBounds(0, 0, markerWidth, markerHeight);
		
		thumb.setOpaque(false);
		
		add(thumb);

		// The panel's own press and drag listeners call moveMarker.
		addMouseListener(new ThumbPressListener(this));
		addMouseMotionListener(new ThumbDragListener(this));
		setOpaque(true);

	}

	public void setImageRegion(DicomImage paramDicomImage) {

		if (paramDicomImage != null) {
			double d1 = paramDicomImage.getPanX();
			double d2 = paramDicomImage.getPanY();
			double d3;
			double d4;
			// A nonzero window width places the marker at (window width, window center); otherwise
			// the pan position is used for both axes.
			if (paramDicomImage.getWindowWidth() != 0) {
				d3 = paramDicomImage.getWindowWidth();
				d4 = paramDicomImage.getWindowCenter();
			} else {
				d3 = paramDicomImage.getPanX();
				d4 = paramDicomImage.getPanY();
			}

			setCenter(d3, d4);

		} else {
			centerRange();
		}
	}

	public void centerRange() {
		// Midpoint of both ranges; with the defaults 0..256 and 0..512 that is (128, 256).
		setCenter((xMin + xMax) / 2.0D, (yMin + yMax) / 2.0D);
	}

	/**
	 * @param paramDouble1
	 * @param paramDouble2
	 */
	public void setCenter(double paramDouble1, double paramDouble2) {

		// The same values as last time leave the marker where it is.
		if ((valueX == paramDouble1) && (valueY == paramDouble2))
			return;
		// Stored values are clamped to the ranges. The pixel position below, however, is computed
		// from the raw arguments and clamped separately to the insets.
		if (paramDouble1 < xMin)
			valueX = xMin;
		else if (paramDouble1 > xMax)
			valueX = xMax;
		else
			valueX = paramDouble1;

		if (paramDouble2 < yMin)
			valueY = yMin;
		else if (paramDouble2 > yMax)
			valueY = yMax;
		else
			valueY = paramDouble2;

		// Maps a value to a pixel over the full width, so the range midpoint lands at width / 2,
		// for example 32 on a 64 px panel.
		double d1 = (paramDouble1 - xMin) / (xMax - xMin) * width;
		double d2 = (paramDouble2 - yMin) / (yMax - yMin) * height;
		int i = (int) d1;
		int j = (int) d2;

		Insets localInsets = getInsets();
		// Keeps the marker center between the left inset and the width minus the right inset.
		if (i < localInsets.left) {
			i = localInsets.left;

		} else if (i >= (width - localInsets.right))
			i = width - localInsets.right;

		if (j < localInsets.top) {
			j = localInsets.top;

		} else if (j >= (height - localInsets.bottom))
			j = height - localInsets.bottom;

		markerX = i;
		markerY = j;
		// Offsets by half the marker size so the label is centered on the point; a 6 px marker at
		// x 32 is placed at 29.
		thumb.setLocation(i - (markerWidth / 2), j - (markerHeight / 2));
	}

	/**
	 * @param paramInt1
	 * @param paramInt2
	 */
	final void moveMarker(int paramInt1, int paramInt2) {

		// Clamps the mouse position the same way setCenter does before converting it.
		Insets localInsets = getInsets();
		int i = paramInt1;
		if (i < localInsets.left) {
			i = localInsets.left;

		} else if (i >= (width - localInsets.right)) {
			i = width - localInsets.right;

		}
		int j = paramInt2;
		if (j < localInsets.top) {
			j = localInsets.top;

		} else if (j >= (height - localInsets.bottom))
			j = height - localInsets.bottom;

		markerX = i;
		markerY = j;
		thumb.setLocation(i - (markerWidth / 2), j - (markerHeight / 2));

		// Rebuilds scale and offset so the conversion uses the current insets and ranges. Example:
		// 64 px wide, range 0..256, no insets and x 32 give valueX 128.
		updateScale();
		double d1 = i - localInsets.left;
		double d2 = j - localInsets.top;
		valueY = scaleY * d2 + offsetY;
		valueX = scaleX * d1 + offsetX;
		
		// Both values are truncated to int before being passed on.
		this.viewer.getWindowCommands().setWindowLevel(image,(int)valueX,(int)valueY);
	}

	public synchronized void paintComponent(Graphics g) {
		Graphics2D localGraphics2D = (Graphics2D) g;

		localGraphics2D.setFont(new Font("Dialog", Font.PLAIN, 11));

		localGraphics2D.setColor(getBackground());
		// Fills the whole actual component area, because the panel is set opaque and must paint
		// every pixel itself.
		localGraphics2D.fillRect(0, 0, super.getWidth(), super.getHeight());

		localGraphics2D.setColor(Color.RED);
		// A red vertical line and a green horizontal line cross at the middle of the fixed size.
		localGraphics2D.drawLine(width/2,0,width/2,height);
		
		localGraphics2D.setColor(Color.GREEN);
		localGraphics2D.drawLine(0,height/2,width,height/2);
	    localGraphics2D.setColor(Color.RED);
	    
	    // Level is written one letter per line down the right edge in red, and Window runs along
	    // the bottom in green.
	    localGraphics2D.drawString("L",width-10,12);
	    localGraphics2D.drawString("e",width-10,24);
	    localGraphics2D.drawString("v",width-10,36);
	    localGraphics2D.drawString("e",width-10,48);
	    localGraphics2D.drawString("l",width-8,60);
	    localGraphics2D.setColor(Color.GREEN);
	    localGraphics2D.drawString("W i n d o w",width/2-25,height-2);
	  
		
	}

}
