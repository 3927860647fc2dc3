/*
 * One cell of the grid: it keeps its row, column and two flags, hovered and selected, which choose
 * one of four colors. Painting draws a vertical gradient image cached in static fields of
 * DisplayModeGrid, one per color state, shared by every cell and rebuilt when its size differs
 * from the asking cell. Entering the cell with the mouse selects the rectangle from the top-left
 * corner to it, leaving clears the selection, and releasing the button hands the click and the
 * pointer's screen position to the grid.
 */
package imageviewer.widgets;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A grid cell component.
 */
public class GridCell extends JPanel implements MouseListener, MouseMotionListener {
	private DisplayModeGrid grid = null;
	private int row = 0;
	private int col = 0;
	private boolean selected = false;
	private boolean hovered = false;

    /**
     * Owner gets the exit reset and the screen position, parent gets the enter selection and the
     * click; buildGrid passes the same grid for both.
     */
    public GridCell(DisplayModeGrid owner, DisplayModeGrid parent, int row, int col) {
		super();
        this.owner = owner;
        this.grid = parent;
        this.row = row;
        this.col = col;
		initialize();
    }

	/**
	 * Initialize the GUI components.
	 */
	private void initialize() {
		this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		setFocusable(false);
		setOpaque(true);
		// Runs updateColor so the background starts as DEFAULT_COLOR.
		setSelected(false);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Set the selected value.
	 *
	 * @param b set the selected value.
	 */
	public void setSelected(boolean b) {
		this.selected = b;
		updateColor();
	}

	/**
	 * Set the hovered value.
	 *
	 * @param b set the hovered value.
	 */
	public void setHovered(boolean b) {
		this.hovered = b;
		updateColor();
	}

	/**
	 * Change the cell's background color to match its hovered and selected status.
	 */
	private void updateColor() {
		// The check order matters: both flags must be tested before either one alone, or a hovered
		// and selected cell would show ROW_COLOR.
		Color defColor = DisplayModeGrid.DEFAULT_COLOR;
		if (hovered && selected) {
			defColor = DisplayModeGrid.BOTH_COLOR;
		} else if (hovered) {
			defColor = DisplayModeGrid.ROW_COLOR;
		} else if (selected) {
			defColor = DisplayModeGrid.HIGHLIGHT_COLOR;
		}
		// The four states have four distinct colors, so any state change alters the background,
		// and that change is what schedules the repaint that draws the matching cached image.
		if (!defColor.equals(getBackground())) {
			setBackground(defColor);
		}

	}

	/**
	 * Paint the component with a cached background image, using speed rendering hints.
	 *
     * @param graphics graphics to use.
	 */
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_DEFAULT);

		// super.paintComponent is not called, so the image at the origin replaces the background
		// fill entirely; the one-pixel border is still painted over it afterwards.
		BufferedImage img = getCachedImage();

		AffineTransform at = AffineTransform.getTranslateInstance(0, 0);

		g.drawImage(img, at, null);
	}

	/**
	 * Get a cached background image.
	 *
	 * @return cached background image matching this cell's color state.
	 */
	protected BufferedImage getCachedImage() {
		// With the grid panel's 254 pixels less a 3-pixel border each side, 248 pixels split over
		// 8 columns gives 31-pixel cells, so one image per state serves every cell.
		if (hovered && selected) {
			if (DisplayModeGrid.bothImage == null || DisplayModeGrid.bothImage.getWidth() != this.getWidth()
					|| DisplayModeGrid.bothImage.getHeight() != this.getHeight()) {
				DisplayModeGrid.bothImage = createBackground();
			}
			return DisplayModeGrid.bothImage;
		}
		if (hovered) {
			if (DisplayModeGrid.rowImage == null || DisplayModeGrid.rowImage.getWidth() != this.getWidth()
					|| DisplayModeGrid.rowImage.getHeight() != this.getHeight()) {
				DisplayModeGrid.rowImage = createBackground();
			}
			return DisplayModeGrid.rowImage;
		}
		if (selected) {
			if (DisplayModeGrid.colImage == null || DisplayModeGrid.colImage.getWidth() != this.getWidth()
					|| DisplayModeGrid.colImage.getHeight() != this.getHeight()) {
				DisplayModeGrid.colImage = createBackground();
			}
			return DisplayModeGrid.colImage;
		}
		if (DisplayModeGrid.plainImage == null || DisplayModeGrid.plainImage.getWidth() != this.getWidth()
				|| DisplayModeGrid.plainImage.getHeight() != this.getHeight()) {
			DisplayModeGrid.plainImage = createBackground();
		}
		return DisplayModeGrid.plainImage;
	}

	/**
	 * Create a background image with the color properties of this cell.
	 *
	 * @return background image.
	 */
	protected BufferedImage createBackground() {
		BufferedImage img = getGraphicsConfiguration().createCompatibleImage(
				this.getWidth(), this.getHeight(), Transparency.OPAQUE);

		// Picks the color with the same order as updateColor, so the image matches the cache slot
		// it is stored in.
		Color defColor = DisplayModeGrid.DEFAULT_COLOR;
		if (hovered && selected) {
			defColor = DisplayModeGrid.BOTH_COLOR;
		} else if (hovered) {
			defColor = DisplayModeGrid.ROW_COLOR;
		} else if (selected) {
			defColor = DisplayModeGrid.HIGHLIGHT_COLOR;
		}

		Graphics2D g = img.createGraphics();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_DEFAULT);

		// Fills top to bottom from the color brightened twice to the color darkened twice,
		// spanning the cell's current height.
		g.setPaint(new GradientPaint(0, 0, defColor.brighter().brighter(), 0,
				this.getHeight(), defColor.darker().darker()));

		g.fillRect(0, 0, getWidth(), getHeight());
		g.dispose();
		return img;
	}

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        // Entering row 2, column 3 selects 3 rows by 4 columns and the size label reads 4 x 3;
        // nothing changes while the grid is disabled.
        if (grid.isEnabled()) grid.selectCells(row, col);
    }

    public void mouseExited(MouseEvent e) {
        // Passing -1 clears every cell and sets the selected counts to 0, so the label falls back
        // to the current display mode; this runs even when disabled.
        owner.selectCells(-1, -1);
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
		if (grid.isEnabled()) {
            // Saved so RobotClickTask can move the pointer back here after its closing click
            // beside the popup.
            owner.mouseScreenX = e.getXOnScreen();
            owner.mouseScreenY = e.getYOnScreen();
			// The choice is made on release, not on click; mouseClicked does nothing.
			grid.handleCellClick(row, col);
		}
	}

    final DisplayModeGrid owner;

    public void mouseDragged(MouseEvent e) {
	}

    public void mouseMoved(MouseEvent e) {
	}

}
