/*
 * Paints a strip of outlined circles used as a drag grip, sized from GUIUtil's large icon size.
 * The constructor fixes the size once, and paintComponent fits as many dots as the current width
 * or height allows.
 */
package imageviewer.toolbar;

import imageviewer.utility.GUIUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;

/**
 * A Panel with Gripper to move the pane. Orientation 0 paints a column of dots, any other value a row.
 */
public class DotGripPanel extends JPanel {
	private int orientation = 0;
	private int gripOffsetX = 2;
	private int gripOffsetY = 2;

	public DotGripPanel(int orientation) {
		this.orientation = orientation;
		updateSize();
	}

	/**
	 * Dot diameter is a sixth of the large icon size, rounded down to even. For example, size 32
	 * gives 5, then 4, and orientation 0 gives 8 by 32, the diameter plus a 2-pixel offset on each
	 * side.
	 */
	private void updateSize() {
		int dotHeight = GUIUtil.getLargeIconSize() / 6;
		if ((dotHeight % 2) == 1)
			dotHeight--;
		Dimension d;
		if (orientation == 0)
			d = new Dimension(dotHeight + gripOffsetX * 2, GUIUtil.getLargeIconSize());
		else
			d = new Dimension(GUIUtil.getLargeIconSize(), dotHeight + gripOffsetY * 2);
		// Minimum, current and preferred size are all set so layouts keep the grip at this size.
		setMinimumSize(d);
		setSize(d);
		setPreferredSize(d);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		// Original colour and stroke are saved so they can be put back after painting the dots.
		Color org = g2.getColor();
		Stroke orgStroke = g2.getStroke();
		Color dot = new Color(46, 116, 167);
		Stroke stroke = new BasicStroke(1f);


		g2.setColor(dot);
		g2.setStroke(stroke);

		int dotH = GUIUtil.getLargeIconSize() / 6;
		if ((dotH % 2) == 1)
			dotH--;
		// Dots are spaced a quarter of the icon size apart. With size 32: diameter 4, step 8, and
		// a height of 32 draws dots at 2, 10, 18 and 26, stopping once i plus the diameter reaches
		// 32.
		int dotV = GUIUtil.getLargeIconSize() / 4;
		if (orientation == 0) {
			for (int i = gripOffsetY; i + dotH < getHeight(); i += dotV) {
				g2.drawOval(gripOffsetX, i, dotH, dotH);
			}
		} else {
			for (int i = gripOffsetX; i + dotH < getWidth(); i += dotV) {
				g2.drawOval(i, gripOffsetY, dotH, dotH);
			}
		}

		// Restoring colour and stroke leaves the Graphics as it was for any painting that follows
		// on it.
		g2.setColor(org);
		g2.setStroke(orgStroke);

	}
}
